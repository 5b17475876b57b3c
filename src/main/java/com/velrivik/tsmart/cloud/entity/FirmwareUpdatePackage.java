/*
 * Carries a firmware file's description across Android parcels. writeToParcel and the Parcel
 * constructor handle the four fields in the same order: name, filePath, fileMd5, versionNo.
 * CREATOR is how the platform rebuilds the object.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A firmware file: its name, download address, MD5 and version (as one int).
 */
public class FirmwareUpdatePackage implements Parcelable {
    private String name;
    private String filePath;
    private String fileMd5;
    private int versionNo;

    public String getName() {
        return name;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public int getVersionNo() {
        return versionNo;
    }

    /**
     * Reads must match the write order exactly; swapping two string reads would silently exchange
     * those fields rather than fail.
     */
    protected FirmwareUpdatePackage(Parcel in) {
        name = in.readString();
        filePath = in.readString();
        fileMd5 = in.readString();
        versionNo = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(filePath);
        dest.writeString(fileMd5);
        dest.writeInt(versionNo);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Parcelable requires this public static field named CREATOR.
     */
    public static final Creator<FirmwareUpdatePackage> CREATOR = new Creator<FirmwareUpdatePackage>() {
        @Override
        public FirmwareUpdatePackage createFromParcel(Parcel in) {
            return new FirmwareUpdatePackage(in);
        }

        @Override
        public FirmwareUpdatePackage[] newArray(int size) {
            return new FirmwareUpdatePackage[size];
        }
    };
}
