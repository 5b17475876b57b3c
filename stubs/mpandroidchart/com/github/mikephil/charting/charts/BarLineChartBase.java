/*
 * The axes and the content area are recomputed from the data on every draw, with no viewport.
 * Unlike MPAndroidChart, there is no dragging or panning and no per-axis data dependency.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Stand-in for MPAndroidChart's BarLineChartBase (served only by JitPack): a chart on an x axis and two y axes (the
 * data goes by the left one; the right one labels the same values). It draws the grid lines, axis lines, zero line
 * and limit lines, the data (by the subclass), the selected value's highlight, the value texts, the axis labels
 * through the axes' formatters, and the marker at the selected value. A tap selects the nearest value (by x, then by
 * y), or clears the selection when it hits the selected value again or misses the data, and tells the listener.
 * Zooming is not implemented: the app switches scaling off on every chart, so its switches change nothing here.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

    protected final YAxis mAxisLeft = new YAxis();
    protected final YAxis mAxisRight = new YAxis();
    /** The area the data is drawn in, in pixels. */
    protected final RectF mContent = new RectF();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDownX;
    private float mDownY;

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLinePaint.setStyle(Paint.Style.STROKE);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    /** No grid background is drawn. */
    public void setDrawGridBackground(boolean enabled) {
    }

    /** The y range always fits all the data. */
    public boolean isAutoScaleMinMaxEnabled() {
        return false;
    }

    /** Space in x units added on both sides of the data's x range. */
    protected float xPadding() {
        return 0f;
    }

    protected abstract void drawData(Canvas canvas);

    protected abstract void drawHighlight(Canvas canvas, Highlight highlight);

    protected abstract void drawValues(Canvas canvas);

    protected float pixelX(float x) {
        float range = mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum();
        return mContent.left + (x - mXAxis.getAxisMinimum()) / range * mContent.width();
    }

    protected float pixelY(float y) {
        return pixelY(mAxisLeft, y);
    }

    private float pixelY(YAxis axis, float y) {
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        return mContent.bottom - (y - axis.getAxisMinimum()) / range * mContent.height();
    }

    /** Whether value texts are drawn at all (fewer entries than the maximum visible count). */
    protected boolean drawValuesAllowed() {
        return mData.getEntryCount() < mMaxVisibleCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasData()) {
            return;
        }
        mXAxis.calculate(mData.getXMin() - xPadding(), mData.getXMax() + xPadding());
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
        computeContent();

        drawGridAndAxisLines(canvas);
        drawLimitLines(canvas, true);
        drawData(canvas);
        if (mHighlight != null) {
            drawHighlight(canvas, mHighlight);
        }
        drawLimitLines(canvas, false);
        if (drawValuesAllowed()) {
            drawValues(canvas);
        }
        drawLabels(canvas);
        if (mMarker != null && isDrawMarkersEnabled() && valuesToHighlight()) {
            mMarker.refreshContent(mHighlightedEntry, mHighlight);
            mMarker.draw(canvas, pixelX(mHighlightedEntry.getX()), pixelY(mHighlightedEntry.getY()));
        }
    }

    private void computeContent() {
        // MPAndroidChart's default minimum offset around the content is 15 dp, not 10 dp.
        float min = dp(10);
        float left = min + dp(mExtraLeft);
        float right = min + dp(mExtraRight);
        float bottom = min + dp(mExtraBottom);
        if (mAxisLeft.isEnabled()) left += maxLabelWidth(mAxisLeft) + dp(mAxisLeft.getXOffset());
        if (mAxisRight.isEnabled()) right += maxLabelWidth(mAxisRight) + dp(mAxisRight.getXOffset());
        if (mXAxis.isEnabled()) {
            setTextStyle(mXAxis);
            bottom += mTextPaint.getFontSpacing() + dp(mXAxis.getYOffset());
        }
        mContent.set(left, min + dp(mExtraTop), getWidth() - right, getHeight() - bottom);
    }

    private float maxLabelWidth(AxisBase axis) {
        setTextStyle(axis);
        float width = 0;
        for (float value : axis.getEntries()) {
            width = Math.max(width, mTextPaint.measureText(axis.getValueFormatter().getAxisLabel(value, axis)));
        }
        return width;
    }

    private void setTextStyle(AxisBase axis) {
        mTextPaint.setColor(axis.getTextColor());
        mTextPaint.setTextSize(dp(axis.getTextSize()));
    }

    private void drawGridAndAxisLines(Canvas canvas) {
        if (mXAxis.isEnabled()) {
            if (mXAxis.isDrawGridLinesEnabled()) {
                Path grid = new Path();
                for (float value : mXAxis.getEntries()) {
                    float x = pixelX(value);
                    grid.moveTo(x, mContent.top);
                    grid.lineTo(x, mContent.bottom);
                }
                drawLines(canvas, grid, mXAxis.getGridColor(), mXAxis.getGridLineWidth(), mXAxis.getGridDashPathEffect());
            }
            if (mXAxis.isDrawAxisLineEnabled()) {
                drawLine(canvas, mContent.left, mContent.bottom, mContent.right, mContent.bottom,
                        mXAxis.getAxisLineColor(), mXAxis.getAxisLineWidth());
            }
        }
        drawYGridAndAxisLine(canvas, mAxisLeft, mContent.left);
        drawYGridAndAxisLine(canvas, mAxisRight, mContent.right);
    }

    private void drawYGridAndAxisLine(Canvas canvas, YAxis axis, float axisX) {
        if (!axis.isEnabled()) {
            return;
        }
        if (axis.isDrawGridLinesEnabled()) {
            Path grid = new Path();
            for (float value : axis.getEntries()) {
                float y = pixelY(axis, value);
                grid.moveTo(mContent.left, y);
                grid.lineTo(mContent.right, y);
            }
            drawLines(canvas, grid, axis.getGridColor(), axis.getGridLineWidth(), axis.getGridDashPathEffect());
        }
        if (axis.isDrawAxisLineEnabled()) {
            drawLine(canvas, axisX, mContent.top, axisX, mContent.bottom, axis.getAxisLineColor(), axis.getAxisLineWidth());
        }
        if (axis.isDrawZeroLineEnabled() && axis.getAxisMinimum() <= 0 && axis.getAxisMaximum() >= 0) {
            float y = pixelY(axis, 0);
            // The zero line is fixed here at grey and 1 dp wide. MPAndroidChart takes the axis's
            // zero-line colour and width, which only default to these values.
            drawLine(canvas, mContent.left, y, mContent.right, y, Color.GRAY, 1f);
        }
    }

    private void drawLimitLines(Canvas canvas, boolean behindData) {
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (!axis.isEnabled() || axis.isDrawLimitLinesBehindDataEnabled() != behindData) {
                continue;
            }
            for (LimitLine line : axis.getLimitLines()) {
                float y = pixelY(axis, line.getLimit());
                Path path = new Path();
                path.moveTo(mContent.left, y);
                path.lineTo(mContent.right, y);
                drawLines(canvas, path, line.getLineColor(), line.getLineWidth(), line.getDashPathEffect());
                if (line.getLabel() != null && !line.getLabel().isEmpty()) {
                    mTextPaint.setColor(line.getTextColor());
                    mTextPaint.setTextSize(dp(line.getTextSize()));
                    mTextPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(line.getLabel(), mContent.right - dp(line.getXOffset()), y - dp(line.getYOffset()), mTextPaint);
                }
            }
        }
    }

    private void drawLabels(Canvas canvas) {
        if (mXAxis.isEnabled()) {
            setTextStyle(mXAxis);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            float baseline = mContent.bottom + dp(mXAxis.getYOffset()) - mTextPaint.ascent();
            for (float value : mXAxis.getEntries()) {
                canvas.drawText(mXAxis.getValueFormatter().getAxisLabel(value, mXAxis), pixelX(value), baseline, mTextPaint);
            }
        }
        drawYLabels(canvas, mAxisLeft, mContent.left - dp(mAxisLeft.getXOffset()), Paint.Align.RIGHT);
        drawYLabels(canvas, mAxisRight, mContent.right + dp(mAxisRight.getXOffset()), Paint.Align.LEFT);
    }

    private void drawYLabels(Canvas canvas, YAxis axis, float x, Paint.Align align) {
        if (!axis.isEnabled()) {
            return;
        }
        setTextStyle(axis);
        mTextPaint.setTextAlign(align);
        float centre = -(mTextPaint.ascent() + mTextPaint.descent()) / 2;
        for (float value : axis.getEntries()) {
            canvas.drawText(axis.getValueFormatter().getAxisLabel(value, axis), x, pixelY(axis, value) + centre, mTextPaint);
        }
    }

    private void drawLine(Canvas canvas, float x1, float y1, float x2, float y2, int color, float widthDp) {
        mLinePaint.setColor(color);
        mLinePaint.setStrokeWidth(dp(widthDp));
        mLinePaint.setPathEffect(null);
        canvas.drawLine(x1, y1, x2, y2, mLinePaint);
    }

    protected void drawLines(Canvas canvas, Path path, int color, float widthDp, PathEffect effect) {
        mLinePaint.setColor(color);
        mLinePaint.setStrokeWidth(dp(widthDp));
        mLinePaint.setPathEffect(effect);
        canvas.drawPath(path, mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || !hasData()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            selectAt(event.getX(), event.getY());
        }
        super.onTouchEvent(event);
        return true;
    }

    private void selectAt(float x, float y) {
        Entry nearest = null;
        int nearestSet = -1;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        if (mContent.contains(x, y)) {
            for (int i = 0; i < mData.getDataSets().size(); i++) {
                DataSet<?> set = mData.getSet(i);
                for (int j = 0; j < set.getEntryCount(); j++) {
                    Entry e = set.getEntryForIndex(j);
                    float dx = Math.abs(pixelX(e.getX()) - x);
                    float dy = Math.abs(pixelY(e.getY()) - y);
                    if (dx < bestDx - 0.5f || (dx <= bestDx + 0.5f && dy < bestDy)) {
                        nearest = e;
                        nearestSet = i;
                        bestDx = dx;
                        bestDy = dy;
                    }
                }
            }
        }
        if (nearest == null || nearest == mHighlightedEntry) {
            mHighlight = null;
            mHighlightedEntry = null;
            if (mSelectionListener != null) mSelectionListener.onNothingSelected();
        } else {
            mHighlight = new Highlight(nearest.getX(), nearest.getY(), nearestSet);
            mHighlightedEntry = nearest;
            if (mSelectionListener != null) mSelectionListener.onValueSelected(nearest, mHighlight);
        }
        invalidate();
    }
}
