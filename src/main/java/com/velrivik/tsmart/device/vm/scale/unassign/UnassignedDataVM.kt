/*
 * Loads a device's unassigned measurements page by page and turns them into a flat list for
 * display, with a title row for each month followed by that month's items. The first call resets
 * paging and replaces the kept list, while loadMore appends the next page. Both hand the rows to
 * LiveData. currentData holds every row loaded so far, so a month title that has already been
 * shown is not repeated on later pages. Deletion sends the selected records' ids and reports the
 * outcome as true or false.
 */
package com.velrivik.tsmart.device.vm.scale.unassign

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.net.HttpManage
import com.velrivik.base.net.entity.UnassignedDataEntity
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.device.ui.scale.unassign.data.UnassignedDataAdapterEntity

import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale

class UnassignedDataVM : BaseViewModel() {
    /**
     * Holds the rows of the first page only, which replace any earlier list.
     */
    var unassignedDataLiveData = MutableLiveData<List<UnassignedDataAdapterEntity>>()
    /**
     * Holds only the rows of the newest page, which are meant to be appended to what is already
     * shown.
     */
    var moreDataLiveData = MutableLiveData<List<UnassignedDataAdapterEntity>>()
    var noMoreDataLiveData = MutableLiveData<Boolean>()
    var deleteLiveData = MutableLiveData<Boolean>()
    /**
     * Starts at 1, the number of the first page requested.
     */
    private var pageNumber = 1
    private var pageSize = 20
    /**
     * Must be cleared before a fresh first page is converted, or its month titles would be treated
     * as already shown.
     */
    private var currentData = mutableListOf<UnassignedDataAdapterEntity>()

    fun getUnassignedData(deviceId: String) {
        // A refresh always starts again from the first page, whatever loadMore has reached.
        pageNumber = 1
        HttpManage.queryUnassignedDataList(
            deviceId,
            pageNumber,
            pageSize,
            object : HttpUICallback<UnassignedDataEntity>(null, loadingShow) {
                override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: UnassignedDataEntity) {
                    super.onSuccess(iHttpBaseTask, t)
                    // A short page means the server has nothing further. For example, with 20 per
                    // page, 13 results give true, while exactly 20 results give false, so one more
                    // load is needed to find out.
                    noMoreDataLiveData.postValue(t.unassignedDataBeans.size < pageSize)
                    currentData.clear()
                    val resultList = getUnassignedDataAdapterEntityList(t.unassignedDataBeans)
                    currentData.addAll(resultList)
                    unassignedDataLiveData.postValue(resultList)
                }
            })
    }

    fun loadMore(deviceId: String) {
        // The number is raised before the request is made, so the onFailure handler below can undo
        // it.
        pageNumber++
        HttpManage.queryUnassignedDataList(
            deviceId,
            pageNumber,
            pageSize,
            object : HttpUICallback<UnassignedDataEntity>(null) {
                override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: UnassignedDataEntity) {
                    super.onSuccess(iHttpBaseTask, t)
                    // This runs before the new rows are added to currentData, so titles are
                    // checked only against earlier pages.
                    val resultList = getUnassignedDataAdapterEntityList(t.unassignedDataBeans)
                    // keep earlier pages so their month titles are not repeated
                    currentData.addAll(resultList)
                    noMoreDataLiveData.postValue(t.unassignedDataBeans.size < pageSize)
                    moreDataLiveData.postValue(resultList)
                }

                override fun onFailure(iHttpBaseTask: IHttpBaseTask, code: Int, error: String) {
                    super.onFailure(iHttpBaseTask, code, error)
                    // the page was not loaded, so the next load asks for it again
                    pageNumber--
                }
            })
    }

    fun deleteUnassignedData(list: List<UnassignedDataEntity.UnassignedDataBean>) {
        // Only the ids are sent to the server, and the list order is kept.
        val ids = mutableListOf<String>()
        list.forEach {
            ids.add(it.id)
        }
        HttpManage.deleteUnassignedData(
            ids,
            object : HttpUICallback<JsonObject>(null, loadingShow) {
                override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
                    super.onSuccess(iHttpBaseTask, t)
                    deleteLiveData.postValue(true)
                }

                override fun onFailure(iHttpBaseTask: IHttpBaseTask, code: Int, error: String) {
                    super.onFailure(iHttpBaseTask, code, error)
                    deleteLiveData.postValue(false)
                }
            })
    }

    /**
     * Items are sorted newest first and grouped by the month of their measurement. A title row is
     * added for a month unless currentData already has one for it.
     */
    private fun getUnassignedDataAdapterEntityList(t: List<UnassignedDataEntity.UnassignedDataBean>): List<UnassignedDataAdapterEntity> {
        val resultList = mutableListOf<UnassignedDataAdapterEntity>()
        val temp = LinkedHashMap<String, MutableList<UnassignedDataEntity.UnassignedDataBean>>()
        t.sortedByDescending { it.measureTime }.forEach {
            // measureTime is in seconds and is scaled to milliseconds. The month is formatted in
            // English in the default time zone, such as "Mar 2024".
            val date = SimpleDateFormat("MMM yyyy", Locale.ENGLISH).format(Date(it.measureTime * 1000))
            if (temp.containsKey(date)) {
                temp[date]?.add(it)
            } else {
                temp[date] = mutableListOf<UnassignedDataEntity.UnassignedDataBean>().also { list ->
                    list.add(it)
                }
            }
        }
        // The LinkedHashMap keeps insertion order, so the months come out newest first.
        temp.forEach {
            // For example, if page 1 ended in "Mar 2024" and page 2 starts in the same month, page
            // 2 adds its March items with no title row.
            val isTitle = currentData.any { e -> e.isTitle && e.date == it.key }
            if (!isTitle) {
                resultList.add(UnassignedDataAdapterEntity(isTitle = true, date = it.key, data = null))
            }
            it.value.forEach { d ->
                resultList.add(UnassignedDataAdapterEntity(isTitle = false, date = null, data = d))
            }
        }
        return resultList
    }
}
