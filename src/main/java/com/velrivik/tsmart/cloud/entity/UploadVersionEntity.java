/*
 * Carries three integers (a device type, a software version and a hardware version) through plain
 * getters and setters, and packs them into an Android Parcel so the object can travel between
 * components.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadVersionEntity implements Parcelable {
    private int type;//设备类型
    private int softVersion;//软件版本
    private int hardwareVersion;//硬件版本

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSoftVersion() {
        return softVersion;
    }

    public void setSoftVersion(int softVersion) {
        this.softVersion = softVersion;
    }

    public int getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(int hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor below: type, then soft
        // version, then hardware version. Swapping two writes would silently swap the values on
        // the receiving side.
        dest.writeInt(this.type);
        dest.writeInt(this.softVersion);
        dest.writeInt(this.hardwareVersion);
    }

    public UploadVersionEntity() {
    }

    protected UploadVersionEntity(Parcel in) {
        this.type = in.readInt();
        this.softVersion = in.readInt();
        this.hardwareVersion = in.readInt();
    }

    /**
     * Used by Android to rebuild instances from a Parcel and to size arrays of them.
     */
    public static final Parcelable.Creator<UploadVersionEntity> CREATOR = new Parcelable.Creator<UploadVersionEntity>() {
        @Override
        public UploadVersionEntity createFromParcel(Parcel source) {
            return new UploadVersionEntity(source);
        }

        @Override
        public UploadVersionEntity[] newArray(int size) {
            return new UploadVersionEntity[size];
        }
    };
}
