/*
 * Tracks the current and previous selection, by item id and adapter position, for one
 * FunctionsAdapter and redraws the affected rows whenever the selection changes. It is a
 * process-wide singleton: init(..) must run before getInstance(), which otherwise throws, and each
 * init replaces the earlier holder. Selections arrive either directly through onItemSelected or
 * from the carousel, where the adapter position is looked up on a computation thread and the
 * result is applied on the main thread.
 */
package com.pelmeto.functions;

import android.util.Pair;

import com.pelmeto.inbox.SelectionCallbacks;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

class SelectionHolder implements SelectionCallbacks {

    /**
     * Id 0 and position -1 mean that nothing is selected; clearSelection restores exactly these
     * values.
     */
    private int mPreviousSelectedItemId = 0;
    private int mCurrentSelectedItemId = 0;
    private int mPreviousSelectedItemPosition = -1;
    private int mCurrentSelectedItemPosition = -1;

    private static SelectionHolder sInstance;

    private FunctionsAdapter mTarget;

    /**
     * Each call builds a fresh holder, so any selection kept by the previous instance is dropped.
     */
    public static synchronized void init(FunctionsAdapter target) {
        sInstance = new SelectionHolder(target);
    }

    public static synchronized SelectionHolder getInstance() {
        if (sInstance == null) throw new IllegalStateException("instance is null. Did you call init(..) first?");
        return sInstance;
    }

    private SelectionHolder(FunctionsAdapter target) {
        mTarget = target;
    }

    @Override
    public void onItemSelected(int itemId, int position) {
        // The current values shift into the previous slots before being overwritten, which lets
        // the old row be redrawn as unselected.
        mPreviousSelectedItemId = mCurrentSelectedItemId;
        mPreviousSelectedItemPosition = mCurrentSelectedItemPosition;
        mCurrentSelectedItemId = itemId;
        mCurrentSelectedItemPosition = position;

        mTarget.notifyItemChanged(mCurrentSelectedItemPosition);
        // On the first selection the previous position is still -1, so this notifies position -1.
        mTarget.notifyItemChanged(mPreviousSelectedItemPosition);
    }

    /**
     * Resets to the no-selection values and redraws every row, because rows can no longer be found
     * from the reset positions.
     */
    void clearSelection() {
        mPreviousSelectedItemId = 0;
        mCurrentSelectedItemId = 0;
        mPreviousSelectedItemPosition = -1;
        mCurrentSelectedItemPosition = -1;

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

    /**
     * Resolves the carousel's id to an adapter position off the main thread and then selects it on
     * the main thread; the whole path is asynchronous, so getters read straight after this call
     * still show the old selection.
     */
    public void onTVCCItemSelectedFromCarousel(final int itemHashCode) {
        Observable.just(itemHashCode)
                .subscribeOn(Schedulers.computation())
                .take(1)
                .map(new Func1<Integer, Pair<Integer, Integer>>() {
                    @Override
                    public Pair<Integer, Integer> call(Integer integer) {
                        int itemPosition = mTarget.findPositionOfTVCCItemWithId(integer);
                        // An id that is not found gives a negative position and id 0; for example
                        // -1 yields Pair(0, -1), which is still passed on to onItemSelected.
                        int realItemHashCode = itemPosition >= 0 ? mTarget.getItemHashCode(itemPosition) : 0;
                        return new Pair<>(realItemHashCode, itemPosition);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Pair<Integer, Integer>>() {
                    @Override
                    public void call(Pair<Integer, Integer> callbackResult) {
                        // This runs on the main thread because of observeOn, so the fields and the
                        // adapter notifications are touched there.
                        onItemSelected(callbackResult.first, callbackResult.second);
                    }
                });
    }
}
