/*
 * Deletes the user's account on the server and, only after that succeeds, clears local session
 * state and notifies the rest of the app through EventBus; deletValue carries the result to
 * observers.
 */
package com.velrivik.tsmart.vm

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.constant.Constant
import com.velrivik.base.event.Event
import com.velrivik.base.utils.ActivityManager
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.ui.mine.EditUserInfoAcitivity
import com.soldaren.blelib.BleDeviceManager

import org.greenrobot.eventbus.EventBus

class DeleteAccountVm: BaseViewModel() {
    var deletValue = MutableLiveData<Boolean>()
    fun deletAccount() {
        TSmartApi.TSmartUser().delete(object : HttpFormatCallback<JsonObject>() {
            override fun onSuccess(task: IHttpBaseTask?, response: JsonObject?) {
                // Local data is cleared only after the server confirms, so a failed delete leaves
                // the login and all local state as they were.
                TSmartApi.TSmartUser().clearLoginData()
                val event = Event()
                event.type = Event.TYPE_REFRESH_USER_INFO
                EventBus.getDefault().post(event)
                val event1 = Event()
                event1.type = Event.TYPE_CLEAR_DEVICE_LIST
                EventBus.getDefault().post(event1)
                val event2 = Event()
                event2.type = Event.TYPE_CLEAR_SCENE_LIST
                EventBus.getDefault().post(event2)
                // The family id and the BLE connection are reset too, so later family or device
                // calls do not carry over the deleted account's family.
                Constant.FAMILYID = ""
                BleDeviceManager.instance.disconnect()
                //销毁编辑资料页
                ActivityManager.getManager().CloseActivity(EditUserInfoAcitivity::class.java)
                // Set last, so observers react only after the events, the disconnect and the
                // closing of the edit page have run.
                deletValue.value = true
            }
            override fun onFailure(task: IHttpBaseTask?, httpErrorCode: Int, httpErrorMes: String?) {
                deletValue.value = false
            }
        })
    }
}
