package com.velrivik.tsmart.cloud.entity;

/**
 * The cloud's record of a third-party account bound to the user (ITSmartUser.thirdPartyAccountInfo). The app reads none of its fields.
 */
public class ThirdUserInfo {
}
