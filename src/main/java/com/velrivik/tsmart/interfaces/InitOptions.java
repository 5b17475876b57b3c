package com.velrivik.tsmart.interfaces;

/**
 * Options for starting the MQTT client (AppMqtt.init). None are set by the app, which passes
 * none.
 */
public class InitOptions {
}
