/*
 * Connects AdvancedSettingsFragment to its layout in the pattern ButterKnife uses. bind() finds
 * each view in the source by id, stores it in the fragment's package-visible fields, and attaches
 * debounced click listeners that call the fragment's handler methods. The views that get listeners
 * are also kept in an InnerUnbinder. Its unbind() removes those listeners, nulls every bound
 * field, and can run once.
 */
package com.pelmeto.settings;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pelmeto.R;

public class AdvancedSettingsFragment$$ViewBinder<T extends AdvancedSettingsFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Optional lookups may leave the field null, which is why the fragment checks these fields for
    // null in onViewCreated.
    target.mToolbarTitle = finder.castView(finder.findOptionalView(source, R.id.toolbar_title, null), R.id.toolbar_title, "field 'mToolbarTitle'");
    view = finder.findOptionalView(source, R.id.back, null);
    target.mToolbarBack = view;
    // The back listener is only set when the optional view exists. Otherwise backView stays null,
    // which unbind checks.
    if (view != null) {
      unbinder.backView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onToolbarBackClicked();
        }
      });
    }
    target.mHeaderSubTitle = finder.castView(finder.findOptionalView(source, R.id.header_subtitle, null), R.id.header_subtitle, "field 'mHeaderSubTitle'");
    target.mRunsInBackgroundTextView = finder.castView(finder.findOptionalView(source, R.id.runs_in_background_TextView, null), R.id.runs_in_background_TextView, "field 'mRunsInBackgroundTextView'");
    target.mSubRunsInBackgroundTextView = finder.castView(finder.findOptionalView(source, R.id.sub_runs_in_background_TextView, null), R.id.sub_runs_in_background_TextView, "field 'mSubRunsInBackgroundTextView'");
    target.mAutoRunBackgroundTextView = finder.castView(finder.findOptionalView(source, R.id.auto_run_TextView, null), R.id.auto_run_TextView, "field 'mAutoRunBackgroundTextView'");
    target.mSubAutoRunBackgroundTextView = finder.castView(finder.findOptionalView(source, R.id.sub_auto_run_TextView, null), R.id.sub_auto_run_TextView, "field 'mSubAutoRunBackgroundTextView'");
    target.mSystemSettingsTextView = finder.castView(finder.findOptionalView(source, R.id.system_settings_textView, null), R.id.system_settings_textView, "field 'mSystemSettingsTextView'");
    target.mSubSystemSettingsTextView = finder.castView(finder.findOptionalView(source, R.id.sub_system_settings_textView, null), R.id.sub_system_settings_textView, "field 'mSubSystemSettingsTextView'");
    // A required lookup. The description string names the field and the handler method for the
    // error raised when the view is missing from the layout.
    view = finder.findRequiredView(source, R.id.battery_optimization_layout, "field 'mOptimizationLayout' and method 'onBatteryOptimizationLayoutBtnClick'");
    target.mOptimizationLayout = view;
    unbinder.optimizationLayoutView = view;
    // A debounced listener, so a quick burst of taps triggers the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBatteryOptimizationLayoutBtnClick();
      }
    });
    target.optimizationSwitch = finder.castView(finder.findRequiredView(source, R.id.optimization_switch, "field 'optimizationSwitch'"), R.id.optimization_switch, "field 'optimizationSwitch'");
    view = finder.findRequiredView(source, R.id.auto_restart_layout, "field 'mAutoRestart' and method 'onAutoRestartLayoutBtnClick'");
    target.mAutoRestart = view;
    unbinder.autoRestartLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAutoRestartLayoutBtnClick();
      }
    });
    target.autoRestartSwitch = finder.castView(finder.findRequiredView(source, R.id.auto_restart_switch, "field 'autoRestartSwitch'"), R.id.auto_restart_switch, "field 'autoRestartSwitch'");
    view = finder.findRequiredView(source, R.id.settings_app, "field 'mSettingsApp' and method 'onSettingsLayoutBtnClick'");
    target.mSettingsApp = view;
    unbinder.settingsAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingsLayoutBtnClick();
      }
    });
    return unbinder;
  }

  /**
   * Protected so a subclass binder can supply its own unbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends AdvancedSettingsFragment> implements Unbinder {
    private T target;
    View autoRestartLayoutView;

    View backView;

    View optimizationLayoutView;

    View settingsAppView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first unbind, so a second call throws.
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
      target.mHeaderSubTitle = null;
      target.mRunsInBackgroundTextView = null;
      target.mSubRunsInBackgroundTextView = null;
      target.mAutoRunBackgroundTextView = null;
      target.mSubAutoRunBackgroundTextView = null;
      target.mSystemSettingsTextView = null;
      target.mSubSystemSettingsTextView = null;
      // These views come from required lookups that bind() always stores, so they need no null
      // check, unlike backView.
      optimizationLayoutView.setOnClickListener(null);
      target.mOptimizationLayout = null;
      target.optimizationSwitch = null;
      autoRestartLayoutView.setOnClickListener(null);
      target.mAutoRestart = null;
      target.autoRestartSwitch = null;
      settingsAppView.setOnClickListener(null);
      target.mSettingsApp = null;
    }
  }
}
