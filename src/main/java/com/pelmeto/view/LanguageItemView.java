/*
 * List row for a language with a title, a description and a radio button. It keeps name,
 * description and checked flag in fields, and each setter stores its value and then pushes all
 * three into the children, so setters may be called in any order. It has setChecked and toggle but
 * does not implement Checkable.
 */
package com.pelmeto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelmeto.Pelmeto;
import com.pelmeto.R;
import com.pelmeto.util.TypefaceUtil;

public class LanguageItemView extends RelativeLayout {

    private boolean mChecked = false;

    TextView mTitle;

    TextView mDescription;

    RadioButton mRadio;

    private String mName;
    private String mDesc;

    public LanguageItemView(Context context) {
        this(context, null);
    }

    public LanguageItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LanguageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    private void initLayout(Context context) {
        // Inflation uses the context from Pelmeto.getAppContext(), not the context passed in, so
        // the children are created with that context.
        LayoutInflater.from(Pelmeto.getAppContext()).inflate(R.layout.language_item, this, true);
        ButterKnife.bind(this);
        TypefaceUtil.setTypeface(TypefaceUtil.segoeUi(), mTitle);
        TypefaceUtil.setTypeface(TypefaceUtil.segoeUiSemibold(), mDescription);
        invalidateChildren();
        // Width fills the parent and height wraps content; params passed later to addView replace
        // these.
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void invalidateChildren() {
        if (mTitle != null) {
            mTitle.setText(mName);
        }
        if (mDescription != null) {
            mDescription.setText(mDesc);
        }
        if (mRadio != null) {
            // The radio is driven from mChecked on every refresh, so if the radio is checked by
            // tapping it, the next setter call resets it to mChecked.
            mRadio.setChecked(mChecked);
            mRadio.invalidate();
        }
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        invalidateChildren();
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void toggle() {
        setChecked(!mChecked);
    }

    public void setLanguageTitle(String name) {
        mName = name;
        invalidateChildren();
    }

    public void setLanguageDescription(String description) {
        mDesc = description;
        invalidateChildren();
    }
}
