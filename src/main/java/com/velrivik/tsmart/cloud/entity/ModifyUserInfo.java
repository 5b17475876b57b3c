package com.velrivik.tsmart.cloud.entity;

/**
 * The cloud's record of profile fields to change (ITSmartUser.modifyUserInfo). The app reads none of its fields.
 */
public class ModifyUserInfo {
}
