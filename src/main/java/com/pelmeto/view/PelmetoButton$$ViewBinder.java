/*
 * Assigns PelmetoButton's text and icon fields from views found in its inflated layout, and
 * returns an unbinder that sets them back to null.
 */
package com.pelmeto.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pelmeto.R;

/**
 * Binds PelmetoButton's children by id. findRequiredView fails if a custom layout lacks R.id.text or
 * R.id.iconPelmetoButton.
 */
public class PelmetoButton$$ViewBinder<T extends PelmetoButton> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.text, "field 'mDescTextView'");
    target.mDescTextView = (TextView) finder.castView(view, R.id.text, "field 'mDescTextView'");
    view = finder.findRequiredView(source, R.id.iconPelmetoButton, "field 'mIcon'");
    // The cast requires iconPelmetoButton to be a CheckBox in the layout.
    target.mIcon = (CheckBox) finder.castView(view, R.id.iconPelmetoButton, "field 'mIcon'");
    return unbinder;
  }

  /**
   * Protected so a subclass of this binder can supply an InnerUnbinder subclass that clears more
   * fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends PelmetoButton> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Works once: after the first call target is null and a second call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * After this, PelmetoButton methods that touch the children, such as setEnabled or
     * setItemDescription, throw NullPointerException.
     */
    protected void unbind(T target) {
      target.mDescTextView = null;
      target.mIcon = null;
    }
  }
}
