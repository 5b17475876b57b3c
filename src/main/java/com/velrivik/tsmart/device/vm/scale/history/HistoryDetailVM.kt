/*
 * Fetches the detail of one scale measurement and deletes measurements by id, reporting each
 * result through its own LiveData. Both requests go through HttpManage with an HttpUICallback
 * bound to the matching LiveData. The overrides add explicit posts on top of what the base
 * callback does.
 */
package com.velrivik.tsmart.device.vm.scale.history

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.net.HttpManage
import com.velrivik.base.net.entity.ScaleHistoryDetailEntity
import com.velrivik.lib.httplib.http.IHttpBaseTask

class HistoryDetailVM : BaseViewModel() {
    val historyDetailResult: MutableLiveData<ScaleHistoryDetailEntity> = MutableLiveData()
    val deleteResult: MutableLiveData<JsonObject> = MutableLiveData()

    /**
     * On success the entity is posted to historyDetailResult. On failure nothing is posted here
     * beyond what HttpUICallback itself does.
     */
    fun getHistoryDetail(deviceId: String, userId: String?, measureDataId:String) {
        HttpManage.queryHistoryMeasureDetail(deviceId, userId,measureDataId,
            object : HttpUICallback<ScaleHistoryDetailEntity>(historyDetailResult) {
                override fun onSuccess(task: IHttpBaseTask, t: ScaleHistoryDetailEntity) {
                    super.onSuccess(task, t)
                    historyDetailResult.postValue(t)
                }

                override fun onFailure(task: IHttpBaseTask, code: Int, msg: String) {
                    super.onFailure(task, code, msg)
                }

            })
    }

    /**
     * Shows loading before the request and hides it on both success and failure. deleteResult
     * receives the server's JsonObject on success and null on failure, so observers can tell the
     * two apart.
     */
    fun deleteMeasureData(measureDataIds: Array<String>) {
        showLoading(true)
        HttpManage.deleteMeasureData(measureDataIds, object :HttpUICallback<JsonObject>(deleteResult){
            override fun onSuccess(task: IHttpBaseTask, t: JsonObject) {
                super.onSuccess(task, t)
                deleteResult.postValue(t)
                showLoading(false)
            }

            override fun onFailure(task: IHttpBaseTask, code: Int, msg: String) {
                super.onFailure(task, code, msg)
                deleteResult.postValue(null)
                showLoading(false)
            }
        })
    }
}
