// Stand-in for com.github.mikephil.charting.components.Description of MPAndroidChart (PhilJay), which is not
// served. Written from the app's caller (ui/WorkLinearView), which switches it off: a text in the chart's
// bottom-right corner.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    /**
     * Starts empty and turns null into empty, unlike MPAndroidChart, which starts as "Description
     * Label" and stores null as given.
     */
    private String text = "";

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }
}
