/*
 * Draws two concentric round-capped arcs in one colour, with an optional drawable centred inside,
 * and spins them by advancing each arc's start angle after every draw. Attributes read at
 * construction set the colour, thicknesses, spacing, per-frame steps and the animating flag.
 * Setters change a field and call invalidate, which copies the colour and outer thickness into the
 * shared paint. onDraw fits a square inside the padding, draws the outer arc, shrinks the square
 * by the ring padding for the inner arc, then reuses the same rectangle for the drawable. While
 * animating, each draw requests the next one, and the colour, thicknesses and animating flag
 * survive a state save and restore.
 */
package com.pelmeto.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.pelmeto.R;

public class SpinningWheels extends View {

    /**
     * ARGB colour constant, fully opaque.
     */
    private static final int DEFAULT_COLOR = 0xff00ff00;
    private static final float DEFAULT_THICKNESS_PX = 8f;
    private static final int DEFAULT_OUTER_ANGLE_START = 0;
    private static final int DEFAULT_OUTER_ANGLE_SWEEP = 270;
    private static final int DEFAULT_INNER_ANGLE_START = 90;
    private static final int DEFAULT_INNER_ANGLE_SWEEP = 270;
    private static final float DEFAULT_INNER_DRAWABLE_SIZE_PX = 32f;
    /**
     * Degrees added to each start angle per frame; the negative inner step turns the inner arc the
     * opposite way.
     */
    private static final int DEFAULT_RING_OUTER_STEP = 3;
    private static final int DEFAULT_RING_INNER_STEP = -5;
    private static final float DEFAULT_RING_PADDING_PX = 24f;

    private int mRingColor = DEFAULT_COLOR;
    private int mOuterAngleStart = DEFAULT_OUTER_ANGLE_START;
    private int mOuterAngleSweep = DEFAULT_OUTER_ANGLE_SWEEP;
    private int mInnerAngleStart = DEFAULT_INNER_ANGLE_START;
    private int mInnerAngleSweep = DEFAULT_INNER_ANGLE_SWEEP;
    private int mRingOuterStep = DEFAULT_RING_OUTER_STEP;
    private int mRingInnerStep = DEFAULT_RING_INNER_STEP;
    private float mRingOuterThickness = DEFAULT_THICKNESS_PX;
    private float mRingInnerThickness = DEFAULT_THICKNESS_PX;
    private float mRingPadding = DEFAULT_RING_PADDING_PX;
    private float mInnerDrawableSize = DEFAULT_INNER_DRAWABLE_SIZE_PX;
    private Drawable mInnerDrawable;

    private Paint mRingPaint;
    private int mPaddingLeft;
    private int mPaddingRight;
    private int mPaddingTop;
    private int mPaddingBottom;
    /**
     * One rectangle reused for every draw: onDraw rewrites it for the outer ring, then the inner
     * ring, then the drawable, so its value between draws has no meaning.
     */
    final RectF mBounds = new RectF();
    /**
     * Every constructor calls init, which reads this flag with a default of true, so this false is
     * always overwritten.
     */
    private boolean mAnimating = false;

    public SpinningWheels(Context context) {
        super(context);
        init(null, 0);
    }

    public SpinningWheels(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SpinningWheels(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Each getter falls back to the field's current value, so an absent attribute keeps the
     * default above; the exception is the animating flag, which falls back to true.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes (indices into R.styleable.SpinningWheels)
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.SpinningWheels, defStyle, 0);

        mRingColor = a.getColor(3, mRingColor);
        mRingOuterThickness = a.getDimension(7, mRingOuterThickness);
        mRingInnerThickness = a.getDimension(5, mRingInnerThickness);
        mRingPadding = a.getDimension(8, mRingPadding);
        mAnimating = a.getBoolean(0, true);
        mRingOuterStep = a.getInt(6, mRingOuterStep);
        mRingInnerStep = a.getInt(4, mRingInnerStep);

        // The drawable size is read only when a drawable attribute is present; the callback lets
        // the drawable ask this view to redraw.
        if (a.hasValue(1)) {
            mInnerDrawable = a.getDrawable(1);
            mInnerDrawableSize = a.getDimension(2, mInnerDrawableSize);
            if (this.mInnerDrawable != null) {
                mInnerDrawable.setCallback(this);
            }
        }

        // The TypedArray has to be recycled after the last read.
        a.recycle();

        // Must come before invalidate, because the overridden invalidate writes into mRingPaint.
        initPaint();

        invalidate();
    }

