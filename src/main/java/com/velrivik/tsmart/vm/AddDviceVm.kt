/*
 * Binds a device to the current family and runs the follow-up steps, reporting each outcome
 * through LiveData fields for observers. bindDevice hashes the product and device ids and binds
 * with the coordinates from locationStr. On success, findDevice looks the hash up among the
 * family's devices. For a match it publishes the device, lights it white, adds points, renames it
 * and then sets the family location. locationStr is shared state: bindDevice stores it and
 * setLoaction reads it later, so it must hold "lat_lon" before that chain runs. getProductList is
 * a separate fetch of product categories.
 */
package com.velrivik.tsmart.vm

import android.graphics.Color
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.constant.Constant
import com.velrivik.base.event.Event
import com.velrivik.base.net.HttpManage
import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.utils.ErrorDes
import com.velrivik.base.utils.SPHelper
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.httplib.manager.HttpRequestManager
import com.velrivik.lib.itv.DataTypeEnum
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.cloud.entity.TBProductCategory
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.HttpPageDataCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.utils.MD5
import com.soldaren.blelib.BleDeviceManager

import java.util.Locale

import org.greenrobot.eventbus.EventBus

class AddDviceVm : BaseViewModel() {
    /**
     * Reset to false when the bind request finishes, whether it succeeds or fails.
     */
    var binding = false
    /**
     * Bind result code: 0 for an empty location, a failed bind or a failed device lookup,
     * otherwise the server code 200215 or 200203 as received; a successful bind is reported
     * through deviceLiveData instead.
     */
    var bindValue = MutableLiveData<Int>()
    var deviceLiveData = MutableLiveData<TBDevice>()
    var locationStr = ""
    var updateDeviceNameValue = MutableLiveData<Boolean>()
    var setLocationValue = MutableLiveData<Boolean>()
    var productListValue = MutableLiveData<MutableList<TBProductCategory>>()

    fun bindDevice(productID: String, deviceid: String, locationStr: String) {
        // The device id loses its colons and both ids are lowercased before hashing, so product
        // "AbC" with device "AA:BB:CC" hashes "abcaabbcc"; findDevice later matches this hash
        // against deviceUid.
        val md5 = MD5.encryptMD5(
            productID.lowercase(Locale.getDefault()) + deviceid.replace(":", "").lowercase(Locale.getDefault())
        )

        // Stored before the empty check so that setLoaction can reuse the same value at the end of
        // the chain.
        this.locationStr = locationStr
        if (locationStr.isEmpty()) {
            bindValue.value = 0
            return
        }
        // Expected format is latitude and longitude joined by an underscore, e.g. "31.2_121.5"
        // gives 31.2 and 121.5.
        val strSplit = locationStr.split("_")
        val latiude = strSplit[0].toDouble()
        val longitude = strSplit[1].toDouble()

        HttpManage.familyDeviceBind(Constant.FAMILYID, md5, 0, latiude, longitude,
            object : HttpFormatCallback<JsonObject?>() {
                override fun onSuccess(task: IHttpBaseTask?, response: JsonObject?) {
                    binding = false
                    // The bound device is found by listing the family's devices, since the bind
                    // response itself is not read.
                    findDevice(md5)
                }

                override fun onFailure(
                    task: IHttpBaseTask?,
                    throwable: Int,
                    errorMsg: String?
                ) {
                    when (throwable) {
                        200215 -> {
                            bindValue.value = 200215
                        }
                        200203 -> {
                            bindValue.value = 200203
                        }
                        else -> {
                            bindValue.value = 0
                        }
                    }

                    binding = false
                }
            })
    }

    /**
     * Sends the given name and moves on to setLoaction only on success, so a failed rename ends
     * the chain with updateDeviceNameValue false and no location call.
     */
    private fun modiyDeviceName(deviceId: String, deviceName: String) {
        TSmartApi.TSmartDevice().modifyDeviceName(
            Constant.FAMILYID,
            deviceId,
            deviceName,
            object : HttpFormatCallback<JsonObject>() {
                override fun onSuccess(task: IHttpBaseTask?, device: JsonObject?) {
                    setLoaction()
                }

                override fun onFailure(
                    task: IHttpBaseTask?,
                    httpErrorCode: Int,
                    httpErrorMes: String?,
                ) {
                    updateDeviceNameValue.value = false
                }
            })
    }

