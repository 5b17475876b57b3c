package com.velrivik.tsmart.cloud.entity;

/**
 * The cloud's record of the service domain of an account (ITSmartUser.domainGet). The app reads none of its fields.
 */
public class DomainEntity {
}
