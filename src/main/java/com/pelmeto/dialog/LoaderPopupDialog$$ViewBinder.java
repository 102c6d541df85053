/*
 * Connects a LoaderPopupDialog to its inflated layout. bind() looks up each required view under
 * source, casts the typed ones and stores them in the target's package-visible fields. It also
 * attaches debounced click listeners to three layouts, each forwarding to a handler on the target.
 * The returned InnerUnbinder keeps its own references to those three clickable views, so unbind()
 * can detach their listeners and null every field that bind() set. Unbinding works once; a second
 * call throws.
 */
package com.pelmeto.dialog;

import android.view.View;

import androidx.annotation.NonNull;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pelmeto.R;

public class LoaderPopupDialog$$ViewBinder<T extends LoaderPopupDialog> implements ViewBinder<T> {

  @Override
  @NonNull
  public Unbinder bind(@NonNull final Finder finder, @NonNull final T target, Object source) {
    // The unbinder is created first so each clickable layout can be recorded on it as soon as that
    // layout is found.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Every lookup is required. The quoted description names the field, and for clickable views
    // also the handler, so a missing id fails with a message that points at them.
    target.viewDialog = finder.findRequiredView(source, R.id.dialog_content, "field 'viewDialog'");
    // castView converts the found View to the field's declared type, using the same id and
    // description if the cast does not fit.
    target.mTitleTextView = finder.castView(finder.findRequiredView(source, androidx.media.R.id.title, "field 'mTitleTextView'"), androidx.media.R.id.title, "field 'mTitleTextView'");
    target.mMessageTextView = finder.castView(finder.findRequiredView(source, R.id.message, "field 'mMessageTextView'"), R.id.message, "field 'mMessageTextView'");
    target.mRecoveryTextView = finder.castView(finder.findRequiredView(source, R.id.confirm_text, "field 'mRecoveryTextView'"), R.id.confirm_text, "field 'mRecoveryTextView'");
    target.mSwitchTextView = finder.castView(finder.findRequiredView(source, R.id.switch_text, "field 'mSwitchTextView'"), R.id.switch_text, "field 'mSwitchTextView'");
    target.mRegisterTextView = finder.castView(finder.findRequiredView(source, R.id.reset_text, "field 'mRegisterTextView'"), R.id.reset_text, "field 'mRegisterTextView'");
    view = finder.findRequiredView(source, R.id.confirm_layout, "field 'mRecoveryLayout' and method 'onRetryLayoutBtnClick'");
    target.mRecoveryLayout = view;
    // The unbinder keeps its own reference so the listener can still be removed in unbind, even
    // though the dialog's field is cleared there as well.
    unbinder.recoveryLayoutView = view;
    // The debouncing listener drops a click that arrives while an earlier debounced click is still
    // pending, so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetryLayoutBtnClick();
      }
    });
    // Same pattern as the recovery layout: set the dialog field, record the unbinder reference,
    // then attach a listener that forwards to the dialog's handler.
    view = finder.findRequiredView(source, R.id.switch_layout, "field 'mSwitchLayout' and method 'onClickForShowChooserPlantDialog'");
    target.mSwitchLayout = view;
    unbinder.switchLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickForShowChooserPlantDialog();
      }
    });
    view = finder.findRequiredView(source, R.id.reset_layout, "field 'mResetConfigLayout' and method 'onResetConfigLayoutBtnClick'");
    target.mResetConfigLayout = view;
    unbinder.resetLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResetConfigLayoutBtnClick();
      }
    });
    target.mDivider = finder.findRequiredView(source, R.id.divider, "field 'mDivider'");
    target.mDivider2 = finder.findRequiredView(source, R.id.divider2, "field 'mDivider2'");
    target.mWheels = finder.castView(finder.findRequiredView(source, R.id.wheel, "field 'mWheels'"), R.id.wheel, "field 'mWheels'");
    target.mRecoveryIcon = finder.castView(finder.findRequiredView(source, R.id.recovery_icon, "field 'mRecoveryIcon'"), R.id.recovery_icon, "field 'mRecoveryIcon'");
    target.mSwitchArrowIcon = finder.castView(finder.findRequiredView(source, R.id.switch_arrow_icon, "field 'mSwitchArrowIcon'"), R.id.switch_arrow_icon, "field 'mSwitchArrowIcon'");
    target.mBackgroundWheel = finder.castView(finder.findRequiredView(source, R.id.background_image, "field 'mBackgroundWheel'"), R.id.background_image, "field 'mBackgroundWheel'");
    return unbinder;
  }

  /**
   * Protected so a subclass binder can return its own unbinder type.
   */
  @NonNull
  protected InnerUnbinder<T> createUnbinder(@NonNull final T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends LoaderPopupDialog> implements Unbinder {
    private T target;

    View recoveryLayoutView;

    View switchLayoutView;

    View resetLayoutView;

    protected InnerUnbinder(@NonNull final T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target doubles as the already-unbound flag. It is null after the first call, so a repeated
      // unbind throws instead of touching cleared fields.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.viewDialog = null;
      target.mTitleTextView = null;
      target.mMessageTextView = null;
      target.mRecoveryTextView = null;
      target.mSwitchTextView = null;
      target.mRegisterTextView = null;
      // The listener is removed through the unbinder's reference before the field is nulled, so
      // the anonymous listener no longer holds the dialog.
      recoveryLayoutView.setOnClickListener(null);
      target.mRecoveryLayout = null;
      switchLayoutView.setOnClickListener(null);
      target.mSwitchLayout = null;
      resetLayoutView.setOnClickListener(null);
      target.mResetConfigLayout = null;
      target.mDivider = null;
      target.mDivider2 = null;
      target.mWheels = null;
      target.mRecoveryIcon = null;
      target.mSwitchArrowIcon = null;
      target.mBackgroundWheel = null;
    }
  }
}
