package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The cloud's record of the detail of a panel version (RnVersionEntity). The app reads none of its fields; it is only handed on.
 */
public class RnVersionDetail implements Parcelable {

    public RnVersionDetail() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<RnVersionDetail> CREATOR = new Creator<RnVersionDetail>() {
        @Override
        public RnVersionDetail createFromParcel(Parcel source) {
            return new RnVersionDetail();
        }

        @Override
        public RnVersionDetail[] newArray(int size) {
            return new RnVersionDetail[size];
        }
    };
}
