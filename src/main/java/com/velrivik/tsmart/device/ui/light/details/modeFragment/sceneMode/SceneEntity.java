package com.velrivik.tsmart.device.ui.light.details.modeFragment.sceneMode;

import java.util.ArrayList;
import java.util.List;

/**
 * One of the lamp's built-in scenes as the scene page's JSON assets list it: its name, the
 * drawable name of its picture, the scene number sent to the lamp (value) and its colours as
 * "#RRGGBB"; iColors holds those colours as ints once ScenePageAdapter has parsed them.
 */
public class SceneEntity {
    private String name;
    private String image;
    private int value;
    private List<String> colors = new ArrayList<>();
    private final ArrayList<Integer> iColors = new ArrayList<>();

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public int getValue() {
        return value;
    }

    public List<String> getColors() {
        return colors;
    }

    public ArrayList<Integer> getiColors() {
        return iColors;
    }
}
