package com.velrivik.tsmart.interfaces;

import android.text.TextUtils;

/**
 * Where the cloud is: the user service, the device service and the MQTT broker (set by the app
 * at start), and the ids the app sends with its requests.
 */
public class TSmartEnvironment {
    private static String sHttpUserHost;
    private static String sHttpDeviceHost;
    private static String sMqttHost;

    public static void setHttpUserHost(String host) {
        sHttpUserHost = host;
    }

    public static void setHttpDeviceHost(String host) {
        sHttpDeviceHost = host;
    }

    public static void setMqttHost(String host) {
        sMqttHost = host;
    }

    public static String getUserURL() {
        return sHttpUserHost;
    }

    public static String getDeviceURL() {
        return sHttpDeviceHost;
    }

    /**
     * The broker's address: the Java system property mqtt.url when set (e.g.
     * tcp://127.0.0.1:1883), else port 1883 of the MQTT host.
     */
    public static String getMqttHostPort() {
        String mqttUrl = System.getProperty("mqtt.url");
        return TextUtils.isEmpty(mqttUrl) ? "tcp://" + sMqttHost + ":1883" : mqttUrl;
    }

    /**
     * The app's company and project ids at the cloud; the app names none, so they go out empty.
     */
    public static String getCompanyId() {
        return "";
    }

    public static String getProjectId() {
        return "";
    }
}
