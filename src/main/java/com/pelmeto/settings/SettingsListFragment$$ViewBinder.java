/*
 * Binds the settings list fragment's views by id into its fields and returns an unbinder that
 * clears them again. bind() finds, casts and stores each view, and InnerUnbinder holds the target
 * until unbind() nulls the same four fields.
 */
package com.pelmeto.settings;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pelmeto.R;

public class SettingsListFragment$$ViewBinder<T extends SettingsListFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The recycler is a required lookup, while the three text views below are optional and stay
    // null when the layout lacks their ids, so the fragment must null-check them before use.
    view = finder.findRequiredView(source, R.id.recycler, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.recycler, "field 'mRecyclerView'");
    view = finder.findOptionalView(source, R.id.toolbar_title, null);
    target.mToolbarTitle = (TextView) finder.castView(view, R.id.toolbar_title, "field 'mToolbarTitle'");
    view = finder.findOptionalView(source, R.id.header_title, null);
    target.mHeaderTitle = (TextView) finder.castView(view, R.id.header_title, "field 'mHeaderTitle'");
    view = finder.findOptionalView(source, R.id.header_subtitle, null);
    target.mHeaderSubTitle = (TextView) finder.castView(view, R.id.header_subtitle, "field 'mHeaderSubTitle'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends SettingsListFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second unbind() throws, since the first one drops the target reference.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mRecyclerView = null;
      target.mToolbarTitle = null;
      target.mHeaderTitle = null;
      target.mHeaderSubTitle = null;
    }
  }
}
