/*
 * Shows the inbox, calls, text messages and video messages, in a RecyclerView with three toggle
 * filter buttons, unread badges, a search field and a slide-in panel that confirms clearing data.
 * Views are bound in onCreateView; onViewCreated then builds a FilterUiHelper whose mCurrentFilter
 * holds the id of the active filter button or FILTER_ID_NONE. forceRefreshAdapterData dispatches
 * on that id to reload the adapter and badges; it runs on resume, when the fragment becomes
 * visible and after a clear. Pressing the active filter again returns to the unfiltered list. The
 * adapter and the helper live in fields that outlast the view, so the chosen filter is restored
 * when the view is rebuilt.
 */
package com.pelmeto.inbox;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.pelmeto.R;
import com.pelmeto.helper.SipHelper;
import com.pelmeto.linphone.LpSipMessenger;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.sql.DatabaseManager;
import com.pelmeto.util.DeviceUtil;
import com.pelmeto.util.IScroller;
import com.pelmeto.util.MiscUtil;
import com.pelmeto.util.PreferenceUtil;
import com.pelmeto.util.TypefaceUtil;
import com.pelmeto.util.ViewUtil;
import com.pelmeto.view.CheckableRelativeLayout;

import java.util.List;

import jp.wasabeef.recyclerview.animators.OvershootInLeftAnimator;

import rx.functions.Action0;
import rx.functions.Action1;

public class InboxListFragment extends Fragment implements Animator.AnimatorListener, InternalFilterCallbacks, IScroller {

    private final static String TAG = "Compose";

    /**
     * Equals View.NO_ID, so it cannot clash with the filter button ids taken from R.
     */
    private final static int FILTER_ID_NONE = -1;
    /**
     * Set and cleared by this fragment's animator listener callbacks; while true, requests to show
     * or hide the clear panel are dropped.
     */
    private boolean mAnimating = false;
    /**
     * Created in onCreate, so posted runnables run on the thread that called onCreate.
     */
    private Handler mHandler;

    private FilterUiHelper mFilterHelper;
    /**
     * One shared instance is passed to every clear call made by FilterUiHelper.
     */
    private final Action0 mClearDataTriggerAction = new ClearDataTriggerAction();

    LinearLayout mFilterContainer;

    RecyclerView mRecyclerView;

    /**
     * This field and the toolbar title and compose views are bound as optional, so they are null
     * when the layout lacks them.
     */
    ImageView mSyncIcon;

    CheckableRelativeLayout mFilterCallsBtn;

    CheckableRelativeLayout mFilterVideoBtn;

    CheckableRelativeLayout mFilterMessagesBtn;

    ImageButton mClearHistoryBtn;

    TextView mMessagesBadge;

    TextView mVideoBadge;

    TextView mCallsBadge;

    View mClearCallslayout;

    /* text that is displayed on the layout that asks the
     * user to confirm the data being deleted. Can be "All messages"
     * all call history, video messages etc.*/
    TextView mClearCallsEdit;

    EditText mSearchEditText;

    ImageView mSearchClearFilter;

    TextView mToolbarTitle;

    ImageView mToolbarComposeBtn;

    ImageView mBtnCompose;

    private InboxAdapter mAdapter;

    /**
     * Read once in onCreate and passed to the adapter, the badge counts, the data queries and the
     * clear calls.
     */
    private RegisterSipResult registerSipResult;


