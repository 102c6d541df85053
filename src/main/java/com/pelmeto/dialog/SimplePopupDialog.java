/*
 * Shows a modal popup with a title, a message and an optional confirm row. Its static create
 * overloads pack the settings into the argument Bundle, and onCreate copies them into fields.
 * onCreateView then inflates and binds the layout and applies text, typeface, error styling and a
 * height chosen from the device type, the confirm flag and the shared size. It also parks the
 * content offscreen; onShow waits and then slides it into place. Clicking the root view dismisses,
 * while clicking the confirm row sets mResetSet, dismisses and calls the OnConfirmListener. The
 * static defaultSize is shared by every instance, and every create path resets it or sets it for
 * the next dialog.
 */
package com.pelmeto.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDialogFragment;

import butterknife.ButterKnife;

import com.pelmeto.R;
import com.pelmeto.util.DeviceUtil;
import com.pelmeto.util.ResourcesUtil;
import com.pelmeto.util.TypefaceUtil;
import com.pelmeto.util.UtilityKt;
import com.pelmeto.util.ViewUtil;
import com.pelmeto.util.multiplant.MultiPlantContainer;

public class SimplePopupDialog extends AppCompatDialogFragment implements DialogInterface.OnShowListener, View.OnClickListener {

    /**
     * Bundle keys read back in onCreate; keeping the values in fragment arguments lets them
     * survive fragment recreation.
     */
    private static final String ARG_TITLE_UPPER = "TitleUpper";
    private static final String ARG_TITLE = "PopupTitle";
    private static final String ARG_MESSAGE = "PopupMessage";
    private static final String ARG_CANCELABLE = "PopupCancelable";
    private static final String ARG_CONFIRM_TXT = "ConfirmText";
    private static final String ARG_CONFIRM = "ConfirmVisible";

    /**
     * Duration of the slide-and-fade entry animation; SHOW_DELAY_MILLIS is the wait between the
     * dialog showing and that animation starting.
     */
    private static final long ANIMATION_TIME_MILLIS = 350;
    private static final long SHOW_DELAY_MILLIS = 250;

    // Bound by SimplePopupDialog$$ViewBinder
    TextView mTitle;
    TextView mMessage;
    TextView mConfirmText;
    TextView mCancelText;
    View mConfirmLayout;
    View mCancelLayout;
    View mDivider2;
    ImageView mBackgroundImage;
    ImageView mSendImage4;

    /**
     * Copied from the arguments in onCreate; mConfirmString stays null when no confirm text was
     * passed, so the layout's own label remains.
     */
    private boolean mCancelable;
    private String mTitleText, mMessageText;
    private boolean mConfirmVisible;
    private String mConfirmString = null;
    private boolean mTitleUppercased;
    /**
     * Error-state settings are only read by handleErrorState during onCreateView, so the setters
     * must be called before the view is created.
     */
    private boolean mErrorStateFlag = false;
    private int mTitleBgColorRes= 0, mBgImageResource = 0;
    /**
     * Set to true only when the confirm row is clicked, before the confirm listener runs, so that
     * listener can read it.
     */
    public boolean mResetSet = false;

    /**
     * Height in dp for the content area; 0 means use the built-in heights in onCreateView.
     */
    private static int defaultSize;
    private OnDismissListener mOnDismissListener;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment.
     */
    private final Handler mHandler = new Handler();

