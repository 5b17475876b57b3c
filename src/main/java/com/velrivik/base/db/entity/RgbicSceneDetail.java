/*
 * Plain data holder for one RGBIC_SCENE_DETAIL row, filled and read by RgbicSceneDetailDao. Rows
 * form groups through effectDetailId, which DeviceDBManager uses to replace or load a whole group
 * at once. String fields stay null unless set and are stored as NULL, while styleNumber and
 * styleEffectNumber default to 0 and go to NOT NULL columns. The two colour lists and speed are
 * kept as plain strings and are never parsed here.
 */
package com.velrivik.base.db.entity;

/**
 * Entity mapped to table "RGBIC_SCENE_DETAIL".
 */
public class RgbicSceneDetail {
    /**
     * 主键id
     */
    private Long id;
    /**
     * 情景详情id
     */
    private String effectDetailId;
    /**
     * 主色List
     */
    private String colorList;
    /**
     * 渐变色List
     */
    private String color2List;
    /**
     * 风格Id
     */
    private String styleId;
    /**
     * 风格名
     */
    private String styleName;
    /**
     * 风格号
     */
    private int styleNumber;
    /**
     * 风格效果Id
     */
    private String styleEffectId;
    /**
     * 风格效果名
     */
    private String styleEffectName;
    /**
     * 风格效果号
     */
    private int styleEffectNumber;
    /**
     * 效果速度
     */
    private String speed;

    /**
     * Parameters follow the table's column order, which is the order the DAO's readEntity passes
     * them in.
     */
    public RgbicSceneDetail(Long id, String effectDetailId, String colorList, String color2List, String styleId, String styleName, int styleNumber, String styleEffectId, String styleEffectName, int styleEffectNumber, String speed) {
        this.id = id;
        this.effectDetailId = effectDetailId;
        this.colorList = colorList;
        this.color2List = color2List;
        this.styleId = styleId;
        this.styleName = styleName;
        this.styleNumber = styleNumber;
        this.styleEffectId = styleEffectId;
        this.styleEffectName = styleEffectName;
        this.styleEffectNumber = styleEffectNumber;
        this.speed = speed;
    }

    /**
     * Leaves id null, so an insert gets a fresh generated id.
     */
    public RgbicSceneDetail() {
    }

    public Long getId() {
        return id;
    }

    /**
     * Primitive overload; the DAO's updateKeyAfterInsert passes its long row id here.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getEffectDetailId() {
        return effectDetailId;
    }

    /**
     * This value is the key DeviceDBManager matches when it deletes or loads a group, so changing
     * it moves the row to another group once saved.
     */
    public void setEffectDetailId(String effectDetailId) {
        this.effectDetailId = effectDetailId;
    }

    public String getColorList() {
        return colorList;
    }

    public void setColorList(String colorList) {
        this.colorList = colorList;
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

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    /**
     * Boxed overload that accepts null; the DAO's cursor reads use it because their conditional
     * expression has type Long.
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Zero unless set; a NULL database value cannot occur because the column is NOT NULL.
     */
    public int getStyleNumber() {
        return styleNumber;
    }

    public void setStyleNumber(int styleNumber) {
        this.styleNumber = styleNumber;
    }

    public int getStyleEffectNumber() {
        return styleEffectNumber;
    }

    public void setStyleEffectNumber(int styleEffectNumber) {
        this.styleEffectNumber = styleEffectNumber;
    }

    public String getColor2List() {
        return color2List;
    }

    public void setColor2List(String color2List) {
        this.color2List = color2List;
    }
}
