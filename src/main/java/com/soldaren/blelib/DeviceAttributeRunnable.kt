/*
 * Runnable that requests device attributes again through its owner's manager.
 */
package com.soldaren.blelib

internal class DeviceAttributeRunnable(private val owner: BlePackageCallbackImpl) : Runnable {
    override fun run() {
        owner.manager.getDeviceAttribute()
    }
}
