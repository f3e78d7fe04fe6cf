/*
 * Labels each axis position with the title at its rounded index, returning "" when titles is null
 * or the index falls outside the list.
 */
package com.yz.yzoa.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

/**
 * 折线图X轴标签：X值为数据的下标，显示对应的标题
 */
public class XAxisValueFormatter implements IAxisValueFormatter {

    private final List<String> titles;

    public XAxisValueFormatter(List<String> titles) {
        this.titles = titles;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // Rounding sends 1.5 to index 2 and 1.4 to index 1.
        int index = Math.round(value);
        if (titles == null || index < 0 || index >= titles.size()) {
            return "";
        }
        return titles.get(index);
    }
}