    /**
     * Base factory that every other overload ends in. confirmText is stored only when non-empty,
     * so an empty string acts like null.
     */
    public static SimplePopupDialog create(final String title, final String message, final String confirmText,
                                           final boolean canBeCancelled, final boolean hasConfirmation,
                                           final boolean changeToUppercase) {
        final SimplePopupDialog dialog = new SimplePopupDialog();
        // Resets the shared size so a value left by an earlier sized dialog does not apply to this
        // one.
        defaultSize = 0;
        final Bundle args = new Bundle();
        args.putBoolean(ARG_CANCELABLE, canBeCancelled);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putBoolean(ARG_CONFIRM, hasConfirmation);
        args.putBoolean(ARG_TITLE_UPPER, changeToUppercase);
        if (!TextUtils.isEmpty(confirmText)) {
            args.putString(ARG_CONFIRM_TXT, confirmText);
        }
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Titles default to uppercase here.
     */
    public static SimplePopupDialog create(String title, String message, String btn_txt, boolean canBeCancelled, boolean hasConfirmation) {
        return SimplePopupDialog.create(title, message, btn_txt, canBeCancelled, hasConfirmation, true);
    }

    /**
     * Passes no confirm text, so the layout's default label is kept.
     */
    public static SimplePopupDialog create(final String title, final String message, final boolean canBeCancelled,
                                           final boolean hasConfirmation) {
        return SimplePopupDialog.create(title, message, null, canBeCancelled, hasConfirmation);
    }

    /**
     * Always builds a dialog without a confirm row.
     */
    public static SimplePopupDialog create(@StringRes final int title, @StringRes final int message,
                                           final boolean canBeCancelled) {
        return SimplePopupDialog.create(ResourcesUtil.getString(title), ResourcesUtil.getString(message), canBeCancelled,
                false);
    }

    public static SimplePopupDialog create(@StringRes final int title, @StringRes final int message, final boolean
            canBeCancelled, final boolean hasConfirmation) {
        return SimplePopupDialog.create(ResourcesUtil.getString(title), ResourcesUtil.getString(message), canBeCancelled,
                hasConfirmation);
    }

    /**
     * The size is written after the inner create, which sets defaultSize to 0; in the other order
     * the size would be lost.
     */
    public static SimplePopupDialog create(@StringRes final int title, @StringRes final int message, final boolean
            canBeCancelled, final boolean hasConfirmation, int size) {
        final SimplePopupDialog dialog = SimplePopupDialog.create(ResourcesUtil.getString(title),
                ResourcesUtil.getString(message), canBeCancelled, hasConfirmation);
        defaultSize = size;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // onCreate has already filled mCancelable by this point; registering this as show listener
        // is what starts the entry animation.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(mCancelable);
        dialog.setOnShowListener(this);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the dialog is created for the style to take effect.
        setStyle(STYLE_NO_FRAME, R.style.PelmetoPopupDialogStyle);

        final Bundle args = getArguments();
        // Missing keys fall back to cancelable true, uppercase title true and no confirm row.
        mCancelable = args.getBoolean(ARG_CANCELABLE, true);
        mTitleText = args.getString(ARG_TITLE);
        mMessageText = args.getString(ARG_MESSAGE);
        mConfirmVisible = args.getBoolean(ARG_CONFIRM);
        mTitleUppercased = args.getBoolean(ARG_TITLE_UPPER, true);

        if (args.containsKey(ARG_CONFIRM_TXT)) {
            mConfirmString = args.getString(ARG_CONFIRM_TXT);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.simple_popup_dialog, container);
        // Fills the bound fields; every mTitle or mMessage use below depends on this call.
        ButterKnife.bind(this, view);

        mTitle.setText(mTitleText);
        mMessage.setText(mMessageText);
        mTitle.setAllCaps(mTitleUppercased);

        TypefaceUtil.setTypeface(TypefaceUtil.segoeUi(), mMessage, mTitle, mCancelText);

        // The content and cancel row start 500 px lower and fully transparent; animateShowContent
        // later moves them to 0 and alpha 1.
        final View dialogContent = view.findViewById(R.id.dialog_content);
        if (dialogContent != null) {
            dialogContent.setTranslationY(500.0f);
            mCancelLayout.setTranslationY(500.0f);
            dialogContent.setAlpha(0.0f);
            mCancelLayout.setAlpha(0.0f);
        }

        ViewUtil.setShowViewGone(mConfirmVisible, mConfirmLayout, mCancelLayout);
        // The confirm click listener is attached only when the row is meant to be shown.
        if (mConfirmVisible && mConfirmLayout != null) {
            mConfirmLayout.setOnClickListener(mConfirmClickListener);
        }

        // Clicks that reach the root view dismiss via onClick, and this path does not check
        // mCancelable.
        view.setOnClickListener(this);

        // Runs after binding so that mTitle and mBackgroundImage exist.
        handleErrorState();

        if (!TextUtils.isEmpty(mConfirmString)) {
            mConfirmText.setText(mConfirmString);
        }

        // Converts the dp size to pixels; for example, 300 dp at density 2.0 gives 600 px as the
        // content height.
        if (defaultSize != 0) {
            Resources r = getResources();
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultSize, r.getDisplayMetrics());
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dialogContent.getLayoutParams();
            layoutParams.height = (int) px;
            dialogContent.setLayoutParams(layoutParams);
        }

        // Account deletion confirmation is shown in the red error style
        if (mMessageText.contains(getString(R.string.delete_account_system_confermation_msg))) {
            Log.d("SimplePopupDialog", "Red");
            // Rebuilds the message from the resource text with the selected plant name filled in,
            // then adds a line break and an extra line. After that, every accent is switched to
            // red.
            mMessageText = UtilityKt.replaceWithPlantName(getString(R.string.delete_account_system_confermation_msg),
                    getContext(), MultiPlantContainer.Companion.getFromPreference().getSelectedPlant()) +
                    " \n" + getString(R.string.settings_delete_account_confirm_add);
            mMessage.setText(mMessageText);
            mTitle.setBackgroundResource(R.color.red_error);
            mBackgroundImage.setImageDrawable(getResources().getDrawable(R.drawable.bg_popup_wheel_fail));
            mConfirmText.setTextColor(ResourcesUtil.getColor(R.color.red_error));
            mCancelText.setTextColor(ResourcesUtil.getColor(R.color.red_error));
            mDivider2.setBackgroundColor(ResourcesUtil.getColor(R.color.red_error));
            mSendImage4.setImageDrawable(getResources().getDrawable(R.drawable.ic_rangle_red));

            // Phones also recolor divider1 and icon3. There, a message bottom margin of exactly 99
            // px becomes 50 dp; for example, at density 3.0 it becomes 150 px.
            if (!DeviceUtil.isTablet()) {
                final View divider1 = view.findViewById(R.id.divider1);
                final ImageView icon3 = (ImageView) view.findViewById(R.id.icon3);
                divider1.setBackgroundColor(ResourcesUtil.getColor(R.color.red_error));
                icon3.setImageDrawable(getResources().getDrawable(R.drawable.ic_rangle_red));
                mCancelLayout.setBackgroundColor(ResourcesUtil.getColor(R.color.black_reconfigureMobile));
                float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMessage.getLayoutParams();

                if (layoutParams.bottomMargin == 99) {
                    layoutParams.bottomMargin = (int) margin;
                    mMessage.setLayoutParams(layoutParams);
                }
            }

        } else {
            // Without a confirmation row or custom size, the content gets a fixed height of 186 dp on phones and
            // 330 dp on tablets. For example, 186 dp at density 3.0 gives 558 px.
            if (!mConfirmVisible) {

                float heightConfirm;
                Resources r = getResources();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dialogContent.getLayoutParams();

                if (!DeviceUtil.isTablet()) {
                    heightConfirm = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 186, r.getDisplayMetrics());
                    // On phones without a confirm row, the message bottom margin is forced to 15
                    // dp; for example, 45 px at density 3.0.
                    float marginConfirm = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
                    RelativeLayout.LayoutParams layoutTextParam = (RelativeLayout.LayoutParams) mMessage.getLayoutParams();
                    layoutTextParam.bottomMargin = (int) marginConfirm;
                    mMessage.setLayoutParams(layoutTextParam);
                } else {
                    heightConfirm = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 330, r.getDisplayMetrics());
                }

                // A custom size wins, since its height was already set above.
                if (defaultSize == 0) {
                    layoutParams.height = (int) heightConfirm;
                }
                dialogContent.setLayoutParams(layoutParams);
            } else {
                // INVISIBLE keeps the cancel row's space in the layout, unlike GONE.
                mCancelLayout.setVisibility(View.INVISIBLE);
                Resources r = getResources();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dialogContent.getLayoutParams();
                if (!DeviceUtil.isTablet()) {
                    // With confirmation and no custom size the content is 200 dp high on phones and 330 dp on
                    // tablets.
                    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, r.getDisplayMetrics());
                    if (defaultSize == 0) {
                        layoutParams.height = (int) px;
                    }
                } else {
                    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 330, r.getDisplayMetrics());
                    if (defaultSize == 0) {
                        layoutParams.height = (int) px;
                    }
                }
                dialogContent.setLayoutParams(layoutParams);
            }
        }
        // The "wait for next step" message closes itself after a short delay
        if (mMessageText.contains(getString(R.string.account_delete_wait_next_step))) {
            // Uses its own Handler rather than mHandler. dismissAllowingStateLoss avoids an
            // exception if the fragment state was saved during the 1500 ms wait.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    dismissAllowingStateLoss();
                }
            }, 1500);
        }

        return view;
    }

    /**
     * Does nothing unless setErrorState(true) was called. Each resource is applied only when
     * non-zero, so 0 keeps the layout's default.
     */
    private void handleErrorState() {
        if (mErrorStateFlag) {
            if (mTitleBgColorRes != 0) {
                mTitle.setBackgroundColor(ResourcesUtil.getColor(mTitleBgColorRes));
            }
            if (mBgImageResource != 0) {
                mBackgroundImage.setImageResource(mBgImageResource);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Applies the cancelable flag again and makes touches outside the dialog cancel it under
        // the same flag.
        final Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCancelable);
        }
    }

    /**
     * Takes effect only together with setErrorState(true) and only if called before the view is
     * created.
     */
    @Deprecated
    public void setTitleBackgroundColorRes(@ColorRes int colorRes) {
        mTitleBgColorRes = colorRes;
    }

    /**
     * Must be called before the view is created, because the flag is only read during
     * onCreateView.
     */
    public void setErrorState(boolean errorState) {
        mErrorStateFlag = errorState;

    }

    /**
     * Both values are used only in error state; passing 0 for either leaves that element
     * unchanged.
     */
    public void setErrorStateResources(@ColorRes int titleBgColorRes, @DrawableRes int bgImageRes) {
        mTitleBgColorRes = titleBgColorRes;
        mBgImageResource = bgImageRes;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Delays the animation by SHOW_DELAY_MILLIS so it starts after the window has appeared.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run () {
                animateShowContent();
            }
        }, SHOW_DELAY_MILLIS);
    }

    /**
     * Returns without animating if the view or content is gone, for example when the dialog was
     * dismissed during the delay.
     */
    private void animateShowContent() {
        final View view = getView();
        if (view == null) {
            return;
        }

        final View dialogContent = view.findViewById(R.id.dialog_content);
        if (dialogContent == null) {
            return;
        }

        // Both views use the same duration and interpolator, so they move and fade in together.
        mCancelLayout.animate().translationY(0.0f).alpha(1.0f)
                .setDuration(ANIMATION_TIME_MILLIS)
                .setInterpolator(new DecelerateInterpolator())
                .start();

        dialogContent.animate().translationY(0.0f).alpha(1.0f)
                .setDuration(ANIMATION_TIME_MILLIS)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    public OnConfirmListener getConfirmListener() {
        return mConfirmListener;
    }

    /**
     * Returns this so the setter can be chained after create.
     */
    public SimplePopupDialog setConfirmListener(final OnConfirmListener confirmListener) {
        mConfirmListener = confirmListener;
        return this;
    }

    public OnDismissListener getOnDismissListener() {
        return mOnDismissListener;
    }

    /**
     * Returns this for chaining; the listener receives the fragment, not the DialogInterface.
     */
    public SimplePopupDialog setOnDismissListener(final OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
        return this;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(this);
        }
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

    /**
     * The check always passes because this listener is only attached to mConfirmLayout. Dismiss is
     * requested before the callback, so the listener runs with mResetSet already true.
     */
    private View.OnClickListener mConfirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mConfirmLayout.getId() == v.getId()){
                mResetSet = true;
            }
            dismiss();

            if (mConfirmListener != null) {
                mConfirmListener.onConfirm(SimplePopupDialog.this);
            }
        }
    };

    private OnConfirmListener mConfirmListener;

    /**
     * Callback fired from onDismiss for every dismissal, including confirm and cancel.
     */
    public interface OnDismissListener {
        void onDismiss(final SimplePopupDialog dialog);
    }

    /**
     * Callback fired only from the confirm row click, after dismiss was requested.
     */
    public interface OnConfirmListener {
        void onConfirm(final SimplePopupDialog dialog);
    }
}
