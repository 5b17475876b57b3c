/*
 * Moves a single HTTP result into LiveData and turns failures into toasts. The loading flag is set
 * true on construction and false on either outcome, and setValue requires the main thread.
 */
package com.velrivik.base

import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.utils.ErrorDes
import com.velrivik.base.utils.SingleToast
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.httplib.manager.HttpRequestManager
import com.velrivik.tsmart.interfaces.HttpFormatCallback

open class HttpUICallback<T>(
    private val resultLiveData: MutableLiveData<in T>?,
    private val loadingLiveData: MutableLiveData<Boolean>? = null
) : HttpFormatCallback<T>() {

    init {
        loadingLiveData?.value = true
    }

    override fun onFailure(iHttpBaseTask: IHttpBaseTask, code: Int, error: String) {
        loadingLiveData?.value = false
        Log.i("HttpLog", "onFailure $code $error")
        // Only code 200109 clears the result, and it shows no toast; other failures keep the
        // previous value. ERROR_EXCEPTION toasts the raw error only when it contains
        // SocketTimeoutException, and any unlisted code shows the request_timeout text.
        when (code) {
            HttpRequestManager.ERROR_NO_NETWORK -> {
                SingleToast.show(BaseApplication.baseApp, ErrorDes.getNoNetWork())
            }
            200109 -> {
                resultLiveData?.value = null
            }
            HttpRequestManager.ERROR_EXCEPTION -> {
                if (error.contains("SocketTimeoutException")) SingleToast.show(BaseApplication.baseApp, error)
            }
            else -> {
                SingleToast.show(BaseApplication.baseApp, BaseApplication.baseApp.getString(R.string.request_timeout))
            }
        }
    }

    override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: T) {
        resultLiveData?.value = t
        loadingLiveData?.value = false
    }

}
