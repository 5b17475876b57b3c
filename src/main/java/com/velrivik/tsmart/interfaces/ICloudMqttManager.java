package com.velrivik.tsmart.interfaces;

/**
 * The app's MQTT session (AppMqtt), as the cloud SDK sees it: TSmartUser connects it with the
 * signed-in user's token.
 */
public interface ICloudMqttManager {
    void connectCloud(String clientId, String token);
}
