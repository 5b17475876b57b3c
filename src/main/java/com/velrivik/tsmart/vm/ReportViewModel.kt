/*
 * Submits a repair work order for a device, with attached picture files, and reports success
 * through reportValue. The reporter is the logged-in user's email, and the remaining request
 * arguments are fixed values. Loading is shown for the request and hidden first in both callbacks.
 * Failures only produce a toast; reportValue is never set to false.
 */
package com.velrivik.tsmart.vm

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseChoosePictureVM
import com.velrivik.base.utils.ErrorDes
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.httplib.manager.HttpRequestManager
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi

import java.io.File

class ReportViewModel : BaseChoosePictureVM(){

    var reportValue = MutableLiveData<Boolean>()
    /*
    *
    * 提交工单
    * */
    fun sendReport( deviceID: String, model:String, des: String, title:String, paths:List<File>){
        showLoading(true)
        val userName = TSmartApi.TSmartUser().loginUser().email
        // A blank or whitespace-only deviceID is replaced by a fixed identifier, so the request
        // always carries a non-blank device ID.
        val deviceId = if(deviceID.isBlank()) "c0f5203d157940328d2e7a753613e477" else deviceID
        TSmartApi.TSmartOther().repairBillCreate(userName, "10000000000", "adr", model, deviceId, des, title, paths, object : HttpFormatCallback<JsonObject>() {

            override fun onSuccess(iHttpBaseTask: IHttpBaseTask?, data: JsonObject?) {
                showLoading(false)
                reportValue.value = true
            }

            override fun onFailure(iHttpBaseTask: IHttpBaseTask?, i: Int, error: String?) {
                showLoading(false)
                when (i) {
                    -2 -> showToast(ErrorDes.connectTimeOut())
                    HttpRequestManager.ERROR_NO_NETWORK -> showToast(ErrorDes.getNoNetWork())
                    // no toast for this error code
                    200302 -> {
                    }
                    else -> showToast(error.toString())
                }
            }
        })
    }


}
