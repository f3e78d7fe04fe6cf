/*
 * Fills the chart's highlight marker with the title whose index is the entry's x value rounded,
 * followed by the y value. Whole numbers are shown without a decimal part. When the title is
 * missing, only the value is shown.
 */
package com.yz.yzoa.chart;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.yz.yzoa.R;

import java.util.List;

/**
 * 折线图选中点的提示框：显示该点的标题和数值
 */
public class MyMarkerView extends MarkerView {

    private final List<String> titles;
    private final TextView tvContent;

    public MyMarkerView(Context context, int layoutResource, List<String> titles) {
        super(context, layoutResource);
        this.titles = titles;
        this.tvContent = findViewById(R.id.tv_content);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Rounding maps x = 2.6 to index 3. A null list or an index outside it gives an empty
        // title.
        int index = Math.round(e.getX());
        String title = titles != null && index >= 0 && index < titles.size() ? titles.get(index) : "";
        float y = e.getY();
        // 12.0 is shown as "12" and 12.5 as "12.5".
        String value = y == (long) y ? String.valueOf((long) y) : String.valueOf(y);
        if (tvContent != null) {
            tvContent.setText(title.isEmpty() ? value : title + "：" + value);
        }
        // Runs after the text is set because MarkerView measures and lays itself out here.
        super.refreshContent(e, highlight);
    }
}
