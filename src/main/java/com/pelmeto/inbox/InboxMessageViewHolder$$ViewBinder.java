/*
 * Connects an InboxMessageViewHolder's view fields to the views in its item layout and later
 * clears them. bind looks up each required view by id inside source, casts it to the field's type
 * and assigns it, then returns an unbinder that holds the target. If a view is missing,
 * findRequiredView fails with a message naming the field. Unbinding works once: it sets all seven
 * fields back to null and drops the target.
 */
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

public class InboxMessageViewHolder$$ViewBinder<T extends InboxMessageViewHolder> implements ViewBinder<T> {
  @Override     public Unbinder bind(Finder finder, T target, Object source) {
    InboxMessageViewHolder$$ViewBinder.InnerUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, com.pelmeto.R.id.date, "field 'mDate'");
    target.mDate = finder.castView(view, com.pelmeto.R.id.date, "field 'mDate'");
    view = finder.findRequiredView(source, com.pelmeto.R.id.icon1, "field 'mIcon1'");
    target.mIcon1 = finder.castView(view, com.pelmeto.R.id.icon1, "field 'mIcon1'");
    view = finder.findRequiredView(source, com.pelmeto.R.id.icon2, "field 'mIcon2'");
    target.mIcon2 = finder.castView(view, com.pelmeto.R.id.icon2, "field 'mIcon2'");
    view = finder.findRequiredView(source, com.pelmeto.R.id.swipeLayout, "field 'mSwipeLayout'");
    target.mSwipeLayout = finder.castView(view, com.pelmeto.R.id.swipeLayout, "field 'mSwipeLayout'");
    view = finder.findRequiredView(source, com.pelmeto.R.id.btnDelete, "field 'mDeleteItemBtn'");
    target.mDeleteItemBtn = finder.castView(view, com.pelmeto.R.id.btnDelete, "field 'mDeleteItemBtn'");
    view = finder.findRequiredView(source, com.pelmeto.R.id.top_layer, "field 'mFrontMatter'");
    target.mFrontMatter = finder.castView(view, com.pelmeto.R.id.top_layer, "field 'mFrontMatter'");
    return unbinder;
  }

  /**
   * Protected so a subclass binder can return an unbinder that also clears its own extra fields.
   */
  protected InboxMessageViewHolder$$ViewBinder.InnerUnbinder<T> createUnbinder(T target) {
    return new InboxMessageViewHolder$$ViewBinder.InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends InboxMessageViewHolder> implements Unbinder {
    /**
     * Non-null until unbind runs; null marks the bindings as already cleared.
     */
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind call throws instead of silently doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Overridable, so subclasses can clear further fields and then call this one to clear these
     * seven.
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
