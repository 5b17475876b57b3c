/*
 * Backs the DIY light-effect editor. It creates, edits and deletes saved DIY effects over HTTP and
 * reports each result through a LiveData field. It also encodes an effect into a byte attribute
 * and sends it to the device, and relays attribute updates from the device back to the screen.
 * fragmentregisterListener must run before any update arrives, because both listeners read
 * mDevice. The cloud observer and the BLE listener each check whether BLE is connected to that
 * device, so only one of them feeds updatedAttributeMap at a time, and control uses the same check
 * to choose BLE or MQTT.
 */
package com.velrivik.tsmart.device.vm.light

import android.graphics.Color
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseChoosePictureVM
import com.velrivik.base.entity.DiyEffectEntity
import com.velrivik.base.net.HttpManage
import com.velrivik.base.net.entity.IDBean
import com.velrivik.base.utils.ErrorDes
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.httplib.manager.HttpRequestManager
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.lib.itv.Tools
import com.velrivik.lib.mqtt.MqttSendCallback
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.cloud.entity.TBAttributeRec
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.ITBUser
import com.velrivik.tsmart.interfaces.TSmartApi
import com.soldaren.blelib.BleDeviceManager
import com.soldaren.blelib.listener.DeviceAttributeChangeListener

import java.util.Observable
import java.util.Observer

class EditDiyModeVM : BaseChoosePictureVM() {
    /**
     * Set only by fragmentregisterListener; because it is lateinit, reading it before that call
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mDevice: TBDevice

    /**
     *点击保存DIY 效果数据
     */
    var adddiyEffectValue: MutableLiveData<String> = MutableLiveData()

    /**
     *编辑 DIY 模式
     */
    var editdiyEffectValue: MutableLiveData<Boolean> = MutableLiveData()

    /**
     *删除 DIY 模式
     */
    var deletValue: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Fed by either deviceObserver or the BLE listener, both through postValue, which LiveData
     * accepts from any thread.
     */
    val updatedAttributeMap = MutableLiveData<Map<String, TBAttributeRec>>()



    /**
     * Handles device notifications that do not come from BLE: it ignores them while BLE is
     * connected to mDevice, then forwards only attribute maps sent by a device with the same
     * deviceUid.
     */
    private val deviceObserver: Observer = object : Observer {
        override fun update(o: Observable?, arg: Any?) {
            if (BleDeviceManager.getInstance().isConnectingDevice(mDevice.extAddr)) {
                return
            }

            if (o is TBDevice) {
                if (arg is Map<*, *>) {
                    if (o.deviceUid == mDevice.deviceUid) {
                        val attribute = arg as Map<String, TBAttributeRec>
                        for (entry in attribute.entries) {
                            Log.i(
                                "ControlLog",
                                "有属性更新 ${entry.key} ${entry.value}"
                            )
                        }
                        updatedAttributeMap.postValue(attribute)
                    }
                }
            }
        }
    }
    /**
     * Passed to every MQTT send; it only evaluates command.result and does nothing more with the
     * outcome.
     */
    private val sendDataPointCallback = MqttSendCallback { command -> command.result }
    /**
     * Forwards BLE attribute maps only while BLE is connected to mDevice, the opposite condition
     * to deviceObserver.
     */
    private val deviceAttributeChangeListener =
        object : DeviceAttributeChangeListener {
            override fun onAttributeChange(attributeMap: Map<String, TBAttributeRec>) {
                for (entry in attributeMap.entries) {
                    Log.i(
                        "ControlLog",
                        "BLE有属性更新 ${entry.key} ${entry.value}"
                    )
                }
                if (BleDeviceManager.getInstance()
                        .isConnectingDevice(mDevice.extAddr)
                ) {
                    updatedAttributeMap.postValue(attributeMap)
                }
            }
        }
     /**
      * Turns hex colour strings into colour ints, adding a leading # when the string has none,
      * e.g. "FF8800" becomes "#FF8800"; Color.parseColor throws IllegalArgumentException for a
      * string it cannot parse.
      */
     fun getColorList(colorStrList: ArrayList<String>):ArrayList<Int>{
        val colorList=ArrayList<Int>()
        for (item in colorStrList){
         if( item.contains("#")){
             colorList.add(Color.parseColor(item))
         }else{
             colorList.add(Color.parseColor("#"+item))
         }
        }
        return  colorList
    }

