/*
 * ImageView that clips its own drawing to a circle or to a rounded rectangle, as set by layout
 * attributes. With neither set, it draws as a plain ImageView.
 */
package com.yz.yzoa.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.yz.yzoa.R;

/**
 * 圆角/圆形图片：布局属性 app:corner_radius 设置圆角半径，app:is_circle 为 true 时裁剪成圆形
 */
public class NiceImageView extends AppCompatImageView {

    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private boolean isCircle;
    private float cornerRadius;

    public NiceImageView(Context context) {
        this(context, null);
    }

    public NiceImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NiceImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NiceImageView, defStyleAttr, 0);
        isCircle = a.getBoolean(R.styleable.NiceImageView_is_circle, false);
        cornerRadius = a.getDimension(R.styleable.NiceImageView_corner_radius, 0f);
        // Recycles the TypedArray after reading both values, as the styled-attribute API requires.
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isCircle && cornerRadius <= 0f) {
            super.onDraw(canvas);
            return;
        }
        // The clip covers the whole view, padding included.
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        if (isCircle) {
            // The diameter is the shorter side and the circle is centred, so a non-square view
            // shows a centred circle.
            clipPath.addCircle(rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) / 2f, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        }
        // Saving and restoring limits the clip to the image drawing; the canvas is shared with any
        // later drawing.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
