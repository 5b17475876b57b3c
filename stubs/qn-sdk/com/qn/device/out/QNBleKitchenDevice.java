package com.qn.device.out;

/** Stand-in for the QN scale SDK's kitchen scale (com.qn.device.out.QNBleKitchenDevice); the app uses it as a type only. */
public class QNBleKitchenDevice {
}
