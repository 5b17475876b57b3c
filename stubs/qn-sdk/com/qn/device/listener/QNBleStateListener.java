package com.qn.device.listener;

/** Stand-in for the QN scale SDK's Bluetooth state listener (com.qn.device.listener.QNBleStateListener); the app only clears it. */
public interface QNBleStateListener {
}
