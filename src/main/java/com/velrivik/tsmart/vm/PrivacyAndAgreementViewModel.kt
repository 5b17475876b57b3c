/*
 * Fetches every protocol document and publishes the one whose title matches the requested kind.
 * isPrivacy true selects "Privacy Policy" and false selects "User Service Agreement", using exact,
 * case-sensitive string equality. If nothing matches, nothing is posted; if several match, each is
 * posted in turn.
 */
package com.velrivik.tsmart.vm

import androidx.lifecycle.MutableLiveData
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.ProtocolDetailEntity
import com.velrivik.tsmart.interfaces.TSmartApi

class PrivacyAndAgreementViewModel: BaseViewModel(){

    val protocolDetailLivedata  = MutableLiveData<ProtocolDetailEntity>()

    fun getProtocolList(isPrivacy:Boolean){
        // HttpUICallback is built with two null arguments, and both overrides call the base method
        // before their own work.
        TSmartApi.TSmartUser().getProtocolList(object : HttpUICallback<List<ProtocolDetailEntity>>(null,null){
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: List<ProtocolDetailEntity>) {
                super.onSuccess(iHttpBaseTask, t)
                t.forEach {
                    val title = if (isPrivacy){
                        "Privacy Policy"
                    }else{
                        "User Service Agreement"
                    }
                    if (it.title == title)
                        protocolDetailLivedata.postValue(it)
                }
            }
            override fun onFailure(iHttpBaseTask: IHttpBaseTask, errorCode: Int, error: String) {
                super.onFailure(iHttpBaseTask, errorCode, error)
                // Only the failure path sets loadingShow to false here.
                loadingShow.postValue(false)
            }
        })
    }
}
