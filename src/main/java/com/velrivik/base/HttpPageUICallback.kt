/*
 * Feeds a paged HTTP result into LiveData. Construction sets loading true; success posts the list
 * (totalData is unused) and failure posts null with an error toast, both clearing loading. Because
 * setValue is used, every call must run on the main thread.
 */
package com.velrivik.base

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.utils.SingleToast
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.interfaces.HttpPageDataCallback

open class HttpPageUICallback<T>(
    private val liveData: MutableLiveData<List<T>?>?,
    private val loadingLiveData: MutableLiveData<Boolean>? = null
) : HttpPageDataCallback<T>() {

    init {
        loadingLiveData?.value = true
    }

    override fun onFailure(iHttpBaseTask: IHttpBaseTask, code: Int, error: String) {
        liveData?.value = null
        loadingLiveData?.value = false

        SingleToast.show(BaseApplication.baseApp,error)
    }

    override fun onSuccess(iHttpBaseTask: IHttpBaseTask?, totalData: Int, data: List<T>) {
        liveData?.value = data
        loadingLiveData?.value = false
    }
}
