package com.velrivik.tsmart.cloud.entity;

/**
 * The cloud's record of an after-sales service point (ITSmartUser.getRepairPointList). The app reads none of its fields.
 */
public class MaintainEntity {
}
