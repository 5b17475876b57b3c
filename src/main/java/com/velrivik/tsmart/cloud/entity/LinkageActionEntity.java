package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The cloud's record of an action of a linkage. The app reads none of its fields; it is only handed on.
 */
public class LinkageActionEntity implements Parcelable {

    public LinkageActionEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<LinkageActionEntity> CREATOR = new Creator<LinkageActionEntity>() {
        @Override
        public LinkageActionEntity createFromParcel(Parcel source) {
            return new LinkageActionEntity();
        }

        @Override
        public LinkageActionEntity[] newArray(int size) {
            return new LinkageActionEntity[size];
        }
    };
}
