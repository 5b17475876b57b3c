package com.github.mikephil.charting.data;

/** Stand-in for MPAndroidChart's BarEntry (served only by JitPack): one bar, at x, as high as y. */
public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
