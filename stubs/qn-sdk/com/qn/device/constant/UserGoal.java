package com.qn.device.constant;

/** Stand-in for the QN scale SDK's goal of a user (com.qn.device.constant.UserGoal). */
public enum UserGoal {
    GOAL_NONE
}
