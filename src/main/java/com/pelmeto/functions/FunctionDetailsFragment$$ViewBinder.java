/*
 * Binds views from an inflated layout into a FunctionDetailsFragment's package-visible fields and
 * wires debounced click listeners to its handler methods, returning an unbinder that later clears
 * them. bind looks up each view through the Finder: views fetched with findRequiredView must
 * exist, while the title, back and info views are optional and may come back null. Views that
 * received listeners are kept in the InnerUnbinder so unbind can detach those listeners before
 * nulling the fields, and unbind may run only once per binding.
 */
package com.pelmeto.functions;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pelmeto.R;

public class FunctionDetailsFragment$$ViewBinder<T extends FunctionDetailsFragment> implements ViewBinder<T> {
    @Override public Unbinder bind(Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.details_image, "field 'mDetailsImageView'");
        target.mDetailsImageView = finder.castView(view, R.id.details_image, "field 'mDetailsImageView'");
        view = finder.findRequiredView(source, R.id.info_layout, "field 'mInfoTextView'");
        target.mInfoTextView = finder.castView(view, R.id.info_layout, "field 'mInfoTextView'");
        view = finder.findRequiredView(source, R.id.recycler, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.recycler, "field 'mRecyclerView'");
        // The title is optional; the fragment checks mToolbarTitle for null before it touches any
        // toolbar view.
        view = finder.findOptionalView(source, R.id.toolbar_title, null);
        target.mToolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'mToolbarTitle'");
        view = finder.findOptionalView(source, R.id.back, null);
        target.mToolbarBack = view;
        // Only a back view that was found gets a listener and is remembered, so unbind knows which
        // listeners exist.
        if (view != null) {
            unbinder.backView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View p0) {
                    target.onToolbarBackClicked();
                }
            });
        }
        view = finder.findOptionalView(source, R.id.action1, null);
        target.mToolbarInfoBtn = finder.castView(view, R.id.action1, "field 'mToolbarInfoBtn'");
        if (view != null) {
            unbinder.infoBtnView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View p0) {
                    target.onToolbarInfoBtnClicked();
                }
            });
        }
        // The cover button is required, so the unbinder clears its listener without a null check.
        view = finder.findRequiredView(source, R.id.change_cover_btn, "method 'onChangeCoverBtnClick'");
        unbinder.changeCoverView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onChangeCoverBtnClick();
            }
        });
        return unbinder;
    }

    /**
     * Protected so a subclass binder can supply its own unbinder type.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<T>(target);
    }

    protected static class InnerUnbinder<T extends FunctionDetailsFragment> implements Unbinder {
        private T target;

        View backView;

        View infoBtnView;

        View changeCoverView;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override public final void unbind() {
            // target is cleared after the first call, so a second unbind throws instead of running
            // twice.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        /**
         * Removing the listeners matters because each anonymous listener holds the fragment
         * through the captured target.
         */
        protected void unbind(T target) {
            target.mDetailsImageView = null;
            target.mInfoTextView = null;
            target.mRecyclerView = null;
            target.mToolbarTitle = null;
            if (backView != null) {
                backView.setOnClickListener(null);
            }
            target.mToolbarBack = null;
            if (infoBtnView != null) {
                infoBtnView.setOnClickListener(null);
            }
            target.mToolbarInfoBtn = null;
            changeCoverView.setOnClickListener(null);
        }
    }
}