    /**
     *点击保存DIY 效果数据
     */
    fun addDiyEffectData(
        styleName: String,
        speed: Int,
        effects: Int,
        colorList: String
    ) {
        // The user id is read from the logged-in user at call time and sent with the new effect.
        val user: ITBUser = TSmartApi.TSmartUser().loginUser()
        val userId = user.userId

        HttpManage.addDiyEntity(
            userId,
            styleName,
            speed,
            effects,
            colorList,
            object : HttpFormatCallback<IDBean>() {

                override fun onSuccess(task: IHttpBaseTask?, entity: IDBean) {
                    // Publishes the new effect's id; observers tell success from failure because
                    // the failure path publishes an empty string.
                    adddiyEffectValue.value = entity.getId()
                }

                override fun onFailure(task: IHttpBaseTask?, error: Int, msg: String?) {
                    // Error 200302 shows no toast, -2 shows the timeout message, and any other
                    // code shows msg, which becomes the text "null" when msg is null.
                    when (error) {
                        HttpRequestManager.ERROR_NO_NETWORK -> {
                            showToast(ErrorDes.getNoNetWork())
                        }

                        200302 -> {}
                        -2 -> {
                            showToast(ErrorDes.connectTimeOut())
                        }

                        else -> showToast(msg.toString())
                    }

                    // setValue is used here, which LiveData accepts only on the main thread.
                    adddiyEffectValue.value = ""
                }
            })
    }

    /**
     *编辑 DIY 模式
     */
    fun editDiyEffectData(
        id:String,
        styleName: String,
        speed: Int,
        effects: Int,
        colorList: String
    ) {
        val user: ITBUser = TSmartApi.TSmartUser().loginUser()
        val userId = user.userId

        // Same error handling as addDiyEffectData, but the result is a Boolean: true on success,
        // false after the error toast.
        HttpManage.editDiy(
            id,
            userId,
            styleName,
            speed,
            effects,
            colorList,
            object : HttpFormatCallback<JsonObject?>() {

                override fun onSuccess(task: IHttpBaseTask?, entity: JsonObject?) {

                    editdiyEffectValue.value = true
                }

                override fun onFailure(task: IHttpBaseTask?, error: Int, msg: String?) {
                    when (error) {
                        HttpRequestManager.ERROR_NO_NETWORK -> {
                            showToast(ErrorDes.getNoNetWork())
                        }

                        200302 -> {}
                        -2 -> {
                            showToast(ErrorDes.connectTimeOut())
                        }

                        else -> showToast(msg.toString())
                    }

                    editdiyEffectValue.value = false
                }
            })
    }

    /**
     *删除 DIY 模式
     */
    fun deletDiyEffectData(id: String) {
        // Deletion is keyed by the effect id alone, with no user id; deletValue gets true or false
        // in the same way as the edit call.
        HttpManage.deleteDiy(
            id,
            object : HttpFormatCallback<JsonObject?>() {

                override fun onSuccess(task: IHttpBaseTask?, entity: JsonObject?) {
                    deletValue.value = true
                }

                override fun onFailure(task: IHttpBaseTask?, error: Int, msg: String?) {
                    when (error) {
                        HttpRequestManager.ERROR_NO_NETWORK -> {
                            showToast(ErrorDes.getNoNetWork())
                        }

                        200302 -> {}
                        -2 -> {
                            showToast(ErrorDes.connectTimeOut())
                        }

                        else -> showToast(msg.toString())
                    }

                    deletValue.value = false
                }
            })
    }

