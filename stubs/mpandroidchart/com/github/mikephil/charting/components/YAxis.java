package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's YAxis (served only by JitPack): a vertical axis labelled outside the chart, with
 * spaceTop/spaceBottom percent of the data's range added above/below it, and an optional line at zero.
 */
public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private float spaceTop = 10f;
    private float spaceBottom = 10f;
    private boolean drawZeroLine;

    public YAxisLabelPosition getPosition() {
        return position;
    }

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public float getSpaceTop() {
        return spaceTop;
    }

    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    public boolean isDrawZeroLineEnabled() {
        return drawZeroLine;
    }

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }

    @Override
    protected float spaceTop() {
        return spaceTop / 100f;
    }

    @Override
    protected float spaceBottom() {
        return spaceBottom / 100f;
    }
}
