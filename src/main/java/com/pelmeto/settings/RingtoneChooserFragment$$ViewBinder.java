/*
 * Connects a RingtoneChooserFragment's fields to views found in a source, and routes clicks on the
 * back view to onToolbarBackClicked. bind looks up the toolbar title, back view and header
 * subtitle as optional views and the recycler as a required one. It returns an InnerUnbinder that
 * keeps the target until unbind, which nulls those fields and detaches the back listener.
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

public class RingtoneChooserFragment$$ViewBinder<T extends com.pelmeto.settings.RingtoneChooserFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findOptionalView(source, R.id.toolbar_title, null);
    target.mToolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'mToolbarTitle'");
    view = finder.findOptionalView(source, R.id.back, null);
    target.mToolbarBack = view;
    // The listener is attached only when the layout has a back view. The view is also kept in the
    // unbinder, because unbind has no other way to reach it to remove the listener.
    if (view != null) {
      unbinder.backView = view;
      // A debouncing listener filters out rapid repeat taps, so a double tap does not run the back
      // action twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onToolbarBackClicked();
        }
      });
    }
    // The recycler is the only required view here, and the fragment calls it without a null check
    // in setupRingtoneList.
    view = finder.findRequiredView(source, R.id.recycler, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler, "field 'mRecyclerView'");
    view = finder.findOptionalView(source, R.id.header_subtitle, null);
    target.mHeaderSubTitle = finder.castView(view, R.id.header_subtitle, "field 'mHeaderSubTitle'");
    return unbinder;
  }

  /**
   * Subclasses can override this hook to return an unbinder that clears extra fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends com.pelmeto.settings.RingtoneChooserFragment> implements Unbinder {
    private T target;

    View backView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The target is nulled after the first unbind, so a second call fails here instead of
      // clearing the fields again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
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
