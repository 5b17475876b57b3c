/*
 * Draws lines, circles, value texts and the highlight in the chart class itself rather than
 * through a renderer as in MPAndroidChart, and it draws no filled area under a line.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Stand-in for MPAndroidChart's LineChart (served only by JitPack): each data set as a line through its entries in x
 * order as given (straight, or a horizontal bezier curve), with circles at the points, value texts above them, and a
 * vertical (and optionally horizontal) line through the selected value.
 */
public class LineChart extends BarLineChartBase<LineData> {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LineData getLineData() {
        return mData;
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (ILineDataSet dataSet : mData.getDataSets()) {
            LineDataSet set = (LineDataSet) dataSet;
            if (set.getEntryCount() == 0) {
                continue;
            }
            Path path = new Path();
            Entry previous = set.getEntryForIndex(0);
            path.moveTo(pixelX(previous.getX()), pixelY(previous.getY()));
            for (int i = 1; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = pixelX(e.getX());
                float y = pixelY(e.getY());
                if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                    float middle = (pixelX(previous.getX()) + x) / 2;
                    path.cubicTo(middle, pixelY(previous.getY()), middle, y, x, y);
                } else {
                    path.lineTo(x, y);
                }
                previous = e;
            }
            drawLines(canvas, path, set.getColor(), set.getLineWidth(), null);

            if (set.isDrawCirclesEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                float radius = dp(set.getCircleRadius());
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    mPaint.setColor(set.getCircleColor());
                    canvas.drawCircle(pixelX(e.getX()), pixelY(e.getY()), radius, mPaint);
                    // The hole is always half the circle's radius, where the library sizes it by
                    // the data set's own hole radius.
                    if (set.isDrawCircleHoleEnabled()) {
                        mPaint.setColor(set.getCircleHoleColor());
                        canvas.drawCircle(pixelX(e.getX()), pixelY(e.getY()), radius / 2, mPaint);
                    }
                }
            }
        }
    }

    @Override
    protected void drawHighlight(Canvas canvas, Highlight highlight) {
        LineDataSet set = (LineDataSet) mData.getDataSetByIndex(highlight.getDataSetIndex());
        float x = pixelX(highlight.getX());
        float y = pixelY(highlight.getY());
        Path path = new Path();
        // The vertical line is always drawn, whereas the library can switch it off with
        // setDrawVerticalHighlightIndicator.
        path.moveTo(x, mContent.top);
        path.lineTo(x, mContent.bottom);
        if (set.isHorizontalHighlightIndicatorEnabled()) {
            path.moveTo(mContent.left, y);
            path.lineTo(mContent.right, y);
        }
        drawLines(canvas, path, set.getHighLightColor(), set.getHighlightLineWidth(), set.getDashPathEffectHighlight());
    }

    @Override
    protected void drawValues(Canvas canvas) {
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (ILineDataSet dataSet : mData.getDataSets()) {
            LineDataSet set = (LineDataSet) dataSet;
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            mTextPaint.setColor(set.getValueTextColor());
            mTextPaint.setTextSize(dp(set.getValueTextSize()));
            float above = dp(set.getCircleRadius()) + dp(3);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY()), pixelX(e.getX()), pixelY(e.getY()) - above, mTextPaint);
            }
        }
    }
}
