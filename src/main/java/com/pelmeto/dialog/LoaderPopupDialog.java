/*
 * Shows a non-cancelable popup that is either a loading state with spinning wheels or an error
 * state with recovery, switch and reset actions. create() packs the texts and error flag into the
 * fragment arguments. onCreate reads them back, and onCreateView inflates, binds the views, fills
 * the texts, parks the content off-screen and applies setError. When the dialog shows, a delayed
 * post slides the content in. The public setters and transformTo_ methods restyle an
 * already-visible dialog, so they need onCreateView to have run first. The static green and sp
 * fields switch every new instance to a green layout until a click handler clears them.
 */
package com.pelmeto.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDialogFragment;

import butterknife.ButterKnife;

import com.pelmeto.R;
import com.pelmeto.home.ManagerPlantInterface;
import com.pelmeto.util.DeviceUtil;
import com.pelmeto.util.ResourcesUtil;
import com.pelmeto.util.TypefaceUtil;
import com.pelmeto.util.UtilityKt;
import com.pelmeto.util.ViewUtil;
import com.pelmeto.util.multiplant.MultiPlantContainer;
import com.pelmeto.util.multiplant.PlantModel;
import com.pelmeto.view.SpinningWheels;
import com.pelmeto.walkthrough.SpinningWheelFragment;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LoaderPopupDialog extends AppCompatDialogFragment implements DialogInterface.OnShowListener {

    private static final String TAG = "LoaderPopupDialog";
    /**
     * Bundle keys written by create() and read back in onCreate, so the texts survive the fragment
     * being recreated.
     */
    private static final String ARG_MESSAGE = "PopupMessage";
    private static final String ARG_TITLE = "PopupTitle";
    private static final String ARG_RECOVER_MESSAGE = "ErrorRecoverMsg";
    private static final String ARG_ERROR = "Error";

    /**
     * Pause between the dialog showing and the start of the slide-in. 350 ms is the length of
     * every entrance animation.
     */
    private static final long SHOW_DELAY_MILLIS = 250;
    private static final long ANIMATION_TIME_MILLIS = 350;

    // Views and click handlers are bound by LoaderPopupDialog$$ViewBinder
    View viewDialog;
    TextView mTitleTextView;
    TextView mMessageTextView;
    TextView mRecoveryTextView;
    TextView mSwitchTextView;
    TextView mRegisterTextView;
    View mRecoveryLayout;
    View mSwitchLayout;
    View mResetConfigLayout;
    View mDivider;
    View mDivider2;
    /**
     * Visible only while not in error, because setError toggles it against the action layouts.
     */
    SpinningWheels mWheels;
    ImageView mRecoveryIcon;
    ImageView mSwitchArrowIcon;
    ImageView mBackgroundWheel;

    /**
     * A no-argument Handler posts to the looper of the thread that constructs the fragment, which
     * is where onShow's delayed animation runs.
     */
    private Handler mHandler = new Handler();

    private String mTitleText;
    private String mMessageText;
    private String mRecoveryText;
    /**
     * Starts from the ARG_ERROR argument and is overwritten by every setError call. The click
     * handlers use it to decide whether retry or reset applies.
     */
    private boolean mError;

    private OnRetryListener mRetryListener;
    private OnDismissListener mOnDismissListener;

    /**
     * Stays null unless the host context implements ManagerPlantInterface, so the reset-confirm
     * path checks it before use.
     */
    private ManagerPlantInterface mListener = null;

    /**
     * These two statics are shared by every instance. The five-argument create() sets them, and
     * the green branches of the reset and retry click handlers clear them. While green is true, any later
     * dialog also gets the green layout and styling.
     */
    public static boolean green = false;
    public static SpinningWheelFragment sp;

    /**
     * Reloaded from preferences on each chooser open and kept in a field because the chooser
     * callback later updates and saves this same instance.
     */
    private MultiPlantContainer  multiPlantContainer;

    /**
     * Each create overload ends here. Only arguments are set, not fields, because onCreate is
     * where they are read.
     */
    public static LoaderPopupDialog create(String title, String message, String errorMessage, final boolean isError) {

        UtilityKt.logdebug(TAG, "create() -> title: " + title + " message: " + message + " errorMsg: " + errorMessage + " error: " + isError);

        LoaderPopupDialog fragment = new LoaderPopupDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_ERROR, isError);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_RECOVER_MESSAGE, errorMessage);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The resource ids are turned into strings immediately, so the arguments hold text rather than
     * ids.
     */
    public static LoaderPopupDialog create(@StringRes int title, @StringRes int message, @StringRes int errorMessage, final boolean isError) {

        return create(ResourcesUtil.getString(title), ResourcesUtil.getString(message), ResourcesUtil.getString(errorMessage), isError);
    }

    @SuppressWarnings("unused")
    public static LoaderPopupDialog create(@StringRes int title, @StringRes int message, @StringRes int errorMessage) {
        return create(title, message, errorMessage, false);
    }

    public static LoaderPopupDialog create(String title, String message, String errorMessage) {
        return create(title, message, errorMessage, false);
    }

    /**
     * The statics are set before delegating, and the error flag is always true on this path. Any
     * dialog created afterwards also sees green until a click handler clears it.
     */
    public static LoaderPopupDialog create(String title, String message, String errorMessage, final int code, final SpinningWheelFragment spinningWheelFragment) {
        sp = spinningWheelFragment;
        green = true;
        return create(title, message, errorMessage, true);
    }

    /**
     * The framework re-instantiates fragments through this public no-argument constructor, so
     * state must travel in the arguments.
     */
    public LoaderPopupDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = super.onCreateDialog(savedInstanceState);
        // Back presses cannot dismiss the dialog. The show listener is this fragment, which starts
        // the delayed entrance animation.
        dlg.setCancelable(false);
        dlg.setOnShowListener(this);
        return dlg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before the dialog is built, which is why it happens in onCreate
        // rather than onCreateDialog.
        setStyle(STYLE_NO_FRAME, R.style.PelmetoPopupDialogStyle);

        // Precondition: the fragment was built through create(); otherwise there are no arguments
        // to read.
        Bundle args = getArguments();
        mTitleText = args.getString(ARG_TITLE);
        mMessageText = args.getString(ARG_MESSAGE);
        mRecoveryText = args.getString(ARG_RECOVER_MESSAGE);
        mError = args.getBoolean(ARG_ERROR);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.loader_dialog, container);
        // Binding fills every view field and wires the click handlers. Nothing below may touch a
        // view before this call.
        ButterKnife.bind(this, v);
        UtilityKt.logdebug(TAG, "onCreateView(..)");

        mTitleTextView.setText(mTitleText);
        mMessageTextView.setText(mMessageText);
        mRecoveryTextView.setText(mRecoveryText);

        TypefaceUtil.setTypeface(TypefaceUtil.segoeUi(), mMessageTextView, mRegisterTextView, mTitleTextView, mRecoveryTextView, mSwitchTextView);

        View content = v.findViewById(R.id.dialog_content);
        if (content != null) {
            // Content and the reset layout start 500 px down and fully transparent;
            // animateShowContent later brings both to offset 0 and alpha 1.
            content.setTranslationY(500f);
            content.setAlpha(0f);

            mResetConfigLayout.setTranslationY(500f);
            mResetConfigLayout.setAlpha(0f);
        }

        // Green layout: the message is top-centred and the switch layout gets a negative bottom
        // margin of 35 dp. At density 2.0 that is 70 px, so bottomMargin becomes -70.
        if (green) {
            mMessageTextView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) mSwitchLayout.getLayoutParams();
            relativeParams.bottomMargin = (int) -pixels;
            mSwitchLayout.setLayoutParams(relativeParams);
        }

        // Applies colours, text sizes and the loading-versus-error visibility from the flag read
        // in onCreate.
        setError(mError);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Dialog dlg = getDialog();
        if (dlg != null) {
            // Repeated here, and touches outside the window are also blocked, so only the popup's
            // own actions can close it.
            dlg.setCancelable(false);
            dlg.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onShow(final DialogInterface d) {

        // The 250 ms delay lets the dialog window appear before its content slides in.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateShowContent();
            }
        }, SHOW_DELAY_MILLIS);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ManagerPlantInterface) {
            mListener = (ManagerPlantInterface) context;
        }
    }

    /**
     * true hides both panels immediately. false shows them again and replays the entrance, with
     * the dialog starting 500 px down and the reset layout 800 px down.
     */
    public void setInvisiblePopUp(boolean value) {
        if (value) {
            viewDialog.setVisibility(View.INVISIBLE);
            mResetConfigLayout.setVisibility(View.INVISIBLE);
        } else {
            viewDialog.setVisibility(View.VISIBLE);
            mResetConfigLayout.setVisibility(View.VISIBLE);
            viewDialog.setAlpha(0);
            mResetConfigLayout.setAlpha(0);
            viewDialog.setTranslationY(500);
            mResetConfigLayout.setTranslationY(800);
            viewDialog.animate()
                    .translationY(0)
                    .alpha(1f)
                    .setDuration(ANIMATION_TIME_MILLIS)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
            mResetConfigLayout.animate()
                    .translationY(0)
                    .alpha(1f)
                    .setDuration(ANIMATION_TIME_MILLIS)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        }
    }

    /**
     * In green mode with a stored fragment this clears both statics and dismisses. Otherwise,
     * only when a retry listener is set and the dialog is in error, the popup hides and a
     * confirmation dialog opens.
     */
    void onResetConfigLayoutBtnClick() {
        if (sp != null && green) {
            sp = null;
            green = false;
            dismiss();
        } else {
            if (mRetryListener != null && mError) {
                setInvisiblePopUp(true);
                // The final argument is the confirmation height, 350 on tablets and 238 otherwise.
                // The popup is hidden first so only the confirmation shows.
                SimplePopupDialog.create(R.string.settings_disclaimer_header, R.string.delete_account_system_confermation_msg,
                        true, true, (getResources().getBoolean(R.bool.isTablet)) ? 350 : 238)
                        .setConfirmListener(new SimplePopupDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm(SimplePopupDialog dialog) {
                                // Deregistration only happens when a host listener was attached in
                                // onAttach.
                                if (mListener!=null) mListener.deregisterPlant();
                            }
                        })
                        .setOnDismissListener(new SimplePopupDialog.OnDismissListener() {
                            @Override
                            public void onDismiss(SimplePopupDialog dialog) {
                                // When the confirmation's mResetSet flag is set the popup stays
                                // hidden; otherwise it slides back in via
                                // setInvisiblePopUp(false).
                                if (dialog.mResetSet)
                                    setInvisiblePopUp(true);
                                else {
                                    setInvisiblePopUp(false);
                                }
                            }
                        })
                        .show(getChildFragmentManager(), "delete-account");
            }
        }

    }

    /**
     * In green mode this navigates via sp and clears both statics without dismissing. Otherwise
     * retry fires only in error with a listener set, but the size and colour reset runs either
     * way.
     */
    void onRetryLayoutBtnClick() {
        if (sp != null && green) {
            sp.skipToHome();
            sp = null;
            green = false;
        } else {
            if (mRetryListener != null && mError) {
                mRetryListener.onRetry(this, mError);
            }
            resetColorAndSize();
        }
    }

    void onClickForShowChooserPlantDialog() {
        multiPlantContainer = MultiPlantContainer.Companion.getFromPreference();
        if (multiPlantContainer != null) {
            // Copying the active list keeps the extra empty entry out of the container. With 3
            // active plants the chooser gets 4 entries, the last one empty; with 5 or more, no
            // empty entry is added.
            ArrayList<PlantModel> plantList = new ArrayList<>(multiPlantContainer.getActivePlantList());
            // an empty entry lets the user add a new plant
            if (plantList.size() < 5)
                plantList.add(new PlantModel());

            ChooserPlantDialog chooserDialog = ChooserPlantDialog.Companion.newInstance(plantList, new ChooserPlantDialog.OnChooserPlantDialogListener() {
                @Override
                public void onClickPlant(@NotNull PlantModel plant) {
                    // Update, then persist, then notify the host with the resulting selection, so
                    // the host reads a container that is already saved.
                    multiPlantContainer.addOrUpdateToActivePlantList(plant, true);
                    MultiPlantContainer.Companion.saveToPreference(multiPlantContainer);
                    mListener.onSwitchPlant(multiPlantContainer.getSelectedPlant());
                }

                @Override
                public void onClickAddPlant() {
                    mListener.startAddingPlant();
                }

                @Override
                public void onDismiss() {
                    mResetConfigLayout.setVisibility(View.VISIBLE);
                    viewDialog.setVisibility(View.VISIBLE);
                }
            });

            chooserDialog.show(getChildFragmentManager(), ChooserPlantDialog.TAG);
            // The popup is hidden with GONE while the chooser is open; the chooser's onDismiss
            // callback makes both panels visible again.
            mResetConfigLayout.setVisibility(View.GONE);
            viewDialog.setVisibility(View.GONE);
        }
    }

    private void animateShowContent() {
        // getView is null if the view was torn down during the delay, in which case nothing is
        // animated.
        View v = getView();
        if (v != null) {
            final View content = v.findViewById(R.id.dialog_content);
            if (content != null) {
                mResetConfigLayout.animate()
                        .translationY(0)
                        .alpha(1f)
                        .setDuration(ANIMATION_TIME_MILLIS)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();

                content.animate()
                        .translationY(0)
                        .alpha(1f)
                        .setDuration(ANIMATION_TIME_MILLIS)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();
            }
        }
    }

    /**
     * Outside green mode, the title turns red in error and teal otherwise, and error also enlarges
     * the recovery and switch text (27 sp on tablets, 20 sp on phones). In green mode, a fixed
     * green styling is applied whatever the flag, and the reset layout height becomes 56 dp on
     * tablets or 34 dp otherwise. The visibility switch at the end runs in both modes.
     */
    public void setError(boolean error) {

        mError = error;
        if (!green) {
            setColorScheme((error) ? ColorScheme.RED : ColorScheme.GREEN);
            if (error) {
                if (getResources().getBoolean(R.bool.isTablet)) {
                    mRecoveryTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27);
                    mSwitchTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27);

                } else {
                    mRecoveryTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    mSwitchTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }

                mRegisterTextView.setTextColor(ResourcesUtil.getColor(R.color.red_error_trasparent));

            }
        } else {
            // getResources throws IllegalStateException when the fragment is not attached; that
            // case only skips the green styling and is logged.
            try {
                setColorScheme(ColorScheme.GREEN);
                mRecoveryIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_rangle));
                mSwitchArrowIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_rangle));
                mBackgroundWheel.setImageDrawable(getResources().getDrawable(R.drawable.bg_popup_wheel_success));

                mDivider.setBackgroundColor(ResourcesUtil.getColor(R.color.evlox_green_transparent));
                mDivider2.setBackgroundColor(ResourcesUtil.getColor(R.color.evlox_green_transparent));
                mRegisterTextView.setTextColor(ResourcesUtil.getColor(R.color.teal));
                mRegisterTextView.setText(ResourcesUtil.getString(R.string.cancel));
                mRecoveryTextView.setTextColor(ResourcesUtil.getColor(R.color.teal));
                mSwitchTextView.setTextColor(ResourcesUtil.getColor(R.color.teal));
                mWheels.setRingColor(ResourcesUtil.getColor(R.color.pelmeto_green));

                Resources r = getResources();
                float px;
                if (DeviceUtil.isTablet())
                    px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, r.getDisplayMetrics());
                else
                    px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34, r.getDisplayMetrics());
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mResetConfigLayout.getLayoutParams();
                params.height = (int) px;
                mResetConfigLayout.setLayoutParams(params);
            } catch (IllegalStateException e) {
                Log.d(TAG, "setError " + e.getLocalizedMessage());
            }
        }
        // Error shows the action layouts, message and background image; the next line gives the
        // spinner the opposite state, so the two are never shown together.
        ViewUtil.setShowView(mError, mRecoveryLayout, mSwitchLayout, mResetConfigLayout, mMessageTextView, mBackgroundWheel);
        ViewUtil.setShowView(!mError, mWheels);
    }

    private enum ColorScheme {
        GREEN, RED
    }

    /**
     * Only the title background changes. RED uses the error colour; GREEN and any other value use
     * teal.
     */
    private void setColorScheme(ColorScheme color) {

        switch (color) {
            case RED:
                mTitleTextView.setBackgroundColor(ResourcesUtil.getColor(R.color.red_error));
                break;
            case GREEN:
            default:
                mTitleTextView.setBackgroundColor(ResourcesUtil.getColor(R.color.teal));
                break;
        }
    }

    /**
     * Each text setter stores the value and updates the bound view, so it can only run once the
     * view exists.
     */
    public void setTitleText(String text) {
        mTitleText = text;
        mTitleTextView.setText(text);
    }

    public void setMessageText(String text) {
        mMessageText = text;
        mMessageTextView.setText(text);
    }

    /**
     * Renders the message as HTML, makes it scrollable and resizes the dialog. On tablets the
     * height is 450 dp, capped at the display height minus 300: 700 gives 400, 900 stays 450, and
     * a non-positive display height keeps 450. Phones always use 450 dp.
     */
    public void setMessageTextHtml(String text) {
        mMessageText = text;
        mMessageTextView.setText(Html.fromHtml(text));
        mMessageTextView.setMovementMethod(new ScrollingMovementMethod());
        mMessageTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        if (DeviceUtil.isTablet()) {
            int h = 450;
            int displayHeight = UtilityKt.getDisplayHeight(getActivity());
            if (displayHeight > 0) {
                displayHeight -= 300;
                h = displayHeight > h ? h : displayHeight;
            }

            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h, getResources().getDisplayMetrics());
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewDialog.getLayoutParams();
            params.height = (int) px;
            viewDialog.setLayoutParams(params);

            // Greek locale text is set one or two sp smaller than other locales, on both tablets
            // and phones.
            if (Locale.getDefault().getLanguage().equals("el"))
                mMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            else
                mMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        } else {
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 450, getResources().getDisplayMetrics());
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewDialog.getLayoutParams();
            params.height = (int) px;
            viewDialog.setLayoutParams(params);

            // densityDpi turns the density scale back into dpi. Density 2.0 gives 320, above 240,
            // so the larger size is used; density 1.5 gives exactly 240 and the smaller size.
            int densityDpi = (int) (getResources().getDisplayMetrics().density * 160f);
            if (Locale.getDefault().getLanguage().equals("el")) {
                if (densityDpi > 240)
                    mMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                else
                    mMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            } else {
                if (densityDpi > 240)
                    mMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                else
                    mMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            }
        }

    }

    /**
     * Applies a yellow and black scheme, hides the background image and lowers the dialog with a
     * 50 dp top margin on tablets or 40 dp on phones.
     */
    public void setVimarColor() {
        mBackgroundWheel.setVisibility(View.INVISIBLE);
        mTitleTextView.setTextColor(ResourcesUtil.getColor(R.color.black));
        mTitleTextView.setBackgroundColor(ResourcesUtil.getColor(R.color.vimar_yellow));
        mDivider.setBackgroundColor(ResourcesUtil.getColor(R.color.vimar_yellow));
        mDivider2.setBackgroundColor(ResourcesUtil.getColor(R.color.vimar_yellow));
        mRegisterTextView.setTextColor(ResourcesUtil.getColor(R.color.vimar_yellow));
        mRecoveryTextView.setTextColor(ResourcesUtil.getColor(R.color.black));
        mSwitchTextView.setTextColor(ResourcesUtil.getColor(R.color.black));
        mRecoveryIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_rangle_yellow));
        mSwitchArrowIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_rangle_yellow));
        if (DeviceUtil.isTablet()) {
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewDialog.getLayoutParams();
            params.topMargin = (int) px;
            viewDialog.setLayoutParams(params);
            mResetConfigLayout.setBackgroundColor(ResourcesUtil.getColor(R.color.black_reconfigure));
        } else {
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewDialog.getLayoutParams();
            params.topMargin = (int) px;
            viewDialog.setLayoutParams(params);
            mResetConfigLayout.setBackgroundColor(ResourcesUtil.getColor(R.color.black_reconfigureMobile));
        }
    }

    /**
     * Restores the title colours, red dividers, a 110 dp top margin, a height of 385 dp or 238 dp
     * and a message size of 20 sp or 15 sp, depending on tablet. Other colours set by setError or
     * the yellow scheme are left as they are.
     */
    public void resetColorAndSize() {
        boolean isTablet = DeviceUtil.isTablet();
        mTitleTextView.setTextColor(ResourcesUtil.getColor(R.color.white));
        mTitleTextView.setBackgroundColor(ResourcesUtil.getColor(R.color.pelmeto_green));
        mDivider.setBackgroundColor(ResourcesUtil.getColor(R.color.red_error));
        mDivider2.setBackgroundColor(ResourcesUtil.getColor(R.color.red_error));
        if (isTablet) {
            setMarginTop(110);
            setSizePopUp(385);
            mMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        } else {
            setMarginTop(110);
            setSizePopUp(238);
            mMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
    }

    /**
     * Both this and setSizePopUp take dp and convert to px before writing the FrameLayout params.
     * For example, 238 dp at density 3.0 becomes 714 px.
     */
    public void setMarginTop(int marginTop) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginTop, getResources().getDisplayMetrics());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewDialog.getLayoutParams();
        params.topMargin = (int) px;
        viewDialog.setLayoutParams(params);
    }

    public void setSizePopUp(int height) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewDialog.getLayoutParams();
        params.height = (int) px;
        viewDialog.setLayoutParams(params);
    }

    public void setRecoveryText(String text) {
        mRecoveryText = text;
        mRecoveryTextView.setText(text);
    }

    public LoaderPopupDialog setOnRetryListener(OnRetryListener listener) {
        mRetryListener = listener;
        return this;
    }

    public LoaderPopupDialog setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
        return this;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        UtilityKt.logdebug(TAG, "onDismiss(..)");

        // The movement method is cleared only when a dismiss listener is registered, just before
        // that listener is told.
        if (mOnDismissListener != null) {
            mMessageTextView.setMovementMethod(null);
        }

        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(this);
        }
    }

    /**
     * Turns a dialog that is already showing into the no-connectivity error in place; setError
     * comes last so the error styling applies to the new texts.
     */
    public void transformTo_NoConnectivityError() {
        UtilityKt.logdebug(TAG, "transformTo_NoConnectivityError()");

        setTitleText(ResourcesUtil.getString(R.string.home_err_network_unreachable));
        setMessageText(ResourcesUtil.getString(R.string.home_err_check_connection));
        setRecoveryText(ResourcesUtil.getString(R.string.home_err_recover_retry));
        setError(true);
    }

    /**
     * setVimarColor runs after setError, so its yellow title and divider colours override the red
     * or green ones that setError just applied.
     */
    public void transformTo_SipConnectionError() {
        UtilityKt.logdebug(TAG, "transformTo_SipConnectionError()");

        setTitleText(ResourcesUtil.getString(R.string.home_err_network_unreachable));
        if (DeviceUtil.isTablet())
            setMessageTextHtml(ResourcesUtil.getString(R.string.home_err_network_unreachable_text_tablet));
        else
            setMessageTextHtml(ResourcesUtil.getString(R.string.home_err_network_unreachable_text));

        setRecoveryText(ResourcesUtil.getString(R.string.home_err_recover_retry));
        setError(true);
        setVimarColor();
    }

    /**
     * Receives the dialog and its current error flag, which is always true when called from
     * onRetryLayoutBtnClick.
     */
    public interface OnRetryListener {
        void onRetry(LoaderPopupDialog dialog, boolean show);
    }

    public interface OnDismissListener {
        void onDismiss(LoaderPopupDialog dialog);
    }

}
