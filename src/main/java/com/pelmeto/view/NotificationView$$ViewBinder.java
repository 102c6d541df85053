/*
 * Fills the three view fields of a NotificationView from the view tree and returns an Unbinder
 * that nulls them again later. bind looks up each required view by resource id in source, casts it
 * and assigns it to the target's package-private field. createUnbinder supplies that Unbinder and
 * can be overridden, and its unbind is allowed to run only once.
 */
package com.pelmeto.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pelmeto.R;

public class NotificationView$$ViewBinder<T extends NotificationView> implements ViewBinder<T> {

  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.icon_1, "field 'mIcon1'");
    target.mIcon1 = finder.<ImageView>castView(view, R.id.icon_1, "field 'mIcon1'");
    view = finder.findRequiredView(source, R.id.icon_2, "field 'mIcon2'");
    target.mIcon2 = finder.<ImageView>castView(view, R.id.icon_2, "field 'mIcon2'");
    view = finder.findRequiredView(source, R.id.text_1, "field 'mText'");
    target.mText = finder.<TextView>castView(view, R.id.text_1, "field 'mText'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends NotificationView> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind call fails here, because the first one set target to null after clearing
      // the fields.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mIcon1 = null;
      target.mIcon2 = null;
      target.mText = null;
    }
  }
}
