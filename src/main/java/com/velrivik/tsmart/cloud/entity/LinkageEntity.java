package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The cloud's record of a linkage (a rule run when its conditions are met). The app reads none of its fields; it is only handed on.
 */
public class LinkageEntity implements Parcelable {

    public LinkageEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<LinkageEntity> CREATOR = new Creator<LinkageEntity>() {
        @Override
        public LinkageEntity createFromParcel(Parcel source) {
            return new LinkageEntity();
        }

        @Override
        public LinkageEntity[] newArray(int size) {
            return new LinkageEntity[size];
        }
    };
}
