/*
 * Connects SettingsFragment's version label field to its view and returns an unbinder that clears
 * it again. The lookup is required, because onCreateView sets text on the label straight after
 * binding.
 */
package com.pelmeto.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pelmeto.R;

public class SettingsFragment$$ViewBinder<T extends com.pelmeto.settings.SettingsFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // This is a required lookup, so a layout without versionNameLabel fails here, and the given
    // description names the field.
    view = finder.findRequiredView(source, R.id.versionNameLabel, "field 'mVersionNameLabel'");
    target.mVersionNameLabel = finder.castView(view, R.id.versionNameLabel, "field 'mVersionNameLabel'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends com.pelmeto.settings.SettingsFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The first unbind nulls the target, so any later call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mVersionNameLabel = null;
    }
  }
}
