package com.velrivik.tsmart.cloud.entity;

/**
 * The cloud's record of a data point of a product (ITSmartDevice.appAllPointList). The app reads none of its fields.
 */
public class DataPointEntity {
}
