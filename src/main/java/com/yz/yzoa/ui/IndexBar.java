/*
 * Draws a vertical strip of equal-height cells, an arrow cell first and then one cell per string
 * in indexs, and maps each touch to a cell. Touching cell 0 sets position to -1, and only on the
 * initial press it calls backTop. Touching any other cell selects indexs[cell - 1] and reports
 * that letter to both listeners. Lifting or cancelling the touch only tells the touch-state
 * listener that the touch ended.
 */
package com.yz.yzoa.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 字母索引栏：竖排显示“↑”和索引字母，按下/滑动到某个字母时回调 indexChanged(字母)，按到“↑”时回调 backTop()；
 * 当前字母以选中色画在圆形底色上
 */
public class IndexBar extends View {

    /** 索引变化回调 */
    public interface IndexChangeListener {
        void indexChanged(String letter);

        void backTop();
    }

    /** 按下、抬起及当前字母的通知，供 IndexLayout 显示中间的大字提示 */
    interface TouchStateListener {
        void onTouchIndex(String letter, boolean touching);
    }

    private static final String TOP = "↑";

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> indexs = new ArrayList<>();
    private IndexChangeListener indexChangeListener;
    private TouchStateListener touchStateListener;
    private int norTextColor = Color.DKGRAY;
    private int selTextColor = Color.WHITE;
    /** 选中的索引（在 indexs 中的下标），-1 为无 */
    private int position = -1;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(30);
        circlePaint.setColor(Color.RED);
    }

    public void setIndexChangeListener(IndexChangeListener indexChangeListener) {
        this.indexChangeListener = indexChangeListener;
    }

    void setTouchStateListener(TouchStateListener touchStateListener) {
        this.touchStateListener = touchStateListener;
    }

    public void setIndexTextSize(int size) {
        textPaint.setTextSize(size);
        invalidate();
    }

    /**
     * The strings are copied into the bar's own list, so later changes to the caller's list do not
     * show. A null list leaves only the arrow cell. A position past the new end is reset so that
     * onDraw never reads outside indexs.
     */
    public void setIndexsList(List<String> list) {
        indexs.clear();
        if (list != null) {
            indexs.addAll(list);
        }
        if (position >= indexs.size()) {
            position = -1;
        }
        invalidate();
    }

    public void setNorTextColor(int color) {
        norTextColor = color;
        invalidate();
    }

    public void setSelTextColor(int color) {
        selTextColor = color;
        invalidate();
    }

    /** 选中色字母的底色（与 IndexLayout 的圆形提示同色） */
    void setCircleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    /** 选中第 position 个索引字母 */
    public void setPosition(int position) {
        this.position = position;
        invalidate();
    }

    /**
     * The extra cell is the arrow, so the count is never zero.
     */
    private int itemCount() {
        return indexs.size() + 1;
    }

    /**
     * The padded height is split evenly. For example, 540 px with no padding and 26 letters gives
     * 540 / 27 = 20 px per cell.
     */
    private float itemHeight() {
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        return (float) h / itemCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so this offset moves the baseline down until the glyph's vertical
        // middle sits on centerY.
        float textOffset = -(fm.ascent + fm.descent) / 2f;
        // The circle is sized to the smaller of cell height and view width, scaled to 90% of half,
        // which leaves a margin inside the cell.
        float radius = Math.min(itemHeight, getWidth()) / 2f * 0.9f;
        for (int i = 0; i < itemCount(); i++) {
            float centerY = getPaddingTop() + itemHeight * i + itemHeight / 2f;
            String text = i == 0 ? TOP : indexs.get(i - 1);
            boolean selected = i - 1 == position;
            if (selected) {
                canvas.drawCircle(centerX, centerY, radius, circlePaint);
            }
            textPaint.setColor(selected ? selTextColor : norTextColor);
            canvas.drawText(text, centerX, centerY + textOffset, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Release or cancel leaves position unchanged, so the last chosen letter stays highlighted
        // after the finger lifts.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (touchStateListener != null) {
                touchStateListener.onTouchIndex(null, false);
            }
            return true;
        }
        // Integer division maps y to a cell. For example, y = 45 with 20 px cells gives cell 2,
        // which is indexs[1]. The clamp keeps drags beyond either end on the first or last cell.
        // With an empty list the clamp always gives cell 0, so indexs.get is never reached.
        int item = (int) ((event.getY() - getPaddingTop()) / itemHeight());
        item = Math.max(0, Math.min(item, itemCount() - 1));
        if (item == 0) {
            position = -1;
            invalidate();
            // Dragging across the arrow cell does not call backTop again. The touch-state listener
            // is still told on every move.
            if (action == MotionEvent.ACTION_DOWN && indexChangeListener != null) {
                indexChangeListener.backTop();
            }
            if (touchStateListener != null) {
                touchStateListener.onTouchIndex(null, true);
            }
            return true;
        }
        int index = item - 1;
        // Moving within the same cell sends nothing. A fresh press always reports again, even when
        // it lands on the letter already selected.
        if (index != position || action == MotionEvent.ACTION_DOWN) {
            position = index;
            invalidate();
            String letter = indexs.get(index);
            if (indexChangeListener != null) {
                indexChangeListener.indexChanged(letter);
            }
            if (touchStateListener != null) {
                touchStateListener.onTouchIndex(letter, true);
            }
        }
        return true;
    }
}
