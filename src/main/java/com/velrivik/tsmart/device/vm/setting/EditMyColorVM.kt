/*
 * Holds color-editing state and saves single colors and removed multi-colors. Callers fill
 * singleColorList and multiColorsList with the stored values. saveSingleColors and saveMultiColors
 * send the edited state, and checkChange compares edits against those stored lists. Results come
 * back through LiveData posted from the HTTP callbacks.
 */
package com.velrivik.tsmart.device.vm.setting

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.net.HttpManage
import com.velrivik.base.net.entity.MultiColor
import com.velrivik.base.utils.ErrorDes
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.httplib.manager.HttpRequestManager
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.interfaces.HttpFormatCallback

class EditMyColorVM : BaseViewModel() {

    /**
     * Receives the exact comma-joined string that was sent, once the server accepts it.
     */
    var saveColorResult = MutableLiveData<String>()
    var deleteMultiColorResult = MutableLiveData<Boolean>()
    val myMultiColorLiveData = MutableLiveData<ArrayList<MultiColor>>()

    /**
     * Baseline lists. This class never assigns them, so the caller must set them for
     * saveMultiColors and checkChange to find anything.
     */
    var multiColorsList = arrayListOf<MultiColor>()
    var singleColorList = arrayListOf<String>()

    fun saveSingleColors(colorsList: List<String>) {
        // More than 30 colors posts a toast resource and keeps only the first 30, so 31 entries
        // send 30.
        val newColorList = if (colorsList.size > 30) {
            getToastShowRes().postValue(R.string.color_out_of_empty)
            colorsList.take(30)
        } else {
            colorsList
        }
        // Joins the colors with commas and no trailing comma, so FF0000 and 00FF00 become
        // FF0000,00FF00. An empty list sends an empty string.
        val dataSb = StringBuilder()
        for ((index, i) in newColorList.withIndex()) {
            dataSb.append(i)
            if (index < newColorList.size - 1) {
                dataSb.append(",")
            }
        }

        HttpManage.saveMySingleColors(
            dataSb.toString(), object : HttpUICallback<JsonObject?>(null, null) {
                override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject?) {
                    saveColorResult.postValue(dataSb.toString())
                    super.onSuccess(iHttpBaseTask, t)
                }
            }
        )
    }

    fun saveMultiColors(multiColor: List<MultiColor>) {
        // Collects the ids of stored colors missing from the new list, matched by MultiColor
        // equality. Colors added in the new list are not sent here. For example, stored a, b, c
        // and new a, c gives b.
        val deleteList = arrayListOf<String>()
        for (color in multiColorsList) {
            if (!multiColor.contains(color)) {
                deleteList.add(color.id)
            }
        }
        val dataSb = StringBuilder()
        for ((index, i) in deleteList.withIndex()) {
            dataSb.append(i)
            if (index < deleteList.size - 1) {
                dataSb.append(",")
            }
        }
        // When nothing was removed, success is posted without making a request.
        if (dataSb.toString().isNotBlank()) {
            HttpManage.deleteMultiColor(
                dataSb.toString(),
                object : HttpFormatCallback<JsonObject?>() {
                    override fun onSuccess(task: IHttpBaseTask?, result: JsonObject?) {
                        deleteMultiColorResult.postValue(true)
                    }

                    override fun onFailure(task: IHttpBaseTask?, code: Int, message: String?) {
                        when (code) {
                            -2 -> {
                                //请求超时
                                showToast(ErrorDes.connectTimeOut())
                            }
                            HttpRequestManager.ERROR_NO_NETWORK -> {
                                showToast(ErrorDes.getNoNetWork())
                            }
                            200302 -> {}
                            else -> {
                                showToast("$message")
                            }
                        }
                        // Every failure posts false after the toast mapping.
                        deleteMultiColorResult.postValue(false)
                    }
                }
            )
        } else {
            deleteMultiColorResult.postValue(true)
        }
    }

    fun checkChange(
        supportMul: Boolean,
        colorsList: List<String>,
        multiColor: List<MultiColor>
    ): Boolean {
        val selfColorSB = StringBuilder()
        for ((index, i) in colorsList.withIndex()) {
            selfColorSB.append(i)
            if (index < colorsList.size - 1) {
                selfColorSB.append(",")
            }
        }
        val localSelfColorSB = StringBuilder()
        for ((index, i) in singleColorList.withIndex()) {
            localSelfColorSB.append(i)
            if (index < singleColorList.size - 1) {
                localSelfColorSB.append(",")
            }
        }

        // Compares the joined strings ignoring case, so ff0000 equals FF0000, but a different
        // order counts as a change.
        if (!localSelfColorSB.toString().equals(selfColorSB.toString(), true)) {
            return true
        }
        // Multi-colors count as changed only when a stored one was removed, so additions alone
        // return false.
        if (supportMul) {
            for (color in multiColorsList) {
                if (!multiColor.contains(color)) {
                    return true
                }
            }
        }
        return false
    }


}
