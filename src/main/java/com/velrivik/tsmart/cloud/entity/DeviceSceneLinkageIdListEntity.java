package com.velrivik.tsmart.cloud.entity;

/**
 * The cloud's record of the scene or linkage ids of a device (ITSmartSceneLinkage). The app reads none of its fields.
 */
public class DeviceSceneLinkageIdListEntity {
}
