package com.velrivik.lib.ble.callbacks;

import com.velrivik.lib.ble.entity.BleDevice;

/**
 * Scan events, delivered on the main thread.
 */
public interface BleScanCallback {
    /**
     * One advertisement that passed the scan filter.
     */
    void onBleScan(BleDevice device);

    void onBleScanError(String error);

    /**
     * The scan was stopped, by stopScan or by its timeout.
     */
    void onBleScanFinish();
}
