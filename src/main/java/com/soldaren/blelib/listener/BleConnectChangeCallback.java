/*
 * Callback that reports a connection status code together with the device's MAC address.
 */
package com.soldaren.blelib.listener;

public interface BleConnectChangeCallback {
    /**
     * 连接状态改变
     */
    void onConnectChange(int connectStatus, String macAddr);
}
