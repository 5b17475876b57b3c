/*
 * Logs the result of each sendData write, with its error text when there is one.
 */
package com.soldaren.blelib

import com.velrivik.base.utils.LogUtil
import com.velrivik.lib.ble.callbacks.BleSendDataCallback
import com.velrivik.lib.ble.entity.BleData

/**
 * Logs how a sendData write ended.
 */
object SendDataCallback : BleSendDataCallback {
    override fun onBleSendData(data: BleData) {
        // A null errorDes prints as nothing.
        LogUtil.i("SendDataCallback result=${data.sendResult} ${data.errorDes ?: ""}")
    }
}
