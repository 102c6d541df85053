/*
 * Wires the views of the audio settings layout into the fragment's fields and hooks the optional
 * back view to the fragment's back handler, then returns an unbinder that later clears those
 * fields. The toolbar title and back view are looked up as optional, so a layout without them
 * leaves those fields null. The button, label, seek bar and value text are required lookups, and
 * the finder raises an error if one of them is absent. The unbinder remembers the back view it saw
 * so that it can detach that click listener, and it can be used only once.
 */
package com.pelmeto.settings;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pelmeto.R;

public class AudioSettingsFragment$$ViewBinder<T extends AudioSettingsFragment> implements ViewBinder<T> {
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
      // Recorded only when the view exists, so unbind can skip the listener reset for layouts
      // without a back view.
      unbinder.backView = view;
      // The debouncing listener lets a quick double tap run the back action only once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onToolbarBackClicked();
        }
      });
    }
    view = finder.findRequiredView(source, R.id.button, "field 'mButton'");
    target.mButton = finder.castView(view, R.id.button, "field 'mButton'");
    view = finder.findRequiredView(source, R.id.label1, "field 'mLabel1'");
    target.mLabel1 = finder.castView(view, R.id.label1, "field 'mLabel1'");
    view = finder.findRequiredView(source, R.id.playSeek, "field 'mPlaybackSeek'");
    target.mPlaybackSeek = finder.castView(view, R.id.playSeek, "field 'mPlaybackSeek'");
    view = finder.findRequiredView(source, R.id.playbackCurrentValue, "field 'mCurVal'");
    target.mCurVal = finder.castView(view, R.id.playbackCurrentValue, "field 'mCurVal'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends AudioSettingsFragment> implements Unbinder {
    private T target;

    /**
     * Null unless bind found a back view; unbind checks it before clearing the listener.
     */
    View backView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target doubles as the "still bound" flag, so a second unbind call fails here instead of
      // clearing the fields again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Nulled only after the fields are cleared, which arms the guard above for any later call.
      target = null;
    }

    protected void unbind(T target) {
      target.mToolbarTitle = null;
      if (backView != null) {
        backView.setOnClickListener(null);
      }
      target.mToolbarBack = null;
      target.mButton = null;
      target.mLabel1 = null;
      target.mPlaybackSeek = null;
      target.mCurVal = null;
    }
  }
}
