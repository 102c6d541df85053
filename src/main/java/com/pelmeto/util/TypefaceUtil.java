package com.pelmeto.util;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.pelmeto.Pelmeto;

/**
 * Loads four Segoe UI font variants from the app's assets on first request and keeps each in its
 * own static field, so later calls return the same Typeface object. The setters apply a typeface
 * either to TextViews passed in directly or to views looked up by id inside a container, skipping
 * ids that do not resolve to a TextView.
 */
public class TypefaceUtil {

    private static Typeface segoeUi;
    private static Typeface segoeUiSemiBold;
    private static Typeface segoeUiBold;
    private static Typeface segoeUiLight;

    public static Typeface segoeUi() {
        if (segoeUi == null) {
            // Typeface.createFromAsset throws if the named font is not in the assets.
            segoeUi = Typeface.createFromAsset(Pelmeto.getAppContext().getAssets(), "segoeui.ttf");
        }
        return segoeUi;
    }

    public static Typeface segoeUiSemibold() {
        if (segoeUiSemiBold == null) {
            segoeUiSemiBold = Typeface.
                    createFromAsset(Pelmeto.getAppContext().getAssets(), "segoeui_semibold.ttf");
        }
        return segoeUiSemiBold;
    }

    public static Typeface segoeUiBold() {
        if (segoeUiBold == null) {
            segoeUiBold = Typeface.
                    createFromAsset(Pelmeto.getAppContext().getAssets(), "segoeui_bold.ttf");
        }
        return segoeUiBold;
    }

    public static Typeface segoeUiLight() {
        if (segoeUiLight == null) {
            segoeUiLight = Typeface.
                    createFromAsset(Pelmeto.getAppContext().getAssets(), "segoeui_light.ttf");
        }
        return segoeUiLight;
    }

    /**
     * Each view must be non-null; none is skipped.
     */
    public static void setTypeface(Typeface tf, TextView... views) {
        for (TextView tv : views) {
            tv.setTypeface(tf);
        }
    }

    public static void setTypefaces(Typeface tf, View container, int... textViewIds) {
        // A null container is ignored, and an id that is missing or not a TextView is skipped,
        // since instanceof is false for null.
        if (container == null) {
            return;
        }
        View view;
        for (int id : textViewIds) {
            view = container.findViewById(id);
            if (view != null && view instanceof TextView) {
                setTypeface(tf, (TextView) view);
            }
        }
    }
}
