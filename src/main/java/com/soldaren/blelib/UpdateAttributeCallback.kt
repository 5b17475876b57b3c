/*
 * Logs the result of each attribute-update write, with its error text when one is set.
 */
package com.soldaren.blelib

import com.velrivik.base.utils.LogUtil
import com.velrivik.lib.ble.callbacks.BleSendDataCallback
import com.velrivik.lib.ble.entity.BleData

/**
 * Logs how an updateAttribute write (0x83) ended.
 */
object UpdateAttributeCallback : BleSendDataCallback {
    override fun onBleSendData(data: BleData) {
        // A null errorDes adds nothing, not the word null.
        LogUtil.i("UpdateAttributeCallback result=${data.sendResult} ${data.errorDes ?: ""}")
    }
}
