// Stand-in for com.github.mikephil.charting.data.Entry of MPAndroidChart (PhilJay), which is not served.
// Written from the app's callers: ui/WorkLinearView builds points with new Entry(x, y), util/CommonUtil
// reads their values with getY() to find the chart's min and max; the chart and chart/MyMarkerView read getX().
package com.github.mikephil.charting.data;

/**
 * One chart point: x position and y value.
 */
public class Entry {

    /**
     * Cannot be changed after construction, unlike MPAndroidChart's Entry, which has setX and
     * setY.
     */
    private float x;
    private float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
