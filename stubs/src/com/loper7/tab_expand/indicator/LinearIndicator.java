// Stand-in for com.loper7.tab_expand.indicator.LinearIndicator of the TabLayout indicator library (loper7
// "tab_expand"), which is not served. Written from the app's caller ui/WorkLinearView.setTabLinearIndicator: a
// (rounded) bar under or behind the selected tab; setAngle gives the corner radius in px.
package com.loper7.tab_expand.indicator;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.google.android.material.tabs.TabLayout;

public class LinearIndicator extends BaseIndicator {

    private int angle = 0;

    /** Corner radius of the bar in px. */
    public LinearIndicator setAngle(int angle) {
        this.angle = angle;
        return this;
    }

    @Override
    public void bind() {
        if (tabLayout == null) return;
        float density = tabLayout.getResources().getDisplayMetrics().density;
        int barHeight = height == MATCH ? MATCH : (height > 0 ? height : Math.round(3 * density));
        tabLayout.setSelectedTabIndicator(new BarDrawable(width, barHeight, angle));
        if (color != 0) {
            tabLayout.setSelectedTabIndicatorColor(color);
        }
        tabLayout.setTabIndicatorFullWidth(true);
        if (barHeight == MATCH) {
            tabLayout.setSelectedTabIndicatorGravity(TabLayout.INDICATOR_GRAVITY_STRETCH);
        } else {
            tabLayout.setSelectedTabIndicatorGravity(gravity);
            tabLayout.setSelectedTabIndicatorHeight(barHeight);
        }
    }

    /**
     * The bar: a rounded rectangle as wide as the tab (or of a fixed width, centred on the tab). The TabLayout
     * sets its bounds and tints it with the indicator colour.
     */
    private static class BarDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();
        private final int barWidth;
        private final int barHeight;
        private final int radius;

        BarDrawable(int barWidth, int barHeight, int radius) {
            this.barWidth = barWidth;
            this.barHeight = barHeight;
            this.radius = radius;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float left = b.left;
            float right = b.right;
            if (barWidth != MATCH && barWidth < b.width()) {
                left = b.exactCenterX() - barWidth / 2f;
                right = left + barWidth;
            }
            rect.set(left, b.top, right, b.bottom);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }

        @Override
        public int getIntrinsicHeight() {
            return barHeight == MATCH ? -1 : barHeight;
        }

        @Override
        public void setTint(int tintColor) {
            paint.setColor(tintColor);
            invalidateSelf();
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
