/*
 * Helpers for wizard-style screens and common UI chores: filling and coloring a header's title and
 * description TextViews, replacing the description with an error explanation, showing or hiding
 * the soft keyboard, turning varargs into strings, and showing a blocking permission dialog. The
 * header helpers look their views up inside the given view and skip any view that is missing.
 * Their exceptions are logged rather than rethrown, so a failing header never crashes the caller.
 * Every method is static and the class keeps no state.
 */
package com.pelmeto.util;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.media.R;

import com.pelmeto.walkthrough.WalkthroughActivity;

import rx.functions.Action0;

public class MiscUtil {

    /**
     * Sets the title and description from string resources and applies bold and regular typefaces,
     * then turns the title red when isError is true. Work done before an exception stays applied:
     * a bad descriptionId leaves the new title in place but skips the red color.
     */
    public static void setupWizardHeader(final View view, final int titleId, final int descriptionId, boolean isError) {
        if (view != null) {
            final TextView titleTv = (TextView) view.findViewById(R.id.title);
            final TextView descriptionTV = (TextView) view.findViewById(androidx.preference.R.id.content);
            try {
                if (titleTv != null) {
                    titleTv.setText(titleId);
                    TypefaceUtil.setTypeface(TypefaceUtil.segoeUiBold(), titleTv);
                }
                if (descriptionTV != null) {
                    descriptionTV.setText(descriptionId);
                    TypefaceUtil.setTypeface(TypefaceUtil.segoeUi(), descriptionTV);
                }

                if (isError && titleTv != null)
                    titleTv.setTextColor(ResourcesUtil.getColor(com.pelmeto.R.color.red_error));
            } catch (Exception e) {
                Log.e("Pelmeto", "Caught exception: " + e.getMessage());
            }
        }
    }

    public static void replaceDescrHeaderWithMsgError(final View view, String errorCode, String wifiName) {
        UtilityKt.logdebug("MiscUtil", "replaceDescrHeaderWithMsgError(..) -> errorType: " + errorCode + " wifiSSID: " + wifiName);
        String errorMsg = WalkthroughActivity.ErrorCodeWizard.getExplainOfError(errorCode, wifiName);
        // An empty explanation leaves the current description text unchanged.
        if (!errorMsg.isEmpty()) {
            final TextView descTV = (TextView) view.findViewById(androidx.preference.R.id.content);
            if (descTV != null) {
                try {
                    descTV.setText(errorMsg);
                } catch (Exception e) {
                    Log.e("Pelmeto", "Caught exception: " + e.getMessage());
                }
            }
        }
    }

    public static void setupWizardHeaderError(final View view, boolean isError) {
        if (view != null) {
            final TextView titleTv = (TextView) view.findViewById(R.id.title);

            try {
                // A null title view ends up in the catch below and is only logged. Otherwise the
                // title turns green for success or red for an error.
                if (!isError)
                    titleTv.setTextColor(ResourcesUtil.getColor(com.pelmeto.R.color.pelmeto_green));
                else
                    titleTv.setTextColor(ResourcesUtil.getColor(com.pelmeto.R.color.red_error));
            } catch (Exception e) {
                Log.e("Pelmeto", "Caught exception: " + e.getMessage());
            }
        }
    }

    /**
     * Runs the same header setup with isError false, so the title keeps its current color.
     */
    public static void setupWizardHeader(View view, int titleId, int descriptionId) {
        setupWizardHeader(view, titleId, descriptionId, false);
    }

    public static void openSoftKeyboard(Context context, View viewToFocus) {
        InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until the user explicitly closes it.
        inputMgr.showSoftInput(viewToFocus, InputMethodManager.SHOW_FORCED);
    }

    public static void hideSoftKeyboard(Context context, View viewToFocus) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding is keyed on the view's window token, and flag 0 adds no extra conditions.
        imm.hideSoftInputFromWindow(viewToFocus.getWindowToken(), 0);
    }

    /**
     * Converts each argument with toString, so (3, "x") gives {"3", "x"}. With no arguments it
     * returns null rather than an empty array, and a null argument throws NullPointerException.
     */
    public static String[] buildArgsArray(Object... objectArray) {
        String[] str = null;
        if (objectArray.length > 0) {
            str = new String[objectArray.length];
            for (int i = 0; i < objectArray.length; i++) {
                str[i] = objectArray[i].toString();
            }
        }
        return str;
    }

    public static void showImagePickerPermissionDialog(Context context, final Action0 onDismiss) {
        // The dialog cannot be cancelled by back or outside taps, so OK is the only way out. OK
        // dismisses the dialog first and then runs onDismiss when one is given.
        AlertDialog alert = new AlertDialog.Builder(context)
                .setTitle(com.pelmeto.R.string.dialog_title_permission_needed)
                .setMessage(com.pelmeto.R.string.dialog_message_memory_permission_needed)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (onDismiss != null) {
                            onDismiss.call();
                        }
                    }
                })
                .create();
        alert.show();
    }
}
