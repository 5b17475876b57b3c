package com.velrivik.lib.mqtt;

/**
 * Told when the MQTT connection changes: state 0 once connected, otherwise the Paho reason code
 * of the failed connect or the lost connection (MqttException.REASON_CODE_*, e.g. 4 bad user name
 * or password, 5 not authorized, 32109 connection lost). AppMqtt also sends -1 when it has no
 * credentials to connect with.
 */
public interface MqttConnectCallback {
    void onConnectChange(int state, String msg);
}
