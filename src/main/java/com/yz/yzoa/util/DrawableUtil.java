/*
 * Tints a drawable after mutate(), so the color applies to this drawable alone and not to others
 * sharing its resource state; a null drawable is ignored.
 */
package com.yz.yzoa.util;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Drawable工具
 */
public class DrawableUtil {

    /**
     * 给图标着色（只改变此Drawable，不影响共用同一资源的其他图标）
     */
    public static void setTint(Drawable drawable, int color) {
        if (drawable == null) {
            return;
        }
        DrawableCompat.setTint(drawable.mutate(), color);
    }
}
