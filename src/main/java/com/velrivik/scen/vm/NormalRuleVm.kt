/*
 * Wraps the server calls for one rule (scene): renaming it, loading its detail and colour list,
 * deleting it, editing and switching its timers, adding and removing its devices, and running it
 * with a command. Each public method starts one request through HttpManage and, on success, posts
 * its result into one of the MutableLiveData fields for observers to read. On failure every
 * callback maps the code to a toast, except 200302, which is dropped without a message. Requests
 * are never ordered or cancelled against each other, so results arrive in whatever order the
 * server answers.
 */
package com.velrivik.scen.vm

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.constant.Constant
import com.velrivik.base.net.HttpManage
import com.velrivik.base.net.entity.ColorEntity
import com.velrivik.base.net.entity.RulesAction
import com.velrivik.base.net.entity.RulesDetailEntity
import com.velrivik.base.net.entity.RulesIDBean
import com.velrivik.base.net.entity.TimerIDBean
import com.velrivik.base.utils.ErrorDes
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.httplib.manager.HttpRequestManager
import com.velrivik.tsmart.interfaces.HttpFormatCallback

import java.util.ArrayList
import java.util.TimeZone

class NormalRuleVm : BaseViewModel() {

    /**
     * Receives the whole detail object from getRuleDetail; when colours are also requested, it is
     * set before the colour request even starts.
     */
    var ruleDetailValue = MutableLiveData<RulesDetailEntity>()

    /**
     * Only ever set to true, on a successful delete; a failure leaves the old value, so observers
     * never see false here.
     */
    var deleteRuleValue = MutableLiveData<Boolean>()

    var deleteTimerValue = MutableLiveData<Boolean>()

    /**
     * Holds the timer id the server returns after an edit, not the id passed in.
     */
    var editTimerValue = MutableLiveData<String>()

    /**
     * Unlike the other Boolean fields, this one is also set to false on failure, so a switch can
     * be put back to its earlier state.
     */
    var switchTimerValue = MutableLiveData<Boolean>()

    var addDeviceValue = MutableLiveData<Boolean>()

    var deleteDeviceValue = MutableLiveData<Boolean>()

    /**
     * Holds the scene id returned by editRule.
     */
    var editRuleValue = MutableLiveData<String>()

    /**
     * Never holds null from getColors: a missing response or missing list becomes an empty string.
     */
    var getColorsValue = MutableLiveData<String>()
    var setColorsValue = MutableLiveData<Boolean>()
    /**
     * Set to true after runRule succeeds; a failure leaves it unchanged.
     */
    var groupControlValue = MutableLiveData<Boolean>()


