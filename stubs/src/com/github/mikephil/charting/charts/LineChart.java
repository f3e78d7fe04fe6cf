// Stand-in for com.github.mikephil.charting.charts.LineChart of MPAndroidChart (PhilJay), which is not served.
// Written from the app's callers (ui/WorkLinearView: initLineChartParams, initXYChartParams, setLineData): a line
// chart that holds its LineData, lays out an x axis and left/right y axes with labels, grid and axis lines, draws
// each data set as a straight or cubic line with an optional fill, circles and value labels, shows at most
// setVisibleXRange(..) x units at a time and pans with a drag, and highlights the touched entry with the marker.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LineChart extends Chart {

    private LineData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);

    private boolean mDrawBorders = false;
    private boolean mDrawGridBackground = false;
    private int mGridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom = false;
    private float mVisibleXRangeMin = 0f;
    private float mVisibleXRangeMax = Float.MAX_VALUE;
    /** Lowest x in view, and the x width in view (0 = not yet laid out). */
    private float mLowX = Float.NaN;
    private float mZoomedRange = 0f;

    private final RectF mContent = new RectF();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;

    /** Per-draw axis ranges. */
    private float mXMin, mXMax, mVisibleRange;
    private final float[] mLeftRange = new float[2];
    private final float[] mRightRange = new float[2];

    public LineChart(Context context) {
        super(context);
        initLine();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLine();
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLine();
    }

    private void initLine() {
        // There is no double-tap handler here. The library zooms in on a double tap by default.
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Highlight h = getHighlightByTouchPoint(e.getX());
                if (h != null && mHighlight != null && h.getX() == mHighlight.getX()
                        && h.getDataSetIndex() == mHighlight.getDataSetIndex()) {
                    h = null; // tapping the highlighted entry again clears it
                }
                highlightValue(h);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (Math.abs(distanceX) < Math.abs(distanceY)) {
                    return false; // vertical: leave it to the scrolling parent
                }
                disallowParentIntercept();
                if (mDragEnabled && canPan()) {
                    // Only x pans, and the movement stops when the finger lifts. The library also
                    // pans y when zoomed and keeps a fling going, since drag deceleration is on by
                    // default.
                    mLowX += distanceX / mContent.width() * mVisibleRange;
                    invalidate();
                } else {
                    highlightValue(getHighlightByTouchPoint(e2.getX()));
                }
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!mScaleEnabled && !mPinchZoom) return false;
                float total = mXMax - mXMin;
                float focusX = valueForPixelX(detector.getFocusX());
                float newRange = mVisibleRange / detector.getScaleFactor();
                // Zoom acts on x alone and stops at one fiftieth of the x range. The library
                // scales both axes when scaling is enabled and sets no such zoom-in limit by
                // default.
                newRange = Math.max(newRange, Math.max(mVisibleXRangeMin, total / 50f));
                newRange = Math.min(newRange, Math.min(total, mVisibleXRangeMax));
                mLowX = focusX - (focusX - mLowX) * newRange / mVisibleRange;
                mZoomedRange = newRange;
                disallowParentIntercept();
                invalidate();
                return true;
            }
        });
    }

    private void disallowParentIntercept() {
        ViewParent parent = getParent();
        if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
    }

    // ---------------------------------------------------------------- settings

    public void setData(LineData data) {
        // Pan and zoom are reset with each new data object. The library keeps the viewport's zoom
        // and offset across setData until something such as fitScreen resets it.
        mData = data;
        mHighlight = null;
        mLowX = Float.NaN;
        mZoomedRange = 0f;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundColor = color;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    /** At least minXRange and at most maxXRange x units are in view; the rest is reached by dragging. */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        mVisibleXRangeMin = minXRange;
        mVisibleXRangeMax = maxXRange > 0 ? maxXRange : Float.MAX_VALUE;
        mZoomedRange = 0f;
        invalidate();
    }

    @Override
    protected boolean hasData() {
        return mData != null && mData.getEntryCount() > 0;
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || !hasData()) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    private boolean canPan() {
        return mVisibleRange < (mXMax - mXMin);
    }

    private Highlight getHighlightByTouchPoint(float px) {
        if (!hasData() || mContent.width() <= 0) return null;
        // Only the x distance picks the entry here. The library's highlighter also weighs the
        // touch's y against each set's points and ignores touches beyond a maximum highlight
        // distance.
        float x = valueForPixelX(px);
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        List<LineDataSet> sets = mData.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            LineDataSet set = sets.get(i);
            if (!set.isHighlightEnabled()) continue;
            Entry e = set.getEntryForXValue(x);
            if (e == null) continue;
            float d = Math.abs(e.getX() - x);
            if (d < bestDistance) {
                bestDistance = d;
                best = new Highlight(e.getX(), e.getY(), i);
            }
        }
        return best;
    }

    // ---------------------------------------------------------------- geometry

    private float valueForPixelX(float px) {
        return mLowX + (px - mContent.left) / mContent.width() * mVisibleRange;
    }

    private float pixelX(float x) {
        return mContent.left + (x - mLowX) / mVisibleRange * mContent.width();
    }

    private float pixelY(float y, float[] range) {
        float shown = range[0] + (y - range[0]) * mPhaseY;
        return mContent.bottom - (shown - range[0]) / (range[1] - range[0]) * mContent.height();
    }

    private float[] rangeFor(YAxis.AxisDependency dependency) {
        return dependency == YAxis.AxisDependency.RIGHT ? mRightRange : mLeftRange;
    }

    /** Works out the x range, the x window in view and both y ranges. */
    private void computeRanges() {
        float dataXMin = Float.MAX_VALUE, dataXMax = -Float.MAX_VALUE;
        float leftMin = Float.MAX_VALUE, leftMax = -Float.MAX_VALUE;
        float rightMin = Float.MAX_VALUE, rightMax = -Float.MAX_VALUE;
        for (LineDataSet set : mData.getDataSets()) {
            if (set.getEntryCount() == 0) continue;
            dataXMin = Math.min(dataXMin, set.getXMin());
            dataXMax = Math.max(dataXMax, set.getXMax());
            if (set.getAxisDependency() == YAxis.AxisDependency.RIGHT) {
                rightMin = Math.min(rightMin, set.getYMin());
                rightMax = Math.max(rightMax, set.getYMax());
            } else {
                leftMin = Math.min(leftMin, set.getYMin());
                leftMax = Math.max(leftMax, set.getYMax());
            }
        }
        if (leftMin > leftMax) { leftMin = rightMin; leftMax = rightMax; }
        if (rightMin > rightMax) { rightMin = leftMin; rightMax = leftMax; }
        mXMin = mXAxis.isAxisMinCustom() ? mXAxis.getAxisMinimum() : dataXMin;
        mXMax = mXAxis.isAxisMaxCustom() ? mXAxis.getAxisMaximum() : dataXMax;
        if (mXMax <= mXMin) mXMax = mXMin + 1f;
        yRange(mAxisLeft, leftMin, leftMax, mLeftRange);
        yRange(mAxisRight, rightMin, rightMax, mRightRange);

        float total = mXMax - mXMin;
        float visible = mZoomedRange > 0 ? mZoomedRange : total;
        visible = Math.min(visible, mVisibleXRangeMax);
        visible = Math.max(visible, Math.min(mVisibleXRangeMin, total));
        if (visible <= 0) visible = total;
        mVisibleRange = visible;
        if (Float.isNaN(mLowX)) mLowX = mXMin;
        mLowX = Math.max(mXMin, Math.min(mLowX, mXMax - mVisibleRange));
    }

    private static void yRange(YAxis axis, float dataMin, float dataMax, float[] out) {
        float spread = Math.abs(dataMax - dataMin);
        if (spread == 0f) spread = Math.abs(dataMax) == 0f ? 1f : Math.abs(dataMax);
        float min = axis.isAxisMinCustom() ? axis.getAxisMinimum() : dataMin - spread * 0.1f;
        float max = axis.isAxisMaxCustom() ? axis.getAxisMaximum() : dataMax + spread * 0.1f;
        if (max <= min) max = min + 1f;
        out[0] = min;
        out[1] = max;
    }

    /** Label values of a y axis: round steps, about six of them. */
    private static float[] yLabels(float[] range, int count) {
        double rawStep = (range[1] - range[0]) / (count - 1);
        double magnitude = Math.pow(10, Math.floor(Math.log10(rawStep)));
        double normalized = rawStep / magnitude;
        double step = (normalized > 5 ? 10 : normalized > 2.5 ? 5 : normalized > 2 ? 2.5 : normalized > 1 ? 2 : 1) * magnitude;
        double first = Math.ceil(range[0] / step) * step;
        List<Float> values = new ArrayList<>();
        for (double v = first; v <= range[1] + step * 1e-6; v += step) {
            values.add((float) v);
        }
        float[] out = new float[values.size() + 1];
        for (int i = 0; i < values.size(); i++) out[i + 1] = values.get(i);
        out[0] = (float) step;
        return out;
    }

    /** Decimals that show every label of the step exactly (2.5 -> 1, 0.25 -> 2, 50 -> 0). */
    private static int decimalsFor(float step) {
        if (step <= 0f) return 0;
        int decimals = 0;
        double scaled = step;
        while (decimals < 4 && Math.abs(scaled - Math.rint(scaled)) > 1e-4 * Math.max(1, scaled)) {
            decimals++;
            scaled *= 10;
        }
        return decimals;
    }

    private void setTextPaint(com.github.mikephil.charting.components.ComponentBase c) {
        mTextPaint.setColor(c.getTextColor());
        mTextPaint.setTextSize(c.getTextSize() * density());
    }

    private float maxLabelWidth(YAxis axis, float[] labels) {
        setTextPaint(axis);
        int decimals = decimalsFor(labels[0]);
        float max = 0f;
        for (int i = 1; i < labels.length; i++) {
            max = Math.max(max, mTextPaint.measureText(axis.getFormattedLabel(labels[i], decimals)));
        }
        return max;
    }

    private boolean drawsLabelsOutside(YAxis axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled()
                && axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
    }

    private void computeContentRect(float[] leftLabels, float[] rightLabels) {
        float d = density();
        float labelOffset = 5f * d;
        float left = getPaddingLeft() + mExtraLeftOffset * d;
        float right = getPaddingRight() + mExtraRightOffset * d;
        float top = getPaddingTop() + mExtraTopOffset * d;
        float bottom = getPaddingBottom() + mExtraBottomOffset * d;

        if (drawsLabelsOutside(mAxisLeft)) left += maxLabelWidth(mAxisLeft, leftLabels) + labelOffset;
        if (drawsLabelsOutside(mAxisRight)) right += maxLabelWidth(mAxisRight, rightLabels) + labelOffset;

        float yLabelHalf = 0f;
        if ((mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled())
                || (mAxisRight.isEnabled() && mAxisRight.isDrawLabelsEnabled())) {
            setTextPaint(mAxisLeft.isEnabled() ? mAxisLeft : mAxisRight);
            yLabelHalf = (mTextPaint.descent() - mTextPaint.ascent()) / 2f;
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            setTextPaint(mXAxis);
            float h = mTextPaint.descent() - mTextPaint.ascent() + labelOffset;
            XAxis.XAxisPosition pos = mXAxis.getPosition();
            if (pos == XAxis.XAxisPosition.BOTTOM || pos == XAxis.XAxisPosition.BOTH_SIDED) bottom += h;
            if (pos == XAxis.XAxisPosition.TOP || pos == XAxis.XAxisPosition.BOTH_SIDED) top += h;
        }
        if (mLegend.isEnabled()) {
            setTextPaint(mLegend);
            bottom += mTextPaint.descent() - mTextPaint.ascent() + labelOffset;
        }
        top = Math.max(top, getPaddingTop() + yLabelHalf);
        bottom = Math.max(bottom, getPaddingBottom() + yLabelHalf);
        // Each side keeps at least 2 dp here. The library's default minimum offset is 15 dp, so
        // the plot fills more of the view in this stub.
        left = Math.max(left, getPaddingLeft() + 2f * d);
        right = Math.max(right, getPaddingRight() + 2f * d);
        mContent.set(left, top, getWidth() - right, getHeight() - bottom);
    }

    // ---------------------------------------------------------------- drawing

    @Override
    protected void drawChart(Canvas canvas) {
        computeRanges();
        float[] leftLabels = yLabels(mLeftRange, 6);
        float[] rightLabels = yLabels(mRightRange, 6);
        computeContentRect(leftLabels, rightLabels);
        if (mContent.width() <= 0 || mContent.height() <= 0) return;
        float d = density();

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setPathEffect(null);
            mPaint.setColor(mGridBackgroundColor);
            canvas.drawRect(mContent, mPaint);
        }

        // grid lines
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            strokePaint(mXAxis.getGridColor(), mXAxis.getGridLineWidth(), mXAxis.getGridDashPathEffect(d));
            for (float x : xLabelValues()) {
                float px = pixelX(x);
                line(canvas, px, mContent.top, px, mContent.bottom);
            }
        }
        drawYGrid(canvas, mAxisLeft, leftLabels, mLeftRange);
        drawYGrid(canvas, mAxisRight, rightLabels, mRightRange);

        // data
        int save = canvas.save();
        canvas.clipRect(mContent.left - 6f * d, mContent.top - 6f * d, mContent.right + 6f * d, mContent.bottom);
        List<LineDataSet> sets = mData.getDataSets();
        for (LineDataSet set : sets) {
            drawDataSet(canvas, set);
        }
        canvas.restoreToCount(save);

        // axis lines
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            strokePaint(mXAxis.getAxisLineColor(), mXAxis.getAxisLineWidth(), mXAxis.getAxisLineDashPathEffect(d));
            XAxis.XAxisPosition pos = mXAxis.getPosition();
            if (pos != XAxis.XAxisPosition.TOP && pos != XAxis.XAxisPosition.TOP_INSIDE) {
                line(canvas, mContent.left, mContent.bottom, mContent.right, mContent.bottom);
            }
            if (pos == XAxis.XAxisPosition.TOP || pos == XAxis.XAxisPosition.TOP_INSIDE
                    || pos == XAxis.XAxisPosition.BOTH_SIDED) {
                line(canvas, mContent.left, mContent.top, mContent.right, mContent.top);
            }
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
            strokePaint(mAxisLeft.getAxisLineColor(), mAxisLeft.getAxisLineWidth(), mAxisLeft.getAxisLineDashPathEffect(d));
            line(canvas, mContent.left, mContent.top, mContent.left, mContent.bottom);
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawAxisLineEnabled()) {
            strokePaint(mAxisRight.getAxisLineColor(), mAxisRight.getAxisLineWidth(), mAxisRight.getAxisLineDashPathEffect(d));
            line(canvas, mContent.right, mContent.top, mContent.right, mContent.bottom);
        }

        drawXLabels(canvas);
        drawYLabels(canvas, mAxisLeft, leftLabels, mLeftRange);
        drawYLabels(canvas, mAxisRight, rightLabels, mRightRange);

        if (mDrawBorders) {
            strokePaint(Color.BLACK, 1f, null);
            canvas.drawRect(mContent, mPaint);
        }

        drawHighlight(canvas);
        drawDescriptionAndLegend(canvas);
    }

    private void strokePaint(int color, float widthDp, DashPathEffect dash) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(widthDp * density());
        mPaint.setPathEffect(dash);
    }

    /** Lines go through a path so that dash effects apply. */
    private void line(Canvas canvas, float x1, float y1, float x2, float y2) {
        mPath.reset();
        mPath.moveTo(x1, y1);
        mPath.lineTo(x2, y2);
        canvas.drawPath(mPath, mPaint);
    }

    private void drawYGrid(Canvas canvas, YAxis axis, float[] labels, float[] range) {
        float d = density();
        if (axis.isEnabled() && axis.isDrawGridLinesEnabled()) {
            strokePaint(axis.getGridColor(), axis.getGridLineWidth(), axis.getGridDashPathEffect(d));
            for (int i = 1; i < labels.length; i++) {
                float py = mContent.bottom - (labels[i] - range[0]) / (range[1] - range[0]) * mContent.height();
                line(canvas, mContent.left, py, mContent.right, py);
            }
        }
        if (axis.isEnabled() && axis.isDrawZeroLineEnabled() && range[0] < 0 && range[1] > 0) {
            strokePaint(axis.getZeroLineColor(), 1f, null);
            float py = mContent.bottom - (0 - range[0]) / (range[1] - range[0]) * mContent.height();
            line(canvas, mContent.left, py, mContent.right, py);
        }
    }

    private void drawYLabels(Canvas canvas, YAxis axis, float[] labels, float[] range) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) return;
        setTextPaint(axis);
        float offset = 5f * density();
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        boolean outside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
        float x;
        if (left) {
            mTextPaint.setTextAlign(outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
            x = outside ? mContent.left - offset : mContent.left + offset;
        } else {
            mTextPaint.setTextAlign(outside ? Paint.Align.LEFT : Paint.Align.RIGHT);
            x = outside ? mContent.right + offset : mContent.right - offset;
        }
        int decimals = decimalsFor(labels[0]);
        float centre = (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        for (int i = 1; i < labels.length; i++) {
            float py = mContent.bottom - (labels[i] - range[0]) / (range[1] - range[0]) * mContent.height();
            canvas.drawText(axis.getFormattedLabel(labels[i], decimals), x, py - centre, mTextPaint);
        }
    }

    /** The x values that get a label: whole units in view, spaced so the labels do not overlap. */
    private List<Float> xLabelValues() {
        List<Float> values = new ArrayList<>();
        float high = mLowX + mVisibleRange;
        setTextPaint(mXAxis);
        float widest = 0f;
        for (int x = (int) Math.ceil(mLowX); x <= high; x++) {
            widest = Math.max(widest, mTextPaint.measureText(mXAxis.getFormattedLabel(x, 0)));
        }
        float pxPerUnit = mContent.width() / mVisibleRange;
        // X labels fall only on whole units, spaced by label width and formatted without decimals.
        // The library derives the spacing from a label count (six by default) and can place labels
        // between whole units.
        int step = Math.max(1, (int) Math.ceil((widest + 4f * density()) / pxPerUnit));
        int first = (int) Math.ceil(mLowX);
        first += ((-first % step) + step) % step; // keep labels on the same values while panning
        for (int x = first; x <= high + 1e-3f; x += step) {
            values.add((float) x);
        }
        return values;
    }

    private void drawXLabels(Canvas canvas) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) return;
        setTextPaint(mXAxis);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float offset = 5f * density();
        XAxis.XAxisPosition pos = mXAxis.getPosition();
        List<Float> values = xLabelValues();
        for (int i = 0; i < values.size(); i++) {
            float x = values.get(i);
            String label = mXAxis.getFormattedLabel(x, 0);
            float px = pixelX(x);
            if (mXAxis.isAvoidFirstLastClippingEnabled() && (i == 0 || i == values.size() - 1)) {
                float half = mTextPaint.measureText(label) / 2f;
                px = Math.max(px, half);
                px = Math.min(px, getWidth() - half);
            }
            if (pos == XAxis.XAxisPosition.BOTTOM || pos == XAxis.XAxisPosition.BOTH_SIDED) {
                canvas.drawText(label, px, mContent.bottom + offset - mTextPaint.ascent(), mTextPaint);
            }
            if (pos == XAxis.XAxisPosition.TOP || pos == XAxis.XAxisPosition.BOTH_SIDED) {
                canvas.drawText(label, px, mContent.top - offset - mTextPaint.descent(), mTextPaint);
            }
            if (pos == XAxis.XAxisPosition.BOTTOM_INSIDE) {
                canvas.drawText(label, px, mContent.bottom - offset - mTextPaint.descent(), mTextPaint);
            }
            if (pos == XAxis.XAxisPosition.TOP_INSIDE) {
                canvas.drawText(label, px, mContent.top + offset - mTextPaint.ascent(), mTextPaint);
            }
        }
    }

    /** The points of a data set that are drawn, in pixels, as far as the x animation has got. */
    private List<PointF> points(LineDataSet set) {
        float[] range = rangeFor(set.getAxisDependency());
        List<Entry> entries = set.getEntries();
        int count = (int) Math.ceil(entries.size() * mPhaseX);
        List<PointF> points = new ArrayList<>();
        for (int i = 0; i < count && i < entries.size(); i++) {
            Entry e = entries.get(i);
            if (e == null) continue;
            points.add(new PointF(pixelX(e.getX()), pixelY(e.getY(), range)));
        }
        return points;
    }

    private void buildLinePath(LineDataSet set, List<PointF> p, Path path) {
        path.reset();
        path.moveTo(p.get(0).x, p.get(0).y);
        LineDataSet.Mode mode = set.getMode();
        for (int i = 1; i < p.size(); i++) {
            PointF prev = p.get(i - 1);
            PointF cur = p.get(i);
            if (mode == LineDataSet.Mode.CUBIC_BEZIER) {
                float k = set.getCubicIntensity();
                PointF before = p.get(Math.max(i - 2, 0));
                PointF after = p.get(Math.min(i + 1, p.size() - 1));
                path.cubicTo(prev.x + (cur.x - before.x) * k, prev.y + (cur.y - before.y) * k,
                        cur.x - (after.x - prev.x) * k, cur.y - (after.y - prev.y) * k,
                        cur.x, cur.y);
            } else if (mode == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                float midX = (prev.x + cur.x) / 2f;
                path.cubicTo(midX, prev.y, midX, cur.y, cur.x, cur.y);
            } else if (mode == LineDataSet.Mode.STEPPED) {
                path.lineTo(cur.x, prev.y);
                path.lineTo(cur.x, cur.y);
            } else {
                path.lineTo(cur.x, cur.y);
            }
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set) {
        List<PointF> p = points(set);
        if (p.isEmpty()) return;
        float d = density();
        buildLinePath(set, p, mPath);

        if (set.isDrawFilledEnabled() && p.size() > 1) {
            Path fill = new Path(mPath);
            fill.lineTo(p.get(p.size() - 1).x, mContent.bottom);
            fill.lineTo(p.get(0).x, mContent.bottom);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                int save = canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) mContent.left, (int) mContent.top, (int) mContent.right, (int) mContent.bottom);
                drawable.draw(canvas);
                canvas.restoreToCount(save);
            } else {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setPathEffect(null);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(85);
                canvas.drawPath(fill, mPaint);
                mPaint.setAlpha(255);
            }
        }

        strokePaint(set.getColor(), set.getLineWidth(), null);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        canvas.drawPath(mPath, mPaint);

        if (set.isDrawCirclesEnabled()) {
            mPaint.setStyle(Paint.Style.FILL);
            for (PointF pt : p) {
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(pt.x, pt.y, set.getCircleRadius() * d, mPaint);
                if (set.isDrawCircleHoleEnabled() && set.getCircleHoleRadius() < set.getCircleRadius()) {
                    mPaint.setColor(set.getCircleHoleColor());
                    canvas.drawCircle(pt.x, pt.y, set.getCircleHoleRadius() * d, mPaint);
                }
            }
        }

        // Values are drawn for every entry, in black. The library draws values only while the
        // visible entry count stays under its maximum, 100 by default, and takes their colour and
        // size from the data set.
        if (set.isDrawValuesEnabled()) {
            mTextPaint.setColor(Color.BLACK);
            mTextPaint.setTextSize(9f * d);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            List<Entry> entries = set.getEntries();
            int i = 0;
            for (Entry e : entries) {
                if (e == null) continue;
                if (i >= p.size()) break;
                PointF pt = p.get(i++);
                canvas.drawText(formatValue(e.getY()), pt.x, pt.y - 5f * d, mTextPaint);
            }
        }
    }

    private static String formatValue(float v) {
        if (v == Math.rint(v)) return String.valueOf((long) v);
        return String.format(Locale.US, "%.1f", v);
    }

    private void drawHighlight(Canvas canvas) {
        if (mHighlight == null) return;
        LineDataSet set = mData.getDataSetByIndex(mHighlight.getDataSetIndex());
        if (set == null || !set.isHighlightEnabled()) return;
        Entry e = set.getEntryForXValue(mHighlight.getX());
        if (e == null) return;
        float px = pixelX(e.getX());
        float py = pixelY(e.getY(), rangeFor(set.getAxisDependency()));
        if (px < mContent.left - 1 || px > mContent.right + 1) return; // panned out of view
        mHighlight.setDraw(px, py);
        float[] dash = set.getHighlightDash();
        float d = density();
        strokePaint(set.getHighLightColor(), 0.5f,
                dash == null ? null : new DashPathEffect(new float[]{dash[0] * d, dash[1] * d}, dash[2] * d));
        if (set.isVerticalHighlightIndicatorEnabled()) line(canvas, px, mContent.top, px, mContent.bottom);
        if (set.isHorizontalHighlightIndicatorEnabled()) line(canvas, mContent.left, py, mContent.right, py);
        if (mMarker != null) {
            mMarker.refreshContent(e, mHighlight);
            mMarker.draw(canvas, px, py);
        }
    }

    private void drawDescriptionAndLegend(Canvas canvas) {
        float d = density();
        if (mDescription.isEnabled() && mDescription.getText().length() > 0) {
            setTextPaint(mDescription);
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), getWidth() - getPaddingRight() - 5f * d,
                    getHeight() - getPaddingBottom() - 5f * d - mTextPaint.descent(), mTextPaint);
        }
        if (mLegend.isEnabled()) {
            setTextPaint(mLegend);
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            float x = getPaddingLeft() + 5f * d;
            float baseline = getHeight() - getPaddingBottom() - 5f * d - mTextPaint.descent();
            float box = mTextPaint.getTextSize() * 0.8f;
            for (LineDataSet set : mData.getDataSets()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setPathEffect(null);
                mPaint.setColor(set.getColor());
                canvas.drawRect(x, baseline - box, x + box, baseline, mPaint);
                x += box + 4f * d;
                String label = set.getLabel() == null ? "" : set.getLabel();
                canvas.drawText(label, x, baseline, mTextPaint);
                x += mTextPaint.measureText(label) + 10f * d;
            }
        }
    }
}
