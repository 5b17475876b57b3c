/*
 * Holds the profile-editing logic for nickname and avatar changes, each sent through a TSmartApi
 * user call. On success the result goes into a LiveData and operatePoint is called, which on its
 * own success posts a points-refresh event on EventBus. All three callbacks share the same failure
 * handling: timeout and no-network get fixed messages, code 200302 stays silent, and anything else
 * shows the server message.
 */
package com.velrivik.tsmart.vm

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseChoosePictureVM
import com.velrivik.base.event.Event
import com.velrivik.base.net.HttpManage
import com.velrivik.base.utils.ErrorDes
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.httplib.manager.HttpRequestManager
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import org.greenrobot.eventbus.EventBus

class EditUserInfoVm: BaseChoosePictureVM() {

    /**
     * Receives true only after a nickname update succeeds; failures never post false.
     */
    var modifyValue=MutableLiveData<Boolean>()
    /**
     * Holds the string the server returns for a new avatar, which may be null.
     */
    var avartarValue= MutableLiveData<String>()

    /**
     * 修改昵称
     */
    fun modifyName(name:String){
        TSmartApi.TSmartUser().modifyNickname(name,object :HttpFormatCallback<JsonObject>(){
            override fun onSuccess(task: IHttpBaseTask?, data: JsonObject?) {
                // postValue hands the value to observers asynchronously, so they see true slightly
                // after this callback returns.
                modifyValue.postValue(true)
                operatePoint(3)
            }

            override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String?) {
                when(code){
                    -2-> showToast(ErrorDes.connectTimeOut())
                    HttpRequestManager.ERROR_NO_NETWORK-> showToast(ErrorDes.getNoNetWork())
                    // This code is dropped without any toast.
                    200302-> {
                        //不提示
                    }
                    else -> { showToast(msg.toString()) }
                }
            }
        })
    }

    /**
     * 修改头像
     */
    fun modifyAvartar(path: String){
        // The loading indicator is hidden again on both paths, at the start of onSuccess and after
        // the failure toast.
        showLoading(true)
        TSmartApi.TSmartUser().modifyAvatar(path,object :HttpFormatCallback<String>(){
            override fun onSuccess(task: IHttpBaseTask?, data: String?) {
                showLoading(false)
                avartarValue.value=data
                // Rule code 4 marks the avatar action, while the nickname path uses 3.
                operatePoint(4)
            }

            override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String?) {
                when(code){
                    -2-> showToast(ErrorDes.connectTimeOut())
                    HttpRequestManager.ERROR_NO_NETWORK-> showToast(ErrorDes.getNoNetWork())
                    200302-> {
                        //不提示
                    }
                    else -> { showToast(msg.toString()) }
                }
                showLoading(false)
            }
        }
        )
    }

    /**
     * 积分
     */
    private fun operatePoint(ruleCode:Int){
        // This runs only after a profile change has succeeded, and its failure does not undo that
        // change.
        HttpManage.accumulatePoin(
            "",
            ruleCode,
            object: HttpFormatCallback<JsonObject?>() {
                override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String?) {
                    when(code){
                        -2-> showToast(ErrorDes.connectTimeOut())
                        HttpRequestManager.ERROR_NO_NETWORK-> showToast(ErrorDes.getNoNetWork())
                        200302-> {
                            //不提示
                        }
                        else -> { showToast(msg.toString()) }
                    }
                }

                override fun onSuccess(task: IHttpBaseTask?, data: JsonObject?) {
                    // Subscribers on the default bus watching for TYPE_REFRESH_POINT can then
                    // reload the points total.
                    EventBus.getDefault().post(Event().apply {
                        type= Event.TYPE_REFRESH_POINT
                    })
                }
            })
    }
}