    public synchronized static InboxListFragment newInstance() {
        InboxListFragment fragment = new InboxListFragment();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        registerSipResult = SipHelper.Companion.sipData_v2();
        // Creating the adapter here rather than in onCreateView keeps it, and its data, across
        // view recreation.
        mAdapter = new InboxAdapter(getActivity(), this, registerSipResult);
        mHandler = new Handler();
        if (DeviceUtil.isTablet()) {
            // On tablets the shared SelectionHolder tracks the selected row of this adapter.
            SelectionHolder.init(mAdapter);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inbox, container, false);
        // Must run before any view field is used; it fills them through
        // InboxListFragment$$ViewBinder.
        ButterKnife.bind(this, view);
        TypefaceUtil.setTypeface(TypefaceUtil.segoeUiLight(), mClearCallsEdit, mSearchEditText);

        /* setup recycler */
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        OvershootInLeftAnimator animator = new OvershootInLeftAnimator() {
            @Override
            public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                         int fromLeft, int fromTop, int toLeft, int toTop) {
                /* hacky hack: disable item change animation */
                return true;
            }
        };
        // With change animations off and a zero change duration, updated rows redraw in place,
        // while added rows still use the overshoot-in-from-left animation.
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0);
        mRecyclerView.setItemAnimator(animator);

        // A clickable view consumes its taps, so touches on this text are not passed to the views
        // behind it.
        mClearCallsEdit.setClickable(true);
        mClearCallsEdit.setOnTouchListener(null);

        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int savedSelectedFilterID = -1;
        // Here mFilterHelper is still the helper from the previous view, and getView() already
        // returns the new view.
        if (mFilterHelper != null) {
            /* this will happen when this fragment is removed from container,
             * and later added again */
            final int lastSavedFilterID = getCurrentFilter();
            // Worked case: last filter is calls. handleFilterNone sees it equals mCurrentFilter,
            // unchecks it, loads all items and sets NONE; onClick on the new calls button then
            // checks it, loads calls and marks calls read.
            if (lastSavedFilterID == R.id.btn_filter_calls_in
                    || lastSavedFilterID == R.id.btn_filter_messages
                    || lastSavedFilterID == R.id.btn_filter_video) {
                /* invoke this so that enabled states of the buttons are properly
                 * restored */
                mFilterHelper.handleFilterNone(lastSavedFilterID);
                mFilterHelper.onClick(view.findViewById(lastSavedFilterID));
            }
            savedSelectedFilterID = lastSavedFilterID;
        }

        // The new helper starts from the restored id, or NONE on first creation; setupFilterUi
        // then checks the matching button.
        mFilterHelper = new FilterUiHelper(savedSelectedFilterID);
        setupFilterUi();

        // When either flag is set, both compose buttons are hidden and the messages filter is
        // removed from the layout.
        final boolean is2Fili = registerSipResult.is2Fili();
        final boolean is2FiliVersione2 = registerSipResult.is2FiliVersione2();

        if (mToolbarTitle != null) {
            TypefaceUtil.setTypeface(TypefaceUtil.segoeUiSemibold(), mToolbarTitle);
            mToolbarTitle.setText(R.string.activity_home_page_title_inbox);
        }

        if (mToolbarComposeBtn != null) {
            /* 2fili compose is hidden via toolbar too */
            ViewUtil.setShowViewGone(!is2Fili && !is2FiliVersione2, mToolbarComposeBtn);
            mToolbarComposeBtn.setImageResource(R.drawable.ic_menu_compose);
        }
        if (mBtnCompose != null) {
            /* 2fili compose is hidden */
            ViewUtil.setShowViewGone(!is2Fili && !is2FiliVersione2, mBtnCompose);
        }

        if (is2Fili || is2FiliVersione2) {
            ViewUtil.setShowViewGone(false, mFilterMessagesBtn);
            if (DeviceUtil.isTablet()) {
                LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) mFilterCallsBtn.getLayoutParams();
                // 50dp is converted to pixels and set as the calls filter's bottom margin on
                // tablets only.
                int bottomMargin = ViewUtil.dpToPx(50);
                lparams.setMargins(0, 0, 0, bottomMargin);
            }
        }
    }


    void onToolbarComposeBtnClick() {
        InboxMainFragment.composeMessage();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the listeners are dropped; mFilterHelper is kept so the next onViewCreated can
        // restore its filter.
        mFilterCallsBtn.setOnClickListener(null);
        mFilterMessagesBtn.setOnClickListener(null);
        mFilterVideoBtn.setOnClickListener(null);
    }


    @Override
    public void onResume() {
        super.onResume();
        forceRefreshAdapterData();
    }


    /**
     * @return returns the id of the filter that is currently
     * active or {@link #FILTER_ID_NONE }
     */
    private int getCurrentFilter() {
        // Returns NONE before the first onViewCreated, when no helper exists yet.
        return mFilterHelper != null ? mFilterHelper.mCurrentFilter : FILTER_ID_NONE;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // On becoming visible the list and badges are reloaded; with the calls filter active, all
        // calls are marked read and the badges refreshed again once that finishes.
        if (isVisibleToUser) {
            forceRefreshAdapterData();
            if (mFilterHelper != null) {
                final int lastFilter = getCurrentFilter();
                if (lastFilter == mFilterCallsBtn.getId()) {
                    InboxUtil.flagAllCallsAsRead(new Action0() {
                        @Override
                        public void call() {
                            InboxListFragment.this.invalidateBadges();
                        }
                    });
                }
            }
        } else {
            // Hiding the keyboard keeps it from staying open over another page.
            MiscUtil.hideSoftKeyboard(getContext(), mSearchEditText);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_inbox_compose) {
            doCompose();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * forces a refresh on this fragment's adapter data
     */
    public void forceRefreshAdapterData() {
        // Before the first onViewCreated (e.g. behind a restored detail) there is nothing to refresh.
        if (mFilterHelper == null) {
            return;
        }
        // Each onXSelected call reloads the adapter and sets the confirm text; during a refresh
        // the filter is unchanged, so shouldApplyAnimationsOnFilterSelection returns false, for
        // example calls active and a non-NONE argument gives false on both sides of the or.
        int currentFilter = getCurrentFilter();
        if (currentFilter == FILTER_ID_NONE) {
            onNoFilterSelected();
        } else if (currentFilter == mFilterCallsBtn.getId()) {
            onCallsFilterSelected();
        } else if (currentFilter == mFilterMessagesBtn.getId()) {
            onMessageFilterSelected();
        } else if (currentFilter == mFilterVideoBtn.getId()) {
            onVideoMessageFilterSelected();
        }
        invalidateBadges();
    }


    void onSearchQuery(CharSequence string) {
        Log.d("Inbox", "Filter query: " + string);
        if (mAdapter != null) {
            // The adapter filters its own data and may call back through requestScrollToTop.
            mAdapter.doFilter(string);
        }

        // The search clear button and the trash bin swap: the clear button shows only when text is
        // present, the trash bin only when the field is empty.
        ViewUtil.setShowView(!TextUtils.isEmpty(string), mSearchClearFilter);
        ViewUtil.setShowView(TextUtils.isEmpty(string), mClearHistoryBtn);
    }


    void onSearchClearBtnClick() {
        // Setting empty text fires the watcher's onTextChanged, which resets the adapter filter
        // and swaps the buttons back.
        mSearchEditText.setText("");
    }

    void onClearDataBtnClick() {
        showClearHistoryConfirmLayout();
    }

    void onDismissClearCallHistoryLayoutBtnClick() {
        hideClearHistoryConfirmLayout();
    }

    void onConfirmClearDataLayoutBtnClick() {
        // Clearing may finish later; the refresh here runs at once, and ClearDataTriggerAction
        // refreshes again when the clear completes.
        mFilterHelper.clearDataForCurrentFilter(registerSipResult);

        hideClearHistoryConfirmLayout();
        forceRefreshAdapterData();
    }


    void onBigComposeBtnClick() {
        InboxMainFragment.composeMessage();
    }

    private void showClearHistoryConfirmLayout() {
        if (!mAnimating) {
            // The panel starts 2000px to the right and transparent, then slides to 0 while fading
            // in; this fragment is the listener, so mAnimating blocks overlapping requests.
            mClearCallslayout.setTranslationX(2000f);
            mClearCallslayout.setAlpha(0f);
            ViewUtil.setShowView(true, mClearCallslayout);

            mClearCallslayout.clearAnimation();
            mClearCallslayout.animate()
                    .translationX(0f)
                    .alpha(1f)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setListener(this)
                    .start();
        }
    }

    private void hideClearHistoryConfirmLayout() {
        if (!mAnimating) {
            // Slides and fades the panel back out to 2000px; its visibility is not changed, so it
            // stays VISIBLE but off-screen and transparent.
            mClearCallslayout.clearAnimation();
            mClearCallslayout.animate()
                    .translationX(2000f)
                    .alpha(0f)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setListener(this)
                    .start();
        }
    }


    private void doCompose() {
        Log.d(TAG, "Compose requested");
        InboxMainFragment.composeMessage();
    }


    private void setupFilterUi() {
        /* check only the filter restored in onViewCreated (nothing by default) */
        mFilterCallsBtn.setChecked(mFilterHelper.mCurrentFilter == mFilterCallsBtn.getId());
        mFilterMessagesBtn.setChecked(mFilterHelper.mCurrentFilter == mFilterMessagesBtn.getId());
        mFilterVideoBtn.setChecked(mFilterHelper.mCurrentFilter == mFilterVideoBtn.getId());

        /* setup filter click listener */
        mFilterCallsBtn.setOnClickListener(mFilterHelper);
        mFilterMessagesBtn.setOnClickListener(mFilterHelper);
        mFilterVideoBtn.setOnClickListener(mFilterHelper);

        invalidateBadges();

    }


    public void invalidateSelection() {
        // On phones nothing happens; on tablets the selected row is cleared and the whole list
        // redrawn.
        if (DeviceUtil.isTablet()) {
            SelectionHolder.getInstance().clearSelection();
            mAdapter.notifyDataSetChanged();
        }
    }


    public void invalidateBadges() {
        // Cleared first so a stale "!" from an earlier full mailbox does not remain when the
        // mailbox is no longer full.
        mVideoBadge.setText("");
        final int textMsg = InboxUtil.getTextMessageUnreadCount(registerSipResult);
        setBadgeCount(mMessagesBadge, textMsg);

        final int calls = InboxUtil.getCallHistoryUnreadCount(registerSipResult);
        setBadgeCount(mCallsBadge, calls);

        final int videoMsg = InboxUtil.getVideoMessagesUnreadCount();
        final int vmCount = InboxUtil.getVideomessagesCount();

        setBadgeCount(mVideoBadge, videoMsg);
        // Worked case: vmLevel 20 and 20 stored video messages make the mailbox full, so the video
        // badge shows "!" and is visible even with 0 unread.
        if (isVoiceMailboxFullCompat(vmCount)) {
            setVmFullInBadgeUi();
        }
    }

    private boolean isVoiceMailboxFullCompat(int vmCount) {
        final int vmLevel = PreferenceUtil.getVmLevel();
        // Compares the stored limit with the total count of video messages, not with the unread
        // count.
        return vmLevel <= vmCount;
    }


    private void setBadgeCount(TextView badge, int count) {
        if (badge != null) {
            badge.setText(String.valueOf(count));
            // Zero or negative counts hide the badge; a null badge is skipped.
            ViewUtil.setShowView(count > 0, badge);
        }
    }

    private void setVmFullInBadgeUi() {
        mVideoBadge.setVisibility(View.VISIBLE);
        mVideoBadge.setText("!");
    }

    /**
     * deletes the video message and, once the deletion succeeded,
     * refreshes badges and list and notifies peers
     */
    public void onVideoMessageDeleteRequested(final String vmId, final String origtime, final String callerid) {
        DatabaseManager manager = null;
        try {
            manager = DatabaseManager.getManager(registerSipResult);
        } catch (Exception e) {
            Log.e(TAG, "onVideoMessageDeleteRequested(..) error getting database manager instance: " + e.getMessage());
        }
        if (manager != null) {
            manager.deleteVideoMessage(vmId, new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    // Only a successful delete refreshes anything; the list is reloaded only under
                    // the video or no-filter view, the ones that list video messages, and the ids
                    // are then sent to peers when a messenger exists.
                    if (aBoolean) {
                        invalidateBadges();
                        if (getCurrentFilter() == mFilterVideoBtn.getId()) {
                            setAdapterData(InboxUtil.getVideoMessages(registerSipResult), false);
                        } else if (getCurrentFilter() == FILTER_ID_NONE) {
                            setAdapterData(InboxUtil.getInboxItems(registerSipResult), false);
                        }
                        /* notify peers about the deleted video message */
                        final LpSipMessenger instance = LpSipMessenger.getCurrentInstance();
                        if (instance != null) {
                            instance.sendVideoMessageDeletedNotification(vmId, origtime, callerid);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        mAnimating = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        mAnimating = false;
    }

    @Override
    public void onMessageFilterSelected() {
        // Called by the toggle methods before mCurrentFilter is updated: from NONE to messages the
        // check returns true, from calls to messages it returns false.
        setAdapterData(InboxUtil.getMessages(registerSipResult), mFilterHelper.shouldApplyAnimationsOnFilterSelection(mFilterMessagesBtn.getId()));
        mClearCallsEdit.setText(R.string.home_tab_inbox_clear_msg);
    }


    @Override
    public void onVideoMessageFilterSelected() {
        // The id argument is compared only against FILTER_ID_NONE, so any button id gives the same
        // result.
        setAdapterData(InboxUtil.getVideoMessages(registerSipResult), mFilterHelper.shouldApplyAnimationsOnFilterSelection(mFilterMessagesBtn.getId()));
        mClearCallsEdit.setText(R.string.home_tab_inbox_clear_vm);
    }


    @Override
    public void onCallsFilterSelected() {
        setAdapterData(InboxUtil.getCalls(registerSipResult), mFilterHelper.shouldApplyAnimationsOnFilterSelection(mFilterMessagesBtn.getId()));
        mClearCallsEdit.setText(R.string.home_tab_inbox_clear_calls);
    }


    @Override
    public void onNoFilterSelected() {
        setAdapterData(InboxUtil.getInboxItems(registerSipResult), mFilterHelper.shouldApplyAnimationsOnFilterSelection(FILTER_ID_NONE));
        mClearCallsEdit.setText(R.string.home_tab_inbox_clear_all);
    }


    private void setAdapterData(List<InboxItem> data, boolean animate) {
        if (mAdapter != null) {
            Log.d(TAG, "setAdapterData(..): count: " + data.size());
            // On tablets the shared selection is checked against the new data after it is set.
            mAdapter.setOriginalData(data, animate);
            if (DeviceUtil.isTablet()) {
                InboxUtil.invalidateSelectionIfNecessary(data);
            }

        }
    }


    @Override
    public void requestScrollToTop(RecyclerView.Adapter initiator) {
        /* run on the main thread */
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.scrollToPosition(0);
                mAdapter.onPostFilterApplied();
            }
        });
    }


    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }


    /**
     * Owns the filter state and toggles the buttons, clicking the active filter again returns to
     * NONE; it is also the click listener of all three filter buttons.
     */
    private class FilterUiHelper implements View.OnClickListener {

        private int mPreviousFilter = FILTER_ID_NONE;
        /**
         * Holds the id of the checked filter button or FILTER_ID_NONE; read by the fragment
         * through getCurrentFilter.
         */
        private int mCurrentFilter = FILTER_ID_NONE;

        public FilterUiHelper(int initialFilter) {
            super();
            mCurrentFilter = initialFilter;
        }


        @Override
        public void onClick(View view) {
            final int id = view.getId();
            // Ids other than the three filter buttons are ignored.
            switch (id) {
                case R.id.btn_filter_calls_in:
                    onCallsFilterToggle(id);
                    break;
                case R.id.btn_filter_messages:
                    onMessagesFilterToggle(id);
                    break;
                case R.id.btn_filter_video:
                    onVideoFilterToggle(id);
                    // The full-mailbox popup is shown only when video became active, not when a
                    // second press turned it off.
                    if (mCurrentFilter == mFilterVideoBtn.getId()) {
                        showVoicemailPopupIfNecessary();
                    }
                    break;
            }
        }

        private void showVoicemailPopupIfNecessary() {
            // Errors while counting or showing the popup are logged and swallowed, so a click
            // never fails.
            try {
                final int vmCount = InboxUtil.getVideomessagesCount();
                if (isVoiceMailboxFullCompat(vmCount)) {
                    InboxMainFragment.showVmFullPopup();
                }
            } catch (Exception e) {
                Log.e(TAG, "showVoicemailPopupIfNecessary: caught error: " + e.getMessage());
            }
        }


        private void onVideoFilterToggle(int id) {
            // handleFilterNone unchecks any active filter and returns true if video itself was
            // active; otherwise video is checked, data is loaded while mCurrentFilter still holds
            // the old id, then the ids are updated.
            if (!handleFilterNone(id)) {
                invalidateSelection();
                mFilterVideoBtn.setChecked(true);
                onVideoMessageFilterSelected();
                mPreviousFilter = mCurrentFilter;
                mCurrentFilter = mFilterVideoBtn.getId();
            }
        }


        private void onMessagesFilterToggle(int id) {
            if (!handleFilterNone(id)) {
                invalidateSelection();
                mFilterMessagesBtn.setChecked(true);
                onMessageFilterSelected();
                mPreviousFilter = mCurrentFilter;
                mCurrentFilter = mFilterMessagesBtn.getId();
            }
        }


        private void onCallsFilterToggle(int id) {
            if (!handleFilterNone(id)) {
                invalidateSelection();
                mFilterCallsBtn.setChecked(true);
                onCallsFilterSelected();
                mPreviousFilter = mCurrentFilter;
                mCurrentFilter = mFilterCallsBtn.getId();

                // Selecting calls also marks every call read and refreshes the badges when that
                // finishes.
                InboxUtil.flagAllCallsAsRead(new Action0() {
                    @Override
                    public void call() {
                        invalidateBadges();
                    }
                });
            }
        }


        /**
         * handle the FILTER NONE state. It is reached when
         * a currently active filter is toggled again
         *
         * @param id the id of the filter view that was toggled (and it's currently checked)
         * @return true if this function handled {@code id} and no filter should be applied
         * on it
         */
        private boolean handleFilterNone(int id) {
            if (mCurrentFilter != FILTER_ID_NONE) {
                // Needs the fragment's view, so this must only run while the view exists.
                final View root = getView();
                final CheckableRelativeLayout checkedFilter = (CheckableRelativeLayout) root.findViewById(mCurrentFilter);
                if (checkedFilter != null) {
                    checkedFilter.setChecked(false);
                }
                // Worked case: messages active and messages pressed again gives true and the
                // unfiltered list; messages active and calls pressed only unchecks messages and
                // gives false.
                if (mCurrentFilter == id) {
                    /* return to default filter */
                    invalidateSelection();
                    onNoFilterSelected();
                    mPreviousFilter = mCurrentFilter;
                    mCurrentFilter = FILTER_ID_NONE;
                    return true;
                }
            }
            return false;
        }


        /**
         * clear data based on active filter
         */
        public void clearDataForCurrentFilter(RegisterSipResult sip) {
            // With no filter everything is cleared; otherwise only the active filter's kind; each
            // clear reports back through mClearDataTriggerAction.
            if (mCurrentFilter == FILTER_ID_NONE) {
                InboxUtil.clearAllInboxData(mClearDataTriggerAction, sip);
            } else if (mCurrentFilter == mFilterCallsBtn.getId()) {
                InboxUtil.clearCallHistory(mClearDataTriggerAction, sip);
            } else if (mCurrentFilter == mFilterMessagesBtn.getId()) {
                InboxUtil.clearTextMessages(mClearDataTriggerAction, sip);
            } else if (mCurrentFilter == mFilterVideoBtn.getId()) {
                InboxUtil.clearVideoMessages(mClearDataTriggerAction, sip);
            }
        }


        boolean shouldApplyAnimationsOnFilterSelection(int filterToBeSelected) {
            /* this must be called prior to updating {@link mPrevious} and {@link mCurrent} */
            return filterToBeSelected != FILTER_ID_NONE
                    && mCurrentFilter == FILTER_ID_NONE
                    || filterToBeSelected == FILTER_ID_NONE
                    && mCurrentFilter != FILTER_ID_NONE;
        }

    }


    /**
     * Called by InboxUtil after a clear; the work is posted to mHandler whatever thread the
     * callback arrives on.
     */
    private class ClearDataTriggerAction implements Action0 {

        @Override
        public void call() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // When video messages were among the cleared data, peers are told all video
                    // messages were deleted before the list reloads.
                    if (isClearAllVideo()) {
                        final LpSipMessenger instance = LpSipMessenger.getCurrentInstance();
                        if (instance != null) {
                            instance.sendAllVideoMessagesDeletedNotification();
                        }
                    }
                    forceRefreshAdapterData();
                }
            });
        }

        private boolean isClearAllVideo() {
            // Clearing with no filter removes all inbox data, video messages included, so it
            // counts as clearing all video.
            return getCurrentFilter() == mFilterVideoBtn.getId()
                    || getCurrentFilter() == FILTER_ID_NONE;
        }
    }

}
