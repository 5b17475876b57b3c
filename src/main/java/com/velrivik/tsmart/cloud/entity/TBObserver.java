package com.velrivik.tsmart.cloud.entity;

import java.util.Map;

/**
 * Watches one device's data points (TBDevice.addTBObserver): handed the changed points, then
 * told to notify.
 */
public interface TBObserver {
    void setTBAttribute(Map<String, TBAttributeRec> changePoints);

    void notifyObservers();
}
