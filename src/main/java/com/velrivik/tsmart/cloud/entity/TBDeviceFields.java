package com.velrivik.tsmart.cloud.entity;

import java.io.Serializable;

/**
 * Live fields of a device: online (0 offline, else online) and the Wi-Fi signal.
 */
public class TBDeviceFields implements Serializable {
    private int online;
    private Integer signal;

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public Integer getSignal() {
        return signal;
    }
}