    private void initPaint() {

        mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRingPaint.setColor(mRingColor);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mRingOuterThickness);
        mRingPaint.setStrokeCap(Paint.Cap.ROUND);

    }

    /**
     * Copies the colour and outer thickness into the paint on every invalidate, so setters only
     * need to change the fields. Both rings use this paint, and onDraw sets each ring's thickness
     * before drawing it.
     */
    @Override
    public void invalidate() {
        mRingPaint.setColor(mRingColor);
        mRingPaint.setStrokeWidth(mRingOuterThickness);
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaddingLeft = getPaddingLeft();
        mPaddingTop = getPaddingTop();
        mPaddingRight = getPaddingRight();
        mPaddingBottom = getPaddingBottom();

        // A stroke is centred on its path, so half the outer thickness is inset to keep the ring
        // inside the padding; for example, a 200x100 view with 10 px padding and 8 px thickness
        // gives 14,14 to 186,86.
        final float strokeMargin = mRingOuterThickness / 2f;
        mBounds.left = mPaddingLeft + strokeMargin;
        mBounds.top = mPaddingTop + strokeMargin;
        mBounds.right = getWidth() - mPaddingRight - strokeMargin;
        mBounds.bottom = getHeight() - mPaddingBottom - strokeMargin;

        computeRectBounds();

        // Both rings share one paint, so the stroke width is set before each arc.
        mRingPaint.setStrokeWidth(mRingOuterThickness);
        drawArc(canvas, mOuterAngleStart, mOuterAngleSweep, mRingPaint);
        // The inset is measured from the outer stroke's centre line; with padding 24, a 72 px
        // square becomes a 24 px square around the same centre.
        mBounds.left += mRingPadding;
        mBounds.top += mRingPadding;
        mBounds.right -= mRingPadding;
        mBounds.bottom -= mRingPadding;
        mRingPaint.setStrokeWidth(mRingInnerThickness);
        drawArc(canvas, mInnerAngleStart, mInnerAngleSweep, mRingPaint);

        if (mInnerDrawable != null) {
            // Replaces the inner-ring rectangle with a square of mInnerDrawableSize on the same
            // centre, which setBounds then truncates to whole pixels.
            computeDrawableRectBounds();
            mInnerDrawable.setBounds((int) mBounds.left, (int) mBounds.top, (int) mBounds.right, (int) mBounds.bottom);
            mInnerDrawable.draw(canvas);
        }

        // updateAngles posts another invalidate, so drawing continues for as long as the flag is
        // set; clearing the flag stops the loop after the current frame.
        if (mAnimating) {
            updateAngles();
        }
    }

    /**
     * Continuing the example, the 172x72 area centred at 100,50 becomes the 72 px square 64,14 to
     * 136,86, the largest square that fits.
     */
    private void computeRectBounds() {
        final float width = mBounds.right - mBounds.left;
        final float height = mBounds.bottom - mBounds.top;
        final float centerX = (mBounds.right + mBounds.left) / 2f;
        final float centerY = (mBounds.bottom + mBounds.top) / 2f;
        final float side = Math.min(width, height);
        mBounds.left = centerX - side / 2f;
        mBounds.top = centerY - side / 2f;
        mBounds.right = centerX + side / 2f;
        mBounds.bottom = centerY + side / 2f;
    }

    private void computeDrawableRectBounds() {
        final float centerX = (mBounds.right + mBounds.left) / 2f;
        final float centerY = (mBounds.bottom + mBounds.top) / 2f;
        mBounds.left = centerX - mInnerDrawableSize / 2f;
        mBounds.top = centerY - mInnerDrawableSize / 2f;
        mBounds.right = centerX + mInnerDrawableSize / 2f;
        mBounds.bottom = centerY + mInnerDrawableSize / 2f;
    }

    private void drawArc(Canvas canvas, int startAngle, int sweepAngle, Paint paint) {
        canvas.drawArc(mBounds, startAngle, sweepAngle, false, paint);
    }

    private void updateAngles() {
        // The remainder keeps each start angle within -359..359; the inner default goes 90, 85,
        // ..., -355, then -360 % 360 = 0, and the outer goes 0, 3, ..., 357, then back to 0.
        mOuterAngleStart = (mOuterAngleStart + mRingOuterStep) % 360;
        mInnerAngleStart = (mInnerAngleStart + mRingInnerStep) % 360;
        postInvalidate();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState ss = new SavedState(superState);
        ss.color = this.mRingColor;
        // Angles, sweeps, steps, padding and the drawable are not saved.
        ss.thickness = this.mRingOuterThickness;
        ss.innerThickness = this.mRingInnerThickness;
        ss.animating = mAnimating;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the SavedState that onSaveInstanceState produced.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        this.mRingColor = ss.color;
        mRingOuterThickness = ss.thickness;
        mRingInnerThickness = ss.innerThickness;
        mAnimating = ss.animating;

        // invalidate copies the restored colour and outer thickness into the paint.
        invalidate();
    }

    public int getOuterAngleStart() {
        return mOuterAngleStart;
    }

    /**
     * Changing a start angle while animating moves only the origin; updateAngles keeps stepping
     * from the new value.
     */
    public void setOuterAngleStart(int angle) {
        this.mOuterAngleStart = angle;
        invalidate();
    }

    public int getOuterAngleSweep() {
        return mOuterAngleSweep;
    }

    public void setOuterAngleSweep(int angle) {
        this.mOuterAngleSweep = angle;
        invalidate();
    }
    public int getInnerAngleStart() {
        return mInnerAngleStart;
    }

    public void setInnerAngleStart(int angle) {
        this.mInnerAngleStart = angle;
        invalidate();
    }

    public int getInnerAngleSweep() {
        return mInnerAngleSweep;
    }

    public void setInnerAngleSweep(int angle) {
        this.mInnerAngleSweep = angle;
        invalidate();
    }

    public float getRingPadding() {
        return mRingPadding;
    }

    public void setRingPadding(float padding) {
        this.mRingPadding = padding;
        invalidate();
    }

    public int getRingColor() {
        return mRingColor;
    }

    public void setRingColor(int color) {
        this.mRingColor = color;
        invalidate();
    }

    public float getRingOuterThickness() {
        return mRingOuterThickness;
    }

    public void setRingOuterThickness(float thickness) {
        this.mRingOuterThickness = thickness;
        invalidate();
    }

    public float getRingInnerThickness() {
        return mRingInnerThickness;
    }

    public void setRingInnerThickness(float thickness) {
        this.mRingInnerThickness = thickness;
        invalidate();
    }

    public int getRingOuterStep() {
        return mRingOuterStep;
    }

    public void setRingOuterStep(int step) {
        this.mRingOuterStep = step;
        invalidate();
    }

    public int getRingInnerStep() {
        return mRingInnerStep;
    }

    public void setRingInnerStep(int step) {
        this.mRingInnerStep = step;
        invalidate();
    }

    public Drawable getInnerDrawable() {
        return mInnerDrawable;
    }

    /**
     * A drawable set here keeps the current mInnerDrawableSize; the size attribute is read only in
     * init.
     */
    public void setInnerDrawable(Drawable innerDrawable) {
        this.mInnerDrawable = innerDrawable;
        if (innerDrawable != null) {
            innerDrawable.setCallback(this);
        }
        invalidate();
    }

    public void setAnimating(boolean animating) {
        this.mAnimating = animating;
        // The requested draw calls updateAngles when the flag is true, which restarts the rotation
        // loop.
        postInvalidate();
    }

    public boolean isAnimating() {
        return mAnimating;
    }

    static class SavedState extends BaseSavedState {

        int color;
        float thickness;
        float innerThickness;
        boolean animating;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads in the same order writeToParcel writes; the boolean travels as an int, and any
         * positive value means true.
         */
        private SavedState(Parcel in) {
            super(in);
            color = in.readInt();
            thickness = in.readFloat();
            innerThickness = in.readFloat();
            animating = in.readInt() > 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(color);
            out.writeFloat(thickness);
            out.writeFloat(innerThickness);
            out.writeInt(animating ? 1 : 0);
        }

        /**
         * The Parcelable mechanism looks up this static CREATOR field to rebuild a SavedState from
         * a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
