package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The cloud's record of a condition of a linkage. The app reads none of its fields; it is only handed on.
 */
public class LinkageConditionEntity implements Parcelable {

    public LinkageConditionEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<LinkageConditionEntity> CREATOR = new Creator<LinkageConditionEntity>() {
        @Override
        public LinkageConditionEntity createFromParcel(Parcel source) {
            return new LinkageConditionEntity();
        }

        @Override
        public LinkageConditionEntity[] newArray(int size) {
            return new LinkageConditionEntity[size];
        }
    };
}
