/*
 * Holds what a screen needs to render and handle one button: icon, label, text colour, click
 * listener and flags. Two descriptors are equal when they share icon and text.
 */
package com.pelmeto.descriptors;

import android.view.View;

import com.pelmeto.R;

public class PelmetoButtonDescriptor {
    /**
     * A colour resource id, not a colour value, used until setTextColorResourceId replaces it.
     */
    private static final int DEFAULT_TEXT_COLOR = R.color.almost_black;

    private int mIconResourceId;
    private String mText;
    private int mTextColorResourceId = DEFAULT_TEXT_COLOR;
    private int mOriginalActionId;
    private View.OnClickListener mClickListener;
    private String mCloudDomain;
    /**
     * By default a new button cannot be deleted and is enabled.
     */
    private boolean mCanDelete = false;
    private boolean mEnabled = true;

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public View.OnClickListener getClickListener() {
        return mClickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        mClickListener = clickListener;
    }

    public int getIconResourceId() {
        return mIconResourceId;
    }

    public void setIconResourceId(int iconResourceId) {
        mIconResourceId = iconResourceId;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getmCloudDomain() {
        return mCloudDomain;
    }

    public void setmCloudDomain(String mCloudDomain) {
        this.mCloudDomain = mCloudDomain;
    }

    public int getTextColorResourceId() {
        return mTextColorResourceId;
    }

    public void setTextColorResourceId(int textColorResourceId) {
        mTextColorResourceId = textColorResourceId;
    }

    public int getOriginalActionId() {
        return mOriginalActionId;
    }

    public void setOriginalActionId(int originalActionId) {
        mOriginalActionId = originalActionId;
    }

    public boolean canDelete() {
        return mCanDelete;
    }

    public void setCanDelete(boolean canDelete) {
        mCanDelete = canDelete;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass() rather than instanceof, so a CheckablePelmetoButtonDescriptor never equals a
        // plain PelmetoButtonDescriptor.
        if (o == null || getClass() != o.getClass()) return false;

        PelmetoButtonDescriptor that = (PelmetoButtonDescriptor) o;

        // Only the icon and the text count, so descriptors that differ only in listener, colour,
        // flags or cloud domain are equal. A null mText throws NullPointerException here.
        return mIconResourceId == that.mIconResourceId && mText.equals(that.mText);
    }

    @Override
    public int hashCode() {
        // This uses the same two fields as equals, so equal descriptors hash alike. For example,
        // icon 7 and text hash h give 31 × 7 + h = 217 + h.
        int result = mIconResourceId;
        result = 31 * result + mText.hashCode();
        return result;
    }
}
