/*
 * Callbacks for a QNBleDevice's connection stages and errors.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;

/** Stand-in for the QN scale SDK's connection listener (com.qn.device.listener.QNBleConnectionChangeListener). */
public interface QNBleConnectionChangeListener {
    void onConnecting(QNBleDevice device);

    void onConnected(QNBleDevice device);

    void onServiceSearchComplete(QNBleDevice device);

    void onDisconnecting(QNBleDevice device);

    void onDisconnected(QNBleDevice device);

    void onConnectError(QNBleDevice device, int errorCode);
}
