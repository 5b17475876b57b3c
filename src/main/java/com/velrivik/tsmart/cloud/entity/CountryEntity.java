package com.velrivik.tsmart.cloud.entity;

/**
 * The cloud's record of a country (ITSmartUser.getCountryList). The app reads none of its fields.
 */
public class CountryEntity {
}
