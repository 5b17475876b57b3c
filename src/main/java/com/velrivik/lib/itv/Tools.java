package com.velrivik.lib.itv;

import com.soldaren.blelib.utils.NumberUtil;

/**
 * Hex helpers for data point values.
 */
public class Tools {

    /**
     * "0a1B" gives {0x0a, 0x1b}. Two characters make one byte; an odd last character is ignored.
     */
    public static byte[] hexStringToBytes(String hexString) {
        return NumberUtil.str2hexbyte(hexString);
    }
}
