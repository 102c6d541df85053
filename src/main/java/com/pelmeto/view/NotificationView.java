/*
 * A notification bar with two icons and a line of text, inflated from a layout and bound through
 * ButterKnife. A show call fills the views and animates the bar from its resting offset to its
 * place at full opacity. When that animation ends, the visible flag is set and a handler posts a
 * delayed hide. The hide slides the bar out to the left while fading it, then parks it offscreen
 * to the right, so each notification enters from the right and leaves to the left. Only the
 * visible flag is kept across saved instance state.
 */
package com.pelmeto.view;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelmeto.R;
import com.pelmeto.util.DeviceUtil;
import com.pelmeto.util.SimpleAnimatorListener;
import com.pelmeto.util.TypefaceUtil;

public class NotificationView extends RelativeLayout {

    /**
     * Keys for saving the current state of the notification view when the activity is restoring state.
     */
    private static final String KEY_SUPER_STATE = "NotificationView$$SuperState";
    /**
     * Key under which the visibility flag is stored beside the parent's saved state.
     */
    private static final String KEY_NOTIFICATION_VISIBLE = "NotificationView$$NotificationVisible";

    /**
     * Inner components
     */
    ImageView mIcon1;
    /**
     * These fields stay package-private because NotificationView$$ViewBinder assigns them
     * directly; they are null until init has called ButterKnife.bind.
     */
    ImageView mIcon2;
    TextView mText;

    /**
     * Notification behavior variables.
     */
    private boolean mNotificationVisible;
    /**
     * Created on the thread that constructs the view and uses that thread's looper; it runs only
     * the delayed mHideRunner.
     */
    private final Handler mHandler = new Handler();

    public NotificationView(Context context) {
        this(context, null);
    }

    public NotificationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public NotificationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Every shorter constructor ends up here, so init runs exactly once per instance.
        init(attrs);
    }

    private void setText(CharSequence text) {
        mText.setText(text);
    }

    private void setText(int stringResId) {
        mText.setText(stringResId);
    }

    private void setIcons(int icon1Res, int icon2Res) {
        mIcon1.setImageResource(icon1Res);
        mIcon2.setImageResource(icon2Res);
    }

    private void initAttributes(AttributeSet attrs) {
    }

    private void init(AttributeSet attrs) {
        initAttributes(attrs);

        // Inflation must come before binding, because the binder looks up each child id as a
        // required view.
        LayoutInflater.from(getContext()).inflate(R.layout.notification_view_layout, this, true);
        ButterKnife.bind(this);

        TypefaceUtil.setTypeface(TypefaceUtil.segoeUi(), mText);

        // The starting state is transparent and shifted right, which is the position that show
        // animates from.
        moveOffscreenRight();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_SUPER_STATE, superState);
        // Text and icons are not saved, so a restored view keeps only this flag.
        bundle.putBoolean(KEY_NOTIFICATION_VISIBLE, mNotificationVisible);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any other Parcelable is passed to the parent unchanged.
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            final Parcelable superState = bundle.getParcelable(KEY_SUPER_STATE);
            mNotificationVisible = bundle.getBoolean(KEY_NOTIFICATION_VISIBLE, false);
            state = superState;
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * How long a notification is shown ie the delay for dismissing the notification if not already cancelled.
     */
    private static final long NOTIFICATION_ACTIVATION_MILLIS = 3000;

    public static final int ANIMATION_DURATION_MILLIS = 300;
    /**
     * Horizontal offset in pixels for both the parked and the dismissed position: 600 on tablets
     * according to DeviceUtil, 3000 otherwise.
     */
    private static final long NOTIFICATION_OFFSCREEN_POSITION = DeviceUtil.isTablet() ? 600 : 3000;

    /**
     * Shows a notification message with two icons and a text.
     *
     * @return true if the notification was shown.
     */
    public boolean show(int icon1, int icon2, int text) {
        setIcons(icon1, icon2);
        setText(text);
        return show();
    }

    /**
     * Shows a notification message with two icons and a text.
     *
     * @return true if the notification was shown.
     */
    public boolean show(int icon1, int icon2, CharSequence text) {
        setIcons(icon1, icon2);
        setText(text);
        return show();
    }

    private boolean show() {
        // Showing while a notification is visible cancels its pending hide, so the new message
        // gets a full three-second delay once its own animation ends.
        if (mNotificationVisible) {
            mHandler.removeCallbacks(mHideRunner);
        }

        clearAnimation();
        animate().alpha(1).translationX(0)
                .setDuration(ANIMATION_DURATION_MILLIS)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mNotificationVisible = true;
                        startDismissTimer();
                    }
                }).start();
        // Returns true in every case, even when a notification was already up.
        return true;
    }

    private void startDismissTimer() {
        mHandler.postDelayed(mHideRunner, NOTIFICATION_ACTIVATION_MILLIS);
    }

    private boolean hide() {
        // Nothing to animate until a show animation has finished; false reports that.
        if (!mNotificationVisible) {
            return false;
        }

        clearAnimation();
        animate().alpha(0).translationX(-NOTIFICATION_OFFSCREEN_POSITION)
                .setDuration(ANIMATION_DURATION_MILLIS)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mNotificationVisible = false;
                        // Parking the view on the right again means the next show slides in from
                        // that side, not from the left where hide left it.
                        moveOffscreenRight();
                        // Drops any hide still queued in the handler.
                        mHandler.removeCallbacks(mHideRunner);
                    }
                }).start();
        return true;
    }

    private void moveOffscreenRight() {
        setTranslationX(NOTIFICATION_OFFSCREEN_POSITION);
        setAlpha(0);
    }


    /**
     * Posted by startDismissTimer NOTIFICATION_ACTIVATION_MILLIS after a show animation completes.
     */
    private final Runnable mHideRunner = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

}
