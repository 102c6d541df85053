/*
 * Adds a checked flag to a button descriptor and calls one optional listener whenever that flag
 * actually changes value. Because toggle goes through setChecked, it notifies the listener as
 * well.
 */
package com.pelmeto.descriptors;

import android.widget.Checkable;

public class CheckablePelmetoButtonDescriptor extends PelmetoButtonDescriptor implements Checkable {
    public interface OnCheckedChangedListener {
        void onCheckedChanged(CheckablePelmetoButtonDescriptor descriptor);
    }

    private boolean mChecked;
    private OnCheckedChangedListener mListener;

    public OnCheckedChangedListener getListener() {
        return mListener;
    }

    public void setListener(OnCheckedChangedListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the value it already holds does nothing, so the listener fires only on a real
        // change and sees the new state through isChecked.
        if (mChecked != checked) {
            mChecked = checked;
            if (mListener != null) {
                this.mListener.onCheckedChanged(this);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

}
