package com.velrivik.tsmart.entity;

/**
 * Progress of a firmware upgrade, as the MQTT "upgradeProgress" message lists it. status 100 is
 * done and -1 failed; type 0 is the Wi-Fi package, any other the Bluetooth one.
 */
public class FirmwareUpdateResult {
    private String mac;
    private int status;
    private int type;

    public String getMac() {
        return mac;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "{mac=" + mac + ", status=" + status + ", type=" + type + "}";
    }
}
