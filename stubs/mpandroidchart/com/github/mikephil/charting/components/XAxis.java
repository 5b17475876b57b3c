package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's XAxis (served only by JitPack): the horizontal axis, labelled below the chart. */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisPosition position = XAxisPosition.BOTTOM;

    public XAxisPosition getPosition() {
        return position;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
