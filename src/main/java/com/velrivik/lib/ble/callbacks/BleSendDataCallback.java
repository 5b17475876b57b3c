package com.velrivik.lib.ble.callbacks;

import com.velrivik.lib.ble.entity.BleData;

/**
 * Told on the main thread how one write ended: data.getSendResult(), and data.getErrorDes() on
 * failure.
 */
public interface BleSendDataCallback {
    void onBleSendData(BleData data);
}