    /**
     * Fetches the family device list with no paging arguments and runs the follow-up steps for
     * every entry whose deviceUid equals uid. There is no early exit, so duplicate matches each
     * get the full sequence, and no match leaves every LiveData unchanged.
     */
    fun findDevice(uid: String) {
        TSmartApi.TSmartDevice().getFamilyDeviceList(Constant.FAMILYID, null, null,
            object : HttpPageDataCallback<TBDevice>() {
                override fun onFailure(
                    task: IHttpBaseTask?,
                    code: Int,
                    msg: String?
                ) {
                    bindValue.value = 0
                }

                override fun onSuccess(
                    task: IHttpBaseTask?,
                    totalPage: Int,
                    data: MutableList<TBDevice>?
                ) {
                    data?.forEach {
                        if (it.deviceUid == uid) {
                            // Uses postValue rather than setting value, so this update is queued
                            // to the main thread.
                            deviceLiveData.postValue(it)
                            //亮白灯
                            sendColorToDevice(it, Color.parseColor("#FFFFFF"))
                            //加积分
                            operatePoint(it.deviceId)
                            //把“中文字符”去掉
                            val regex = Regex("[\u4E00-\u9FA5]")
                            // A device without a name skips the rename and goes on to the location step.
                            val name = it.deviceName
                            // The regex covers the Unicode range U+4E00 to U+9FA5, so a name such
                            // as "Lamp客厅" is sent as "Lamp".
                            if (name == null) setLoaction() else modiyDeviceName(it.deviceId, name.replace(regex, ""))
                        }
                    }
                }
            })
    }

    /**
     * Sends the stored coordinates as the raw strings from the split, unlike bindDevice, which
     * parses them to Double; setLocationValue is true on success and false on an empty locationStr
     * or a failed request.
     */
    private fun setLoaction() {
        if (locationStr.isEmpty()) {
            setLocationValue.value = false
            return
        }
        val strSplit = locationStr.split("_")
        val latiude = strSplit[0]
        val longitude = strSplit[1]

        HttpManage.familySetLocation(Constant.FAMILYID, latiude, longitude,
            object : HttpFormatCallback<JsonObject>() {
                override fun onSuccess(task: IHttpBaseTask?, response: JsonObject?) {
                    setLocationValue.value = true
                }

                override fun onFailure(
                    task: IHttpBaseTask?,
                    throwable: Int,
                    errorMsg: String?
                ) {
                    setLocationValue.value = false
                }
            })
    }

    /**
     * On failure productListValue is set to null before any toast, so observers still get an
     * answer; -2 and ERROR_NO_NETWORK show their ErrorDes messages, 200302 shows nothing and any
     * other code shows the server message.
     */
    fun getProductList() {
        TSmartApi.TSmartDevice()
            .getProductList(object : HttpFormatCallback<MutableList<TBProductCategory>>() {
                override fun onSuccess(
                    task: IHttpBaseTask?,
                    response: MutableList<TBProductCategory>?
                ) {
                    productListValue.value = response
                }

                override fun onFailure(
                    task: IHttpBaseTask?,
                    code: Int,
                    msg: String?
                ) {
                    productListValue.value = null
                    when (code) {
                        -2 -> showToast(ErrorDes.connectTimeOut())
                        HttpRequestManager.ERROR_NO_NETWORK -> showToast(ErrorDes.getNoNetWork())
                        200302 -> {

                        }
                        else -> showToast(msg.toString())
                    }
                }
            })
    }

    /**
     * Calls accumulatePoin for the device with the fixed value 5. Success broadcasts
     * TYPE_REFRESH_POINT through EventBus for subscribers to reload, and failure follows the same
     * toast rules as getProductList.
     */
    private fun operatePoint(deviceid:String) {
        HttpManage.accumulatePoin(deviceid,5,object : HttpFormatCallback<JsonObject?>() {
            override fun onSuccess(task: IHttpBaseTask?, response: JsonObject?) {
                val event = Event()
                event.type = Event.TYPE_REFRESH_POINT
                EventBus.getDefault().post(event)
            }

            override fun onFailure(
                task: IHttpBaseTask?,
                throwable: Int,
                errorMsg: String?
            ) {
                when (throwable) {
                    -2 -> showToast(ErrorDes.connectTimeOut())
                    HttpRequestManager.ERROR_NO_NETWORK -> showToast(ErrorDes.getNoNetWork())
                    200302 -> {

                    }
                    else -> showToast(errorMsg.toString())
                }
            }
        })
    }

