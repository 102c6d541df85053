/*
 * Looks up each required view of a SimplePopupDialog layout through ButterKnife's Finder and
 * stores it in the dialog's package-visible fields, casting where the field type needs it. bind
 * returns an InnerUnbinder that later sets the same fields back to null. bind has to run before
 * any of those fields are read, and the unbinder can be used only once.
 */
package com.pelmeto.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media.R;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class SimplePopupDialog$$ViewBinder<T extends SimplePopupDialog> implements ViewBinder<T> {
  /**
   * findRequiredView throws if a view id is missing from source, and the quoted field name appears
   * in that error. The three layout and divider fields are plain View, so they are assigned
   * without castView.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, com.pelmeto.R.id.message, "field 'mMessage'");
    target.mMessage = finder.castView(view, com.pelmeto.R.id.message, "field 'mMessage'");
    view = finder.findRequiredView(source, com.pelmeto.R.id.confirm_text, "field 'mConfirmText'");
    target.mConfirmText = finder.castView(view, com.pelmeto.R.id.confirm_text, "field 'mConfirmText'");
    view = finder.findRequiredView(source, com.pelmeto.R.id.cancel_text, "field 'mCancelText'");
    target.mCancelText = finder.castView(view, com.pelmeto.R.id.cancel_text, "field 'mCancelText'");
    view = finder.findRequiredView(source, com.pelmeto.R.id.confirm_layout, "field 'mConfirmLayout'");
    target.mConfirmLayout = view;
    view = finder.findRequiredView(source, com.pelmeto.R.id.cancel_layout, "field 'mCancelLayout'");
    target.mCancelLayout = view;
    view = finder.findRequiredView(source, com.pelmeto.R.id.divider2, "field 'mDivider2'");
    target.mDivider2 = view;
    view = finder.findRequiredView(source, com.pelmeto.R.id.background_image, "field 'mBackgroundImage'");
    target.mBackgroundImage = finder.castView(view, com.pelmeto.R.id.background_image, "field 'mBackgroundImage'");
    view = finder.findRequiredView(source, com.pelmeto.R.id.icon4, "field 'mSendImage4'");
    target.mSendImage4 = finder.castView(view, com.pelmeto.R.id.icon4, "field 'mSendImage4'");
    return unbinder;
  }

  /**
   * Protected, so a subclass binder can return its own unbinder that also clears extra fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends SimplePopupDialog> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Final, so clearing always goes through unbind(T) and then drops the target; a second call
     * then throws instead of touching the fields again.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls every field that bind assigned, so the dialog no longer holds references to the views.
     */
    protected void unbind(T target) {
      target.mTitle = null;
      target.mMessage = null;
      target.mConfirmText = null;
      target.mCancelText = null;
      target.mConfirmLayout = null;
      target.mCancelLayout = null;
      target.mDivider2 = null;
      target.mBackgroundImage = null;
      target.mSendImage4 = null;
    }
  }
}
