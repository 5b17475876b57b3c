package com.velrivik.tsmart.interfaces;

/**
 * Handed to AppMqtt for the MQTT message sent when a device warning is pushed. AppMqtt keeps it; no message it handles
 * calls it yet.
 */
public interface WarningPushCallback {
}