    /**
     * Builds the attribute list that switches the device on in the given colour and hands it to
     * control. A product equal to ProductIDs[5] gets only attribute 8 set true. Every other
     * product first writes 100 to the shared preference key. When isChannel is true, attribute 11
     * takes the place of the colour, and ProductIDs[3] also adds attribute 12 as 0.
     */
    private fun sendColorToDevice(device: TBDevice, color: Int) {
        var list = mutableListOf<TBAttribute>()
        var isChannel = false
        if (device.productId == Constant.ProductIDs[5]) {
            list.add(
                TBAttribute.newTBAttribute(
                    8,
                    DataTypeEnum.BOOL,
                    true
                )
            )
        } else {
            SPHelper.put("com.velrivik.tsmart.app.SP_KET_FOR_MUSIC_BRIGHTNESS", 100)
            isChannel = device.productId.equals(Constant.ProductIDs[0], false) || device.productId.equals(
                Constant.ProductIDs[3], false
            )
            val bright = TBAttribute.newByteAttribute(7, 100.toShort())
            val bright2 = TBAttribute.newByteAttribute(2, 2.toShort())
            // The BLE-style builder is used only while BleDeviceManager reports the device's
            // extAddr as connecting, which is the same check control uses to pick the BLE route.
            val power = if (BleDeviceManager.instance.isConnectingDevice(device.extAddr))
                TBAttribute.newBoolAttribute(1, true) else
                TBAttribute.newTBAttribute(
                    1,
                    DataTypeEnum.BOOL,
                    true
                )
            if (isChannel) {//白通道
                val bc = if (BleDeviceManager.instance.isConnectingDevice(device.extAddr))
                    TBAttribute.newBoolAttribute(
                        11,
                        true
                    ) else TBAttribute.newTBAttribute(
                    11,
                    DataTypeEnum.BOOL,
                    true
                )
                if (device.productId.equals(Constant.ProductIDs[3], false)) {
                    val wc =
                        TBAttribute.newShortAttribute(
                            12,
                            0
                        )
                    list.add(power)
                    list.add(bright2)
                    list.add(bc)
                    list.add(bright)
                    list.add(wc)
                } else {
                    list.add(power)
                    list.add(bright2)
                    list.add(bc)
                    list.add(bright)
                }
            } else {
                // The hex RGB string gets a "00" prefix and is parsed in base 16, so if ColorUtils
                // returns "FFFFFF" for white the value is 0x00FFFFFF, which is 16777215.
                val colorAttribute = TBAttribute.newIntAttribute(
                    6,
                    ("00" + ColorUtils.intColorToHexRGB(color)).toLong(16)
                )
                // Sent in the order power, attribute 2, colour, then attribute 7; the isChannel
                // branches keep this order with attribute 11 in the colour slot.
                list.add(power)
                list.add(bright2)
                list.add(colorAttribute)
                list.add(bright)
            }

        }
        control(device, list)
    }

    /**
     * Logs each attribute, then picks the transport. ProductIDs[5] goes over MQTT, a device whose
     * extAddr the BLE manager reports as connecting is updated over BLE, and all others go over
     * MQTT. A null attribute list skips logging and is passed on unchanged.
     */
    private fun control(
        device: TBDevice,
        attributes: MutableList<TBAttribute>?
    ) {
        val tbDevice = device
        attributes?.forEach {
            Log.i("ControlLog", "发送属性 $it")
        }
        if (tbDevice.productId == Constant.ProductIDs[5]) {
            Log.i("ControlLog", "control: AppMqtt")
            AppMqtt.instance().sendDataPoint(tbDevice, attributes, null)
        } else if (tbDevice.productId == Constant.ProductIDs[5]) {
            Log.i("ControlLog", "control: AppMqtt")
            AppMqtt.instance().sendDataPoint(tbDevice, attributes, null)
        } else if (BleDeviceManager.instance.isConnectingDevice(tbDevice.extAddr)) {
            Log.i("ControlLog", "control: Ble")
            // Only the attribute list is passed here, not the device.
            BleDeviceManager.instance.updateAttribute(attributes)
        } else {
            Log.i("ControlLog", "control: AppMqtt")
            AppMqtt.instance().sendDataPoint(tbDevice, attributes, null)
        }
    }
}
