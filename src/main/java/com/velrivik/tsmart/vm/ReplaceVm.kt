/*
 * Asks the server to exchange the product identified by originalId and reports success through
 * commitValue. A loading indicator is shown for the request and hidden on both outcomes. Failures
 * become toasts chosen by error code, and only success writes commitValue, so observers get no
 * update when the exchange fails.
 */
package com.velrivik.tsmart.vm

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.net.HttpManage
import com.velrivik.base.utils.ErrorDes
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.httplib.manager.HttpRequestManager
import com.velrivik.tsmart.interfaces.HttpFormatCallback

class ReplaceVm : BaseViewModel() {
    var commitValue = MutableLiveData<Boolean>()

    fun commit(originalId: String){
        showLoading(true)
        HttpManage.exChangeProduct(originalId, object :HttpFormatCallback<JsonObject?>(){
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask?, t: JsonObject?) {
                showLoading(false)
                commitValue.value =true
            }

            override fun onFailure(iHttpBaseTask: IHttpBaseTask?, i: Int, error: String?) {
                // A timeout (-2) or no-network code gets a localized message, and any other code
                // shows the server's error text.
                when (i) {
                    -2 -> showToast(ErrorDes.connectTimeOut())
                    HttpRequestManager.ERROR_NO_NETWORK -> showToast(ErrorDes.getNoNetWork())
                    // no toast for this error code
                    200302 -> {
                    }
                    else -> showToast(error.toString())
                }
                showLoading(false)
            }
        })
    }
}
