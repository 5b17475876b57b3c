package com.qn.device.out;

/** Stand-in for the QN scale SDK's broadcast scale (com.qn.device.out.QNBleBroadcastDevice); the app uses it as a type only. */
public class QNBleBroadcastDevice {
}
