/*
 * Compound button that inflates a text-and-icon layout, keeps its own checked flag and tells
 * registered listeners about each change, marking whether a click caused it. A click toggles the
 * state through an internal listener, then passes the click to the listener set through
 * setOnClickListener, which is stored rather than installed. The icon's activated state follows
 * the flag.
 */
package com.pelmeto.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelmeto.R;
import com.pelmeto.util.TypefaceUtil;

import java.util.ArrayList;
import java.util.List;

public class CheckablePelmetoButton extends RelativeLayout implements Checkable {

    private static final int DEFAULT_BUTTON_LAYOUT = R.layout.pelmeto_button_checkable;

    private boolean mChecked;
    private int mDescriptionTextColor = Color.BLACK;
    private String mItemDescription;
    private int mButtonLayout = R.layout.pelmeto_button_checkable;
    private int mSourceResId;

    /**
     * Listeners are called in registration order; one added twice is called twice, and removing it
     * drops one occurrence.
     */
    private List<OnCheckedChangedListener> mCheckedChangedListeners = new ArrayList<>();

    private OnClickListener mForwardClickListener;

    public interface OnCheckedChangedListener {
        void onCheckedChanged(CheckablePelmetoButton button, boolean checked, boolean isUserInteraction);
    }

    /**
     * Package-private so the view binder in this package can assign them; they stay null until
     * initLayout binds them.
     */
    ImageView mIcon;
    TextView mDescTextView;

    public CheckablePelmetoButton(Context context) {
        this(context, null);
    }

    public CheckablePelmetoButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckablePelmetoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CheckablePelmetoButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Attributes must be read first because mButtonLayout, taken from them, picks the layout
        // that initLayout inflates.
        initAttributes(attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        LayoutInflater.from(getContext()).inflate(mButtonLayout, this, true);
        ButterKnife.bind(this);

        TypefaceUtil.setTypeface(TypefaceUtil.segoeUiSemibold(), mDescTextView);
        mDescTextView.setTextColor(mDescriptionTextColor);

        invalidateLayout();

        // Goes through super so the overridden setOnClickListener below does not store this
        // internal listener in mForwardClickListener.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A disabled button keeps its state but still forwards the click. Example:
                // clicking an enabled, unchecked button calls each listener with (this, true,
                // true), then the forwarded listener.
                if (isEnabled()) {
                    setChecked(!isChecked(), true);
                }
                if (mForwardClickListener != null) {
                    mForwardClickListener.onClick(CheckablePelmetoButton.this);
                }
            }
        });
    }

    private void invalidateLayout() {
        mDescTextView.setText(mItemDescription);
        // A zero id means no icon was given, so the fallback is used; for example,
        // setSourceResId(0) shows ic_btn_voicemail_off again.
        mIcon.setImageResource(mSourceResId == 0 ? R.drawable.ic_btn_voicemail_off : mSourceResId);
    }

    private void initAttributes(AttributeSet attrs, int defStyle) {

        if (attrs != null) {
            final TypedArray attributes = getContext()
                    .obtainStyledAttributes(attrs, R.styleable.PelmetoButton, defStyle, 0);
            // Indices into R.styleable.PelmetoButton. With null attrs nothing is read, so the icon
            // id stays 0, the description stays null and the text color stays black.
            mSourceResId = attributes.getResourceId(2, 0);
            mItemDescription = attributes.getString(3);
            mDescriptionTextColor = attributes.getColor(1, Color.BLACK);
            mButtonLayout = attributes.getResourceId(0, DEFAULT_BUTTON_LAYOUT);
            attributes.recycle();
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        mForwardClickListener = listener;
    }

    public void addCheckedChangedListener(OnCheckedChangedListener listener) {
        mCheckedChangedListeners.add(listener);
    }

    public void removeCheckedChangedListener(OnCheckedChangedListener listener) {
        mCheckedChangedListeners.remove(listener);
    }

    public void setChecked(boolean checked, boolean isUserAction) {

        // Setting the current value again does nothing, so listeners fire only on a real change.
        if (mChecked != checked) {

            mChecked = checked;
            mIcon.setActivated(checked);

            // Listeners must not add or remove listeners inside the callback: the ArrayList is
            // iterated directly and would throw ConcurrentModificationException.
            for (OnCheckedChangedListener listener : mCheckedChangedListeners) {
                listener.onCheckedChanged(this, checked, isUserAction);
            }
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // Changes made from code through the Checkable interface, toggle included, reach listeners
        // with isUserInteraction false.
        setChecked(checked, false);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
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
}
