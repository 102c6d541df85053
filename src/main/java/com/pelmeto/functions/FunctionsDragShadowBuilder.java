/*
 * Builds the drag shadow for a function item. Drawing is left to View.DragShadowBuilder, which
 * draws the view itself.
 */
package com.pelmeto.functions;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.pelmeto.R;
import com.pelmeto.util.ResourcesUtil;

/**
 * Custom drag shadow builder for function items.
 */

public class FunctionsDragShadowBuilder extends View.DragShadowBuilder {
    private static volatile boolean onDragTarget;

    private Drawable mFrameDrawable;

    public static void setOnDragTarget(boolean destination) {
        onDragTarget = destination;
    }

    public FunctionsDragShadowBuilder(View view) {
        super(view);
        mFrameDrawable = ResourcesUtil.getDrawable(R.drawable.ic_wheel_error);
        // Uses the view's right and bottom edges, which equal its width and height only when its
        // left and top are zero.
        mFrameDrawable.setBounds(0, 0, view.getRight(), view.getBottom());
    }
    @Override
    public void onDrawShadow(Canvas canvas) {
        super.onDrawShadow(canvas);
    }
}
