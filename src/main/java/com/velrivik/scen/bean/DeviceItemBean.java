/*
 * Device entry that can be passed through Android Parcels, for example between screens. It holds
 * identifiers, display data and two selection flags. The constructor taking a Parcel must read
 * fields in exactly the order writeToParcel writes them. Booleans travel as a single byte each.
 */
package com.velrivik.scen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceItemBean implements Parcelable {

    private String uid;
    private String deviceName;
    /**
     * A selection flag that starts false; canSelect starts true. The no-argument constructor keeps
     * both defaults, while the Parcel constructor overwrites them.
     */
    private boolean isSelect = false;
    private String imageRes;
    private String productID;
    private boolean canSelect = true;
    private String extAddr;
    private String deviceId;

    public DeviceItemBean() {
    }


    protected DeviceItemBean(Parcel in) {
        // Order must match writeToParcel: deviceName, extAddr, deviceId, uid, imageRes, isSelect,
        // productID, canSelect; any reorder on one side shifts every later field.
        deviceName = in.readString();
        extAddr = in.readString();
        deviceId = in.readString();
        uid = in.readString();
        imageRes = in.readString();
        // Any non-zero byte reads as true; writeToParcel only writes 1 or 0.
        isSelect = in.readByte() != 0;
        productID = in.readString();
        canSelect = in.readByte() != 0;
    }

    /**
     * Required by Parcelable so the platform can rebuild instances and typed arrays from a Parcel.
     */
    public static final Creator<DeviceItemBean> CREATOR = new Creator<DeviceItemBean>() {
        @Override
        public DeviceItemBean createFromParcel(Parcel in) {
            return new DeviceItemBean(in);
        }

        @Override
        public DeviceItemBean[] newArray(int size) {
            return new DeviceItemBean[size];
        }
    };

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getImageRes() {
        return imageRes;
    }

    public void setImageRes(String imageRes) {
        this.imageRes = imageRes;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public boolean isCanSelect() {
        return canSelect;
    }

    public void setCanSelect(boolean canSelect) {
        this.canSelect = canSelect;
    }

    public String getExtAddr() {
        return extAddr;
    }

    public void setExtAddr(String extAddr) {
        this.extAddr = extAddr;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(deviceName);
        parcel.writeString(extAddr);
        parcel.writeString(deviceId);
        parcel.writeString(uid);
        parcel.writeString(imageRes);
        parcel.writeByte((byte) (isSelect ? 1 : 0));
        parcel.writeString(productID);
        parcel.writeByte((byte) (canSelect ? 1 : 0));
    }

}
