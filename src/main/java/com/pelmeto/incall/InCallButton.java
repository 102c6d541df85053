/*
 * Holds the mutable state of one in-call button: its title or actuator name, icon, checkable and
 * checked flags, enabled state and listeners. The adapter reads isCheckable() to choose a layout.
 * The view holder copies the icon, click listener, active flag and label onto the view each time
 * it binds.
 */
package com.pelmeto.incall;

import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.pelmeto.view.CheckablePelmetoButton;

public class InCallButton {
    @StringRes
    private int mTitleRes;
    private boolean mCheckable;
    private boolean mChecked;
    /**
     * Starts true, so a button is shown enabled and fully opaque until setActive(false) is called;
     * the holder binds inactive buttons disabled and at 0.7 alpha.
     */
    private boolean mActive = true;
    @DrawableRes
    private int mIconRes;
    private View.OnClickListener mClickListener;
    private CheckablePelmetoButton.OnCheckedChangedListener mCheckedChangedListener;
    /**
     * When true, the holder labels the button with the runtime string in mActuatorName instead of
     * the string resource in mTitleRes.
     */
    private boolean mActuator;
    private String mActuatorName;

    View.OnClickListener getClickListener() {
        return mClickListener;
    }

    public void setClickListener(View.OnClickListener onClickListener) {
        mClickListener = onClickListener;
    }

    int getTitleRes() {
        return mTitleRes;
    }

    boolean isCheckable() {
        return mCheckable;
    }

    int getIconRes() {
        return mIconRes;
    }

    void setTitleRes(@StringRes int titleRes) {
        mTitleRes = titleRes;
    }

    void setCheckable(boolean checkable) {
        mCheckable = checkable;
    }

    public void setIconRes(@DrawableRes int iconRes) {
        mIconRes = iconRes;
    }

    CheckablePelmetoButton.OnCheckedChangedListener getCheckedChangedListener() {
        return mCheckedChangedListener;
    }

    void setCheckedChangedListener(CheckablePelmetoButton.OnCheckedChangedListener checkedChangedListener) {
        mCheckedChangedListener = checkedChangedListener;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    public boolean isActuator() {
        return mActuator;
    }

    public void setActuator(boolean actuator) {
        mActuator = actuator;
    }

    public String getActuatorName() {
        return mActuatorName;
    }

    public void setActuatorName(String actuatorName) {
        mActuatorName = actuatorName;
    }
}
