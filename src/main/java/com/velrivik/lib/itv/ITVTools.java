package com.velrivik.lib.itv;

import java.io.ByteArrayOutputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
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

    /**
     * Reads attributes written in this layout, e.g. a device's attribute report: BYTE, SHORT and
     * INT values come back unsigned, the SIGNED_ ones signed, a byte array as its hex text. An
     * unknown type, whose length can't be known, or a value running past the data throws
     * IllegalArgumentException.
     */
    public static List<TBAttribute> parseAttributes(byte[] data) {
        List<TBAttribute> attributes = new ArrayList<>();
        ByteBuffer in = ByteBuffer.wrap(data);
        try {
            while (in.hasRemaining()) {
                short index = (short) (in.get() & 0xff);
                int code = in.get() & 0xff;
                DataTypeEnum type = DataTypeEnum.getDataType(code);
                switch (type) {
                    case BOOL:
                        attributes.add(TBAttribute.newBoolAttribute(index, in.get() != 0));
                        break;
                    case BYTE:
                        attributes.add(TBAttribute.newByteAttribute(index, (short) (in.get() & 0xff)));
                        break;
                    case SIGNED_BYTE:
                        attributes.add(TBAttribute.newTBAttribute(index, type, (short) in.get()));
                        break;
                    case SHORT:
                        attributes.add(TBAttribute.newShortAttribute(index, in.getShort() & 0xffff));
                        break;
                    case SIGNED_SHORT:
                        attributes.add(TBAttribute.newTBAttribute(index, type, (int) in.getShort()));
                        break;
                    case INT:
                        attributes.add(TBAttribute.newIntAttribute(index, in.getInt() & 0xffffffffL));
                        break;
                    case SIGNED_INT:
                        attributes.add(TBAttribute.newTBAttribute(index, type, (long) in.getInt()));
                        break;
                    case BYTE_ARRAY:
                        byte[] bytes = new byte[in.getShort() & 0xffff];
                        in.get(bytes);
                        attributes.add(TBAttribute.newByteArrayAttribute(index, bytes));
                        break;
                    default:
                        throw new IllegalArgumentException("attribute " + index + " has unknown type " + code);
                }
            }
        } catch (BufferUnderflowException e) {
            throw new IllegalArgumentException("attribute data ends early: " + Arrays.toString(data));
        }
        return attributes;
    }

    private static void writeNumber(ByteArrayOutputStream out, TBAttribute attribute, int size) {
        long value = attribute.getV() instanceof Number
                ? ((Number) attribute.getV()).longValue() : Long.parseLong(attribute.getAsString());
        for (int shift = (size - 1) * 8; shift >= 0; shift -= 8) {
            out.write((int) (value >> shift));
        }
    }
}
