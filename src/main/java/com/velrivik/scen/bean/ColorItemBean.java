/*
 * Mutable UI model for one color entry: an int color value, a selection flag that starts false,
 * and an add flag that is set only by the two-argument constructor or by setAdd.
 */
package com.velrivik.scen.bean;

public class ColorItemBean {

    private int colorValue;
    private boolean isSelect = false;
    /**
     * Defaults to false when the no-argument constructor is used.
     */
    private boolean isAdd;

    public ColorItemBean() {
    }

    public ColorItemBean(int colorValue, boolean isAdd) {
        this.colorValue = colorValue;
        this.isAdd = isAdd;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean add) {
        isAdd = add;
    }

    public int getColorValue() {
        return colorValue;
    }

    public void setColorValue(int colorValue) {
        this.colorValue = colorValue;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    @Override
    public String toString() {
        return "ColorItemBean{" +
        "colorValue=" + colorValue +
        ", isSelect=" + isSelect +
        ", isAdd=" + isAdd +
        '}';
    }
}
