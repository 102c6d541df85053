/*
 * Button-like layout that inflates a text-and-icon layout chosen by an attribute, applies the
 * semibold typeface and a text color, and shows a drawable resource as the icon's background.
 * Attributes are read before inflation, and each setter stores its value and re-applies it to the
 * bound children. Disabling dims both children to half opacity.
 */
package com.pelmeto.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelmeto.R;
import com.pelmeto.util.TypefaceUtil;

public class PelmetoButton extends RelativeLayout {

    private static final int DEFAULT_BUTTON_LAYOUT = R.layout.pelmeto_button;

    private int mDescriptionTextColor = Color.BLACK;
    private String mItemDescription;
    private int mButtonLayout = R.layout.pelmeto_button;

    /**
     * Zero means no icon was given, and invalidateLayout then uses the fallback drawable.
     */
    private int mSourceResId;

    CheckBox mIcon;
    TextView mDescTextView;

    public PelmetoButton(Context context) {
        this(context, null);
    }

    public PelmetoButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PelmetoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PelmetoButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Attributes come first because mButtonLayout, read from them, picks the layout inflated
        // next.
        initAttributes(attrs, defStyleAttr);
        initLayout();
    }

    /**
     * Protected and called from the constructor, so an override runs before the subclass's own
     * field initializers.
     */
    protected void initLayout() {
        LayoutInflater.from(getContext()).inflate(mButtonLayout, this, true);
        ButterKnife.bind(this);
        TypefaceUtil.setTypeface(TypefaceUtil.segoeUiSemibold(), mDescTextView);
        mDescTextView.setTextColor(mDescriptionTextColor);
        invalidateLayout();
    }

    private void invalidateLayout() {
        mDescTextView.setText(mItemDescription);
        // The drawable becomes the CheckBox's background, not its button image; for example,
        // setSourceResId(0) shows ic_btn_voicemail_off.
        mIcon.setBackgroundResource(mSourceResId == 0 ? R.drawable.ic_btn_voicemail_off : mSourceResId);
    }

    private void initAttributes(AttributeSet attrs, int defStyle) {

        if (attrs != null) {
            final TypedArray attributes = getContext()
                    .obtainStyledAttributes(attrs, R.styleable.PelmetoButton, defStyle, 0);
            // Indices into R.styleable.PelmetoButton. Without attrs the text color stays black and the
            // layout stays the default.
            mSourceResId = attributes.getResourceId(2, 0);
            mItemDescription = attributes.getString(3);
            mDescriptionTextColor = attributes.getColor(1, Color.BLACK);
            mButtonLayout = attributes.getResourceId(0, DEFAULT_BUTTON_LAYOUT);
            attributes.recycle();
        }
    }

    public void setItemDescription(int descRes) {
        setItemDescription(getResources().getString(descRes));
    }

    public void setItemDescription(String itemDescription) {
        mItemDescription = itemDescription;
        invalidateLayout();
    }

    public void setSourceResId(int sourceResId) {
        mSourceResId = sourceResId;
        invalidateLayout();
    }

    public void setDescriptionTextColor(int color) {
        mDescriptionTextColor = color;
        // Unlike the other setters, this applies only the color and does not refresh the text or
        // the icon.
        mDescTextView.setTextColor(mDescriptionTextColor);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Example: setEnabled(false) sets icon and text alpha to 0.5, and setEnabled(true)
        // restores 1. Only this layout's enabled flag changes; the children's own flags are left
        // as they are.
        if (enabled) {
            mIcon.setAlpha(1f);
            mDescTextView.setAlpha(1f);
        } else {
            mIcon.setAlpha(.5f);
            mDescTextView.setAlpha(.5f);
        }
    }
}
