package com.velrivik.tsmart.cloud.entity;

/**
 * The firmware check of a device: the upgrade on offer, its file and the device's upgrade state.
 */
public class FirmwareUpdateVersion {
    private FirmwareUpdateTask firmwareUpdateTask;
    private FirmwareUpdatePackage firmwareUpdatePackage;
    private Integer updateStatus;

    public FirmwareUpdateTask getFirmwareUpdateTask() {
        return firmwareUpdateTask;
    }

    public FirmwareUpdatePackage getFirmwareUpdatePackage() {
        return firmwareUpdatePackage;
    }

    public Integer getUpdateStatus() {
        return updateStatus;
    }
}
