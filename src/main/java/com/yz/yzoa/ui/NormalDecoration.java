/*
 * Item decoration that groups adapter positions by the name a subclass returns from getHeaderName.
 * A position starts a group when its name is non-empty and differs from the previous position's
 * name. getItemOffsets reserves headerHeight above such items, and onDraw paints a header in that
 * gap. onDrawOver then paints a sticky header for the first visible item at the top, pushes it
 * upward when the next group's header reaches it, and reports name changes.
 */
package com.yz.yzoa.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表分组悬停头部：getHeaderName(pos) 与上一条不同时，在该条上方画出分组头（如拼音首字母），
 * 列表顶部始终悬停当前分组的头部；悬停的分组变化时回调 OnHeaderChangeListener
 */
public abstract class NormalDecoration extends RecyclerView.ItemDecoration {

    /** 悬停分组变化回调 */
    public interface OnHeaderChangeListener {
        void onHeaderChange(String headerName);
    }

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Header height, text inset and text size are pixels, with defaults of 60, 30 and 36.
     */
    private int headerHeight = 60;
    private int textPaddingLeft = 30;
    private OnHeaderChangeListener onHeaderChangeListener;
    /**
     * Last reported sticky name, so the listener fires only when the name changes.
     */
    private String currentHeader;

    public NormalDecoration() {
        backgroundPaint.setColor(Color.parseColor("#F2F2F2"));
        textPaint.setColor(Color.parseColor("#666666"));
        textPaint.setTextSize(36);
    }

    /** 返回第 pos 条数据所属的分组名称 */
    public abstract String getHeaderName(int pos);

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    public void setTextSize(int textSize) {
        textPaint.setTextSize(textSize);
    }

    public void setTextPaddingLeft(int textPaddingLeft) {
        this.textPaddingLeft = textPaddingLeft;
    }

    public void setOnHeaderChangeListener(OnHeaderChangeListener onHeaderChangeListener) {
        this.onHeaderChangeListener = onHeaderChangeListener;
    }

    private boolean isFirstInGroup(int pos) {
        if (pos < 0) {
            return false;
        }
        String name = getHeaderName(pos);
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        // Example: names A, A, B give true, false, true. An empty name never starts a group, but a
        // named item that follows an empty one does.
        return pos == 0 || !TextUtils.equals(name, getHeaderName(pos - 1));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // NO_POSITION (-1) during removal animations gives false through the pos < 0 check.
        if (isFirstInGroup(parent.getChildAdapterPosition(view))) {
            outRect.top = headerHeight;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child);
            if (isFirstInGroup(pos)) {
                // The header sits directly above the item's top margin, inside the space reserved
                // by getItemOffsets.
                int bottom = child.getTop() - ((RecyclerView.LayoutParams) child.getLayoutParams()).topMargin;
                drawHeader(c, getHeaderName(pos), left, right, bottom - headerHeight, bottom);
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        View first = parent.getChildAt(0);
        int pos = parent.getChildAdapterPosition(first);
        // -1 when the first child is being removed; then no sticky header is drawn this frame.
        if (pos < 0) {
            return;
        }
        String name = getHeaderName(pos);
        if (TextUtils.isEmpty(name)) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int top = parent.getPaddingTop();
        // 下一个分组的头部把悬停头部顶上去
        if (parent.getChildCount() > 1) {
            View next = parent.getChildAt(1);
            int nextPos = parent.getChildAdapterPosition(next);
            if (isFirstInGroup(nextPos)) {
                int nextHeaderTop = next.getTop() - headerHeight;
                // Example: with headerHeight 60, top 0 and a next item top of 90, that item's
                // header starts at 30, which is under 60. The sticky header then moves to -30..30
                // and meets the incoming header edge to edge.
                if (nextHeaderTop < top + headerHeight) {
                    top = nextHeaderTop - headerHeight;
                }
            }
        }
        drawHeader(c, name, left, right, top, top + headerHeight);
        // currentHeader updates whenever the name changes during drawing, so scrolling back and
        // forth calls the listener each time.
        if (!TextUtils.equals(name, currentHeader)) {
            currentHeader = name;
            if (onHeaderChangeListener != null) {
                onHeaderChangeListener.onHeaderChange(name);
            }
        }
    }

    private void drawHeader(Canvas c, String name, int left, int right, int top, int bottom) {
        c.drawRect(left, top, right, bottom, backgroundPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Centres the text vertically: the baseline sits half of ascent plus descent below the
        // middle.
        float baseline = (top + bottom) / 2f - (fm.ascent + fm.descent) / 2f;
        c.drawText(name, left + textPaddingLeft, baseline, textPaint);
    }
}
