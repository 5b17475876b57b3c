/*
 * Told of a batch of devices going online or offline.
 */
package com.velrivik.tsmart.interfaces;

import com.velrivik.tsmart.entity.DeviceOnlineStatus;

import java.util.List;

public interface DeviceOnlineStatusCallback {
    void onlineStatusChange(List<DeviceOnlineStatus> list);
}
