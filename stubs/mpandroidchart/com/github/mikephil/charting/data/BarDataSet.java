package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's BarDataSet (served only by JitPack): bars in the set's colour, or in a gradient from
 * gradient start (bottom) to end (top); a highlighted bar is covered in the highlight colour at highLightAlpha.
 */
public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    private boolean gradient;
    private int gradientStartColor;
    private int gradientEndColor;
    private int highLightAlpha = 120;

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    public void setGradientColor(int startColor, int endColor) {
        gradient = true;
        gradientStartColor = startColor;
        gradientEndColor = endColor;
    }

    public boolean isGradient() {
        return gradient;
    }

    public int getGradientStartColor() {
        return gradientStartColor;
    }

    public int getGradientEndColor() {
        return gradientEndColor;
    }

    public int getHighLightAlpha() {
        return highLightAlpha;
    }

    public void setHighLightAlpha(int alpha) {
        highLightAlpha = alpha;
    }
}
