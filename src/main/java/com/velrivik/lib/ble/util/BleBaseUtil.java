package com.velrivik.lib.ble.util;

import com.velrivik.lib.ble.entity.ParsedUuid;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Advertisement parsing and hex printing.
 */
public class BleBaseUtil {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Upper-case hex without separators: {0x0a, 0xff} gives "0AFF". Null gives "".
     */
    public static String bytes2HexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Reads the advertisement's AD structures ([length][type][data], length counting type and
     * data): 16- and 128-bit service UUIDs (types 0x02, 0x03, 0x06, 0x07), the shortened or complete local name (0x08, 0x09)
     * and the manufacturer-specific data (0xFF). A zero length ends the record, as does a
     * structure running past its end.
     */
    public static ParsedUuid parseData(byte[] scanRecord) {
        ParsedUuid parsed = new ParsedUuid();
        int i = 0;
        while (scanRecord != null && i + 1 < scanRecord.length) {
            int length = scanRecord[i] & 0xff;
            if (length == 0 || i + 1 + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xff;
            int start = i + 2;
            int dataLength = length - 1;
            switch (type) {
                case 0x02:
                case 0x03:
                    for (int k = start; k + 1 < start + dataLength; k += 2) {
                        long uuid16 = (scanRecord[k] & 0xff) | ((scanRecord[k + 1] & 0xff) << 8);
                        parsed.uuids.add(new UUID(0x0000000000001000L | (uuid16 << 32), 0x800000805f9b34fbL));
                    }
                    break;
                case 0x06:
                case 0x07:
                    for (int k = start; k + 15 < start + dataLength; k += 16) {
                        // little-endian on air
                        long lsb = 0;
                        long msb = 0;
                        for (int b = 7; b >= 0; b--) {
                            lsb = (lsb << 8) | (scanRecord[k + b] & 0xff);
                            msb = (msb << 8) | (scanRecord[k + 8 + b] & 0xff);
                        }
                        parsed.uuids.add(new UUID(msb, lsb));
                    }
                    break;
                case 0x08:
                case 0x09:
                    parsed.localName = new String(scanRecord, start, dataLength, StandardCharsets.UTF_8);
                    break;
                case 0xff:
                    parsed.manufacturer = new byte[dataLength];
                    System.arraycopy(scanRecord, start, parsed.manufacturer, 0, dataLength);
                    break;
                default:
                    break;
            }
            i += 1 + length;
        }
        return parsed;
    }
}
