/*
 * A plain holder for one style and effect choice, with its colour list string and speed, read and
 * written only through getters and setters. It is not Parcelable and has only the implicit
 * no-argument constructor.
 */
package com.velrivik.base.net.entity;

public class SceneDiyDetailEntity {

    private String colorList;
    private String effectDetailId;
    /**
     * The int fields, speed and both numbers, start at 0 until set.
     */
    private int speed;
    private String styleEffectId;
    private String styleEffectName;
    private int styleEffectNumber;
    private String styleId;
    private String styleName;
    /**
     * An int here, while RgbicDiyEntity stores styleNumber as a string, so moving a value between
     * the two needs a conversion.
     */
    private int styleNumber;

    public String getColorList() {
        return colorList;
    }

    public void setColorList(String colorList) {
        this.colorList = colorList;
    }

    public String getEffectDetailId() {
        return effectDetailId;
    }

    public void setEffectDetailId(String effectDetailId) {
        this.effectDetailId = effectDetailId;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public String getStyleEffectId() {
        return styleEffectId;
    }

    public void setStyleEffectId(String styleEffectId) {
        this.styleEffectId = styleEffectId;
    }

    public String getStyleEffectName() {
        return styleEffectName;
    }

    public void setStyleEffectName(String styleEffectName) {
        this.styleEffectName = styleEffectName;
    }

    public int getStyleEffectNumber() {
        return styleEffectNumber;
    }

    public void setStyleEffectNumber(int styleEffectNumber) {
        this.styleEffectNumber = styleEffectNumber;
    }

    public String getStyleId() {
        return styleId;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public int getStyleNumber() {
        return styleNumber;
    }

    public void setStyleNumber(int styleNumber) {
        this.styleNumber = styleNumber;
    }
}
