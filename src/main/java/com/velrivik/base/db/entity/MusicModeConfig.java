/*
 * Plain data holder for one MUSIC_MODE_CONFIG row, filled and read column by column by
 * MusicModeConfigDao. The field initializers are the values a newly built object is saved with
 * unless setters change them. The nine-argument constructor, which the DAO uses when reading,
 * replaces every one of them, and colors can then come back null.
 */
package com.velrivik.base.db.entity;

/**
 * Entity mapped to table "MUSIC_MODE_CONFIG".
 */
public class MusicModeConfig {

    /**
     * Null until the row is inserted, after which the DAO writes the generated row id here.
     */
    private Long id;
    /**
     * 模式
     */
    private int mode = 1;
    /**
     * 灵敏度
     */
    private int sensitivity = 50;
    /**
     * 状态
     */
    private int state = 1;
    /**
     * 方向
     */
    private int direction = 1;
    private int autoColorSwitch = 1;
    private int gradient = 0;
    /**
     * 分段点数
     */
    private int segmentNumber = 9;
    /**
     * 自定义颜色
     */
    private String colors = "";

    /**
     * Keeps every default and a null id, so saving it inserts a new row.
     */
    public MusicModeConfig() {
    }

    public MusicModeConfig(int mode) {
        this.mode = mode;
    }

    public MusicModeConfig(Long id, int mode, int sensitivity, int state, int direction, int autoColorSwitch, int gradient, int segmentNumber, String colors) {
        this.id = id;
        this.mode = mode;
        this.sensitivity = sensitivity;
        this.state = state;
        this.direction = direction;
        this.autoColorSwitch = autoColorSwitch;
        this.gradient = gradient;
        this.segmentNumber = segmentNumber;
        this.colors = colors;
    }

    public Long getId() {
        return id;
    }

    /**
     * Overload for a primitive id; updateKeyAfterInsert passes its long row id here.
     */
    public void setId(long id) {
        this.id = id;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getSegmentNumber() {
        return segmentNumber;
    }

    public void setSegmentNumber(int segmentNumber) {
        this.segmentNumber = segmentNumber;
    }

    public int getAutoColorSwitch() {
        return autoColorSwitch;
    }

    public void setAutoColorSwitch(int autoColorSwitch) {
        this.autoColorSwitch = autoColorSwitch;
    }

    public int getGradient() {
        return gradient;
    }

    public void setGradient(int gradient) {
        this.gradient = gradient;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public String getColors() {
        return colors;
    }

    public void setColors(String colors) {
        this.colors = colors;
    }

    /**
     * Boxed overload that accepts null; the DAO's cursor reads pick it because their conditional
     * expression has type Long.
     */
    public void setId(Long id) {
        this.id = id;
    }
}
