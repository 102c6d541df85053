/*
 * Binds the four view fields of a list-item holder from its layout and returns an unbinder that
 * clears them later. bind looks up each view by id through the Finder, casts it to the field's
 * type and stores it on the target. The returned InnerUnbinder keeps the target until its single
 * permitted unbind call.
 */
package com.pelmeto.walkthrough;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pelmeto.R;

public class ListItemViewHolder$$ViewBinder<T extends ListItemViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Number and intercom image use optional lookups, so a layout without these ids leaves the
    // fields null, and the holder checks for that.
    view = finder.findOptionalView(source, R.id.item_number, null);
    target.mNumber = (TextView) finder.castView(view, R.id.item_number, "field 'mNumber'");
    view = finder.findOptionalView(source, R.id.img_intercom_sample, null);
    target.mImgIntercom = (ImageView) finder.castView(view, R.id.img_intercom_sample, "field 'mImgIntercom'");
    // Required lookups throw when the id is missing, so after bind returns, mDescription and mTick
    // hold views.
    view = finder.findRequiredView(source, R.id.item_description, "field 'mDescription'");
    target.mDescription = (TextView) finder.castView(view, R.id.item_description, "field 'mDescription'");
    view = finder.findRequiredView(source, R.id.tick, "field 'mTick'");
    target.mTick = (ImageView) finder.castView(view, R.id.tick, "field 'mTick'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ListItemViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // The first call nulls target, so a second unbind throws instead of clearing the fields
      // again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mNumber = null;
      target.mImgIntercom = null;
      target.mDescription = null;
      target.mTick = null;
    }
  }
}
