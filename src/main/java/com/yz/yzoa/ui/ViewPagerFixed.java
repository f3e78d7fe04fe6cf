/*
 * Wraps ViewPager's two touch entry points so that an IllegalArgumentException raised while
 * handling a multi-pointer gesture is printed and swallowed instead of crashing the app.
 */
package com.yz.yzoa.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 图片预览用的ViewPager：多指缩放图片时ViewPager可能抛出 IllegalArgumentException（pointerIndex out of range），在此拦截
 */
public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // After the exception the event counts as neither consumed nor intercepted, so the pager
        // skips that one event and stays usable for the next.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }
}
