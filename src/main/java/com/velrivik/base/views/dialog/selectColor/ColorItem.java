package com.velrivik.base.views.dialog.selectColor;

import java.util.List;

/**
 * A group of preset colours of the colorWheel.json asset: its title and its "#RRGGBB" colours.
 */
public class ColorItem {
    private String name;
    private List<String> colors;

    public String getName() {
        return name;
    }

    public List<String> getColors() {
        return colors;
    }
}
