/*
 * Text view in the semibold typeface that keeps a checked flag and mirrors it into the activated
 * state, so state_activated drawables and colors show the checked look.
 */
package com.pelmeto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelmeto.util.TypefaceUtil;

public class CheckableTextView extends AppCompatTextView implements Checkable {

    private boolean mChecked;

    public CheckableTextView(Context context) {
        this(context, null);
    }

    public CheckableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor chains here, so the typeface is set whichever constructor is used.
        init();
    }

    private void init() {
        setTypeface(TypefaceUtil.segoeUiSemibold());
    }

    @Override
    public void setChecked(boolean checked) {

        // Only a real change touches the activated state.
        if (checked != mChecked) {

            mChecked = checked;
            setActivated(checked);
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
