/*
 * Loads the users registered on a family scale and sets which of them is current for a device.
 * Each result is posted to its own LiveData, and getLoadingShow() is passed to each callback.
 */
package com.velrivik.tsmart.device.vm.scale.setting

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.net.HttpManage
import com.velrivik.base.net.entity.ScaleUserEntity

class ScaleUserVM : BaseViewModel() {

    /**
     * 家庭体脂秤的用户列表
     */
    val userListLiveData = MutableLiveData<MutableList<ScaleUserEntity>?>()

    val setCurrentUserLiveData = MutableLiveData<JsonObject?>()

    fun queryScaleUserList(deviceId: String) {
        HttpManage.queryScaleUserList(deviceId, object :
            HttpUICallback<MutableList<ScaleUserEntity>?>(
                userListLiveData, getLoadingShow()
            ) {

        })
    }

    /**
     * 设置当前用户
     *
     * @param deviceId
     * @param userId
     */
    fun setSelectUser(deviceId: String, userId: String) {
        // Sends both ids. The outcome arrives in setCurrentUserLiveData and does not refresh
        // userListLiveData by itself.
        HttpManage.setScaleCurrentUser(deviceId, userId, object : HttpUICallback<JsonObject?>(
            setCurrentUserLiveData, getLoadingShow()
        ) {

        })
    }
}
