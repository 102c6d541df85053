/*
 * Butter Knife binder for ForwardCallActivity. It casts the required views into the activity's
 * fields and gives the clear button, plus the optional root layout and close button, debounced
 * click handlers. The filter field gets a TextWatcher that forwards each text change. The unbinder
 * keeps every view and the watcher it attached, so unbind can detach them and null the activity's
 * fields.
 */
package com.pelmeto.incall;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pelmeto.R;
import com.pelmeto.view.SpinningWheels;

public class ForwardCallActivity$$ViewBinder<T extends ForwardCallActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.recycler, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.search_layout, "field 'mSearchLayout'");
    target.mSearchLayout = view;
    view = finder.findRequiredView(source, R.id.confirm_layout, "field 'mSpinningWheelLayout'");
    target.mSpinningWheelLayout = view;
    view = finder.findRequiredView(source, R.id.wheels, "field 'mSpinningWheels'");
    target.mSpinningWheels = finder.castView(view, R.id.wheels, "field 'mSpinningWheels'");
    // The clear button is both a field and a click target. Its view is stored in the unbinder so
    // unbind can remove the click listener.
    view = finder.findRequiredView(source, R.id.ifilter_search_clear, "field 'mFilterClearBtn' and method 'onFilterSearchClear'");
    target.mFilterClearBtn = finder.castView(view, R.id.ifilter_search_clear, "field 'mFilterClearBtn'");
    unbinder.clearButton = view;
    // Butter Knife's debouncing listener suppresses rapid repeat clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilterSearchClear();
      }
    });
    view = finder.findRequiredView(source, R.id.filter_edittext, "field 'mFilterEditText' and method 'onFilterSearchTextChanged'");
    target.mFilterEditText = finder.castView(view, R.id.filter_edittext, "field 'mFilterEditText'");
    unbinder.filterEditText = view;
    ((TextView) view).addTextChangedListener(unbinder.filterTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // Only onTextChanged is forwarded, once for each edit. Typing "jo" calls the activity
        // twice, with "j" and then "jo".
        target.onFilterSearchTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    view = finder.findRequiredView(source, R.id.confirm_text, "field 'mConfirmTextView'");
    target.mConfirmTextView = finder.castView(view, R.id.confirm_text, "field 'mConfirmTextView'");
    // An optional lookup returns null when the view is absent. mRootView then stays null and no
    // handler is attached.
    view = finder.findOptionalView(source, R.id.rootLayout, null);
    target.mRootView = view;
    if (view != null) {
      unbinder.rootLayout = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onRootLayoutClicked();
        }
      });
    }
    // The close button has no field; only its click handler is bound.
    view = finder.findOptionalView(source, R.id.btn_close, null);
    if (view != null) {
      unbinder.closeButton = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onTabletBtnCloseClicked();
        }
      });
    }
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends ForwardCallActivity> implements Unbinder {
    View closeButton;
    View clearButton;
    View filterEditText;
    TextWatcher filterTextWatcher;
    View rootLayout;
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind throws, because target was cleared by the first one.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mRecyclerView = null;
      target.mSearchLayout = null;
      target.mSpinningWheelLayout = null;
      target.mSpinningWheels = null;
      // clearButton and filterEditText came from required lookups, so they are set whenever bind
      // returned normally.
      clearButton.setOnClickListener(null);
      target.mFilterClearBtn = null;
      ((TextView) filterEditText).removeTextChangedListener(filterTextWatcher);
      target.mFilterEditText = null;
      target.mConfirmTextView = null;
      // Optional views are checked because bind may not have found them.
      if (rootLayout != null) {
        rootLayout.setOnClickListener(null);
      }
      target.mRootView = null;
      if (closeButton != null) {
        closeButton.setOnClickListener(null);
      }
    }
  }
}
