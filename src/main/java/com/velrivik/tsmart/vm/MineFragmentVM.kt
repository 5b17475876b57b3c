/*
 * Handles the profile screen's logout and points lookup. logout uses isLoginOutIng to ignore
 * repeated requests while one is outstanding, and both callbacks clear the flag so a later attempt
 * can run. getPoint writes the total to pointValue and also broadcasts it as text over EventBus
 * with TYPE_REFRESH_POINT2 for other subscribers.
 */
package com.velrivik.tsmart.vm

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.event.Event
import com.velrivik.base.net.HttpManage
import com.velrivik.base.net.entity.PointBean
import com.velrivik.base.utils.ErrorDes
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.httplib.manager.HttpRequestManager
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import org.greenrobot.eventbus.EventBus

class MineFragmentVM : BaseViewModel() {

    val logoutResult = MutableLiveData<Boolean>()
    var isLoginOutIng = false
    var pointValue = MutableLiveData<Int>()

    /**
     * logout
     */
    fun logout() {
        // A second call made before the first callback returns does nothing, and the loading state
        // is not touched.
        if (isLoginOutIng) return
        isLoginOutIng = true
        showLoading(true)

        TSmartApi.TSmartUser().userLogout(object : HttpFormatCallback<JsonObject>() {
            override fun onSuccess(task: IHttpBaseTask?, data: JsonObject?) {
                // Only ever set to true; a failure leaves it unchanged, so observers see
                // successful logouts only.
                logoutResult.value = true
                showLoading(false)
                isLoginOutIng = false
            }
            override fun onFailure(task: IHttpBaseTask?, errorCode: Int, message: String?) {
                when (errorCode) {
                    -2 -> {
                        showToast(ErrorDes.connectTimeOut())
                    }
                    HttpRequestManager.ERROR_NO_NETWORK -> {
                        showToast(ErrorDes.getNoNetWork())
                    }

                    // Error 200302 ends the logout silently, with no toast.
                    200302 -> {}
                    else -> showToast("$message")
                }
                showLoading(false)
                isLoginOutIng = false
            }
        })
    }

    fun getPoint() {
        HttpManage.getPoint(object: HttpFormatCallback<PointBean>(){
            // data is declared non-null here, and its total feeds both the LiveData and the event.
            override fun onSuccess(task: IHttpBaseTask?, data: PointBean) {
                pointValue.value = data.totalPoint
                val event = Event()
                event.type = Event.TYPE_REFRESH_POINT2
                // The total travels as a string, so 150 becomes "150".
                event.content = "${data.totalPoint}"
                EventBus.getDefault().post(event)
            }

            override fun onFailure(task: IHttpBaseTask?, errorCode: Int, message: String?) {
                when (errorCode) {
                    -2 -> {
                        showToast(ErrorDes.connectTimeOut())
                    }
                    HttpRequestManager.ERROR_NO_NETWORK -> {
                        showToast(ErrorDes.getNoNetWork())
                    }
                    200302 -> {}
                    else -> showToast("$message")
                }
            }
        })
    }
}
