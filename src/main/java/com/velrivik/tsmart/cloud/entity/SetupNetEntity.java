package com.velrivik.tsmart.cloud.entity;

/**
 * The cloud's record of the network setup guide of a product (ITSmartUser.setupNetInfo). The app reads none of its fields.
 */
public class SetupNetEntity {
}
