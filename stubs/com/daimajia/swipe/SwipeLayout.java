// Stand-in for com.daimajia.swipe.SwipeLayout (AndroidSwipeLayout), written from this app's callers:
// the inbox rows (call_history_item, message_item) use it only as a view type. The first child is
// the bottom view (the delete button), the last child the surface view (the row's top layer). A
// horizontal drag slides the surface aside by the bottom view's width and shows the bottom view.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mStartTranslation;
    private boolean mDragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View getSurfaceView() {
        return getChildCount() < 2 ? null : getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    /** The surface slides left when the bottom view lies on the right half, else right. */
    private boolean opensToLeft(View bottom) {
        return bottom.getLeft() + bottom.getWidth() / 2 >= getWidth() / 2;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getSurfaceView() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return mDragging;
            default:
                return mDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View surface = getSurfaceView();
        View bottom = getBottomView();
        if (surface == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    surface.setTranslationX(clamp(mStartTranslation + ev.getX() - mDownX, bottom));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // Snaps open past half of the bottom view's width, else back closed.
                    float open = opensToLeft(bottom) ? -bottom.getWidth() : bottom.getWidth();
                    boolean keepOpen = Math.abs(surface.getTranslationX()) > bottom.getWidth() / 2f;
                    surface.animate().translationX(keepOpen ? open : 0f).start();
                }
                mDragging = false;
                return true;
            default:
                return true;
        }
    }

    private void startDrag(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mStartTranslation = getSurfaceView().getTranslationX();
        mDragging = false;
    }

    private float clamp(float translation, View bottom) {
        if (opensToLeft(bottom)) {
            return Math.max(-bottom.getWidth(), Math.min(0f, translation));
        }
        return Math.min(bottom.getWidth(), Math.max(0f, translation));
    }
}
