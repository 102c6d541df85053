package com.pelmeto.functions.tvcc;

import android.widget.FrameLayout;

/**
 * Shared layout params that show or hide the video surface by resizing it rather than removing it.
 */
class DisplaySurfaceLayouts {
    static final FrameLayout.LayoutParams visible = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    // 1x1 keeps the surface alive while effectively hiding it
    static final FrameLayout.LayoutParams invisible = new FrameLayout.LayoutParams(1, 1);
}
