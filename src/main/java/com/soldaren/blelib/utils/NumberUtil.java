/*
 * Static helpers that convert between big-endian byte arrays and short, int and long values, and
 * that format bytes as hex, BCD or dotted version strings.
 */
package com.soldaren.blelib.utils;

/**
 * 数字/数形变换 工具类
 */
public class NumberUtil {

    /**
     * short 转byte[] 注意：负数是用补码存储的
     */
    public static byte[] shortToByteArray(short s) {
        byte[] targets = new byte[2];
        for (int i = 0; i < targets.length; i++) {
            // The offset goes from 8 down to 0, so the high byte comes first. For example, -2
            // (0xFFFE) gives {0xFF, 0xFE}.
            int offset = (targets.length - 1 - i) * 8;
            targets[i] = (byte) ((s >>> offset) & 0xff); // 注意:解决负数时，低8位被转换
        }
        return targets;
    }

    //byte[]转int
    public static int bs2int(byte[] res) {
        int targets = 0;
        if (res == null) {
            throw new NullPointerException("bytes is null");
        }

        if (res.length != 4) {
            throw new NumberFormatException("bytes's length must be four ");
        }

        for (int i = 0; i < res.length; i++) {

            // Each byte is masked to 0..255 before it is ORed in, so {0x00,0x00,0x01,0x02} gives
            // 258. Four 0xFF bytes give -1, because the result is a signed int.
            targets = (targets << 8) | (res[i] & 0xff);
        }

        return targets;
    }

    // byte[]转long
    public static long bs2int2(byte[] res) {
        long targets = 0;
        if (res == null) {
            throw new NullPointerException("bytes is null");
        }

        if (res.length != 4) {
            throw new NumberFormatException("bytes's length must be four ");
        }

        for (int i = 0; i < res.length; i++) {

            // The shift is done on a long, so the value stays unsigned. Four 0xFF bytes give
            // 4294967295, not -1.
            targets = (targets << 8) | (res[i] & 0xff);
        }

        return targets;
    }

    // byte[]转short
    public static short bs2short(byte[] res) {
        short targets = 0;
        if (res == null) {
            throw new NullPointerException("bytes is null");
        }

        if (res.length != 2) {
            throw new NumberFormatException("bytes's length must be four ");
        }

        for (int i = 0; i < res.length; i++) {
            // Two bytes in big-endian order: {0x01,0x02} gives 258, and {0xFF,0xFE} gives -2.
            targets = (short) ((short) (targets << 8) | (res[i] & 0xff));
        }
        return targets;
    }

    /**
     * int转byte[]
     */
    public static byte[] int2byte(int res) {
        byte[] targets = new byte[4];

        targets[3] = (byte) (res & 0xff);// 最低位
        targets[2] = (byte) ((res >> 8) & 0xff);// 次低位
        targets[1] = (byte) ((res >> 16) & 0xff);// 次高位
        // The unsigned shift leaves only the top 8 bits, so no mask is needed. 0x01020304 gives
        // {1,2,3,4}.
        targets[0] = (byte) (res >>> 24);// 最高位,无符号右移。
        return targets;
    }

    /**
     * int的低16位转byte[]
     */
    public static byte[] short2byte(int res) {
        byte[] targets = new byte[2];

        targets[1] = (byte) (res & 0xff);// 最低位
        // Bits above 16 are discarded, so 0x12345 gives {0x23,0x45}.
        targets[0] = (byte) ((res >> 8) & 0xff);// 次低位
        return targets;
    }

    /**
     * 直接用 byte[]的 toString ...麻烦;请使用该方法简单操作
     *
     * @param b 字符流
     */
    public static String bytesPrintString(byte[] b) {
        StringBuffer sb = new StringBuffer("");
        if (b == null) {
            // Null and empty input both return an empty string.
            return sb.toString();
        }
        if (b.length == 0) {
            return sb.toString();
        }

        for (int i = 0; i < b.length; i++) {

            String temp = Integer.toHexString(b[i] & 0xFF);
            // Single hex digits get a leading zero, and every byte ends with ", ". So {0x0A, 0xFF}
            // gives "0x0a, 0xff, ", with the trailing separator kept.
            if (temp.length() == 1) {
                sb.append("0x").append("0").append(temp).append(", ");
            } else {

                sb.append("0x").append(temp).append(", ");
            }
        }
        return sb.toString();
    }

    /**
     * 名词解释：BCD(Binary-Coded Decimal,二进制编码的十进制数)
     * byte[]转为字符串...因为，有些硬件单板返回的是BCD码值
     */
    public static String bcd2Str(byte[] b) {

        StringBuffer sb = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // Each nibble is appended as a decimal number, so {0x01,0x23} builds "0123". A nibble
            // above 9 adds two characters, for example 0xA gives "10".
            sb.append((byte) ((b[i] & 0xf0) >>> 4));
            sb.append((byte) (b[i] & 0xf));
        }

        // Only one leading zero is removed. "0123" becomes "123", but "0012" becomes "012".
        if (sb.toString().substring(0, 1).equalsIgnoreCase("0")) {

            return sb.toString().substring(1);
        } else
            return sb.toString();
    }

    /**
     * 十六进制字符串转换字节数组
     * 例：将字符串 "007e0105" 转换成字节数组
     */
    public static byte[] str2hexbyte(String hexstr) {
        // 两个字符 == 1字节
        byte[] b = new byte[hexstr.length() / 2];
        int i = 0, j = 0;
        while (i < b.length) {
            // Values up to 255 are parsed and then cast to signed bytes, so "ff" gives -1. With an
            // odd-length string, the last character is ignored.
            b[i] = (byte) Integer.parseInt(hexstr.substring(j, j + 2), 16);
            j += 2;
            i++;
        }
        return b;
    }

    /**
     * 字符串 版本号 转换 字节数组
     * 例：1.3.10.17
     * 功能描述：将字符串 转换成字节数组
     */
    public static byte[] strVer2bytes(String verstr) {
        String[] strs = verstr.split("\\.");

        byte[] b = new byte[4];

        // Three parts are stored right-aligned with a zero first byte: "1.3.10" gives {0,1,3,10}.
        // Any other part count returns four zeros.
        if (strs.length == 3) {
            for (int k = 0; k < 3; k++) {
                // Byte.valueOf accepts only -128..127, so a part such as "200" throws
                // NumberFormatException.
                b[k + 1] = Byte.valueOf(strs[k]);
            }
        } else if (strs.length == 4) {
            for (int k = 0; k < strs.length; k++) {
                b[k] = Byte.valueOf(strs[k]);
            }
        }
        return b;
    }

    /**
     * 解析byte[]的版本号 = 字符串
     * 例:硬件设备返回版本号 char[]{1,3,11,20} ; 显示 1.3.11.20
     */
    public static String bytesVer2Str(byte[] b) {
        String str = "";
        // The input needs at least four bytes. Bytes print as signed values, so a byte 0xC8 shows
        // as -56.
        if (b[0] == 0) {   // 首字节为0时只显示3段版本号
            str = b[1] + "." + b[2] + "." + b[3];
        } else {
            str = b[0] + "." + b[1] + "." + b[2] + "." + b[3];
        }
        return str;
    }
}
