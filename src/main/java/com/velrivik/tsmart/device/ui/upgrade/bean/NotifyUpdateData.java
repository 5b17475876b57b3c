/*
 * Builds a 5-byte payload from the first four bytes of targVersion followed by hardNum, so
 * targVersion must hold at least four bytes.
 */
package com.velrivik.tsmart.device.ui.upgrade.bean;

public class NotifyUpdateData {
    public byte[] targVersion;
    public byte hardNum;

    public byte[] getDatas() {
        byte[] data = new byte[5];
        System.arraycopy(targVersion, 0, data, 0, 4);
        data[4] = hardNum;
        return data;
    }
}
