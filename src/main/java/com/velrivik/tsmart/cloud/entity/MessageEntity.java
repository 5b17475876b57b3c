package com.velrivik.tsmart.cloud.entity;

/**
 * The cloud's record of a system, family or device message (ITSmartMessage). The app reads none of its fields.
 */
public class MessageEntity {
}
