/*
 * Loads a device's measurement history one page at a time and reshapes each page into a flat list
 * in which a date title row comes before that date's measurements. It also deletes measurements by
 * id. getHistoryList sends the fixed page size with the caller's page index, stores the reported
 * total in mTotal, and posts the grouped rows to measureListLiveData, or null on failure.
 * removeRepeatTitle works on a further page before it is merged into rows already shown.
 * deleteMeasureData reports through deleteResult and turns the loading state on and off around its
 * request.
 */
package com.velrivik.tsmart.device.vm.scale.history

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.net.HttpManage
import com.velrivik.base.net.entity.ScaleHistoryListEntity
import com.velrivik.lib.httplib.http.IHttpBaseTask

class HistoryListVM : BaseViewModel() {

    val historyMeasureListResult = MutableLiveData<ScaleHistoryListEntity>()

    /**
     * Holds the grouped rows of the latest page. Null means the request failed, while an empty
     * list means the page had no rows.
     */
    val measureListLiveData = MutableLiveData<MutableList<ScaleHistoryListEntity.MeasureDataBean>?>()

    val deleteResult = MutableLiveData<JsonObject?>()

    //总数
    var mTotal: Int = 0

    //页码大小
    private var mPageSize = 20

    fun getHistoryList(
        deviceId: String,
        userId: String?,
        date: String,
        pageIndex: Int
    ) {
        HttpManage.queryHistoryMeasureList(
            deviceId,
            userId,
            date,
            pageIndex,
            mPageSize,
            object : HttpUICallback<ScaleHistoryListEntity>(historyMeasureListResult) {

                override fun onFailure(iHttpBaseTask: IHttpBaseTask, errorCode: Int, error: String) {
                    super.onFailure(iHttpBaseTask, errorCode, error)
                    measureListLiveData.postValue(null)
                }

                override fun onSuccess(
                    iHttpBaseTask: IHttpBaseTask,
                    entity: ScaleHistoryListEntity
                ) {
                    super.onSuccess(iHttpBaseTask, entity)
                    // The total is set before the rows are posted, so an observer of
                    // measureListLiveData already reads the new mTotal when it compares it with
                    // the rows loaded so far.
                    mTotal = entity.total
                    //排序
                    measureListLiveData.postValue(sortDeviceList(entity.rows))
                }


            })
    }

    /**
     * Groups rows by date in the order each date first appears, because linkedMapOf keeps
     * insertion order. It then emits one new title row per date, followed by that date's rows. For
     * rows dated A, B, A the output is title A, A1, A3, title B, B2. An empty input gives an empty
     * list.
     */
    private fun sortDeviceList(datas: List<ScaleHistoryListEntity.MeasureDataBean>): MutableList<ScaleHistoryListEntity.MeasureDataBean> {
        val map = linkedMapOf<String, ArrayList<ScaleHistoryListEntity.MeasureDataBean>>()
        datas.forEach {
            if (map[it.date] != null) {
                map[it.date]?.add(it)
            } else {
                val list = ArrayList<ScaleHistoryListEntity.MeasureDataBean>()
                list.add(it)
                map[it.date] = list
            }
        }
        val result = mutableListOf<ScaleHistoryListEntity.MeasureDataBean>()
        map.forEach { (date, list) ->
            if (list != null) {
                val resultEach = ArrayList<ScaleHistoryListEntity.MeasureDataBean>()
                //日期标题
                val t = ScaleHistoryListEntity.MeasureDataBean()
                t.date = date
                t.isTitle = true
                resultEach.add(t)
                list.forEach {
                    resultEach.add(it)
                }
                result.addAll(resultEach)
            }
        }
        return result
    }

    /**
     * Changes moreData in place through its own iterator and returns that same list object.
     */
    fun removeRepeatTitle(
        adapterDatas: List<ScaleHistoryListEntity.MeasureDataBean>,
        moreData: MutableList<ScaleHistoryListEntity.MeasureDataBean>
    ): MutableList<ScaleHistoryListEntity.MeasureDataBean> {
        val iterator = moreData.iterator()
        val iterator1 = adapterDatas.iterator()
        while (iterator.hasNext()) {
            val moreEach = iterator.next()
            while (iterator1.hasNext()) {
                val between = iterator1.next()
                if (moreEach.isTitle) {
                    // Only a title row whose date matches a title row in adapterDatas is taken
                    // out, so measurement rows are never removed here.
                    if (between.isTitle && moreEach.date == between.date) {
                        iterator.remove()
                    }
                }
            }
        }


        return moreData
    }

    fun deleteMeasureData(measureDataIds: Array<String>) {
        // Loading is switched off in both callbacks. A failure posts null, so observers can tell
        // it apart from a server result.
        showLoading(true)
        HttpManage.deleteMeasureData(measureDataIds, object : HttpUICallback<JsonObject>(deleteResult) {
            override fun onFailure(iHttpBaseTask: IHttpBaseTask, errorCode: Int, error: String) {
                super.onFailure(iHttpBaseTask, errorCode, error)
                deleteResult.postValue(null)
                showLoading(false)
            }

            override fun onSuccess(iHttpBaseTask: IHttpBaseTask, result: JsonObject) {
                super.onSuccess(iHttpBaseTask, result)
                showLoading(false)
                deleteResult.postValue(result)
            }

        })
    }

}
