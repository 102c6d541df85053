/*
 * Binds an InboxListFragment's view fields and its click and text handlers to views looked up by
 * resource id in a source, and returns an unbinder that undoes this. bind looks up each view in
 * turn through the Finder, assigns the cast view to the matching fragment field, and attaches
 * debounced click listeners or a text watcher that call back into the fragment. Each view given a
 * listener is also recorded in an InnerUnbinder, so unbind can detach exactly those listeners
 * before it nulls the fragment's fields. Four views are optional and may be absent, so their
 * listeners are attached and later removed only when the view was found.
 */
package com.pelmeto.inbox;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pelmeto.R;

/**
 * A view binder specific for {@link InboxListFragment}.
 * <p>
 * It binds the views and click/text listeners of the
 * {@link InboxListFragment} class.
 */
public class InboxListFragment$$ViewBinder <T extends InboxListFragment> implements ViewBinder<T> {
  /**
   * Required views go through findRequiredView, whose description string names the field or method
   * needing the view, while the toolbar title, action1, back and btn_compose views use
   * findOptionalView and may leave their fields null.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.mFilterContainer = finder.castView((View)finder.findRequiredView(source, R.id.filter_layout, "field 'mFilterContainer'"), R.id.filter_layout, "field 'mFilterContainer'");
    target.mRecyclerView = finder.castView((View)finder.findRequiredView(source, R.id.recycler, "field 'mRecyclerView'"), R.id.recycler, "field 'mRecyclerView'");
    target.mFilterCallsBtn = finder.castView((View)finder.findRequiredView(source, R.id.btn_filter_calls_in, "field 'mFilterCallsBtn'"), R.id.btn_filter_calls_in, "field 'mFilterCallsBtn'");
    target.mFilterVideoBtn = finder.castView((View)finder.findRequiredView(source, R.id.btn_filter_video, "field 'mFilterVideoBtn'"), R.id.btn_filter_video, "field 'mFilterVideoBtn'");
    target.mFilterMessagesBtn = finder.castView((View)finder.findRequiredView(source, R.id.btn_filter_messages, "field 'mFilterMessagesBtn'"), R.id.btn_filter_messages, "field 'mFilterMessagesBtn'");
    View view;
    // The single local view is reused for every view that gets a listener, so each one is copied
    // into the unbinder right away, before the next lookup overwrites it.
    view = (View)finder.findRequiredView(source, R.id.ifilter_trash_bin, "field 'mClearHistoryBtn' and method 'onClearDataBtnClick'");
    target.mClearHistoryBtn = finder.castView(view, R.id.ifilter_trash_bin, "field 'mClearHistoryBtn'");
    unbinder.trashBinView = view;
    // DebouncingOnClickListener drops further clicks until the main thread has re-enabled clicks,
    // so a quick double tap on the trash bin calls onClearDataBtnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClearDataBtnClick();
      }
    });
    target.mMessagesBadge = finder.castView((View)finder.findRequiredView(source, R.id.filter_messages_badge, "field 'mMessagesBadge'"), R.id.filter_messages_badge, "field 'mMessagesBadge'");
    target.mVideoBadge = finder.castView((View)finder.findRequiredView(source, R.id.filter_video_badge, "field 'mVideoBadge'"), R.id.filter_video_badge, "field 'mVideoBadge'");
    target.mCallsBadge = finder.castView((View)finder.findRequiredView(source, R.id.filter_calls_badge, "field 'mCallsBadge'"), R.id.filter_calls_badge, "field 'mCallsBadge'");
    // The clear-confirm layout is kept as a plain View, so no castView is needed.
    target.mClearCallslayout = (View)finder.findRequiredView(source, R.id.clear_register_layout, "field 'mClearCallslayout'");
    target.mClearCallsEdit = finder.castView((View)finder.findRequiredView(source, R.id.clear_calls_edit, "field 'mClearCallsEdit'"), R.id.clear_calls_edit, "field 'mClearCallsEdit'");
    view = (View)finder.findRequiredView(source, R.id.filter_edittext, "field 'mSearchEditText' and method 'onSearchQuery'");
    target.mSearchEditText = finder.castView(view, R.id.filter_edittext, "field 'mSearchEditText'");
    unbinder.searchEditTextView = view;
    // The watcher instance is kept so unbind can remove this same object; only onTextChanged
    // forwards, passing the whole current text to onSearchQuery.
    unbinder.searchEditTextWatcher = new TextWatcher() {
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onSearchQuery(p0);
      }
      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }
      @Override public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(unbinder.searchEditTextWatcher);
    view = (View)finder.findRequiredView(source, R.id.ifilter_search_clear, "field 'mSearchClearFilter' and method 'onSearchClearBtnClick'");
    target.mSearchClearFilter = finder.castView(view, R.id.ifilter_search_clear, "field 'mSearchClearFilter'");
    unbinder.searchClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSearchClearBtnClick();
      }
    });
    target.mToolbarTitle = finder.castView((View)finder.findOptionalView(source, R.id.toolbar_title, null), R.id.toolbar_title, "field 'mToolbarTitle'");
    // findOptionalView yields null when the layout has no action1 view; the field is then null and
    // no listener is set.
    view = (View)finder.findOptionalView(source, R.id.action1, null);
    target.mToolbarComposeBtn = finder.castView(view, R.id.action1, "field 'mToolbarComposeBtn'");
    if (view != null) {
      unbinder.toolbarComposeBtnView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onToolbarComposeBtnClick();
        }
      });
    }
    target.mSyncIcon = finder.castView((View)finder.findOptionalView(source, R.id.back, null), R.id.back, "field 'mSyncIcon'");
    view = (View)finder.findOptionalView(source, R.id.btn_compose, null);
    target.mBtnCompose = finder.castView(view, R.id.btn_compose, "field 'mBtnCompose'");
    if (view != null) {
      unbinder.composeBtnView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBigComposeBtnClick();
        }
      });
    }
    // top_cancel and top_icon are bound only to handler methods, not to fragment fields.
    view = (View)finder.findRequiredView(source, R.id.top_cancel, "method 'onDismissClearCallHistoryLayoutBtnClick'");
    unbinder.cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDismissClearCallHistoryLayoutBtnClick();
      }
    });
    view = (View)finder.findRequiredView(source, R.id.top_icon, "method 'onConfirmClearDataLayoutBtnClick'");
    unbinder.confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onConfirmClearDataLayoutBtnClick();
      }
    });
    return unbinder;
  }

  /**
   * Subclasses may override this to supply their own InnerUnbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the bound fragment and every view given a listener; target becomes null after the first
   * unbind.
   */
  protected static class InnerUnbinder<T extends InboxListFragment> implements Unbinder {
    private T target;

