// Stand-in for com.github.mikephil.charting.formatter.IAxisValueFormatter of MPAndroidChart (PhilJay), which is not
// served. Written from the app's caller chart/XAxisValueFormatter: turns an axis value into its label.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {

    /** Returns the label shown for the given value of the axis. */
    String getFormattedValue(float value, AxisBase axis);
}
