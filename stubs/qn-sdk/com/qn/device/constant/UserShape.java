package com.qn.device.constant;

/** Stand-in for the QN scale SDK's body shape of a user (com.qn.device.constant.UserShape). */
public enum UserShape {
    SHAPE_NONE
}
