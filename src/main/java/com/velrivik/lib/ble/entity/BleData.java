/*
 * Carries one GATT exchange: the service and characteristic UUIDs and the bytes, plus, for a
 * write, the callback to tell and the outcome fields sendResult and errorDes that
 * BleSendDataCallback reads.
 */
package com.velrivik.lib.ble.entity;

import com.velrivik.lib.ble.callbacks.BleSendDataCallback;

import java.util.UUID;

/**
 * One write to, or one value from, a GATT characteristic.
 */
public class BleData {
    private UUID uuidServices;
    private UUID uuidCharacteristic;
    private byte[] data;
    private BleSendDataCallback callback;
    /**
     * Starts false, so a result that was never set reads as a failure.
     */
    private boolean sendResult;
    private String errorDes;
    /**
     * True for a value that came from a read, false for a notification.
     */
    private boolean read;
    private boolean needReadCharacteristic;

    public UUID getUuidServices() {
        return uuidServices;
    }

    public void setUuidServices(UUID uuidServices) {
        this.uuidServices = uuidServices;
    }

    public UUID getUuidCharacteristic() {
        return uuidCharacteristic;
    }

    public void setUuidCharacteristic(UUID uuidCharacteristic) {
        this.uuidCharacteristic = uuidCharacteristic;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        // Kept by reference, so changing the array afterwards changes what this object holds.
        this.data = data;
    }

    public boolean isEmpty() {
        // True for a null array as well as for a zero-length one.
        return data == null || data.length == 0;
    }

    public BleSendDataCallback getCallback() {
        return callback;
    }

    public void setCallback(BleSendDataCallback callback) {
        this.callback = callback;
    }

    public boolean getSendResult() {
        return sendResult;
    }

    public void setSendResult(boolean sendResult) {
        this.sendResult = sendResult;
    }

    public String getErrorDes() {
        return errorDes;
    }

    public void setErrorDes(String errorDes) {
        this.errorDes = errorDes;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * When true, the characteristic is read back after a successful write.
     */
    public boolean isNeedReadCharacteristic() {
        return needReadCharacteristic;
    }
}
