/*
 * Connects a RingtoneViewHolder's title, description and radio fields to views in its row layout,
 * and returns an unbinder that later nulls them. All three lookups are required, and the holder
 * uses each field without a null check.
 */
package com.pelmeto.settings;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pelmeto.R;

public class RingtoneChooserFragment$RingtoneViewHolder$$ViewBinder<T extends com.pelmeto.settings.RingtoneChooserFragment.RingtoneViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.language_name, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.language_name, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.language_description, "field 'mDescription'");
    target.mDescription = finder.castView(view, R.id.language_description, "field 'mDescription'");
    // The radio button's checked state is what shows which ringtone is currently selected.
    view = finder.findRequiredView(source, R.id.language_radio, "field 'mRadio'");
    target.mRadio = finder.castView(view, R.id.language_radio, "field 'mRadio'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends com.pelmeto.settings.RingtoneChooserFragment.RingtoneViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind throws here, because the first call sets target to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * No listeners are bound for these views, so clearing them only means dropping the three
     * references.
     */
    protected void unbind(T target) {
      target.mTitle = null;
      target.mDescription = null;
      target.mRadio = null;
    }
  }
}
