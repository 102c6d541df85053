/*
 * ViewPager whose swipe paging can be turned off; swiping starts off because mSwipeable defaults
 * to false.
 */
package com.pelmeto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoSwipeViewPager extends ViewPager {

    private boolean mSwipeable;

    public NoSwipeViewPager(Context context) {
        super(context);
    }

    public NoSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (mSwipeable) {
            return super.onInterceptTouchEvent(ev);
        }

        // Returning false from both touch methods leaves events to the pages, and the pager never
        // starts a drag.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (mSwipeable) {
            return super.onTouchEvent(ev);
        }

        return false;
    }

    public void setSwipeable(boolean swipeable) {
        mSwipeable = swipeable;
    }
}
