package com.velrivik.base.net.entity;

import java.util.List;

/**
 * The readings of a scale that belong to no user yet (HttpManage.queryUnassignedDataList).
 */
public class UnassignedDataEntity {
    private List<UnassignedDataBean> unassignedDataBeans;

    public List<UnassignedDataBean> getUnassignedDataBeans() {
        return unassignedDataBeans;
    }

    /**
     * A reading the scale stored while no user was chosen (weight and height as text, measureTime in seconds).
     */
    public static class UnassignedDataBean {
        private String id;
        private String deviceId;
        private String mac;
        private String hmac;
        private String weight;
        private String height;
        private long measureTime;
        private int completeData;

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
