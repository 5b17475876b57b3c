/*
 * Packs a 24-byte start-update payload: two version bytes at offset 0, bytes 2 and 3 left zero,
 * size at offsets 4 to 7 in NumberUtil.int2byte's byte order, and md5 from offset 8, which must
 * fit in 16 bytes.
 */
package com.velrivik.tsmart.device.ui.upgrade.bean;

import com.soldaren.blelib.utils.NumberUtil;

public class StartUpdateData {

    public byte[] targVersion;
    public int size;
    public byte[] md5;

    public byte[] getDatas() {

        byte[] data = new byte[24];
        System.arraycopy(targVersion, 0, data, 0, 2);
        System.arraycopy(NumberUtil.int2byte(size), 0, data, 4, 4);
        System.arraycopy(md5, 0, data, 8, md5.length);

        return data;


    }
}
