package com.velrivik.lib.mqtt;

/**
 * One message to publish: its topic and payload and, once MqttClient.publish is done with it, the
 * result: 0 when the broker has taken it, otherwise the Paho reason code of the failure (e.g.
 * 32104 not connected).
 */
public class MqttCommand {
    final String topic;
    final byte[] payload;
    int result = -1;

    public MqttCommand(String topic, byte[] payload) {
        this.topic = topic;
        this.payload = payload;
    }

    public int getResult() {
        return result;
    }
}
