package com.velrivik.lib.itv;

/**
 * One device data point: index i, data type t (a DataTypeEnum code) and value v. To the cloud and
 * over MQTT it goes as JSON {"i":7,"t":1,"v":100}; over BLE ITVTools.parseByteArray writes it.
 * A byte array value is kept as its hex text (e.g. "0a1b"), which is also how the cloud stores it
 * (TBAttributeRec.getAsByeArray reads it back).
 */
public class TBAttribute {
    private Integer i;
    private Integer t;
    private Object v;

    public static TBAttribute newTBAttribute(short i, DataTypeEnum t, Object v) {
        TBAttribute attribute = new TBAttribute();
        attribute.i = (int) i;
        attribute.t = t.getType();
        attribute.v = v;
        return attribute;
    }

    public static TBAttribute newBoolAttribute(short i, boolean v) {
        return newTBAttribute(i, DataTypeEnum.BOOL, v);
    }

    public static TBAttribute newByteAttribute(short i, short v) {
        return newTBAttribute(i, DataTypeEnum.BYTE, v);
    }

    public static TBAttribute newShortAttribute(short i, int v) {
        return newTBAttribute(i, DataTypeEnum.SHORT, v);
    }

    public static TBAttribute newIntAttribute(short i, long v) {
        return newTBAttribute(i, DataTypeEnum.INT, v);
    }

    public static TBAttribute newIntAttribute(short i, int v) {
        return newIntAttribute(i, (long) v);
    }

    public static TBAttribute newByteArrayAttribute(short i, byte[] v) {
        StringBuilder hex = new StringBuilder();
        for (byte b : v) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return newTBAttribute(i, DataTypeEnum.BYTE_ARRAY, hex.toString());
    }

    public Integer getI() {
        return i;
    }

    public Integer getT() {
        return t;
    }

    public Object getV() {
        return v;
    }

    /**
     * The value as text; null when there is none.
     */
    public String getAsString() {
        return v == null ? null : String.valueOf(v);
    }

    /**
     * true for true, a non-zero number, "1" or "true" (any case).
     */
    public boolean getAsBool() {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue() != 0;
        }
        return "1".equals(getAsString()) || Boolean.parseBoolean(getAsString());
    }

    @Override
    public String toString() {
        return "{i=" + i + ", t=" + t + ", v=" + v + "}";
    }
}
