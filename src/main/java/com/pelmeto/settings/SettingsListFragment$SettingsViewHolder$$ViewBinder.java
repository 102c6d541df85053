/*
 * Binds a settings row's title, subtitle, icon and optional background into the view holder's
 * fields, and returns an unbinder that nulls them. The holder's constructor triggers bind() once
 * with its item view as the source, and InnerUnbinder keeps the holder until unbind() clears all
 * four fields in one pass.
 */
package com.pelmeto.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media.R;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class SettingsListFragment$SettingsViewHolder$$ViewBinder<T extends SettingsListFragment.SettingsViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = (TextView) finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, com.pelmeto.R.id.subtitle, "field 'mSubTitle'");
    target.mSubTitle = (TextView) finder.castView(view, com.pelmeto.R.id.subtitle, "field 'mSubTitle'");
    view = finder.findRequiredView(source, com.pelmeto.R.id.icon1, "field 'mIcon'");
    target.mIcon = (ImageView) finder.castView(view, com.pelmeto.R.id.icon1, "field 'mIcon'");
    // The background is optional and stored without a cast, so it stays null when the row layout
    // has no such id; the holder's bind() checks for that before colouring it.
    view = finder.findOptionalView(source, com.pelmeto.R.id.background, null);
    target.mBackground = view;
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends SettingsListFragment.SettingsViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Throws on a second call, because the first call clears the target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mTitle = null;
      target.mSubTitle = null;
      target.mIcon = null;
      target.mBackground = null;
    }
  }
}
