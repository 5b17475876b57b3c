package com.velrivik.tsmart.entity;

/**
 * One MQTT message from the cloud, e.g.
 * {"method":"command","common":{"uid":"&lt;deviceUid&gt;"},"data":[...]}. method names the kind of
 * message (command, online, upgradeProgress, bind, ...); data's type depends on it.
 */
public class MqttResponse<T> {
    public String method;
    public Common common;
    public T data;

    public static class Common {
        /**
         * The uid of the device the message comes from (TBDevice.getDeviceUid); AppMqtt finds
         * devices by it and each MqttDataRec's mac.
         */
        public String uid;
    }
}
