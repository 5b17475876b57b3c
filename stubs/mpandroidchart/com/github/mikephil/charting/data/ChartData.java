package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's ChartData (served only by JitPack): a chart's data sets and the bounds of all their
 * entries. T is the data set interface of the chart kind; every data set is a DataSet.
 */
public abstract class ChartData<T> {

    private final List<T> dataSets;

    protected ChartData(List<T> dataSets) {
        this.dataSets = dataSets;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public T getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    public DataSet<?> getSet(int index) {
        return (DataSet<?>) dataSets.get(index);
    }

    public int getEntryCount() {
        int count = 0;
        for (int i = 0; i < dataSets.size(); i++) count += getSet(i).getEntryCount();
        return count;
    }

    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (int i = 0; i < dataSets.size(); i++) min = Math.min(min, getSet(i).getXMin());
        return min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (int i = 0; i < dataSets.size(); i++) max = Math.max(max, getSet(i).getXMax());
        return max;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (int i = 0; i < dataSets.size(); i++) min = Math.min(min, getSet(i).getYMin());
        return min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (int i = 0; i < dataSets.size(); i++) max = Math.max(max, getSet(i).getYMax());
        return max;
    }

    /** Turns the value texts of every data set on or off. */
    public void setDrawValues(boolean enabled) {
        for (int i = 0; i < dataSets.size(); i++) getSet(i).setDrawValues(enabled);
    }

    /** Sets the value text size (dp) of every data set. */
    public void setValueTextSize(float size) {
        for (int i = 0; i < dataSets.size(); i++) getSet(i).setValueTextSize(size);
    }
}