    View searchEditTextView;

    TextWatcher searchEditTextWatcher;

    View searchClearView;

    View toolbarComposeBtnView;

    View composeBtnView;

    View trashBinView;

    View cancelView;

    View confirmView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      T target = this.target;
      // A second unbind finds target null and throws instead of clearing the fields again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      this.target = null;
    }

    /**
     * Listeners on required views are removed without checks, while the two optional compose views
     * are null-checked, matching how bind recorded them.
     */
    protected void unbind(T target) {
      target.mFilterContainer = null;
      target.mRecyclerView = null;
      target.mFilterCallsBtn = null;
      target.mFilterVideoBtn = null;
      target.mFilterMessagesBtn = null;
      trashBinView.setOnClickListener(null);
      target.mClearHistoryBtn = null;
      target.mMessagesBadge = null;
      target.mVideoBadge = null;
      target.mCallsBadge = null;
      target.mClearCallslayout = null;
      target.mClearCallsEdit = null;
      ((TextView) searchEditTextView).removeTextChangedListener(searchEditTextWatcher);
      target.mSearchEditText = null;
      searchClearView.setOnClickListener(null);
      target.mSearchClearFilter = null;
      target.mToolbarTitle = null;
      if (toolbarComposeBtnView != null) {
        toolbarComposeBtnView.setOnClickListener(null);
      }
      target.mToolbarComposeBtn = null;
      target.mSyncIcon = null;
      if (composeBtnView != null) {
        composeBtnView.setOnClickListener(null);
      }
      target.mBtnCompose = null;
      cancelView.setOnClickListener(null);
      confirmView.setOnClickListener(null);
    }
  }
}
