/*
 * Connects a SpinningWheelFragment to the views of its inflated layout and undoes that link later.
 * bind looks up each required view by id, stores it in the target's fields, and wires the retry
 * and skip layouts to the fragment's click methods. It returns an InnerUnbinder that keeps the two
 * click views, so a later unbind can clear their listeners and null every field.
 */
package com.pelmeto.walkthrough;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pelmeto.videodoorip.R;
import com.pelmeto.view.SpinningWheels;

public class SpinningWheelFragment$$ViewBinder<T extends SpinningWheelFragment> implements ViewBinder<T> {

  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created first so the views that carry click listeners can be recorded on it
    // while they are found.
    SpinningWheelFragment$$ViewBinder.InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails when the id is absent from source; the quoted text names the field in
    // that failure. This one id comes from a different R class than the rest.
    view = finder.findRequiredView(source, R.id.header, "field 'mHeader'");
    target.mHeader = view;
    view = finder.findRequiredView(source, com.pelmeto.R.id.wheel, "field 'mWheel'");
    target.mWheel = finder.castView(view, com.pelmeto.R.id.wheel, "field 'mWheel'");
    view = finder.findRequiredView(source, com.pelmeto.R.id.wheel_icon, "field 'mWheelIcon'");
    target.mWheelIcon = finder.castView(view, com.pelmeto.R.id.wheel_icon, "field 'mWheelIcon'");
    // The retry layout is both a field and a click target; the unbinder keeps it so unbind can
    // detach the listener after the field is nulled.
    view = finder.findRequiredView(source, com.pelmeto.R.id.retry_layout, "field 'mRetryLayout' and method 'onRetryClicked'");
    target.mRetryLayout = view;
    unbinder.mRetryLayoutView = view;
    // DebouncingOnClickListener turns a burst of rapid taps into one onRetryClicked call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetryClicked();
      }
    });
    view = finder.findRequiredView(source, com.pelmeto.R.id.retry_message, "field 'mRetryMessage'");
    target.mRetryMessage = finder.castView(view, com.pelmeto.R.id.retry_message, "field 'mRetryMessage'");
    view = finder.findRequiredView(source, com.pelmeto.R.id.skip_layout, "field 'mSkipLayout' and method 'onRetrySkip'");
    target.mSkipLayout = view;
    unbinder.mSkipLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetrySkip();
      }
    });
    view = finder.findRequiredView(source, com.pelmeto.R.id.skip_message, "field 'mSkipMessage'");
    target.mSkipMessage = finder.castView(view, com.pelmeto.R.id.skip_message, "field 'mSkipMessage'");
    view = finder.findRequiredView(source, com.pelmeto.R.id.fragmentSpinningWheelContainer, "field 'fragmentSpinningWheelContainer'");
    target.fragmentSpinningWheelContainer = finder.castView(view, com.pelmeto.R.id.fragmentSpinningWheelContainer, "field 'fragmentSpinningWheelContainer'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends com.pelmeto.walkthrough.SpinningWheelFragment> implements Unbinder {
    private T target;

    View mRetryLayoutView;

    View mSkipLayoutView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      T target = this.target;
      // After the first unbind the target is null, so a second call throws here instead of
      // clearing fields twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      this.target = null;
    }

    /**
     * Clears every bound field. The two listeners are removed through the views kept on the
     * unbinder, because the matching target fields are nulled in the same pass.
     */
    protected void unbind(T target) {
      target.mHeader = null;
      target.mWheel = null;
      target.mWheelIcon = null;
      mRetryLayoutView.setOnClickListener(null);
      target.mRetryLayout = null;
      target.mRetryMessage = null;
      mSkipLayoutView.setOnClickListener(null);
      target.mSkipLayout = null;
      target.mSkipMessage = null;
      target.fragmentSpinningWheelContainer = null;
    }
  }
}
