package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's DataSet (served only by JitPack): a series of entries with its colour, the value
 * texts drawn at its points, and the colour it is highlighted in. Sizes are in dp.
 */
public abstract class DataSet<E extends Entry> {

    private static final ValueFormatter DEFAULT_FORMATTER = new ValueFormatter() {
    };

    private final List<E> entries;
    private int color = Color.rgb(0x40, 0x8C, 0xE0);
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 9f;
    private ValueFormatter valueFormatter;
    private boolean drawValues = true;
    private int highLightColor = Color.rgb(0xFF, 0xA0, 0x40);

    /** label names the series in a legend, which the charts here don't draw. */
    public DataSet(List<E> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<E>();
    }

    public int getEntryCount() {
        return entries.size();
    }

    public E getEntryForIndex(int index) {
        return entries.get(index);
    }

    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (E e : entries) min = Math.min(min, e.getX());
        return min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (E e : entries) max = Math.max(max, e.getX());
        return max;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (E e : entries) min = Math.min(min, e.getY());
        return min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (E e : entries) max = Math.max(max, e.getY());
        return max;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter != null ? valueFormatter : DEFAULT_FORMATTER;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    /** Entries carry no icons here, so there are none to draw either way. */
    public void setDrawIcons(boolean enabled) {
    }
}
