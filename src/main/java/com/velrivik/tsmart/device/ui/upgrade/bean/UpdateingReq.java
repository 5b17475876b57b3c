/*
 * Reads a two-byte packet number from incoming data; input of any other length is ignored and
 * leaves number unchanged.
 */
package com.velrivik.tsmart.device.ui.upgrade.bean;

public class UpdateingReq {

    public byte[] number;

    public void parseDatas(byte[] datas) {
        if (datas.length != 2) {
            return;
        }
        number = new byte[2];
        System.arraycopy(datas, 0, number, 0, 2);
    }
}
