/*
 * Horizontal progress bar that replaces the platform drawing with two rounded rectangles: a
 * full-width track and a fill proportional to progress/max. Colors come from the tint lists when
 * set. Otherwise the fill uses the theme colorAccent, with blue as the last fallback, and the
 * track uses light grey. Animated setProgress drives the progress property through an
 * ObjectAnimator, and each frame is redrawn by onDraw.
 */
package com.yz.yzoa.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * 水平圆角进度条：底色为 android:progressBackgroundTint（默认浅灰），进度色为 android:progressTint（默认主题 colorAccent），
 * 高度为View高度；setProgress(progress, true) 以动画方式变化到新进度
 */
public class BGAProgressBar extends ProgressBar {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private ObjectAnimator animator;

    public BGAProgressBar(Context context) {
        this(context, null);
    }

    public BGAProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public BGAProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Forces determinate mode, since onDraw only draws a ratio.
        setIndeterminate(false);
    }

    @Override
    public void setProgress(int progress, boolean animate) {
        // Cancels any running animation first so it cannot overwrite the new value.
        if (animator != null) {
            animator.cancel();
        }
        if (!animate) {
            setProgress(progress);
            return;
        }
        // Animates from the current progress: the "progress" property makes ObjectAnimator call
        // setProgress(int) on each frame for 500 ms.
        animator = ObjectAnimator.ofInt(this, "progress", getProgress(), progress);
        animator.setDuration(500);
        animator.start();
    }

    private int reachedColor() {
        ColorStateList tint = getProgressTintList();
        if (tint != null) {
            return tint.getDefaultColor();
        }
        TypedValue value = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)) {
            return value.data;
        }
        return Color.BLUE;
    }

    private int unReachedColor() {
        ColorStateList tint = getProgressBackgroundTintList();
        return tint != null ? tint.getDefaultColor() : 0xFFE5E5E5;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (right <= left || bottom <= top) {
            return;
        }
        // A radius of half the inner height gives fully round ends.
        float radius = (bottom - top) / 2f;
        paint.setColor(unReachedColor());
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, paint);

        int max = getMax();
        // Example: progress 30 with max 120 gives a ratio of 0.25, so the fill reaches a quarter
        // of the inner width. The ratio is clamped to 0..1, and a max of 0 draws no fill.
        float ratio = max > 0 ? Math.max(0f, Math.min(1f, (float) getProgress() / max)) : 0f;
        if (ratio > 0f) {
            paint.setColor(reachedColor());
            rect.set(left, top, left + (right - left) * ratio, bottom);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
