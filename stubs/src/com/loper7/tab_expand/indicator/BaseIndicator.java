// Stand-in for com.loper7.tab_expand.indicator.BaseIndicator of the TabLayout indicator library (loper7
// "tab_expand"), which is not served. Written from the app's caller ui/WorkLinearView.setTabLinearIndicator:
// an indicator is bound to a material TabLayout, given a width (MATCH = the whole tab), a height in px, a gravity
// (TabLayout.INDICATOR_GRAVITY_*) and optionally a colour, and bind() puts it on the TabLayout.
package com.loper7.tab_expand.indicator;

import com.google.android.material.tabs.TabLayout;

public abstract class BaseIndicator {

    /** Width or height that fills the tab. */
    public static final int MATCH = -1;

    protected TabLayout tabLayout;
    /** 0 = keep the TabLayout's indicator colour. */
    protected int color = 0;
    protected int width = MATCH;
    protected int height = 0;
    protected int gravity = TabLayout.INDICATOR_GRAVITY_BOTTOM;

    public BaseIndicator bindTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
        return this;
    }

    public BaseIndicator setColor(int color) {
        this.color = color;
        return this;
    }

    /** Width in px, or MATCH. */
    public BaseIndicator setWidth(int width) {
        this.width = width;
        return this;
    }

    /** Height in px, or MATCH. */
    public BaseIndicator setHeight(int height) {
        this.height = height;
        return this;
    }

    /** One of TabLayout.INDICATOR_GRAVITY_BOTTOM / CENTER / TOP / STRETCH. */
    public BaseIndicator setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /** Puts the indicator on the bound TabLayout. */
    public abstract void bind();
}
