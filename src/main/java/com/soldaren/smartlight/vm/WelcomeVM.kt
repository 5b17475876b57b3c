/*
 * Requests the family list, stores the first family's id in Constant.FAMILYID and then signals the
 * outcome through autoLogin, so observers should read the id only after true arrives.
 */
package com.soldaren.smartlight.vm

import androidx.lifecycle.MutableLiveData
import com.velrivik.base.BaseViewModel
import com.velrivik.base.constant.Constant
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi

class WelcomeVM : BaseViewModel() {
    val autoLogin = MutableLiveData<Boolean>()

    /**
     * 获取FamilyId
     */
    fun getFamilyID(){
        TSmartApi.TSmartFamily().getFamilyList(object : HttpFormatCallback<List<FamilyEntity>>() {
            override fun onSuccess(task: IHttpBaseTask?, t: List<FamilyEntity>?) {
                // A null or empty list gives a null id, and true is still posted.
                val familyId = t?.firstOrNull()?.id
                Constant.FAMILYID = familyId
                autoLogin.postValue(true)
            }

            override fun onFailure(task: IHttpBaseTask?, errorCode: Int, message: String?) {
                // Only a failed request posts false.
                autoLogin.postValue(false)
            }

        })
    }
}
