/*
 * Binds the account deletion layout into the fragment's fields and wires two click targets: the
 * optional back view and the required delete-account layout. The toolbar title, back view and
 * header subtitle are optional and stay null when absent. The delete text, disclaimer, attention
 * text and delete layout are required lookups. The delete layout is bound only to route clicks to
 * the fragment, not to fill a field. The returned unbinder keeps both clickable views so it can
 * remove their listeners, and it refuses a second unbind.
 */
package com.pelmeto.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pelmeto.R;

public class DeleteAccountFragment$$ViewBinder<T extends DeleteAccountFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findOptionalView(source, R.id.toolbar_title, null);
    target.mToolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'mToolbarTitle'");
    view = finder.findOptionalView(source, R.id.back, null);
    // Assigned before the null check, so the field is null whenever the layout has no back view.
    target.mToolbarBack = view;
    if (view != null) {
      // Recorded only when present, so unbind can skip the listener reset for layouts without a
      // back view.
      unbinder.backView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onToolbarBackClicked();
        }
      });
    }
    view = finder.findRequiredView(source, R.id.deleteAccountText, "field 'mDeleteAccountText'");
    target.mDeleteAccountText = finder.castView(view, R.id.deleteAccountText, "field 'mDeleteAccountText'");
    view = finder.findRequiredView(source, R.id.disclaimerTextView, "field 'mDisclaimer'");
    target.mDisclaimer = finder.castView(view, R.id.disclaimerTextView, "field 'mDisclaimer'");
    view = finder.findRequiredView(source, R.id.attentionTextView, "field 'mAttention'");
    target.mAttention = finder.castView(view, R.id.attentionTextView, "field 'mAttention'");
    view = finder.findOptionalView(source, R.id.header_subtitle, null);
    target.mHeaderSubTitle = finder.castView(view, R.id.header_subtitle, "field 'mHeaderSubTitle'");
    // The description names the handler method rather than a field, because this view is looked up
    // only to attach the click handler.
    view = finder.findRequiredView(source, R.id.deleteAccountLayout, "method 'onDeleteAccountBtnClick'");
    // Kept so unbind can remove the listener. It comes from a required lookup, so it is never null
    // once bind returns.
    unbinder.deleteAccountLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed to the fragment handler, which accepts it as a parameter.
        target.onDeleteAccountBtnClick(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends DeleteAccountFragment> implements Unbinder {
    private T target;

    /**
     * Null when the layout has no back view; unbind checks this before clearing.
     */
    View backView;

    View deleteAccountLayout;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target marks whether bindings are live, so a second unbind fails here instead of clearing
      // the views again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Nulled only after clearing, which arms the guard for any later call.
      target = null;
    }

    protected void unbind(T target) {
      target.mToolbarTitle = null;
      if (backView != null) {
        backView.setOnClickListener(null);
      }
      target.mToolbarBack = null;
      target.mDeleteAccountText = null;
      target.mDisclaimer = null;
      target.mAttention = null;
      target.mHeaderSubTitle = null;
      // No null check is needed here, unlike the back view, because bind always sets this from a
      // required lookup.
      deleteAccountLayout.setOnClickListener(null);
    }
  }
}