    fun editRule(sceneID: String, sceneName: String, sceneType: Int) {
        // Sends the family from Constant.FAMILYID with the name and type; no loading indicator is
        // shown for this call.
        HttpManage.editRule(sceneID, Constant.FAMILYID, sceneName, sceneType, object :
            HttpFormatCallback<RulesIDBean>() {
            override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String?) {
                when (code) {
                    -2 -> showToast(ErrorDes.connectTimeOut())
                    HttpRequestManager.ERROR_NO_NETWORK -> showToast(ErrorDes.getNoNetWork())
                    // Code 200302 is matched only to stop it falling into the else branch, so no
                    // toast appears for it.
                    200302 -> {
                    }
                    else -> showToast("$msg")
                }
            }

            override fun onSuccess(task: IHttpBaseTask?, data: RulesIDBean) {
                editRuleValue.value = data.sceneId
            }
        })
    }

    /**
     * getColor defaults to false, so callers that only need the detail make a single request.
     */
    fun getRuleDetail(sceneId: String, getColor: Boolean = false) {
        HttpManage.getRulesDetail(sceneId, object : HttpFormatCallback<RulesDetailEntity>() {
            override fun onSuccess(task: IHttpBaseTask?, data: RulesDetailEntity) {
                ruleDetailValue.value = data
                // The colour request is chained here, so it only runs after a successful detail
                // load; a failed detail load never fetches colours.
                if (getColor) {
                    getColors()
                }
            }

            override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String?) {
                when (code) {
                    -2 -> {
                        showToast(ErrorDes.connectTimeOut())
                    }
                    HttpRequestManager.ERROR_NO_NETWORK -> {
                        showToast(ErrorDes.getNoNetWork())
                    }
                    200302 -> {
                    }
                    else -> {
                        showToast("$msg")
                    }
                }
            }
        })
    }

    private fun getColors() {
        HttpManage.getColorsList(object : HttpFormatCallback<ColorEntity>() {
            override fun onSuccess(task: IHttpBaseTask?, data: ColorEntity?) {
                val colorList = data?.colorList
                // A null response body and a null colorList both collapse to an empty string, so
                // observers cannot tell the two apart.
                if (colorList == null) {
                    getColorsValue.value = ""
                } else {
                    getColorsValue.value = colorList
                }
            }

            override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String?) {
                when (code) {
                    -2 -> {
                        showToast(ErrorDes.connectTimeOut())
                    }
                    HttpRequestManager.ERROR_NO_NETWORK -> {
                        showToast(ErrorDes.getNoNetWork())
                    }
                    200302 -> {
                    }
                    else -> {
                        showToast("$msg")
                    }
                }
            }
        })
    }

    /**
     * 删除规则
     */
    fun deleteRule(sceneId: String) {
        // The response body is ignored; only the fact of success is posted.
        HttpManage.deleteRule(sceneId, object : HttpFormatCallback<JsonObject?>() {
            override fun onSuccess(task: IHttpBaseTask?, data: JsonObject?) {
                deleteRuleValue.value = true
            }

            override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String?) {
                when (code) {
                    -2 -> {
                        showToast(ErrorDes.connectTimeOut())
                    }
                    HttpRequestManager.ERROR_NO_NETWORK -> {
                        showToast(ErrorDes.getNoNetWork())
                    }
                    200302 -> {
                    }
                    else -> {
                        showToast("$msg")
                    }
                }
            }
        })
    }


    /**
     * 删除某一时间点
     */
    fun deleteRuleTimePoint(timerId: String) {
        // Deletes a single timer by its id; the scene it belongs to is not passed.
        HttpManage.ruleDeleteTimer(timerId, object : HttpFormatCallback<JsonObject?>() {
            override fun onSuccess(task: IHttpBaseTask?, data: JsonObject?) {
                deleteTimerValue.value = true
            }

            override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String?) {
                when (code) {
                    -2 -> {
                        showToast(ErrorDes.connectTimeOut())
                    }
                    HttpRequestManager.ERROR_NO_NETWORK -> {
                        showToast(ErrorDes.getNoNetWork())
                    }
                    200302 -> {
                    }
                    else -> {
                        showToast("$msg")
                    }
                }
            }
        })
    }

    /**
     * 编辑时间点
     */
    fun editTimer(
        timerId: String,
        sceneId: String,
        time: String,
        sort: Int,
        repeatDay: String,
        timingType: Int,
        enable: Int,
        command: String
    ) {
        // The loading indicator is turned on before the offset is worked out and is turned off in
        // both callbacks.
        showLoading(true)
        val timeZone = TimeZone.getDefault()
        // getOffset returns milliseconds for the current instant, daylight saving included, and
        // integer division drops any part of an hour toward zero: +5:30 is 19,800,000 ms, giving
        // 19,800 s and then 5; -3:30 gives -3.
        val duration: Int = timeZone.getOffset(System.currentTimeMillis()) / 1000 / 3600
        // The whole-hour offset is sent as duration next to the time string, with the family from
        // Constant.FAMILYID.
        HttpManage.ruleEditTimer(timerId, sceneId, Constant.FAMILYID
            , time, sort, duration, repeatDay, timingType, enable, command,
            object : HttpFormatCallback<TimerIDBean>() {
                override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String?) {
                    // Loading is cleared before the code is checked, so it also ends for the
                    // silent 200302 case.
                    showLoading(false)
                    when (code) {
                        -2 -> showToast(ErrorDes.connectTimeOut())
                        HttpRequestManager.ERROR_NO_NETWORK -> showToast(ErrorDes.getNoNetWork())
                        200302 -> {
                        }
                        else -> showToast("$msg")
                    }
                }

                override fun onSuccess(task: IHttpBaseTask?, data: TimerIDBean) {
                    showLoading(false)
                    // Posts the id the server returned, which observers can then use for further
                    // timer calls.
                    editTimerValue.value = data.timerId
                }
            })
    }

    /**
     * 禁用或启用时间点
     */
    fun switchTimerPoint(timerId: String, enable: Int) {
        showLoading(true)
        // enable is passed through unchanged as an Int; this method does not check its value.
        HttpManage.ruleSwitchTimer(timerId, enable, object : HttpFormatCallback<JsonObject?>() {
            override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String?) {
                showLoading(false)
                when (code) {
                    -2 -> showToast(ErrorDes.connectTimeOut())
                    HttpRequestManager.ERROR_NO_NETWORK -> showToast(ErrorDes.getNoNetWork())
                    200302 -> {
                    }
                    else -> showToast("$msg")
                }
                // Set after the toast for every failure code, 200302 included, so observers always
                // learn that the switch did not happen.
                switchTimerValue.value = false
            }

            override fun onSuccess(task: IHttpBaseTask?, data: JsonObject?) {
                showLoading(false)
                switchTimerValue.value = true
            }
        })
    }

    /**
     * 规则添加设备
     */
    fun ruleAddDevices(sceneId: String, deviceList: ArrayList<RulesAction>) {
        // Loading is shown for the whole device-list request; deviceList is sent as given, even
        // when empty.
        showLoading(true)
        HttpManage.ruleAddDevice(sceneId, deviceList, object : HttpFormatCallback<JsonObject?>() {
            override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String?) {
                when (code) {
                    -2 -> showToast(ErrorDes.connectTimeOut())
                    HttpRequestManager.ERROR_NO_NETWORK -> showToast(ErrorDes.getNoNetWork())
                    200302 -> {
                    }
                    else -> showToast("$msg")
                }
                // On failure loading is cleared after the toast, while onSuccess clears it first;
                // either way it ends once per request.
                showLoading(false)
            }

            override fun onSuccess(task: IHttpBaseTask?, data: JsonObject?) {
                showLoading(false)
                addDeviceValue.value = true
            }
        })
    }

    /**
     * 规则删除设备
     */
    fun deletDevice(sceneId: String, deviceId: String) {
        // Removes one device, named by deviceId, from the scene; loading is cleared in both
        // callbacks.
        showLoading(true)
        HttpManage.ruleDeleteDevice(sceneId, deviceId, object : HttpFormatCallback<JsonObject?>() {
            override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String?) {
                when (code) {
                    -2 -> showToast(ErrorDes.connectTimeOut())
                    HttpRequestManager.ERROR_NO_NETWORK -> showToast(ErrorDes.getNoNetWork())
                    200302 -> {
                    }
                    else -> showToast("$msg")
                }
                showLoading(false)
            }

            override fun onSuccess(task: IHttpBaseTask?, data: JsonObject?) {
                showLoading(false)
                deleteDeviceValue.value = true
            }
        })
    }

    /**
     * 设备控制
     */
    fun groupControl(sceneId: String, command: String) {
        showLoading(true)
        // Runs the scene with the given command string; the response body is ignored.
        HttpManage.runRule(sceneId, command, object : HttpFormatCallback<JsonObject?>() {
            override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String?) {
                when (code) {
                    -2 -> showToast(ErrorDes.connectTimeOut())
                    HttpRequestManager.ERROR_NO_NETWORK -> showToast(ErrorDes.getNoNetWork())
                    200302 -> {
                    }
                    else -> showToast("$msg")
                }
                showLoading(false)
            }

            override fun onSuccess(task: IHttpBaseTask?, data: JsonObject?) {
                showLoading(false)
                // Set only after loading has been turned off, so observers run with the indicator
                // already hidden.
                groupControlValue.value = true
            }
        })
    }

}
