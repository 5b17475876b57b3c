package com.velrivik.tsmart.cloud.entity;

/**
 * The cloud's record of the mesh address of a device in a group (ITSmartGroup). The app reads none of its fields.
 */
public class GroupDeviceAddrListEntity {
}
