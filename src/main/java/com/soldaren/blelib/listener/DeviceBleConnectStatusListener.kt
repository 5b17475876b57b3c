package com.soldaren.blelib.listener

/**
 * 设备蓝牙连接状态
 */
interface DeviceBleConnectStatusListener {
    /**
     * 设备蓝牙连接状态的回调
     *
     * @param state   连接状态
     * @param addr    当前设备的MAC地址
     */
    fun onStatusChange(state: Int, addr: String)
}
