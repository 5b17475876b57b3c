package com.github.mikephil.charting.interfaces.datasets;

/** Stand-in for MPAndroidChart's IBarDataSet (served only by JitPack); BarDataSet implements it. */
public interface IBarDataSet {
}
