package com.velrivik.tsmart.cloud.entity;

/**
 * The cloud's record of an advertisement (ITSmartUser.getAdList). The app reads none of its fields.
 */
public class AdEntity {
}
