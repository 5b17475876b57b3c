package com.velrivik.tsmart.cloud.entity;

/**
 * The cloud's record of the detail of a device data point (ITSmartDevice.deviceDataPointDetail_224). The app reads none of its fields.
 */
public class DataPointDetailEntity {
}
