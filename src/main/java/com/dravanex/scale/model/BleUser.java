package com.dravanex.scale.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user who weighs, handed to the scale services in an intent beside the scale. Their managers only make the
 * connection, so nothing of the user is read yet.
 */
public class BleUser implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<BleUser> CREATOR = new Creator<BleUser>() {
        @Override
        public BleUser createFromParcel(Parcel source) {
            return new BleUser();
        }

        @Override
        public BleUser[] newArray(int size) {
            return new BleUser[size];
        }
    };
}
