/*
 * Reads screen sizes from the current display metrics and converts dp values to pixels.
 */
package com.yz.yzoa.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸工具
 */
public class ScreenUtils {

    /**
     * 屏幕宽度（像素）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * dp转px
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel; for example, 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 屏幕最小宽度（dp），用于适配日志
     */
    public static float getSmallestWidthDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example: 1080 x 2340 px at density 2.75 gives 1080 / 2.75 ≈ 392.7 dp.
        return Math.min(dm.widthPixels, dm.heightPixels) / dm.density;
    }
}
