/*
 * Holds an indicator that can be passed as a Parcelable: its labels, their values, min and max as
 * strings, one colour per label, and the currently chosen label. The current colour is found by
 * locating currentIndicate in indicateDescribe and using that position to index colorArray. For
 * this to work, the labels and colours must be kept in the same order and the colour array must be
 * at least as long as the label list. The Parcel constructor and writeToParcel must handle the
 * fields in the same order.
 */
package com.velrivik.tsmart.device.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class IndicateBean implements Parcelable {
    private List<String> indicateDescribe;

    private List<String> indicatorValue;

    /**
     * Both bounds stay "0.0" until a setter or a parcel supplies a value.
     */
    private String maxValue = "0.0";
    private String minValue = "0.0";

    private int[] colorArray;//颜色数组

    private String currentIndicate;

    public IndicateBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing the order in one
     * place and not the other mixes up the fields.
     */
    protected IndicateBean(Parcel in) {
        indicateDescribe = in.createStringArrayList();
        indicatorValue = in.createStringArrayList();
        maxValue = in.readString();
        minValue = in.readString();
        colorArray = in.createIntArray();
        currentIndicate = in.readString();
    }


    public List<String> getIndicatorValue() {
        return indicatorValue;
    }

    public void setIndicatorValue(List<String> indicatorValue) {
        this.indicatorValue = indicatorValue;
    }

    public void setColorArray(int[] colors) {
        colorArray = colors;
    }

    public int[] getColorArr() {
        return colorArray;
    }

    public int getCurrentIndex() {
        // Returns -1 when currentIndicate is not among the labels, including when it is null and
        // the list has no null entry.
        return indicateDescribe.indexOf(currentIndicate);
    }

    public int getCurrentColor() {
        // For labels [low, normal, high] with "normal" selected, the index is 1, which gives
        // colorArray[1]. An unmatched label gives -1, which throws ArrayIndexOutOfBoundsException.
        return colorArray[getCurrentIndex()];
    }

    public List<String> getIndicateDescribe() {
        return indicateDescribe;
    }

    public void setIndicateDescribe(List<String> indicateDescribe) {
        this.indicateDescribe = indicateDescribe;
    }

    public String getCurrentIndicate() {
        return currentIndicate;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public String getMinValue() {
        return minValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public int[] getColorArray() {
        return colorArray;
    }

    public void setCurrentIndicate(String currentIndicate) {
        this.currentIndicate = currentIndicate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(indicateDescribe);
        dest.writeStringList(indicatorValue);
        dest.writeString(maxValue);
        dest.writeString(minValue);
        dest.writeIntArray(colorArray);
        dest.writeString(currentIndicate);
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances, which it does through the
     * Parcel constructor.
     */
    public static final Creator<IndicateBean> CREATOR = new Creator<IndicateBean>() {
        @Override
        public IndicateBean createFromParcel(Parcel in) {
            return new IndicateBean(in);
        }

        @Override
        public IndicateBean[] newArray(int size) {
            return new IndicateBean[size];
        }
    };


}
