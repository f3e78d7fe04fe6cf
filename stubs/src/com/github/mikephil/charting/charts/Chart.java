// Stand-in for com.github.mikephil.charting.charts.Chart of MPAndroidChart (PhilJay), which is not served.
// Written from the app's callers (ui/WorkLinearView, chart/MyMarkerView): the parts every chart has, i.e. the
// description and the legend, the marker shown for a highlighted entry, the text shown without data, touch on or
// off, extra space around the plot, and the grow-in animation of the data.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class Chart extends View {

    protected final Description mDescription = new Description();
    protected final Legend mLegend = new Legend();
    protected IMarker mMarker;
    protected Highlight mHighlight;
    protected String mNoDataText = "No chart data available.";
    protected final Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected boolean mTouchEnabled = true;
    /** Extra space around the plot, in dp. */
    protected float mExtraTopOffset, mExtraRightOffset, mExtraBottomOffset, mExtraLeftOffset;
    /** Animation phases: 1 = everything shown. */
    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(12f * density());
    }

    protected float density() {
        return getResources().getDisplayMetrics().density;
    }

    /** Whether there is anything to draw. */
    protected abstract boolean hasData();

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setMarker(IMarker marker) {
        mMarker = marker;
    }

    public IMarker getMarker() {
        return mMarker;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setNoDataTextColor(int color) {
        mInfoPaint.setColor(color);
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    /** Extra space under the plot, in dp. */
    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = offset;
        invalidate();
    }

    /** The entry that is highlighted (marker shown), or null. */
    public Highlight getHighlighted() {
        return mHighlight;
    }

    /** Highlights an entry (null clears the highlight). */
    public void highlightValue(Highlight highlight) {
        mHighlight = highlight;
        invalidate();
    }

    /** Lets the data grow in: along x in durationMillisX and along y in durationMillisY. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        mPhaseX = 0f;
        mPhaseY = 0f;
        ValueAnimator animX = ValueAnimator.ofFloat(0f, 1f);
        animX.setDuration(durationMillisX);
        animX.addUpdateListener(a -> {
            mPhaseX = (float) a.getAnimatedValue();
            postInvalidate();
        });
        ValueAnimator animY = ValueAnimator.ofFloat(0f, 1f);
        animY.setDuration(durationMillisY);
        animY.addUpdateListener(a -> {
            mPhaseY = (float) a.getAnimatedValue();
            postInvalidate();
        });
        animX.start();
        animY.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasData()) {
            if (mNoDataText != null && mNoDataText.length() > 0) {
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            }
            return;
        }
        drawChart(canvas);
    }

    /** Draws the chart when there is data. */
    protected abstract void drawChart(Canvas canvas);
}
