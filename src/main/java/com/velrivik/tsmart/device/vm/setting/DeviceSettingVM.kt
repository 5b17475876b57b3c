/*
 * Backs a device settings screen that renames a device, unbinds it and pushes a color command.
 * Rename and unbind go through TSmartApi callbacks. Their outcomes reach the screen through the
 * two LiveData fields, and failures show toasts. sendColorToDevice builds a product-specific
 * attribute list and hands it to control, which picks MQTT or Bluetooth. The attribute builder and
 * control both read the same BleDeviceManager connection state, so the attribute form matches the
 * transport as long as that state does not change between the two checks.
 */
package com.velrivik.tsmart.device.vm.setting

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.constant.Constant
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
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.soldaren.blelib.BleDeviceManager

class DeviceSettingVM : BaseViewModel() {

    /**
     * Set to true when a rename succeeds and to false when it fails. It is assigned with setValue,
     * so these callbacks must run on the main thread.
     */
    var updateDeviceNameValue = MutableLiveData<Boolean>()
    /**
     * Posts true after a successful unbind. A failed unbind posts nothing, so observers only hear
     * about success.
     */
    var deleteDeviceResult = MutableLiveData<Boolean>()

    /**
     * 修改设备名称
     * @param deviceID 设备id
     * @param name 设备名称
     */
    fun updateDeviceName(deviceID: String, name: String) {
        TSmartApi.TSmartDevice().modifyDeviceName(
            Constant.FAMILYID,
            deviceID,
            name,
            object : HttpFormatCallback<JsonObject>() {
                override fun onSuccess(task: IHttpBaseTask?, result: JsonObject?) {
                    updateDeviceNameValue.value = true
                }

                override fun onFailure(task: IHttpBaseTask?, code: Int, message: String?) {
                    // Maps the failure code to a toast. -2 is the timeout, ERROR_NO_NETWORK gets
                    // the no-network text and 200302 shows nothing. Any other code shows the
                    // server message, which prints as "null" when message is null.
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
                    // Reported as false for every failure code, including the silent 200302 case.
                    updateDeviceNameValue.value = false
                }
            }
        )
    }

    /**
     * 解绑设备
     */
    fun deleteDevice(uid: String, deviceId: String) {
        // Both callbacks hide the spinner before doing anything else.
        showLoading(true)
        // Unbinds by uid within the current family. deviceId is used only for the rule cleanup
        // that follows a success.
        TSmartApi.TSmartDevice().deviceUnbind(
            Constant.FAMILYID, uid,
            object : HttpFormatCallback<JsonObject>() {
                override fun onSuccess(task: IHttpBaseTask?, result: JsonObject?) {
                    showLoading(false)
                    deleteDeviceResult.postValue(true)
                    // Removes the device from rules only after the unbind succeeds. Its outcome is
                    // ignored, and deleteDeviceResult has already been posted.
                    HttpManage.deleteDeviceInRule(
                        deviceId,
                        object : HttpFormatCallback<JsonObject?>() {
                            override fun onSuccess(task: IHttpBaseTask?, result: JsonObject?) {
                            }

                            override fun onFailure(
                                task: IHttpBaseTask?,
                                code: Int,
                                message: String?
                            ) {
                            }

                        }
                    )
                }

                override fun onFailure(task: IHttpBaseTask?, code: Int, message: String?) {
                    showLoading(false)
                    // Uses the same code-to-toast mapping as updateDeviceName, but posts no
                    // LiveData on failure.
                    when (code) {
                        -2 -> {
                            //请求超时
                            showToast(ErrorDes.connectTimeOut())
                        }

                        HttpRequestManager.ERROR_NO_NETWORK -> {
                            showToast(ErrorDes.getNoNetWork())
                        }
                        200302 -> {

                        }
                        else -> {
                            showToast("$message")
                        }
                    }
                }
            }
        )
    }

