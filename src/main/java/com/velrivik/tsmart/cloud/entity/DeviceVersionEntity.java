package com.velrivik.tsmart.cloud.entity;

import java.io.Serializable;

/**
 * A firmware version of a device: type 0 is the Wi-Fi module, any other the Bluetooth one. The
 * numbers are the versions as one int (see VersionUtils).
 */
public class DeviceVersionEntity implements Serializable {
    private int type;
    private String softwareVersion;
    private String hardwareVersion;
    private int softwareVersionNum;
    private int hardwareVersionNum;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public int getSoftwareVersionNum() {
        return softwareVersionNum;
    }

    public void setSoftwareVersionNum(int softwareVersionNum) {
        this.softwareVersionNum = softwareVersionNum;
    }

    public int getHardwareVersionNum() {
        return hardwareVersionNum;
    }

    public void setHardwareVersionNum(int hardwareVersionNum) {
        this.hardwareVersionNum = hardwareVersionNum;
    }
}
