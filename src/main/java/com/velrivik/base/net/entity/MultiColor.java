package com.velrivik.base.net.entity;

/**
 * A saved multi-colour set of the user ("my colours"): its name and colours as text, with the id
 * and date the cloud gives it.
 */
public class MultiColor {
    private String id;
    private String name;
    private String colorList;
    private String createDate;

    public MultiColor(String name, String colorList) {
        this.name = name;
        this.colorList = colorList;
    }

    public String getId() {
        return id;
    }

    public String getColorList() {
        return colorList;
    }

    public String getCreateDate() {
        return createDate;
    }
}
