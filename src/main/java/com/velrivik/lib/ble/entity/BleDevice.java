package com.velrivik.lib.ble.entity;

import android.bluetooth.BluetoothDevice;

/**
 * One scanned device with its signal strength and raw advertisement (scan record) bytes.
 */
public class BleDevice {
    private final BluetoothDevice device;
    private final int rssi;
    private final byte[] scanRecord;

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * The Bluetooth address, e.g. "AA:BB:CC:DD:EE:FF", that BleManager.connect takes.
     */
    public String getMac() {
        return device.getAddress();
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    @Override
    public String toString() {
        return "BleDevice{" + getMac() + ", rssi=" + rssi + "}";
    }
}
