/*
 * Builds a reply by putting the two bytes of number before data. For example, 3 data bytes give a
 * 5-byte array, and an unset field gives an empty array.
 */
package com.velrivik.tsmart.device.ui.upgrade.bean;

public class UpdateingResq {

    public byte[] number;
    public byte[] data;

    public byte[] productionDatas() {
        if (data != null && number != null) {
            byte[] temp = new byte[data.length + 2];
            System.arraycopy(number, 0, temp, 0, 2);
            System.arraycopy(data, 0, temp, 2, data.length);
            return temp;
        }

        return new byte[0];
    }
}
