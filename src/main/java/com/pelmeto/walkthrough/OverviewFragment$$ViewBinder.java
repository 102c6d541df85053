/*
 * Binds the overview fragment's three step text views and its header view, and returns an unbinder
 * that later nulls those four fields. Each lookup is required, so a layout missing any of these
 * ids throws during bind.
 */
package com.pelmeto.walkthrough;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pelmeto.R;

public class OverviewFragment$$ViewBinder<T extends OverviewFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.overview_step1_tv, "field 'mTextViewStep1'");
    target.mTextViewStep1 = (TextView) finder.castView(view, R.id.overview_step1_tv, "field 'mTextViewStep1'");
    view = finder.findRequiredView(source, R.id.overview_step2_tv, "field 'mTextViewStep2'");
    target.mTextViewStep2 = (TextView) finder.castView(view, R.id.overview_step2_tv, "field 'mTextViewStep2'");
    view = finder.findRequiredView(source, R.id.overview_step3_tv, "field 'mTextViewStep3'");
    target.mTextViewStep3 = (TextView) finder.castView(view, R.id.overview_step3_tv, "field 'mTextViewStep3'");
    // The header id comes from the videodoorip R class, not com.pelmeto.R, and is stored as a
    // plain View without a cast.
    view = finder.findRequiredView(source, com.pelmeto.videodoorip.R.id.header, "field 'mHeader'");
    target.mHeader = view;
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends OverviewFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // target is nulled after the first unbind, so a repeated call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls all four fields so the fragment stops referencing the bound views.
     */
    protected void unbind(T target) {
      target.mTextViewStep1 = null;
      target.mTextViewStep2 = null;
      target.mTextViewStep3 = null;
      target.mHeader = null;
    }
  }
}
