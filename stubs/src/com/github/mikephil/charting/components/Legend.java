// Stand-in for com.github.mikephil.charting.components.Legend of MPAndroidChart (PhilJay), which is not served.
// Written from the app's caller (ui/WorkLinearView), which switches it off: when on, the chart draws a colour
// square and the label of each data set under the chart.
package com.github.mikephil.charting.components;

/**
 * Adds nothing to ComponentBase, unlike MPAndroidChart's Legend, which holds its own entries, form
 * and layout settings.
 */
public class Legend extends ComponentBase {
}
