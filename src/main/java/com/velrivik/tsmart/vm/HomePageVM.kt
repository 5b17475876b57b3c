/*
 * Backs the home screen by exposing LiveData for the device list, online status, Bluetooth
 * connection state, attribute reports, rules, and scene or linkage results, fed by HTTP callbacks
 * and push listeners. init registers the listener fields with AppMqtt and BleDeviceManager, and
 * release unregisters those same field instances, so the two calls belong together. Device
 * commands go through control. It uses the Bluetooth path when BleDeviceManager says it is
 * connecting the device's extAddr, and MQTT otherwise. Rule, scene and linkage calls go to
 * HttpManage or TSmartApi, mostly with Constant.FAMILYID as owner, and post a result or a success
 * flag.
 */
package com.velrivik.tsmart.vm

import android.content.Context
import android.content.IntentFilter
import android.graphics.Color
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.constant.Constant
import com.velrivik.base.net.HttpManage
import com.velrivik.base.net.entity.RulesEntity
import com.velrivik.base.net.entity.RulesIDBean
import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.utils.ErrorDes
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.httplib.manager.HttpRequestManager
import com.velrivik.lib.itv.DataTypeEnum
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.lib.mqtt.MqttCommand
import com.velrivik.lib.mqtt.MqttSendCallback
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.HttpCacheDeviceListCallback
import com.velrivik.tsmart.cloud.entity.LinkageEntity
import com.velrivik.tsmart.cloud.entity.SceneEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.entity.DeviceOnlineStatus
import com.velrivik.tsmart.entity.MqttDataRec
import com.velrivik.tsmart.entity.MqttResponse
import com.velrivik.tsmart.interfaces.DeviceAttribueUpdateCallback
import com.velrivik.tsmart.interfaces.DeviceOnlineStatusCallback
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.soldaren.blelib.BleDeviceManager
import com.soldaren.blelib.listener.DeviceBleConnectStatusListener

class HomePageVM : BaseViewModel() {
    /**
     * 获取设备列表返回结果
     */
    val getDeviceListResult = MutableLiveData<List<TBDevice>>()

    /**
     * 设备在线状态
     */
    val deviceOnlineStatus = MutableLiveData<List<DeviceOnlineStatus>>()

    /**
     * 蓝牙状态
     */
    val bleStateChange = MutableLiveData<Boolean>()

    /**
     * 设备数据点上报
     */
    val deviceAttributeUpdateStatus = MutableLiveData<List<MqttDataRec>>()

    /**
     * 设备数据点发送回调
     */
    private val sendDataPointCallback = object : MqttSendCallback {
        override fun onSendComplete(command: MqttCommand) {
            command.result
        }
    }

    /**
     * 设备数据点上报回调（MQTT 与蓝牙通道）
     */
    private val deviceAttribueUpdateCallback = object : DeviceAttribueUpdateCallback {
        override fun onDeviceAttributeUpdate(response: MqttResponse<List<MqttDataRec>>) {
            // Only reports whose method is "command" reach deviceAttributeUpdateStatus; any other
            // method is dropped. The same callback object is registered with both AppMqtt and
            // BleDeviceManager, so both channels feed this one LiveData.
            if (response.method == "command") {
                deviceAttributeUpdateStatus.postValue(response.data)
            }
        }
    }

    /**
     * 设备在线状态回调
     */
    private val onlineStatusCallback = object : DeviceOnlineStatusCallback {
        override fun onlineStatusChange(list: MutableList<DeviceOnlineStatus>) {
            // The log line indexes list[0], so this callback expects at least one entry in the
            // list it receives.
            Log.i("home","Home device ${list[0].deviceId}")
            // postValue may be called from any thread, unlike setValue, so the listener's calling
            // thread does not matter here.
            deviceOnlineStatus.postValue(list)
        }
    }

    /**
     * 蓝牙连接状态监听
     */
    private val deviceBleConnectStatusListener = object : DeviceBleConnectStatusListener {
        override fun onStatusChange(state: Int, addr: String) {
            Log.i("BLEStatusLog","state == $state")
            // Only the three listed states post a value; any other state posts nothing, and
            // observers keep the last connected or disconnected value.
            when (state) {
                BleDeviceManager.STATE_UNKNOW -> {
                    bleStateChange.postValue(false)
                }
                BleDeviceManager.STATE_CONNECTED -> {
                    bleStateChange.postValue(true)
                }
                BleDeviceManager.STATE_DISCONNECT -> {
                    bleStateChange.postValue(false)
                }
            }
        }
    }

    var addRuleValue = MutableLiveData<String>()
    /**
     * This field and the three around it are written with setValue in their callbacks, which
     * LiveData only allows on the main thread.
     */
    var getRulesListValue = MutableLiveData<RulesEntity>()
    var controlValue = MutableLiveData<Boolean>()
    var enableRuleValue = MutableLiveData<Boolean>()

    /**
     * 获取场景列表返回结果
     */
    val getSceneListResult = MutableLiveData<List<SceneEntity>>()

