package com.velrivik.tsmart.cloud.entity;

/**
 * The cloud's record of a device task (ITSmartDevice). The app reads none of its fields.
 */
public class TaskEntity {
}
