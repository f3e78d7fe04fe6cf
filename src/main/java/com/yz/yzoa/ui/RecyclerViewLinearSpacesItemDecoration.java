/*
 * Item decoration that adds space pixels before every item except the first. The space goes on the
 * left for a horizontal LinearLayoutManager and on top otherwise.
 */
package com.yz.yzoa.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 线性列表条目间距：相邻条目之间留出固定间距（像素）
 */
public class RecyclerViewLinearSpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public RecyclerViewLinearSpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Position 0 and NO_POSITION get no offset, so spacing appears only between items.
        if (position <= 0) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Any non-linear layout manager gets top spacing.
        if (layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.HORIZONTAL) {
            outRect.left = space;
        } else {
            outRect.top = space;
        }
    }
}