    /**
     * 获取联动列表返回结果
     */
    val getLinkageListResult = MutableLiveData<List<LinkageEntity>>()

    /**
     * Shared by deleteScene and deleteLink, so an observer sees only success or failure and cannot
     * tell which kind of deletion produced it.
     */
    var deletSceneValue = MutableLiveData<Boolean>()

    /**
     * 设备开关
     * true 开
     * false 关
     */
    fun powerSwitch(device: TBDevice, powerOn: Boolean) {
        var attribute: TBAttribute?
        if (BleDeviceManager.getInstance().isConnectingDevice(device.extAddr)) {
            // Both branches build attribute 1 as a boolean, using the builder that matches the
            // channel control will pick. The Bluetooth branch uses newBoolAttribute and the MQTT
            // branch uses newTBAttribute with DataTypeEnum.BOOL. control then repeats the same
            // isConnectingDevice check to choose where to send it.
            attribute = TBAttribute.newBoolAttribute(1, powerOn)
        } else {
            attribute = TBAttribute.newTBAttribute(1, DataTypeEnum.BOOL, powerOn)
        }
        control(device, attribute!!)
    }

    fun setBrightness(device: TBDevice, brightness: Int, color: String) {
        var color = color
        //使用HSV模型修改背光亮度值
        val hsv = FloatArray(3)
        // Color.parseColor needs color as hex digits without the leading '#', because the '#' is
        // added here. A malformed string throws IllegalArgumentException.
        Color.colorToHSV(Color.parseColor("#$color"), hsv)
        // brightness is read as a percentage. For example, 50 sets V to 0.5, which darkens the
        // colour to half its value while hue and saturation stay unchanged.
        hsv[2] = brightness.toFloat() / 100
        var value: Long
        color = ColorUtils.intColorToHexRGB(Color.HSVToColor(hsv))
        // The "00" prefix adds only leading zeros, so the parsed Long is the RGB number itself.
        // toLong(16) throws NumberFormatException if the converted string is not hex. The result
        // is sent as integer attribute 6.
        value = ("00$color").toLong(16)
        val attribute = TBAttribute.newIntAttribute(6, value)
        control(device, attribute)
    }

    fun setBrightness(device: TBDevice, brightness: Int) {
        // This overload sends the raw brightness as attribute 7 through a byte attribute,
        // converted with toShort and not range-checked here.
        val attribute = TBAttribute.newByteAttribute(7, brightness.toShort())
        control(device, attribute)
    }

    /**
     * Single dispatch point for device commands. If Bluetooth reports it is connecting extAddr,
     * the attribute goes over Bluetooth with no completion callback. Otherwise it goes over MQTT,
     * and sendDataPointCallback receives the completion.
     */
    fun control(device: TBDevice, attribute: TBAttribute) {
        if (BleDeviceManager.getInstance().isConnectingDevice(device.extAddr)) {
            BleDeviceManager.getInstance().updateAttribute(arrayListOf(attribute))
        } else {
            AppMqtt.instance().sendDataPoint(device, arrayListOf(attribute), sendDataPointCallback)
        }
    }

    fun init(context: Context) {
        //MQTT
        AppMqtt.instance().registerOnlineStatusCallback(onlineStatusCallback)
        // Registering the same field objects here is what lets release remove them later; a fresh
        // anonymous object would not match.
        AppMqtt.instance().registerDeviceAttributeUpdateCallback(deviceAttribueUpdateCallback)
        //BL
        var intentFilter = IntentFilter()
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED")
        // The attribute-update callback is also registered with Bluetooth, so reports from either
        // channel pass the same "command" filter.
        BleDeviceManager.getInstance().registerDeviceAttributeUpdateListener(deviceAttribueUpdateCallback)
        BleDeviceManager.getInstance().registerDeviceBleConnectStatusListener(deviceBleConnectStatusListener)
    }

    fun release(context: Context) {
        //MQTT
        AppMqtt.instance().unregisterOnlineStatusCallback(onlineStatusCallback)
        // Unregisters exactly the objects added in init. Skipping release would leave AppMqtt and
        // BleDeviceManager holding this ViewModel's listeners.
        AppMqtt.instance().unregisterDeviceAttributeUpdateCallback(deviceAttribueUpdateCallback)
        //BL
        BleDeviceManager.getInstance()
                .unregisterDeviceBleConnectStatusListener(deviceBleConnectStatusListener)
        BleDeviceManager.getInstance().unRegisterDeviceAttributeUpdateListener(deviceAttribueUpdateCallback)
    }

