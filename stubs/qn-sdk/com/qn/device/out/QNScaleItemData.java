package com.qn.device.out;

/** Stand-in for the QN scale SDK's single figure of a measurement (com.qn.device.out.QNScaleItemData). */
public class QNScaleItemData {
    private final double value;

    QNScaleItemData(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }
}
