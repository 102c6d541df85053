/*
 * Wires MessageDetailsFragment's view fields and click handlers to a view hierarchy, and undoes
 * that wiring later. bind looks up each view by resource id, stores it on the target fragment and
 * attaches click listeners that call the fragment's handler methods. It returns an InnerUnbinder
 * that remembers every view that got a listener. Calling unbind on that object nulls the
 * fragment's fields and removes those listeners; a second call throws.
 */
package com.pelmeto.inbox;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pelmeto.R;

public class MessageDetailsFragment$$ViewBinder<T extends com.pelmeto.inbox.MessageDetailsFragment> implements ViewBinder<T> {
  /**
   * Required lookups fail the whole bind when their id is absent from source. Optional lookups
   * just yield null, so the toolbar fields may stay null on layouts without a toolbar.
   */
  @Override public butterknife.Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.mTitle = finder.castView((View) finder.findRequiredView(source, R.id.messageFrom, "field 'mTitle'"), R.id.messageFrom, "field 'mTitle'");
    target.mContent = finder.castView((View) finder.findRequiredView(source, R.id.messageContentTextView, "field 'mContent'"), R.id.messageContentTextView, "field 'mContent'");
    target.mDate = finder.castView((View) finder.findRequiredView(source, R.id.messageTimestamp, "field 'mDate'"), R.id.messageTimestamp, "field 'mDate'");
    target.mAttachment = finder.castView((View) finder.findRequiredView(source, R.id.messageAttachment, "field 'mAttachment'"), R.id.messageAttachment, "field 'mAttachment'");
    // The toolbar title lookup is optional, so mToolbarTitle can be null and the fragment
    // null-checks it before use.
    target.mToolbarTitle = finder.castView((View) finder.findOptionalView(source, R.id.toolbar_title, null), R.id.toolbar_title, "field 'mToolbarTitle'");
    View view;
    view = (View) finder.findOptionalView(source, R.id.back, null);
    target.mToolbarBack = view;
    if (view != null) {
      // The view is kept on the unbinder only when it exists, so unbind can clear this listener;
      // that is why unbind null-checks backView.
      unbinder.backView = view;
      // DebouncingOnClickListener filters rapid repeat clicks, so one burst of taps triggers the
      // handler once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onToolbarBackBtnClick();
        }
      });
    }
    view = (View) finder.findOptionalView(source, R.id.action1, null);
    target.mToolbarComposeBtn = finder.castView(view, R.id.action1, "field 'mToolbarComposeBtn'");
    if (view != null) {
      unbinder.composeView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onToolbarComposeBtnClick();
        }
      });
    }
    // playBtn is required and is routed to onReplyBtnClick, so the reply action depends on this id
    // being in the layout.
    view = (View) finder.findRequiredView(source, R.id.playBtn, "method 'onReplyBtnClick'");
    unbinder.replyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReplyBtnClick();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.deleteBtn, "method 'onDeleteBtnClick'");
    unbinder.deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteBtnClick();
      }
    });
    return unbinder;
  }

  /**
   * Subclasses can override this hook to return their own InnerUnbinder subtype with extra
   * cleanup.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the fragment and each view that received a listener, so unbind can reverse exactly what
   * bind did.
   */
  protected static class InnerUnbinder<T extends com.pelmeto.inbox.MessageDetailsFragment> implements Unbinder {
    private T target;

    View backView;

    View composeView;

    View replyView;

    View deleteView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      T target = this.target;
      // A null target means unbind already ran; clearing it afterwards makes a second call throw
      // instead of touching stale views.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      this.target = null;
    }

    protected void unbind(T target) {
      target.mTitle = null;
      target.mContent = null;
      target.mDate = null;
      target.mAttachment = null;
      target.mToolbarTitle = null;
      if (backView != null) {
        backView.setOnClickListener(null);
      }
      target.mToolbarBack = null;
      if (composeView != null) {
        composeView.setOnClickListener(null);
      }
      target.mToolbarComposeBtn = null;
      // These two views come from required lookups, so bind always set them and no null check is
      // needed here.
      replyView.setOnClickListener(null);
      deleteView.setOnClickListener(null);
    }
  }
}
