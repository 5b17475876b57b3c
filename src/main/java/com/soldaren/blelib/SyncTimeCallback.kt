/*
 * Logs how each sync-time write ended, with the error text if any.
 */
package com.soldaren.blelib

import com.velrivik.base.utils.LogUtil
import com.velrivik.lib.ble.callbacks.BleSendDataCallback
import com.velrivik.lib.ble.entity.BleData

/**
 * Logs how the sync-time write (0x87) ended.
 */
object SyncTimeCallback : BleSendDataCallback {
    override fun onBleSendData(data: BleData) {
        // A null errorDes leaves the end of the line empty.
        LogUtil.i("SyncTimeCallback result=${data.sendResult} ${data.errorDes ?: ""}")
    }
}