    /**
     * Builds one hex string of style (2 digits), speed (2 digits), then 30 colour slots of 8
     * digits each, for 244 digits or 122 bytes, and sends it as byte attribute 0x0a. Example:
     * style 3, speed 5 and colours "#FF0000" and "#00FF00" give "0305" + "00FF0000" + "0000FF00" +
     * 28 × "00000000".
     */
    fun setDiyEffect(device: TBDevice, diyEffect: DiyEffectEntity) {
        val hexStringBuilder = java.lang.StringBuilder()

        // The single 0 prefix gives two digits for styles 0 to 15, e.g. 3 becomes "03".
        val styleHexStr = "0" + diyEffect.style.toString(16)
        hexStringBuilder.append(styleHexStr)

        // speed is written as two hex digits
        val speedHexStr = if (diyEffect.speed >= 0x10) {
            // Speeds from 16 upward already have two digits, e.g. 32 gives "20"; smaller ones are
            // padded, e.g. 5 gives "05".
            diyEffect.speed.toString(16)
        } else {
            "0" + diyEffect.speed.toString(16)
        }
        hexStringBuilder.append(speedHexStr)
        // Exactly 30 slots are written, so colours past the 30th are dropped and absent ones are
        // filled with zeros, keeping the payload length fixed.
        for (i in 0 until 30) {
            if (i < diyEffect.colors.size) {
                val color = diyEffect.colors[i]
                // Each colour is stored as 00 followed by its hex digits once # is removed, so
                // "#FF8800" becomes "00FF8800".
                hexStringBuilder.append("00" + color.replace("#", ""))
            } else {
                hexStringBuilder.append("00000000")
            }
        }

        val hexString = hexStringBuilder.toString()
        val bytes = com.velrivik.lib.itv.Tools.hexStringToBytes(hexString)

        val attribute = TBAttribute.newByteArrayAttribute(0x0a, bytes)
        Log.i("DiyLog", "hexStr == $hexString")
        control(device, attribute)
    }

    /**
     * Must be called before updates can be handled, since both listeners read mDevice; the BLE
     * listener is registered on the shared BleDeviceManager instance.
     */
    fun fragmentregisterListener(device: TBDevice) {
        mDevice = device
        mDevice.addObserver(deviceObserver)
        BleDeviceManager.getInstance().registerDeviceAttributeChangeListener(
            deviceAttributeChangeListener
        )
    }

    /**
     * Removes the observer from the device passed in, not from mDevice, so callers pass the same
     * device given to fragmentregisterListener.
     */
    fun unFragmentregisterListener(device: TBDevice) {
        device.deleteObserver(deviceObserver)
        BleDeviceManager.getInstance().unregisterDeviceAttributeChangeListener(
            deviceAttributeChangeListener
        )
    }

    /**
     * Sends one attribute over BLE when BLE is connected to the device, otherwise as an MQTT data
     * point with sendDataPointCallback; either path gets it wrapped in a one-element list.
     */
    fun control(device: TBDevice, attribute: TBAttribute) {
        Log.i("ControlLog", "发送属性 $attribute")
        if (BleDeviceManager.getInstance()
                .isConnectingDevice(device.extAddr)
        ) {
            Log.i("ControlLog", "control: Ble")
            val list: ArrayList<TBAttribute> = arrayListOf(attribute)
            BleDeviceManager.getInstance().updateAttribute(list)
        } else {
            Log.i("ControlLog", "control: AppMqtt")
            AppMqtt.instance()
                .sendDataPoint(device, arrayListOf(attribute), sendDataPointCallback)
        }
    }

    /**
     * List form of control with the same BLE-or-MQTT choice; the caller's list is handed on as
     * given.
     */
    fun control(device: TBDevice, attributes: ArrayList<TBAttribute>) {
        for (item in attributes) {
            Log.i("ControlLog", "发送属性 $item")
        }
        if (BleDeviceManager.getInstance()
                .isConnectingDevice(device.extAddr)
        ) {
            BleDeviceManager.getInstance().updateAttribute(attributes)
        } else {
            AppMqtt.instance().sendDataPoint(device, attributes, sendDataPointCallback)
        }
    }

}
