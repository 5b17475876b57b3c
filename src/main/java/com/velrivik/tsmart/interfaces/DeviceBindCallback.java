package com.velrivik.tsmart.interfaces;

/**
 * Handed to AppMqtt for the MQTT message sent when a device is bound to or unbound from the account. AppMqtt keeps it; no message it handles
 * calls it yet.
 */
public interface DeviceBindCallback {
}
