package com.qn.device.out;

/**
 * Stand-in for the QN scale SDK's protocol handler (com.qn.device.out.QNBleProtocolHandler), through which an app that
 * holds the GATT connection itself would feed the scale's data to the SDK. The app's BleDeviceManager prepares it with
 * the service of the scale's module; nothing in the app builds one, and no data passes through it here.
 */
public class QNBleProtocolHandler {
    public void prepare(String serviceUuid) {
    }
}
