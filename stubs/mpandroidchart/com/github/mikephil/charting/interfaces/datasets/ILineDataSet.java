package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** Stand-in for MPAndroidChart's ILineDataSet (served only by JitPack); LineDataSet implements it. */
public interface ILineDataSet {
    ValueFormatter getValueFormatter();

    void setDrawValues(boolean enabled);
}
