/*
 * Holds the current value of one point on a gateway or device as a string, along with the point's
 * index, name, type and owning ids. It converts that string to typed values on request.
 * getAsNumber picks a parser based on the data type code in type, while the other getters parse
 * the string directly. Most numeric getters catch parse failures, print them and return 0 or 0.0f.
 * The class is Serializable and Gson-mapped, with the JSON key pointType filling the type field.
 */
package com.velrivik.tsmart.cloud.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.velrivik.lib.itv.DataTypeEnum;
import com.velrivik.lib.itv.Tools;

import java.io.Serializable;

/**
 * Gateway, device data information
 */

public class TBAttributeRec implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable after the class
     * changes, as long as the fields stay compatible.
     */
    public static final long serialVersionUID = 536871008L;
    private String id;//point id
    private String deviceId;//Device id
    private int pointIndex;//Point index
    private String pointName;//Point name
    private String productId;//Product id
    private String uid;//User id
    private String value;//Current value
    /**
     * Gson reads and writes this field under the JSON name pointType rather than type.
     */
    @SerializedName(value = "pointType")
    private int type;//Data type

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getPointIndex() {
        return pointIndex;
    }

    public void setPointIndex(int pointIndex) {
        this.pointIndex = pointIndex;
    }

    public String getPointName() {
        return pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    @Deprecated
    public byte getAsSignedByte() {
        // A null or empty value gives 0. A value outside -128..127 or one that is not a number,
        // such as "200" or "abc", is caught and also gives 0.
        if (value == null || TextUtils.isEmpty(value)) {
            return 0;
        }
        byte getAsByte = 0;
        try {
            getAsByte = Byte.parseByte(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getAsByte;
    }

    @Deprecated
    public int getAsUnsignedByte() {
        // Delegates to getAsSignedInt, so "200" returns 200 and a non-numeric value returns 0.
        return getAsSignedInt();
    }

    @Deprecated
    public short getAsSignedShort() {
        if (value == null || TextUtils.isEmpty(value)) {
            return 0;
        }
        short getAsSignedShort = 0;
        try {
            // Values outside -32768..32767, such as "40000", throw and are reported as 0.
            getAsSignedShort = (short) Short.parseShort(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getAsSignedShort;
    }

    @Deprecated
    public int getAsUnsignedShort() {
        // Also parses as an int, so "40000" gives 40000.
        return getAsSignedInt();
    }

    @Deprecated
    public int getAsSignedInt() {
        if (value == null || TextUtils.isEmpty(value)) {
            return 0;
        }
        int result = 0;
        try {
            result = Integer.parseInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Deprecated
    public long getAsUnsignedInt() {
        // Parsed as a long, so a value above Integer.MAX_VALUE, such as "4000000000", is kept
        // instead of failing.
        if (value == null || TextUtils.isEmpty(value)) {
            return 0L;
        }
        long getAsLong = 0;
        try {
            getAsLong = Long.parseLong(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getAsLong;
    }

    /**
     * Get data as Number
     *
     * @return
     */
    public long getAsNumber() {
        // The result stays 0 for any type code that maps to none of the six cases. Each case
        // widens the matching getter's result: INT with "4000000000" returns 4000000000, while
        // SIGNED_INT with the same value returns 0.
        long result = 0L;
        switch (DataTypeEnum.getDataType(getType())) {
            case BYTE:
                result = getAsUnsignedByte();
                break;
            case SIGNED_BYTE:
                result = getAsSignedByte();
                break;
            case SHORT:
                result = getAsUnsignedShort();
                break;
            case SIGNED_SHORT:
                result = getAsSignedShort();
                break;
            case INT:
                result = getAsUnsignedInt();
                break;
            case SIGNED_INT:
                result = getAsSignedInt();
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 获取数据为字符串
     *
     * @return
     */
    public String getAsString() {
        // Null becomes "", and any other value is returned unchanged.
        if (value == null) {
            return "";
        }
        return value;
    }

    /**
     * 获取数据为浮点型
     *
     * @return
     */
    public float getAsFloat() {
        // "1.5" gives 1.5f; an empty, null or unparsable value gives 0.0f.
        if (value == null || TextUtils.isEmpty(value)) {
            return 0.0f;
        }
        float getAsFloat = 0.0f;
        try {
            getAsFloat = Float.parseFloat(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getAsFloat;
    }

    /**
     * 获取数据为字节数组
     *
     * @return
     */
    public byte[] getAsByeArray() {
        // A null value yields an empty array rather than null.
        if (value != null) {
            return Tools.hexStringToBytes(value);
        }
        return new byte[0];
    }

    /**
     * 获取数据为布尔值
     *
     * @return
     */
    public boolean getAsBoolean() {
        if (value != null) {
            try {
                // "1" gives true, and any other byte-sized number such as "0" or "2" gives false.
                // Text that is not a byte, such as "TRUE" or "300", falls back to
                // Boolean.parseBoolean, which is true only for "true" ignoring case.
                return 1 == Byte.parseByte(value);
            } catch (NumberFormatException e) {
                return Boolean.parseBoolean(value);
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Only index, name, value and type are printed; the ids are left out.
        return "{" +
                "  pointIndex=" + pointIndex +
                ", pointName='" + pointName + '\'' +
                ", value='" + value + '\'' +
                ", type=" + type +
                '}';
    }
}
