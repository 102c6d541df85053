/*
 * Finds LanguageItemView's title, description and radio button by id in its inflated layout and
 * stores them in its fields; the returned unbinder clears them. Each id is required, so a layout
 * missing one fails at bind time.
 */
package com.pelmeto.view;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pelmeto.R;

public class LanguageItemView$$ViewBinder<T extends LanguageItemView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.language_name, "field 'mTitle'");
    target.mTitle = (TextView) finder.castView(view, R.id.language_name, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.language_description, "field 'mDescription'");
    target.mDescription = (TextView) finder.castView(view, R.id.language_description, "field 'mDescription'");
    view = finder.findRequiredView(source, R.id.language_radio, "field 'mRadio'");
    // The cast requires language_radio to be a RadioButton, and both text ids to be TextViews.
    target.mRadio = (RadioButton) finder.castView(view, R.id.language_radio, "field 'mRadio'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends LanguageItemView> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind call throws, since the first one set target to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * LanguageItemView checks each field for null before use, so its setters still run after this,
     * with no visible effect.
     */
    protected void unbind(T target) {
      target.mTitle = null;
      target.mDescription = null;
      target.mRadio = null;
    }
  }
}
