package com.velrivik.lib.mqtt;

/**
 * Told once a published command has been sent or has failed (MqttCommand.getResult).
 */
public interface MqttSendCallback {
    void onSendComplete(MqttCommand command);
}
