/*
 * Fetches the user-guide list for a product through TSmartApi. The callback is given listGuideData
 * and getLoadingShow(), and FAQActivity observes listGuideData to fill its list.
 */
package com.velrivik.tsmart.ui.mine.faq

import androidx.lifecycle.MutableLiveData
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.UserGuideData
import com.velrivik.tsmart.interfaces.TSmartApi

class FAQvm: BaseViewModel() {

    var listGuideData = MutableLiveData<List<UserGuideData>>()

    /**
     * Parameters go to getUserGuideList in type-then-product order.
     */
    fun getGuildList(productTypeID: String, productID:String) {
        TSmartApi.TSmartUser().getUserGuideList(productTypeID, productID, object :
            HttpUICallback<List<UserGuideData>>(
                listGuideData, getLoadingShow()
            ) {

        })
    }

    fun getGuilDetail(url: String) {
    }

}