    /**
     * 获取家庭设备列表
     */
    fun getDeviceList(list: List<TBDevice>?) {
        // With no family id, no request is made and an empty list is posted, so observers still
        // get a value. On failure null is posted, so observers must handle null.
        if (Constant.FAMILYID.isNotEmpty()) {
            TSmartApi.TSmartDevice()
                    .getFamilyDeviceList(Constant.FAMILYID, null, null, object : HttpCacheDeviceListCallback(list) {
                        override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String?) {
                            getDeviceListResult.postValue(null)
                        }

                        override fun onSuccess(task: IHttpBaseTask?, code: Int, data: List<TBDevice>?) {
                            // The parent callback, built with the list passed in, handles success
                            // first; only then is the fetched data published.
                            super.onSuccess(task, code, data)
                            getDeviceListResult.postValue(data)
                        }
                    })
        } else {
            getDeviceListResult.postValue(ArrayList())
        }
    }

    /**
     * 添加创建群规则
     */
    fun addRule(sceneName: String, sceneType: Int) {
        // Loading is turned on here and turned off in both callback branches, so every outcome
        // clears it.
        showLoading(true)
        // Rules are created with an empty device list string and the current family id as owner.
        // Only the new sceneId is published on success.
        var deviceList: String = ""
        var ownerId = Constant.FAMILYID
        HttpManage.editRule(
                deviceList,
                ownerId,
                sceneName, sceneType, object : HttpFormatCallback<RulesIDBean>() {
            override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String?) {
                // Failure codes map to messages as follows: -2 shows the timeout text,
                // ERROR_NO_NETWORK shows the no-network text, 200302 shows nothing, and any other
                // code shows the server's msg.
                if (code != -2) {
                    if (code != HttpRequestManager.ERROR_NO_NETWORK) {
                        if (code != 200302) {
                            showToast(msg.toString())
                        }
                    } else {
                        showToast(ErrorDes.getNoNetWork())
                    }
                } else {
                    showToast(ErrorDes.connectTimeOut())
                }
                showLoading(false)
            }

            override fun onSuccess(task: IHttpBaseTask?, data: RulesIDBean) {
                addRuleValue.postValue(data.sceneId)
                showLoading(false)
            }
        }
        )
    }

    fun getRuleList(pageNumber: Int, pageSize: Int) {
        if (Constant.FAMILYID.isNotEmpty()) {
            // Pages are requested by pageNumber and pageSize for the current family. Only the
            // success path updates getRulesListValue.
            HttpManage.getRules(
                    Constant.FAMILYID, pageNumber, pageSize, object : HttpUICallback<RulesEntity>(
                    null, loadingShow
            ) {
                override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: RulesEntity) {
                    super.onSuccess(iHttpBaseTask, t)
                    getRulesListValue.value = t
                }
            }
            )
        } else {
            // With no family id the call ends without posting, so observers keep their previous
            // rule list.
            return
        }
    }

    /**
     * 控制群规则
     */
    fun controlRule(sceneId: String, command: String) {
        // Unlike enableRule, a failure here shows no toast; observers get only false through
        // controlValue.
        HttpManage.runRule(
                sceneId,
                command,
                object : HttpFormatCallback<JsonObject?>() {
                    override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String?) {
                        controlValue.value = false
                    }

                    override fun onSuccess(task: IHttpBaseTask?, data: JsonObject?) {
                        controlValue.value = true
                    }

                }
        )
    }

    /**
     * 开启/禁用一个群规则
     *
     * @param sceneId 需要生效或禁用的群规则ID
     * @param enable  是否生效
     */
    fun enableRule(sceneId: String, enable: Int) {
        // enable is passed through as an Int unchanged. On failure the same code-to-message
        // mapping as addRule runs before false is posted.
        HttpManage.switchRules(
                sceneId,
                enable,
                object : HttpFormatCallback<JsonObject?>() {
                    override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String?) {
                        if (code != -2) {
                            if (code != HttpRequestManager.ERROR_NO_NETWORK) {
                                if (code != 200302) {
                                    showToast(msg.toString())
                                }
                            } else {
                                showToast(ErrorDes.getNoNetWork())
                            }
                        } else {
                            showToast(ErrorDes.connectTimeOut())
                        }
                        enableRuleValue.value = false
                    }

                    override fun onSuccess(task: IHttpBaseTask?, data: JsonObject?) {
                        enableRuleValue.value = true
                    }
                }
        )
    }

    fun deleteScene(sceneId: String) {
        showLoading(true)
        // Deletes the scene under the current family id and always clears loading before posting
        // the outcome.
        TSmartApi.TSmartSceneLinkage().deleteScene(Constant.FAMILYID, sceneId,
                object : HttpFormatCallback<JsonObject?>() {
                    override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String?) {
                        showLoading(false)
                        deletSceneValue.value = false
                    }

                    override fun onSuccess(task: IHttpBaseTask?, data: JsonObject?) {
                        showLoading(false)
                        deletSceneValue.value = true
                    }
                })
    }

    fun deleteLink(sceneId: String) {
        showLoading(true)
        // Reuses deletSceneValue for linkage deletion, so both deletions report through the same
        // LiveData.
        TSmartApi.TSmartSceneLinkage().deleteLinkage(Constant.FAMILYID, sceneId,
                object : HttpFormatCallback<JsonObject?>() {
                    override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String?) {
                        showLoading(false)
                        deletSceneValue.value = false
                    }

                    override fun onSuccess(task: IHttpBaseTask?, data: JsonObject?) {
                        showLoading(false)
                        deletSceneValue.value = true
                    }
                })
    }
}
