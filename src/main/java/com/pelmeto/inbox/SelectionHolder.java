package com.pelmeto.inbox;

import android.widget.ListView;

/**
 * Singleton class responsible for managing the selection of items. It keeps track of the previous
 * selected item position, the current selected item position (if any) and notifies the adapter
 * that needs to be refreshed.
 */
class SelectionHolder implements SelectionCallbacks {

    private static SelectionHolder sInstance;
    private InboxAdapter mTarget;

    private int mPreviousSelectedItemId;
    private int mPreviousSelectedItemPosition;
    private int mCurrentSelectedItemId;
    private int mCurrentSelectedItemPosition;

    public static synchronized void init(InboxAdapter target) {
        sInstance = new SelectionHolder(target);
    }

    public static synchronized SelectionHolder getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("instance is null. Did you call init(..) first?");
        }
        return sInstance;
    }

    private SelectionHolder(InboxAdapter target) {
        mPreviousSelectedItemId = 0;
        mCurrentSelectedItemId = 0;

        mPreviousSelectedItemPosition = ListView.INVALID_POSITION;
        mCurrentSelectedItemPosition = ListView.INVALID_POSITION;

        mTarget = target;
    }

    @Override
    public void onItemSelected(int itemId, int pos) {
        mPreviousSelectedItemId = mCurrentSelectedItemId;
        mPreviousSelectedItemPosition = mCurrentSelectedItemPosition;

        mCurrentSelectedItemId = itemId;
        mCurrentSelectedItemPosition = pos;

        // tell adapter we have changes so it can refresh the view
        mTarget.notifyItemChanged(mCurrentSelectedItemPosition);
        mTarget.notifyItemChanged(mPreviousSelectedItemPosition);
    }

    void clearSelection() {
        mPreviousSelectedItemId = 0;
        mCurrentSelectedItemId = 0;

        mPreviousSelectedItemPosition = ListView.INVALID_POSITION;
        mCurrentSelectedItemPosition = ListView.INVALID_POSITION;

        // tell adapter we have changes so it can refresh the view
        mTarget.notifyDataSetChanged();
    }

    public int getPreviousSelectedItemId() {
        return mPreviousSelectedItemId;
    }

    public int getCurrentSelectedItemId() {
        return mCurrentSelectedItemId;
    }

    public int getPreviousSelectedItemPosition() {
        return mPreviousSelectedItemPosition;
    }

    public int getCurrentSelectedItemPosition() {
        return mCurrentSelectedItemPosition;
    }
}
