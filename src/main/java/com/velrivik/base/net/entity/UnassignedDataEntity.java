/*
 * Wraps the list of scale readings that have no user yet. Only the inner bean is Parcelable, so it
 * is the beans, not the wrapper, that go into an Intent. Each bean writes and reads its eight
 * fields in one fixed order through a Parcel. Every field except id has a setter, so a bean can
 * also be filled in by hand.
 */
package com.velrivik.base.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The readings of a scale that belong to no user yet (HttpManage.queryUnassignedDataList).
 */
public class UnassignedDataEntity {
    /**
     * No setter, so the class never fills this itself; it stays null unless set by reflection, and
     * callers should check it before iterating.
     */
    private List<UnassignedDataBean> unassignedDataBeans;

    public List<UnassignedDataBean> getUnassignedDataBeans() {
        return unassignedDataBeans;
    }

    /**
     * A reading the scale stored while no user was chosen (weight and height as text, measureTime in seconds). The
     * unassigned-data list hands the chosen ones to the user picker in an Intent, hence Parcelable.
     */
    public static class UnassignedDataBean implements Parcelable {
        /**
         * No setter, so id keeps the value it got at construction or unparcelling.
         */
        private String id;
        private String deviceId;
        private String mac;
        private String hmac;
        private String weight;
        private String height;
        /**
         * A long holding seconds; multiply by 1000 before passing it to Date or
         * BaseUtil.formatTime2Str, which expect milliseconds, e.g. 60 becomes 60000.
         */
        private long measureTime;
        private int completeData;

        public UnassignedDataBean() {
        }

        /**
         * Reads in the order writeToParcel wrote: six strings, the long, then the int. A mismatch
         * on either side shifts every later field.
         */
        protected UnassignedDataBean(Parcel in) {
            id = in.readString();
            deviceId = in.readString();
            mac = in.readString();
            hmac = in.readString();
            weight = in.readString();
            height = in.readString();
            measureTime = in.readLong();
            completeData = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(deviceId);
            dest.writeString(mac);
            dest.writeString(hmac);
            dest.writeString(weight);
            dest.writeString(height);
            dest.writeLong(measureTime);
            dest.writeInt(completeData);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android rebuilds beans through this CREATOR, which lets the picker receive them as a
         * Parcelable list from the Intent.
         */
        public static final Creator<UnassignedDataBean> CREATOR = new Creator<UnassignedDataBean>() {
            @Override
            public UnassignedDataBean createFromParcel(Parcel in) {
                return new UnassignedDataBean(in);
            }

            @Override
            public UnassignedDataBean[] newArray(int size) {
                return new UnassignedDataBean[size];
            }
        };

        public String getId() {
            return id;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public String getHmac() {
            return hmac;
        }

        public void setHmac(String hmac) {
            this.hmac = hmac;
        }

        public String getWeight() {
            return weight;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }

        public String getHeight() {
            return height;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public long getMeasureTime() {
            return measureTime;
        }

        public void setMeasureTime(long measureTime) {
            this.measureTime = measureTime;
        }

        public int getCompleteData() {
            return completeData;
        }

        public void setCompleteData(int completeData) {
            this.completeData = completeData;
        }
    }
}
