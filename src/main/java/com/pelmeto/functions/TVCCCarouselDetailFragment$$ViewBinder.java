/*
 * Looks up the fragment's views by layout id in the source, writes them into its package-visible
 * fields, and wires two click handlers that call back into the fragment. bind returns an
 * InnerUnbinder that remembers the two clickable views. Its unbind later detaches their listeners
 * and nulls every bound field. One unbind is allowed per bind; a second call throws.
 */
package com.pelmeto.functions;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pelmeto.R;
import com.pelmeto.view.NoSwipeViewPager;
import com.viewpagerindicator.CirclePageIndicator;

// Generated code from Butter Knife. Do not modify!
public class TVCCCarouselDetailFragment$$ViewBinder<T extends TVCCCarouselDetailFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // A required lookup throws when the id is missing from the layout, and the text names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewpager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.info_layout, "field 'mInfoTextView'");
    target.mInfoTextView = finder.castView(view, R.id.info_layout, "field 'mInfoTextView'");
    view = finder.findRequiredView(source, R.id.recycler, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.pageIndicator, "field 'mPagerIndicator'");
    target.mPagerIndicator = finder.castView(view, R.id.pageIndicator, "field 'mPagerIndicator'");
    // Optional lookups may yield null, so layouts without a toolbar title or back view leave those
    // fields null. The fragment checks both for null before using them.
    view = finder.findOptionalView(source, R.id.toolbar_title, null);
    target.mToolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'mToolbarTitle'");
    view = finder.findOptionalView(source, R.id.back, null);
    target.mToolbarBack = view;
    if (view != null) {
      // Stored only when the view exists, so unbind knows whether there is a listener to remove.
      unbinder.backView = view;
      // The debouncing listener ignores rapid repeated clicks, so a double tap does not call
      // onToolbarBackClicked twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onToolbarBackClicked();
        }
      });
    }
    view = finder.findRequiredView(source, R.id.change_cover_btn, "field 'mChangeCoverBtn' and method 'onDrawerChangeCoverFromGalleryBtnClick'");
    target.mChangeCoverBtn = view;
    // The cover button is required, so it is always kept here and unbind clears its listener
    // without a null check.
    unbinder.changeCoverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDrawerChangeCoverFromGalleryBtnClick();
      }
    });
    return unbinder;
  }

  /**
   * A subclass binder can override this hook to supply its own unbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends TVCCCarouselDetailFragment> implements Unbinder {
    private T target;

    View backView;

    View changeCoverView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * target is nulled after the first call, so a repeated unbind fails with IllegalStateException
     * instead of touching stale views.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mViewPager = null;
      target.mInfoTextView = null;
      target.mRecyclerView = null;
      target.mPagerIndicator = null;
      target.mToolbarTitle = null;
      if (backView != null) {
        backView.setOnClickListener(null);
      }
      target.mToolbarBack = null;
      changeCoverView.setOnClickListener(null);
      target.mChangeCoverBtn = null;
    }
  }
}
