package com.velrivik.lib.itv;

/**
 * Data type of a device data point. The code is the "t" of a TBAttribute, the "pointType" of a
 * TBAttributeRec and the type byte of the BLE layout in ITVTools.
 */
public enum DataTypeEnum {
    /** Any code not listed here. */
    UNKNOWN(0),
    BYTE(1),
    SIGNED_BYTE(2),
    SHORT(3),
    SIGNED_SHORT(4),
    INT(5),
    SIGNED_INT(6),
    BOOL(9),
    BYTE_ARRAY(10);

    private final int type;

    DataTypeEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Never returns null: an unknown code gives UNKNOWN.
     */
    public static DataTypeEnum getDataType(int type) {
        for (DataTypeEnum dataType : values()) {
            if (dataType.type == type) {
                return dataType;
            }
        }
        return UNKNOWN;
    }
}
