/*
 * Backs a scale's settings: it unbinds the device and then clears its stored data, and it reads
 * and updates the current scale user. Each of these results is posted to its own LiveData.
 */
package com.velrivik.tsmart.device.vm.scale.setting

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.constant.Constant
import com.velrivik.base.net.HttpManage
import com.velrivik.base.net.entity.ScaleUserEntity
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.interfaces.TSmartApi

class ScaleSettingVM : BaseViewModel() {

    val deleteDeviceLiveData = MutableLiveData<JsonObject?>()
    val clearDataLiveData = MutableLiveData<JsonObject?>()
    val editUserResultLiveData = MutableLiveData<JsonObject?>()

    val currentUserLiveData = MutableLiveData<ScaleUserEntity?>()

    /**
     * The unbind request uses uid and the family id from Constant, not deviceId. deviceId is used
     * only afterwards, because the data is cleared only once the unbind succeeds.
     */
    fun deleteDevice(deviceId: String, uid: String) {
        TSmartApi.TSmartDevice().deviceUnbind(Constant.FAMILYID, uid, object : HttpUICallback<JsonObject>(
            deleteDeviceLiveData,
            getLoadingShow()
        ) {
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask, result: JsonObject) {
                super.onSuccess(iHttpBaseTask, result)
                clearData(deviceId)
            }
        })
    }

    fun clearData(deviceId: String) {
        // Passes no loading display. When reached from deleteDevice, its result arrives in
        // clearDataLiveData separately from deleteDeviceLiveData.
        HttpManage.scaleDeleteDeviceData(deviceId, object : HttpUICallback<JsonObject>(
            clearDataLiveData
        ) {

        })
    }

    /**
     * 获取当前用户
     *
     * @param deviceId
     */
    fun getUser(deviceId: String) {
        HttpManage.getScaleCurrentUser(deviceId, object : HttpUICallback<ScaleUserEntity>(
            currentUserLiveData, getLoadingShow()
        ) {

        })
    }
    /**
     * 更新
     *
     * @param userId
     * @param data
     */
    fun updateScaleUser(userId: String, data: Map<String, Any>) {
        HttpManage.updateScaleUser(userId, data, object : HttpUICallback<JsonObject>(
            editUserResultLiveData, getLoadingShow()
        ) {

        })

    }
}
