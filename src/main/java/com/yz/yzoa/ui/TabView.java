/*
 * LinearLayout that treats each child as a tab. Each child gets a click listener when it is added,
 * and currentIndex drives which child is selected. A click selects that tab and then notifies the
 * listener with its index.
 */
package com.yz.yzoa.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 主页底部导航栏：每个子View是一个Tab（图标和文字用 state_selected 选择器显示选中状态），
 * 点击子View时选中该Tab并回调其下标
 */
public class TabView extends LinearLayout {

    /** Tab点击回调 */
    public interface OnTabItemListener {
        void onTabItemClick(int index);
    }

    private OnTabItemListener tabItemListener;
    private int currentIndex = 0;

    public TabView(Context context) {
        super(context);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(this::onTabClick);
        // A child added later is selected only if its index matches currentIndex, so tabs added
        // after setCurrentIndex still show the right state.
        child.setSelected(indexOfChild(child) == currentIndex);
    }

    private void onTabClick(View tab) {
        int index = indexOfChild(tab);
        if (index < 0) {
            return;
        }
        // Selection is updated before the callback, so the listener sees getCurrentIndex equal to
        // index.
        setCurrentIndex(index);
        if (tabItemListener != null) {
            tabItemListener.onTabItemClick(index);
        }
    }

    public void setTabItemListener(OnTabItemListener tabItemListener) {
        this.tabItemListener = tabItemListener;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }
}
