/*
 * Application class that initialises the BLE device manager singleton once the base application
 * setup has run.
 */
package com.velrivik.tsmart.device

import com.velrivik.base.BaseApplication
import com.soldaren.blelib.BleDeviceManager

class DeviceLibApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        BleDeviceManager.instance.init(this)
    }
}
