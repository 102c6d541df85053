package com.pelmeto.inbox;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.media.R;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.daimajia.swipe.SwipeLayout;

/**
 * Fills each view field of an InboxCallViewHolder by finding the required view by id in the source
 * and casting it to the field's type. It returns an unbinder that later nulls the same fields.
 * findRequiredView throws when a view is missing, naming the field in its message, so every field
 * is non-null once bind returns. The unbinder works only once: after unbind its target is null,
 * and a second call throws.
 */
public class InboxCallViewHolder$$ViewBinder<T extends InboxCallViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // The title id comes from androidx.media.R; every other id comes from com.pelmeto.R.
    target.mTitle = finder.castView(finder.findRequiredView(source, R.id.title, "field 'mTitle'"), R.id.title, "field 'mTitle'");
    target.mDate = finder.castView(finder.findRequiredView(source, com.pelmeto.R.id.date, "field 'mDate'"), com.pelmeto.R.id.date, "field 'mDate'");
    target.mIcon1 = finder.castView(finder.findRequiredView(source, com.pelmeto.R.id.icon1, "field 'mIcon1'"), com.pelmeto.R.id.icon1, "field 'mIcon1'");
    target.mIcon2 = finder.castView(finder.findRequiredView(source, com.pelmeto.R.id.icon2, "field 'mIcon2'"), com.pelmeto.R.id.icon2, "field 'mIcon2'");
    target.mSwipeLayout = finder.castView(finder.findRequiredView(source, com.pelmeto.R.id.swipeLayout, "field 'mSwipeLayout'"), com.pelmeto.R.id.swipeLayout, "field 'mSwipeLayout'");
    target.mDeleteItemBtn = finder.castView(finder.findRequiredView(source, com.pelmeto.R.id.btnDelete, "field 'mDeleteItemBtn'"), com.pelmeto.R.id.btnDelete, "field 'mDeleteItemBtn'");
    target.mFrontMatter = finder.castView(finder.findRequiredView(source, com.pelmeto.R.id.top_layer, "field 'mFrontMatter'"), com.pelmeto.R.id.top_layer, "field 'mFrontMatter'");
    return unbinder;
  }

  /**
   * Kept as a separate protected step so a subclass binder can supply its own unbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends InboxCallViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Clearing target after the field reset makes a second unbind fail with IllegalStateException
     * instead of running again.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls all seven fields set in bind, so the holder stops referencing the row views.
     */
    protected void unbind(T target) {
      target.mTitle = null;
      target.mDate = null;
      target.mIcon1 = null;
      target.mIcon2 = null;
      target.mSwipeLayout = null;
      target.mDeleteItemBtn = null;
      target.mFrontMatter = null;
    }
  }
}
