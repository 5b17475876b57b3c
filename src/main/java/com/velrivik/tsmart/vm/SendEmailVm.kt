/*
 * Sends free-text content to a fixed support address and publishes true or false through
 * sendEmailValue when the request ends.
 */
package com.velrivik.tsmart.vm

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.net.HttpManage
import com.velrivik.lib.httplib.http.IHttpBaseTask

class SendEmailVm :BaseViewModel(){
    var sendEmailValue = MutableLiveData<Boolean>()

    fun sendEmail(content:String){
        // Newlines become <br> tags, so text with two lines, "a" and "b", is sent as "a<br>b". The
        // base HttpUICallback receives loadingShow, and its handler runs first in each override.
        HttpManage.sendEmail("support@company.example", content.replace("\n","<br>"),object : HttpUICallback<JsonObject>(null, loadingShow) {
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
                super.onSuccess(iHttpBaseTask, t)
                sendEmailValue.value = true
            }

            override fun onFailure(iHttpBaseTask: IHttpBaseTask, i: Int, error: String) {
                super.onFailure(iHttpBaseTask, i, error)
                sendEmailValue.value = false
            }
        } )
    }
}
