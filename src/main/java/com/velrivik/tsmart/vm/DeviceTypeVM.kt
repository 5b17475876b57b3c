/*
 * Fetches the product category list by handing productListValue and the inherited loadingShow to
 * HttpUICallback, so no success or failure handling is written here.
 */
package com.velrivik.tsmart.vm

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.TBProductCategory
import com.velrivik.tsmart.interfaces.TSmartApi

class DeviceTypeVM:BaseViewModel() {
    var productListValue = MutableLiveData<MutableList<TBProductCategory>>()

    fun getProductList() {
        TSmartApi.TSmartDevice()
            .getProductList(object : HttpUICallback<MutableList<TBProductCategory>>(productListValue,loadingShow){})
    }
}
