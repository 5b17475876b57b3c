package com.velrivik.tsmart.cloud.entity;

/**
 * The cloud's record of a scene shown in the device list (ITSmartDevice.getSceneListForDeviceList). The app reads none of its fields.
 */
public class SceneEntityForDeviceList {
}
