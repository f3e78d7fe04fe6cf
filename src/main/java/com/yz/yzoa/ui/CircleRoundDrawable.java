/*
 * Drawable that prerenders an image resource into a width×height bitmap using center-crop, then
 * paints it through a clamped BitmapShader inside a rounded rectangle. At draw time the shader
 * matrix scales that bitmap to the current bounds, and the corner radii scale by the same factors,
 * so the shape keeps its proportions at any size. With no loadable drawable or a non-positive
 * size, nothing is drawn.
 */
package com.yz.yzoa.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * 圆角（radius 为边长一半时为圆形）图片Drawable：把图片资源缩放裁剪到 width x height 并切圆角，用作默认头像
 */
public class CircleRoundDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Bitmap bitmap;
    private final int width;
    private final int height;
    private final int radius;

    public CircleRoundDrawable(Context context, int resId, int width, int height, int radius) {
        this.width = width;
        this.height = height;
        this.radius = radius;
        this.bitmap = toBitmap(ContextCompat.getDrawable(context, resId), width, height);
        if (bitmap != null) {
            // The shader is set only when a bitmap exists. draw checks bitmap first, so getShader
            // is not null there.
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }

    private static Bitmap toBitmap(Drawable drawable, int width, int height) {
        if (drawable == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A drawable without an intrinsic size uses the target size, which gives a scale of 1.
        int dw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int dh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        // centerCrop
        float scale = Math.max((float) width / dw, (float) height / dh);
        int sw = Math.round(dw * scale);
        int sh = Math.round(dh * scale);
        // Example: a 200x100 image into 80x80 takes scale max(0.4, 0.8) = 0.8, giving 160x80
        // placed at left -40, so equal parts are cut from both sides.
        int left = (width - sw) / 2;
        int top = (height - sh) / 2;
        drawable.setBounds(left, top, left + sw, top + sh);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        android.graphics.Rect b = getBounds();
        Matrix matrix = new Matrix();
        // Maps the fixed bitmap size onto the bounds. The translation is applied after scaling, so
        // the offset is in bounds coordinates.
        matrix.setScale((float) b.width() / width, (float) b.height() / height);
        matrix.postTranslate(b.left, b.top);
        paint.getShader().setLocalMatrix(matrix);
        rect.set(b);
        // Example: radius 40 on an 80-wide bitmap drawn 160 wide gives rx 80, so a circle stays a
        // circle.
        float rx = radius * (float) b.width() / width;
        float ry = radius * (float) b.height() / height;
        canvas.drawRoundRect(rect, rx, ry, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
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
        // Translucent, because the corners outside the rounded rectangle stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
