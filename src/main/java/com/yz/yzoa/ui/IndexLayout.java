/*
 * FrameLayout that owns an IndexBar pinned to its right edge, keeps it above every other child,
 * and listens to its touch state. While the bar reports a touched letter, dispatchDraw paints a
 * filled circle with that letter at the centre of the whole layout, on top of the children. The
 * bar height is a fraction of the layout height, applied in onMeasure before the normal measure
 * pass.
 */
package com.yz.yzoa.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * 字母索引容器：在右侧竖直居中放一个 IndexBar（宽度、高度占比可设置），
 * 触摸索引栏时在中间画出圆形背景的当前字母提示
 */
public class IndexLayout extends FrameLayout implements IndexBar.TouchStateListener {

    private final IndexBar indexBar;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int circleRadius = 100;
    private int indexBarWidth = 60;
    private float indexBarHeightRatio = 1f;
    private String touchingLetter;

    public IndexLayout(Context context) {
        this(context, null);
    }

    public IndexLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Clears the no-draw flag that ViewGroups set by default.
        setWillNotDraw(false);
        circlePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        indexBar = new IndexBar(context);
        indexBar.setTouchStateListener(this);
        // The bar width starts at indexBarWidth (60 px); its height is reset in onMeasure.
        addView(indexBar, new LayoutParams(indexBarWidth, LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public IndexBar getIndexBar() {
        return indexBar;
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
        // Also passes the color to the bar, so both use the same color.
        indexBar.setCircleColor(color);
        invalidate();
    }

    public void setCircleRadius(int radius) {
        circleRadius = radius;
        invalidate();
    }

    public void setIndexBarHeightRatio(float ratio) {
        indexBarHeightRatio = ratio;
        // The ratio only takes effect in the next onMeasure, hence requestLayout.
        requestLayout();
    }

    public void setIndexBarWidth(int width) {
        indexBarWidth = width;
        LayoutParams lp = (LayoutParams) indexBar.getLayoutParams();
        // setLayoutParams requests a new layout by itself.
        lp.width = width;
        indexBar.setLayoutParams(lp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        LayoutParams lp = (LayoutParams) indexBar.getLayoutParams();
        // Example: a height of 1000 with ratio 0.6 gives a 600 px bar, centred vertically by its
        // gravity. A ratio of 1 or more, or a height of 0, makes the bar fill the parent.
        int barHeight = indexBarHeightRatio >= 1f || height == 0 ? LayoutParams.MATCH_PARENT : (int) (height * indexBarHeightRatio);
        if (lp.height != barHeight) {
            lp.height = barHeight;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onViewAdded(android.view.View child) {
        super.onViewAdded(child);
        if (child != indexBar) {
            // Otherwise a child added later would draw over the bar and receive touches before it.
            indexBar.bringToFront(); // 索引栏总在列表之上
        }
    }

    @Override
    public void onTouchIndex(String letter, boolean touching) {
        // A release clears the letter, which hides the overlay on the next draw.
        touchingLetter = touching ? letter : null;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (touchingLetter == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, circleRadius, circlePaint);
        textPaint.setTextSize(circleRadius);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Text size equals the circle radius. Moving the baseline by half of ascent plus descent
        // centres the glyphs vertically on cy.
        canvas.drawText(touchingLetter, cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
    }
}
