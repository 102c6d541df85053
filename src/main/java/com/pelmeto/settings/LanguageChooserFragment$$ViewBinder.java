/*
 * Binds the language chooser layout: the required recycler view, plus an optional toolbar title,
 * back view and header subtitle. When the back view exists, it also attaches the fragment's back
 * handler. The returned unbinder nulls every bound field and removes the back listener if one was
 * set, and it can be used only once.
 */
package com.pelmeto.settings;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pelmeto.R;

public class LanguageChooserFragment$$ViewBinder<T extends LanguageChooserFragment> implements ViewBinder<T> {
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
    // The recycler view is the only required view here, so the fragment can use it without a null
    // check.
    view = finder.findRequiredView(source, R.id.recycler, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler, "field 'mRecyclerView'");
    view = finder.findOptionalView(source, R.id.header_subtitle, null);
    target.mHeaderSubTitle = finder.castView(view, R.id.header_subtitle, "field 'mHeaderSubTitle'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends LanguageChooserFragment> implements Unbinder {
    private T target;

    View backView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target marks whether bindings are live, so calling unbind twice fails instead of silently
      // repeating.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Nulled only after the fields are cleared, which arms the guard above.
      target = null;
    }

    protected void unbind(T target) {
      target.mToolbarTitle = null;
      if (backView != null) {
        backView.setOnClickListener(null);
      }
      target.mToolbarBack = null;
      target.mRecyclerView = null;
      target.mHeaderSubTitle = null;
    }
  }
}