    /**
     * 发送颜色值进行控制
     */
    fun sendColorToDevice(device: TBDevice, color: Int) {
        val attributes: ArrayList<TBAttribute> = arrayListOf()
        // The product at index 5 of Constant.ProductIDs gets only attribute 8 set to true, and
        // control later sends it over MQTT.
        if (device.productId == Constant.ProductIDs[5]) {
            attributes.add(
                TBAttribute.newTBAttribute(
                    8,
                    DataTypeEnum.BOOL,
                    true
                )
            )
        } else {
            // Stores 100 under this preferences key, the same value as the brightness attribute
            // sent below.
            SPHelper.put(
                "com.velrivik.tsmart.app.SP_KET_FOR_MUSIC_BRIGHTNESS",
                100
            )
            // Products at index 0 and 3 count as Bluetooth lights. Every other product here takes
            // the Wi-Fi branch, which carries the RGB value.
            val isWifi = !device.productId.equals(
                Constant.ProductIDs[0]
            ) && !device.productId.equals(
                Constant.ProductIDs[3]
            )

            //亮度
            val light = TBAttribute.newByteAttribute(
                7,
                100.toShort()
            )
            //单色模式
            val tbAttribute =
                TBAttribute.newByteAttribute(
                    2,
                    2.toShort()
                )

            //开关
            val power =
                if (BleDeviceManager.getInstance().isConnectingDevice(device.extAddr!!)) {
                    // Chosen when isConnectingDevice returns true for extAddr, the same check
                    // control makes. extAddr must be non-null here, or !! throws.
                    TBAttribute.newBoolAttribute(
                        1,
                        true
                    )
                } else {
                    // Otherwise the typed BOOL form is used, matching the MQTT path in control.
                    TBAttribute.newTBAttribute(
                        1,
                        DataTypeEnum.BOOL,
                        true
                    )
                }
            // Bluetooth products send power, single-color mode, backlight and brightness, in that
            // order.
            if (!isWifi) {
                //蓝牙灯
                //背光
                val backLight =
                    if (BleDeviceManager.getInstance().isConnectingDevice(device.extAddr!!)) {
                        TBAttribute.newBoolAttribute(
                            11,
                            true
                        )
                    } else {
                        TBAttribute.newTBAttribute(
                            11,
                            DataTypeEnum.BOOL,
                            true
                        )
                    }

                // The product at index 3 also appends attribute 12 with value 0 after brightness.
                if (device.productId.equals(Constant.ProductIDs[3])) {
                    val black =
                        TBAttribute.newShortAttribute(
                            12,
                            0
                        )
                    attributes.add(power)
                    attributes.add(tbAttribute)
                    attributes.add(backLight)
                    attributes.add(light)
                    attributes.add(black)
                } else {
                    attributes.add(power)
                    attributes.add(tbAttribute)
                    attributes.add(backLight)
                    attributes.add(light)
                }
            } else {
                //wifi灯
                val rgb = "00" + ColorUtils.intColorToHexRGB(color)
                // rgb is the hex RGB string with 00 in front, parsed as base 16. If
                // intColorToHexRGB gives FF8000, then 00FF8000 becomes 16744448. A string that is
                // not valid hex makes toLong throw NumberFormatException.
                val rgbAttribute =
                    TBAttribute.newIntAttribute(
                        6,
                        rgb.toLong(16)
                    )
                // The Wi-Fi order is power, mode, color, then brightness.
                attributes.add(power)
                attributes.add(tbAttribute)
                attributes.add(rgbAttribute)
                attributes.add(light)
            }

        }
        // Every branch ends here, including the index-5 branch with its single attribute.
        control(device, attributes)
    }

    /**
     * 设备控制
     */
    private fun control(device: TBDevice, attributes: ArrayList<TBAttribute>?) {
        // Logs each attribute. A null list skips the logging but is still passed on to the
        // senders.
        if (attributes != null) {
            for (attribute in attributes) {
                Log.i("ControlLog", "发送属性 $attribute")
            }
        }
        // Index 5 always goes over MQTT and never touches extAddr. Other products use Bluetooth
        // when isConnectingDevice is true and MQTT otherwise.
        if (device.productId == Constant.ProductIDs[5]) {
            Log.i("ControlLog", "control: AppMqtt")
            AppMqtt.instance().sendDataPoint(device, attributes, null)
        } else if (BleDeviceManager.getInstance().isConnectingDevice(device.extAddr!!)) {
            Log.i("ControlLog", "control: Ble")
            BleDeviceManager.getInstance().updateAttribute(attributes)
        } else {
            Log.i("ControlLog", "control: AppMqtt")
            AppMqtt.instance().sendDataPoint(device, attributes, null)
        }
    }

}
