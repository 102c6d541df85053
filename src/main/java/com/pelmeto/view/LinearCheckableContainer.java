/*
 * Linear layout that works as a single-choice group over Checkable children. Each added child gets
 * this container as its click listener; a click checks that child, unchecks the others and, when
 * the checked index changes, reports the index and the view to the registered listeners.
 * mCheckedViewPosition holds the last reported index.
 */
package com.pelmeto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

public class LinearCheckableContainer extends LinearLayout implements View.OnClickListener {

    private static final int POSITION_NONE = -1;
    private List<CheckedViewChangedListener> mCheckChangeListeners;
    private int mCheckedViewPosition = POSITION_NONE;

    public LinearCheckableContainer(Context context) {
        this(context, null);
    }

    public LinearCheckableContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearCheckableContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mCheckChangeListeners = new LinkedList<>();
    }

    @Override
    public void onViewAdded(View child) {
        // A child that is not Checkable, including one inflated from XML, makes adding it throw,
        // so the cast in setChildChecked holds for every added child.
        if (!(child instanceof Checkable)) {
            throw new IllegalStateException("View " + child.getClass().getName()
                    + " must implement the " + Checkable.class.getName() + " interface");
        }

        super.onViewAdded(child);
        // Replaces any click listener the child already had. A CheckablePelmetoButton forwards
        // clicks after its own toggle, so the container then forces it back to checked.
        child.setOnClickListener(this);
    }

    public void addCheckedViewChangedListener(CheckedViewChangedListener listener) {
        mCheckChangeListeners.add(listener);
    }

    public void removeCheckedViewChangedListener(CheckedViewChangedListener listener) {
        mCheckChangeListeners.remove(listener);
    }

    @Override
    public void onClick(View v) {
        invalidateCheckings(v);
    }

    private void invalidateCheckings(View checkedChild) {
        final int childCount = getChildCount();
        int checkedChildPosition = POSITION_NONE;

        // If checkedChild is not a direct child, every child ends unchecked and the position stays
        // POSITION_NONE.
        for (int i = 0; i < childCount; i++) {

            final View child = getChildAt(i);

            if (child == checkedChild) {
                setChildChecked(child, true);
                checkedChildPosition = i;
            } else {
                setChildChecked(child, false);
            }
        }

        // Example with children A, B, C: the first click on B reports position 1, clicking B again
        // reports nothing, and clicking C then reports 2. A click that matched no child reports
        // POSITION_NONE with that view.
        if (mCheckedViewPosition == POSITION_NONE || checkedChildPosition != mCheckedViewPosition) {
            mCheckedViewPosition = checkedChildPosition;
            // Listeners must not add or remove listeners inside the callback, since the list is
            // iterated directly.
            for (CheckedViewChangedListener listener : mCheckChangeListeners) {
                listener.onCheckedViewChanged(this, checkedChildPosition, checkedChild);
            }
        }
    }

    /**
     * Changes one child without updating mCheckedViewPosition or notifying listeners; the next
     * click is compared with the last index a click reported.
     */
    public void setChildChecked(View childView, boolean isChecked) {
        Checkable checkable = (Checkable) childView;
        checkable.setChecked(isChecked);
    }

    /**
     * Unchecks children and resets mCheckedViewPosition without notifying listeners, so the next
     * click on any child sends a callback.
     */
    public void clearCheckings() {
        for (int i = 0; i < getChildCount(); i++) {
            setChildChecked(getChildAt(i), false);
        }
        mCheckedViewPosition = POSITION_NONE;
    }

    public interface CheckedViewChangedListener {
        void onCheckedViewChanged(LinearCheckableContainer container, int checkedPosition, View checkedView);
    }
}
