/*
 * Drawable that fills its bounds with one color as a rounded rectangle. The corner radius is given
 * for a square of side size and is scaled to the smaller bound dimension.
 */
package com.yz.yzoa.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 纯色圆角（radius 为边长一半时为圆形）背景Drawable：用作应用图标的底色
 */
public class HeadDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int size;
    private final int radius;

    public HeadDrawable(int color, int size, int radius) {
        this.size = size;
        this.radius = radius;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        rect.set(getBounds());
        // Example: size 100, radius 50 and bounds of 200x150 give scale 1.5 and a corner radius of
        // 75. A size of 0 or less leaves the radius unscaled.
        float scale = size > 0 ? Math.min(rect.width(), rect.height()) / size : 1f;
        canvas.drawRoundRect(rect, radius * scale, radius * scale, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent, because the corners outside the shape are left unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
