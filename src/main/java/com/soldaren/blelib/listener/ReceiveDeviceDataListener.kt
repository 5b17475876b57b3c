/*
 * Callback for delivering received Bluetooth data as a BlePackage.
 */
package com.soldaren.blelib.listener

import com.soldaren.blelib.BlePackage

/**
 *
 * 蓝牙接收数据
 */

interface ReceiveDeviceDataListener {
    fun onDataReceive(dataArray: BlePackage)
}
