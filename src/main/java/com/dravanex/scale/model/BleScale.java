package com.dravanex.scale.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A scale to connect to, handed to the scale services in an intent.
 */
public class BleScale implements Parcelable {
    private final String mac;

    /**
     * @param mac the scale's Bluetooth address, "AA:BB:CC:DD:EE:FF"
     */
    public BleScale(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mac);
    }

    public static final Creator<BleScale> CREATOR = new Creator<BleScale>() {
        @Override
        public BleScale createFromParcel(Parcel source) {
            return new BleScale(source.readString());
        }

        @Override
        public BleScale[] newArray(int size) {
            return new BleScale[size];
        }
    };
}
