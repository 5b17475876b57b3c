package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Stand-in for MPAndroidChart's Chart (com.github.PhilJay:MPAndroidChart 3.1, served only by JitPack): the base of the
 * charts. It holds the data, the x axis, the marker, the selected value and its listener, and shows the "no data"
 * text while there is no data. The legend and the description are only on/off switches: the app switches both off.
 */
public abstract class Chart<T extends ChartData<?>> extends View {

    protected T mData;
    protected MarkerView mMarker;
    protected Highlight mHighlight;
    protected Entry mHighlightedEntry;
    protected OnChartValueSelectedListener mSelectionListener;
    protected final XAxis mXAxis = new XAxis();
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected boolean mTouchEnabled = true;
    protected int mMaxVisibleCount = 100;
    /** Extra space around the content, in dp. */
    protected float mExtraLeft, mExtraTop, mExtraRight, mExtraBottom;
    private final ComponentBase mLegend = new ComponentBase();
    private final ComponentBase mDescription = new ComponentBase();
    private String mNoDataText = "No chart data available.";
    private int mNoDataTextColor = Color.GRAY;

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public T getData() {
        return mData;
    }

    /** Shows new data; the selection is cleared. */
    public void setData(T data) {
        mData = data;
        mHighlight = null;
        mHighlightedEntry = null;
        invalidate();
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setNoDataTextColor(int color) {
        mNoDataTextColor = color;
    }

    public ComponentBase getLegend() {
        return mLegend;
    }

    public ComponentBase getDescription() {
        return mDescription;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    /** Taps select values while on; while off the chart takes touches as a plain view (clicks). */
    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraLeft = left;
        mExtraTop = top;
        mExtraRight = right;
        mExtraBottom = bottom;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    public MarkerView getMarker() {
        return mMarker;
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    public boolean isDrawMarkersEnabled() {
        return true;
    }

    public boolean valuesToHighlight() {
        return mHighlight != null;
    }

    /** Value texts are drawn only while the data has fewer entries than this. */
    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    protected boolean hasData() {
        return mData != null && mData.getEntryCount() > 0;
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasData()) {
            mTextPaint.setColor(mNoDataTextColor);
            mTextPaint.setTextSize(dp(12));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
        }
    }
}
