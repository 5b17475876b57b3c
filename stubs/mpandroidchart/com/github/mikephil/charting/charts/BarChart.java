package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Stand-in for MPAndroidChart's BarChart (served only by JitPack): each entry as a bar from zero to its value,
 * barWidth wide and centred on its x, with its value text above the bar (or inside its top), an optional grey shadow
 * the full height of the chart behind it, and the selected bar covered in the highlight colour.
 */
public class BarChart extends BarLineChartBase<BarData> {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mDrawBarShadow;
    private boolean mDrawValueAboveBar = true;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    /**
     * This always pads the x range by half a bar width on each side. MPAndroidChart does that only
     * after setFitBars(true), and by default it leaves the first and last bars half outside the
     * content area.
     */
    @Override
    protected float xPadding() {
        return mData.getBarWidth() / 2;
    }

    private RectF barRect(Entry e) {
        float half = mData.getBarWidth() / 2;
        float zero = Math.max(mContent.top, Math.min(mContent.bottom, pixelY(0)));
        float value = pixelY(e.getY());
        return new RectF(pixelX(e.getX() - half), Math.min(zero, value), pixelX(e.getX() + half), Math.max(zero, value));
    }

    @Override
    protected void drawData(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        for (IBarDataSet dataSet : mData.getDataSets()) {
            BarDataSet set = (BarDataSet) dataSet;
            for (int i = 0; i < set.getEntryCount(); i++) {
                RectF bar = barRect(set.getEntryForIndex(i));
                if (mDrawBarShadow) {
                    mPaint.setShader(null);
                    mPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(bar.left, mContent.top, bar.right, mContent.bottom, mPaint);
                }
                if (set.isGradient()) {
                    mPaint.setShader(new LinearGradient(0, bar.bottom, 0, bar.top,
                            set.getGradientStartColor(), set.getGradientEndColor(), Shader.TileMode.CLAMP));
                } else {
                    mPaint.setShader(null);
                    mPaint.setColor(set.getColor());
                }
                canvas.drawRect(bar, mPaint);
            }
        }
        mPaint.setShader(null);
    }

    @Override
    protected void drawHighlight(Canvas canvas, Highlight highlight) {
        BarDataSet set = (BarDataSet) mData.getDataSetByIndex(highlight.getDataSetIndex());
        mPaint.setShader(null);
        mPaint.setColor(set.getHighLightColor());
        mPaint.setAlpha(set.getHighLightAlpha());
        canvas.drawRect(barRect(mHighlightedEntry), mPaint);
    }

    @Override
    protected void drawValues(Canvas canvas) {
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (IBarDataSet dataSet : mData.getDataSets()) {
            BarDataSet set = (BarDataSet) dataSet;
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            mTextPaint.setColor(set.getValueTextColor());
            mTextPaint.setTextSize(dp(set.getValueTextSize()));
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                RectF bar = barRect(e);
                // Negative values are placed from the bar's top here, the same as positive ones.
                // MPAndroidChart puts their text below the bar, or inside its bottom, and uses 4.5
                // dp of offset rather than 4 dp.
                float y = mDrawValueAboveBar ? bar.top - dp(4) : bar.top + dp(4) - mTextPaint.ascent();
                canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY()), bar.centerX(), y, mTextPaint);
            }
        }
    }
}
