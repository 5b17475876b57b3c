package com.velrivik.lib.itv;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Index-type-value (ITV) byte layout of device data points: the payload of BLE command 0x83
 * (set attributes), and the layout in which a device reports its attributes.
 * <p>
 * Attributes follow each other with no count and no separator. Each one is:
 * <pre>
 *   byte 0      index (TBAttribute.i, 1..255)
 *   byte 1      type  (DataTypeEnum code: BYTE 1, SIGNED_BYTE 2, SHORT 3, SIGNED_SHORT 4, INT 5,
 *               SIGNED_INT 6, BOOL 9, BYTE_ARRAY 10)
 *   then the value, big-endian:
 *     BOOL                 1 byte, 1 = true, 0 = false
 *     BYTE, SIGNED_BYTE    1 byte
 *     SHORT, SIGNED_SHORT  2 bytes
 *     INT, SIGNED_INT      4 bytes
 *     BYTE_ARRAY           2 bytes length n, then n bytes
 * </pre>
 * Example: power on (1, BOOL, true) then brightness (7, BYTE, 100) gives 01 09 01 07 01 64.
 */
public class ITVTools {

    public static byte[] parseByteArray(List<TBAttribute> attributes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (TBAttribute attribute : attributes) {
            DataTypeEnum type = DataTypeEnum.getDataType(attribute.getT());
            out.write(attribute.getI());
            out.write(type.getType());
            switch (type) {
                case BOOL:
                    out.write(attribute.getAsBool() ? 1 : 0);
                    break;
                case BYTE:
                case SIGNED_BYTE:
                    writeNumber(out, attribute, 1);
                    break;
                case SHORT:
                case SIGNED_SHORT:
                    writeNumber(out, attribute, 2);
                    break;
                case INT:
                case SIGNED_INT:
                    writeNumber(out, attribute, 4);
                    break;
                case BYTE_ARRAY:
                    byte[] bytes = Tools.hexStringToBytes(attribute.getAsString());
                    out.write(bytes.length >> 8);
                    out.write(bytes.length);
                    out.write(bytes, 0, bytes.length);
                    break;
                default:
                    throw new IllegalArgumentException("attribute " + attribute.getI() + " has unknown type " + attribute.getT());
            }
        }
        return out.toByteArray();
    }

    private static void writeNumber(ByteArrayOutputStream out, TBAttribute attribute, int size) {
        long value = attribute.getV() instanceof Number
                ? ((Number) attribute.getV()).longValue() : Long.parseLong(attribute.getAsString());
        for (int shift = (size - 1) * 8; shift >= 0; shift -= 8) {
            out.write((int) (value >> shift));
        }
    }
}
