package com.qn.device.out;

import android.bluetooth.BluetoothDevice;

/** Stand-in for the QN scale SDK's scale found by discovery (com.qn.device.out.QNBleDevice). */
public class QNBleDevice {
    final BluetoothDevice device;

    QNBleDevice(BluetoothDevice device) {
        this.device = device;
    }

    /** The address in its colon form, "AA:BB:CC:DD:EE:FF". */
    public String getMac() {
        return device.getAddress();
    }
}
