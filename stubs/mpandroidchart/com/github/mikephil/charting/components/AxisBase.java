package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's AxisBase (served only by JitPack): an axis' range (from the data unless set), the
 * values it labels, its labels' formatter, its grid lines, axis line and limit lines. Widths are in dp.
 * Labels: with a forced count, that many evenly from minimum to maximum; else the multiples of a round interval
 * (1, 2 or 5 times a power of ten, at least the granularity once one is set) that split the range in about labelCount.
 */
public abstract class AxisBase extends ComponentBase {

    private static final ValueFormatter DEFAULT_FORMATTER = new ValueFormatter() {
    };

    private ValueFormatter valueFormatter;
    private int gridColor = Color.GRAY;
    private float gridLineWidth = 1f;
    private DashPathEffect gridDashPathEffect;
    private int axisLineColor = Color.GRAY;
    private float axisLineWidth = 1f;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private boolean drawLimitLinesBehindData;
    private final List<LimitLine> limitLines = new ArrayList<>();
    private int labelCount = 6;
    private boolean forceLabels;
    private float granularity = 1f;
    private boolean granularityEnabled;
    private boolean customAxisMin;
    private boolean customAxisMax;
    protected float axisMinimum;
    protected float axisMaximum;
    private float[] entries = new float[0];

    public ValueFormatter getValueFormatter() {
        return valueFormatter != null ? valueFormatter : DEFAULT_FORMATTER;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public float getGridLineWidth() {
        return gridLineWidth;
    }

    public void setGridLineWidth(float width) {
        gridLineWidth = width;
    }

    public DashPathEffect getGridDashPathEffect() {
        return gridDashPathEffect;
    }

    public void setGridDashedLine(DashPathEffect effect) {
        gridDashPathEffect = effect;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public float getAxisLineWidth() {
        return axisLineWidth;
    }

    public void setAxisLineWidth(float width) {
        axisLineWidth = width;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawLimitLinesBehindDataEnabled() {
        return drawLimitLinesBehindData;
    }

    public void setDrawLimitLinesBehindData(boolean enabled) {
        drawLimitLinesBehindData = enabled;
    }

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setLabelCount(int count) {
        setLabelCount(count, false);
    }

    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
        granularityEnabled = true;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setAxisMinimum(float min) {
        customAxisMin = true;
        axisMinimum = min;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void setAxisMaximum(float max) {
        customAxisMax = true;
        axisMaximum = max;
    }

    /** The values that get a label and a grid line, set by calculate. */
    public float[] getEntries() {
        return entries;
    }

    /** Sets the range from the data's bounds, plus the space, where no bound is set; then the labelled values. */
    public void calculate(float dataMin, float dataMax) {
        float min = customAxisMin ? axisMinimum : dataMin;
        float max = customAxisMax ? axisMaximum : dataMax;
        if (min == max) {
            min -= 1f;
            max += 1f;
        }
        float range = Math.abs(max - min);
        if (!customAxisMin) axisMinimum = min - range * spaceBottom();
        if (!customAxisMax) axisMaximum = max + range * spaceTop();
        entries = computeEntries(axisMinimum, axisMaximum);
    }

    /** Fraction of the data's range added below it when the minimum is not set. */
    protected float spaceBottom() {
        return 0f;
    }

    /** Fraction of the data's range added above it when the maximum is not set. */
    protected float spaceTop() {
        return 0f;
    }

    private float[] computeEntries(float min, float max) {
        double range = Math.abs(max - min);
        if (labelCount <= 0 || range == 0 || Double.isInfinite(range) || Double.isNaN(range)) {
            return new float[0];
        }
        if (forceLabels) {
            float[] values = new float[labelCount];
            double step = labelCount > 1 ? range / (labelCount - 1) : 0;
            for (int i = 0; i < labelCount; i++) values[i] = (float) (min + i * step);
            return values;
        }
        double raw = range / labelCount;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double interval = raw <= magnitude ? magnitude : raw <= 2 * magnitude ? 2 * magnitude
                : raw <= 5 * magnitude ? 5 * magnitude : 10 * magnitude;
        if (granularityEnabled && interval < granularity) interval = granularity;
        double first = Math.ceil(min / interval) * interval;
        int count = 0;
        for (double v = first; v <= max + interval * 1e-6; v += interval) count++;
        float[] values = new float[count];
        for (int i = 0; i < count; i++) values[i] = (float) (first + i * interval);
        return values;
    }
}
