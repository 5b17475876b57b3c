package com.velrivik.tsmart.cloud.entity;

/**
 * The cloud's record of a region (ITSmartUser.getRegion). The app reads none of its fields.
 */
public class RegionInfo {
}
