// Stand-in for com.github.mikephil.charting.components.MarkerView of MPAndroidChart (PhilJay), which is not served.
// Written from the app's callers: chart/MyMarkerView extends it with (Context, layoutResource) and
// ui/WorkLinearView calls setChartView(chart) "for bounds control". The view inflates the layout, is measured again
// after each refreshContent, and draws itself centred above the highlighted point, kept inside the chart.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.lang.ref.WeakReference;

public class MarkerView extends RelativeLayout implements IMarker {

    private WeakReference<Chart> mWeakChart;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        View inflated = LayoutInflater.from(getContext()).inflate(layoutResource, this);
        inflated.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        measureAndLayout();
    }

    /** The chart whose bounds the marker stays in. */
    public void setChartView(Chart chart) {
        mWeakChart = new WeakReference<>(chart);
    }

    public Chart getChartView() {
        return mWeakChart == null ? null : mWeakChart.get();
    }

    /** Subclasses fill their views here and call super, which measures the marker again. */
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        measureAndLayout();
    }

    private void measureAndLayout() {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        float width = getWidth();
        float height = getHeight();
        float x = posX - width / 2f;
        float y = posY - height;
        Chart chart = getChartView();
        if (chart != null) {
            if (x < 0) x = 0;
            if (x + width > chart.getWidth()) x = chart.getWidth() - width;
            if (y < 0) y = posY; // no room above the point: show it below
            if (y + height > chart.getHeight()) y = chart.getHeight() - height;
        }
        int saveId = canvas.save();
        canvas.translate(x, y);
        draw(canvas);
        canvas.restoreToCount(saveId);
    }
}
