// Stand-in for com.github.chrisbanes.photoview.PhotoView (Chris Banes' PhotoView), which is not served.
// Written from the app's caller activity/ImagePreviewActivity: new PhotoView(context), setScaleType(FIT_CENTER),
// an image loaded into it by Glide, one page of a ViewPager. It shows the image at the chosen scale type and lets
// the user zoom with two fingers or a double tap and move the zoomed image; while the image is zoomed and can still
// move, the ViewPager does not take the drag.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    private static final float MAX_SCALE = 3f;
    private static final float MID_SCALE = 1.75f;

    /** The scale type asked for; the view itself always draws through a matrix. */
    private ScaleType mBaseScaleType = ScaleType.FIT_CENTER;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private final float[] mValues = new float[9];
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                if ((scale < MAX_SCALE || factor < 1f) && (scale > 1f || factor > 1f)) {
                    factor = Math.max(1f / scale, Math.min(factor, MAX_SCALE / scale));
                    mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    applyMatrix();
                }
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                // Only the direct pan is done here: the image stops as soon as the finger lifts.
                // The library keeps the image moving after a fling.
                mSuppMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                float target = scale < MID_SCALE ? MID_SCALE : scale < MAX_SCALE ? MAX_SCALE : 1f;
                float factor = target / scale;
                // The zoom jumps straight to the target scale. The library animates the double-tap
                // zoom over a short time.
                mSuppMatrix.postScale(factor, factor, e.getX(), e.getY());
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // MATRIX is ignored silently here. The library rejects it with an IllegalStateException
        // because it does not support that scale type.
        if (scaleType == ScaleType.MATRIX) {
            return;
        }
        mBaseScaleType = scaleType;
        resetMatrix();
    }

    @Override
    public ScaleType getScaleType() {
        return mBaseScaleType;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed) {
            resetMatrix();
        }
        return changed;
    }

    /** The zoom on top of the base scale type: 1 = not zoomed. */
    public float getScale() {
        mSuppMatrix.getValues(mValues);
        return (float) Math.sqrt(mValues[Matrix.MSCALE_X] * mValues[Matrix.MSCALE_X]
                + mValues[Matrix.MSKEW_Y] * mValues[Matrix.MSKEW_Y]);
    }

    private void resetMatrix() {
        mSuppMatrix.reset();
        updateBaseMatrix();
        applyMatrix();
    }

    /** Places the image in the view as the scale type says. */
    private void updateBaseMatrix() {
        mBaseMatrix.reset();
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d == null || vw <= 0 || vh <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, dw, dh);
        RectF dst = new RectF(0, 0, vw, vh);
        float sx = (float) vw / dw;
        float sy = (float) vh / dh;
        switch (mBaseScaleType) {
            case CENTER:
                mBaseMatrix.postTranslate((vw - dw) / 2f, (vh - dh) / 2f);
                break;
            case CENTER_CROP: {
                float s = Math.max(sx, sy);
                mBaseMatrix.postScale(s, s);
                mBaseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
                break;
            }
            case CENTER_INSIDE: {
                float s = Math.min(1f, Math.min(sx, sy));
                mBaseMatrix.postScale(s, s);
                mBaseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
                break;
            }
            case FIT_START:
                mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.START);
                break;
            case FIT_END:
                mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.END);
                break;
            case FIT_XY:
                mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
                break;
            case FIT_CENTER:
            default:
                mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
                break;
        }
        mBaseMatrix.postTranslate(getPaddingLeft(), getPaddingTop());
    }

    /** Keeps the image on screen (centred when smaller than the view) and shows the combined matrix. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d != null) {
            mDrawMatrix.set(mBaseMatrix);
            mDrawMatrix.postConcat(mSuppMatrix);
            mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mDrawMatrix.mapRect(mRect);
            int vw = getWidth();
            int vh = getHeight();
            float dx = 0, dy = 0;
            if (mRect.width() <= vw) dx = (vw - mRect.width()) / 2f - mRect.left;
            else if (mRect.left > 0) dx = -mRect.left;
            else if (mRect.right < vw) dx = vw - mRect.right;
            if (mRect.height() <= vh) dy = (vh - mRect.height()) / 2f - mRect.top;
            else if (mRect.top > 0) dy = -mRect.top;
            else if (mRect.bottom < vh) dy = vh - mRect.bottom;
            if (getScale() <= 1.0001f) {
                // not zoomed: the base scale type decides the position
                mSuppMatrix.reset();
                dx = 0;
                dy = 0;
            }
            mSuppMatrix.postTranslate(dx, dy);
        }
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
    }

    /** Whether the image is zoomed and wider than the view, so that a drag moves it. */
    private boolean canPanHorizontally() {
        Drawable d = getDrawable();
        if (d == null || getScale() <= 1.0001f) return false;
        mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDrawMatrix.mapRect(mRect);
        return mRect.left < -0.5f || mRect.right > getWidth() + 0.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        ViewParent parent = getParent();
        // The pager is kept out for the whole drag while the zoomed image is wider than the view.
        // The library hands the drag back to the parent once the image reaches its left or right
        // edge.
        if (parent != null) {
            // let the pager take the drag only when the image is not zoomed
            parent.requestDisallowInterceptTouchEvent(event.getPointerCount() > 1 || canPanHorizontally());
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }
}
