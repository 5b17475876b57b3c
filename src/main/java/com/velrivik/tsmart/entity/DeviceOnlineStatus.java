package com.velrivik.tsmart.entity;

/**
 * A device going online or offline, as the MQTT "online" message lists it:
 * {"deviceId":"...","online":true}.
 */
public class DeviceOnlineStatus {
    private String deviceId;
    private boolean online;

    public String getDeviceId() {
        return deviceId;
    }

    public boolean isOnline() {
        return online;
    }
}
