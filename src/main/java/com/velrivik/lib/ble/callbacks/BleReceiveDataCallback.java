package com.velrivik.lib.ble.callbacks;

import com.velrivik.lib.ble.entity.BleData;

/**
 * Receives what the connected device sends: notifications and characteristic reads.
 */
public interface BleReceiveDataCallback {
    void onBleReceive(BleData data);
}
