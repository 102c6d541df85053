/*
 * Wires HomeActivity's view fields to views found in the bound source. The pager, tab layout,
 * notification view and highlight are required, while the sync and connection icons are looked up
 * as optional and may end up null. bind fills all six fields in one pass and returns an
 * InnerUnbinder that later sets them back to null.
 */
package com.pelmeto.home;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pelmeto.R;
import com.pelmeto.view.NoSwipeViewPager;
import com.pelmeto.view.NotificationView;

public class HomeActivity$$ViewBinder<T extends HomeActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // A missing required view makes findRequiredView fail, with the quoted field name used in its
    // message.
    view = finder.findRequiredView(source, R.id.container, "field 'mViewPager'");
    target.mViewPager = (NoSwipeViewPager) finder.castView(view, R.id.container, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.tabs_layout, "field 'mTabLayout'");
    target.mTabLayout = (SlidingTabLayout) finder.castView(view, R.id.tabs_layout, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.notifications, "field 'mNotificationView'");
    target.mNotificationView = (NotificationView) finder.castView(view, R.id.notifications, "field 'mNotificationView'");
    view = finder.findRequiredView(source, R.id.highlight, "field 'mHighlight'");
    target.mHighlight = view;
    // findOptionalView may return null, so mSyncIcon and mConnectionIcon can be null, and
    // HomeActivity checks both before use.
    view = finder.findOptionalView(source, R.id.ic_sync, null);
    target.mSyncIcon = (ImageView) finder.castView(view, R.id.ic_sync, "field 'mSyncIcon'");
    view = finder.findOptionalView(source, R.id.ic_conn_type, null);
    target.mConnectionIcon = (ImageView) finder.castView(view, R.id.ic_conn_type, "field 'mConnectionIcon'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends HomeActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // unbind may run only once: the target is dropped after clearing, so a second call throws
      // instead of touching a stale activity.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mViewPager = null;
      target.mTabLayout = null;
      target.mNotificationView = null;
      target.mHighlight = null;
      target.mSyncIcon = null;
      target.mConnectionIcon = null;
    }
  }
}
