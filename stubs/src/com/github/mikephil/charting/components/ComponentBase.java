// Stand-in for com.github.mikephil.charting.components.ComponentBase of MPAndroidChart (PhilJay), which is not served.
// Written from the app's callers (ui/WorkLinearView): the description, legend and axes are switched on or off and
// given a text colour and text size. Sizes are in dp, as in the library's API.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * A part of the chart that can be shown or hidden and that draws text.
 */
public abstract class ComponentBase {

    protected boolean mEnabled = true;
    protected int mTextColor = Color.BLACK;
    /** Text size in dp. */
    protected float mTextSize = 10f;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    /** Sets the text size in dp. */
    public void setTextSize(float size) {
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }
}
