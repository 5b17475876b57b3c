/*
 * Holds a scene id in one public, mutable field.
 */
package com.velrivik.scen.bean;

public class SceneIdBean {
    public String id;
}
