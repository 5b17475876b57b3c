/*
 * Handles a page of loaded devices. On success it copies each cached device's pointDataMap onto
 * the loaded device with the same deviceId, then stores the loaded list as the device list cache
 * for the logged-in user and Constant.FAMILYID. Nothing happens when either list is null, and
 * onFailure does nothing.
 */
package com.velrivik.tsmart

import com.velrivik.base.constant.Constant
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.HttpPageDataCallback
import com.velrivik.tsmart.interfaces.TSmartApi

open class HttpCacheDeviceListCallback(var list: List<TBDevice>?) : HttpPageDataCallback<TBDevice>() {
    override fun onSuccess(task: IHttpBaseTask?, code: Int, data: List<TBDevice>?) {
        list?.let {
            data?.let { all ->
                // Carry the cached point data over to the freshly loaded devices
                it.forEach { another ->
                    all.forEach { self ->
                        if(another.deviceId == self.deviceId){
                            // When several cached entries share a deviceId, the last match wins.
                            self.pointDataMap = another.pointDataMap
                        }
                    }
                }
                val tSmartDevice = TSmartApi.TSmartDevice()
                val tSmartUser = TSmartApi.TSmartUser().loginUser()
                // The loaded list is written, not the cached one, so cached devices missing from
                // the new data leave the cache.
                tSmartDevice.setDeviceListCache(tSmartUser.userId,
                    Constant.FAMILYID, data)
            }
        }
    }

    override fun onFailure(task: IHttpBaseTask?, code: Int, message: String?) {
    }

}
