/*
 * Lets a firmware upgrade offer travel in Android parcels. writeToParcel and the Parcel
 * constructor must walk the five fields in the same order: id, endVersion, endVersionNo,
 * packageType, remark.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A firmware upgrade the cloud offers for a device: packageType 0 is the Wi-Fi package, 1 the
 * Bluetooth one; endVersion(No) is the version it upgrades to, remark its release notes.
 */
public class FirmwareUpdateTask implements Parcelable {
    private String id;
    private String endVersion;
    private int endVersionNo;
    /**
     * Boxed so it can be absent; the parcel code keeps that null.
     */
    private Integer packageType;
    private String remark;

    public String getId() {
        return id;
    }

    public String getEndVersion() {
        return endVersion;
    }

    public int getEndVersionNo() {
        return endVersionNo;
    }

    public Integer getPackageType() {
        return packageType;
    }

    public String getRemark() {
        return remark;
    }

    protected FirmwareUpdateTask(Parcel in) {
        id = in.readString();
        endVersion = in.readString();
        endVersionNo = in.readInt();
        // readValue pairs with writeValue: it reads the type tag written before the value, so a
        // null packageType comes back null, while a plain readInt here would misread the stream.
        packageType = (Integer) in.readValue(Integer.class.getClassLoader());
        remark = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(endVersion);
        dest.writeInt(endVersionNo);
        dest.writeValue(packageType);
        dest.writeString(remark);
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing in the parcel is a file descriptor.
        return 0;
    }

    public static final Creator<FirmwareUpdateTask> CREATOR = new Creator<FirmwareUpdateTask>() {
        @Override
        public FirmwareUpdateTask createFromParcel(Parcel in) {
            return new FirmwareUpdateTask(in);
        }

        @Override
        public FirmwareUpdateTask[] newArray(int size) {
            return new FirmwareUpdateTask[size];
        }
    };
}
