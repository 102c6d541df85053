package com.pelmeto.util;

import android.animation.Animator;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.pelmeto.Pelmeto;

import rx.functions.Action0;

/**
 * Helpers for view visibility, dp to px conversion and horizontal slide animations. The hide
 * animation moves a view 2000 px left while fading it out; the show animation returns it to
 * translation 0 and full alpha, both over 300 ms, calling the optional completion when the
 * animation ends. moveViewOffscreenRightAndSetAlphaToZero sets the starting state that makes a
 * later show slide in from the right.
 */
public class ViewUtil {
    public static void setShowView(boolean show, View... views) {
        // INVISIBLE keeps the views' layout space, unlike setShowViewGone, which frees it with
        // GONE.
        int visibility = show ? View.VISIBLE : View.INVISIBLE;
        for (View v : views) {
            v.setVisibility(visibility);
        }
    }

    public static void setShowViewGone(boolean show, View... views) {
        int visibility = show ? View.VISIBLE : View.GONE;
        for (View v : views) {
            v.setVisibility(visibility);
        }
    }

    /**
     * Scales by the density bucket, e.g. densityDpi 320 gives 320/160 =
     * 2, so 10 dp becomes 20 px.
     */
    public static int dpToPx(int dp) {
        // Math.round rounds halves up, so 3 dp at densityDpi 240 gives 4.5 and then 5 px.
        return Math.round(dp * ((float) Pelmeto.getAppContext().getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    private static final int DEFAULT_VIEW_APPEAR_DISAPPEAR_ANIMATION_TIME_MILLIS = 300;

    public static void animateHideViewSlideOutFromLeft(final View v, final Action0 completion) {
        // clearAnimation stops any legacy view Animation before the property animation starts;
        // onAnimationEnd, and so completion, also runs when the animator is cancelled.
        v.clearAnimation();
        v.animate()
                .alpha(0f)
                .translationX(-2000)
                .setDuration(DEFAULT_VIEW_APPEAR_DISAPPEAR_ANIMATION_TIME_MILLIS)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (completion != null) {
                            completion.call();
                        }
                    }
                })
                .start();
    }

    public static void animateShowViewSlideInFromRight(final View v, final Action0 completion) {
        // Animates back to translation 0 and alpha 1 from wherever the view stands, so calling
        // moveViewOffscreenRightAndSetAlphaToZero first makes it slide in from the right.
        v.clearAnimation();
        v
                .animate()
                .alpha(1f)
                .translationX(0)
                .setDuration(DEFAULT_VIEW_APPEAR_DISAPPEAR_ANIMATION_TIME_MILLIS)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (completion != null) {
                            completion.call();
                        }
                    }
                })
                .start();
    }

    public static void moveViewOffscreenRightAndSetAlphaToZero(View view) {
        // The 2000 px offset is in raw pixels and is not scaled by density.
        view.setTranslationX(2000);
        view.setAlpha(0f);
    }
}
