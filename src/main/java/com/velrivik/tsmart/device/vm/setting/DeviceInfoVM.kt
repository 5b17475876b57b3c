/*
 * Loads a device's information for display and then its signal strength. The second request is
 * made only after the first one succeeds. Both results are set directly on LiveData with value
 * rather than posted, so the callbacks must run on the main thread. The device's point-data map is
 * read from the local device record before either request and written back once the second request
 * succeeds.
 */
package com.velrivik.tsmart.device.vm.setting

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.velrivik.base.net.HttpManage
import com.velrivik.base.net.entity.DeviceInfo
import com.velrivik.base.utils.ErrorDes
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.httplib.manager.HttpRequestManager
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi

class DeviceInfoVM : BaseViewModel() {
    var getDeviceInfoValue = MutableLiveData<DeviceInfo>()
    var getDeviceSignValue = MutableLiveData<Int>()
    fun getDeviceInfo(deviceId: String) {
        val device: TBDevice = TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId)
        // The !! throws if the device has no map, and the map is captured before the requests
        // start.
        val pointDataMap = device.pointDataMap!!
        HttpManage.getDeviceInfo(deviceId, object : HttpFormatCallback<DeviceInfo>() {

            override fun onFailure(iHttpBaseTask: IHttpBaseTask?, code: Int, error: String?) {
                // Failures show a toast chosen by code: timeout, no network, no message for
                // 200302, or otherwise the error text, where null shows as "null".
                when (code) {
                    -2 -> {
                        showToast(ErrorDes.connectTimeOut())
                    }
                    HttpRequestManager.ERROR_NO_NETWORK -> {
                        showToast(ErrorDes.getNoNetWork())
                    }
                    200302 -> {
                        // no toast for this code
                    }
                    else -> {
                        showToast("$error")
                    }
                }
            }

            override fun onSuccess(iHttpBaseTask: IHttpBaseTask?, t: DeviceInfo?) {
                getDeviceInfoValue.value = t
                // The signal is fetched only after the information request succeeds.
                TSmartApi.TSmartDevice().getDeviceInfo_210(deviceId, object : HttpFormatCallback<TBDevice?>() {
                    override fun onSuccess(iHttpBaseTask: IHttpBaseTask?, t: TBDevice?) {
                        // The device is looked up again after the refresh, and the map captured at
                        // the start is put back on it.
                        TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId)?.pointDataMap = pointDataMap
                        getDeviceSignValue.value = t?.deviceFields?.signal
                    }

                    // If this request fails, the signal LiveData is not updated.
                    override fun onFailure(iHttpBaseTask: IHttpBaseTask?, code: Int, message: String?) {
                    }
                })
            }
        })
    }


}
