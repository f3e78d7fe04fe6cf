// Stand-in for com.github.mikephil.charting.components.IMarker of MPAndroidChart (PhilJay), which is not served.
// Written from the app's callers: ui/WorkLinearView hands a chart/MyMarkerView to LineChart.setMarker(..); the chart
// asks the marker to show the highlighted entry and to draw itself at the entry's position.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface IMarker {

    /** Updates the marker's content for the highlighted entry. */
    void refreshContent(Entry e, Highlight highlight);

    /** Draws the marker for the point at (posX, posY) in chart pixels. */
    void draw(Canvas canvas, float posX, float posY);
}
