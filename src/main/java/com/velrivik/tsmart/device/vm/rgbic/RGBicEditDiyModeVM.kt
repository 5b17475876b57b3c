/*
 * Backs a screen for editing DIY lighting effects on an RGBIC device. It loads the style list,
 * dropping two styles, then loads the user's saved single colors. It adds, edits and deletes DIY
 * effects through HttpManage and publishes each outcome into its LiveData fields. sendDiyData
 * encodes an effect as a hex byte string and passes it as attribute 0x14 to control, which uses
 * BLE when BleDeviceManager reports the device's address as connecting and MQTT otherwise.
 * fragmentregisterListener must run before any device update arrives, and its listeners forward
 * attribute maps into updatedAttributeMap until unFragmentregisterListener removes them.
 */
package com.velrivik.tsmart.device.vm.rgbic

import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseChoosePictureVM
import com.velrivik.base.HttpUICallback
import com.velrivik.base.net.HttpManage
import com.velrivik.base.net.entity.ColorEntity
import com.velrivik.base.net.entity.DiyStyleEntity
import com.velrivik.base.net.entity.IDBean
import com.velrivik.base.net.entity.RgbicDiyEntity
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.lib.itv.Tools
import com.velrivik.lib.mqtt.MqttCommand
import com.velrivik.lib.mqtt.MqttSendCallback
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.cloud.entity.TBAttributeRec
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.interfaces.TSmartApi
import com.soldaren.blelib.BleDeviceManager
import com.soldaren.blelib.listener.DeviceAttributeChangeListener

import java.util.Observable
import java.util.Observer

class RGBicEditDiyModeVM : BaseChoosePictureVM() {

    /**
     * Receives the new effect id from either add method, only on success; a failed add leaves it
     * unchanged.
     */
    var adddiyEffectValue: MutableLiveData<String> = MutableLiveData<String>()

    /**
     * Both edit methods set this to true on success and false on failure.
     */
    var editdiyEffectValue: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    /**
     * Set with postValue, so the delete callback may run on any thread.
     */
    var deletValue: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Handed to the style callback, which receives the already filtered list through
     * super.onSuccess.
     */
    val styleLiveData = MutableLiveData<List<DiyStyleEntity>>()

    /**
     * getMySingleColor replaces the contents and saveSingleColors appends to them; it is a plain
     * list, so nothing observes its changes.
     */
    val singleColorList = arrayListOf<String>()

    val saveColorLiveData = MutableLiveData<JsonObject?>()

    /**
     * Fed by both the TBDevice observer and the BLE attribute listener.
     */
    val updatedAttributeMap = MutableLiveData<Map<String, TBAttributeRec>>()

    /**
     * 获取自定义样式列表
     */
    fun getStyleList() {
        // super.onSuccess is given the filtered list, not t, so the result passed on never holds
        // "Sparkle" or "Chasing".
        HttpManage.queryDiyStyleList(object : HttpUICallback<List<DiyStyleEntity>>(styleLiveData, loadingShow) {
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: List<DiyStyleEntity>) {
                Log.i("StyleListLog", "StyleList onSuccess")
                // 过滤掉"Sparkle"和"Chasing"样式
                val filteredList = t.filter { it.styleName != "Sparkle" && it.styleName != "Chasing" }
                super.onSuccess(iHttpBaseTask, filteredList)
                // The saved colors are fetched only after the style list succeeds. They
                // replace the previous contents of singleColorList.
                getMySingleColor()
            }

            override fun onFailure(iHttpBaseTask: IHttpBaseTask, code: Int, error: String) {
                Log.i("StyleListLog", "StyleList onFailure $error")
                super.onFailure(iHttpBaseTask, code, error)
            }
        })
    }

    /**
     * 新增普通自定义模式效果
     * @param styleName String
     * @param speed Int
     * @param colorList String
     * @param effectsTypeId String
     * @param styleId String
     */
    fun addDiyNormalEffect(
        styleName: String,
        speed: Int,
        colorList: String,
        effectsTypeId: String,
        styleId: String
    ) {
        val iTbUser = TSmartApi.TSmartUser().loginUser()
        // loginUser must return a user; otherwise !! throws NullPointerException before any
        // request is sent, and the other three add/edit methods follow the same rule.
        val userId: String = iTbUser!!.userId
        // A normal effect passes effectsTypeId with a null combo list; the combo methods do the
        // reverse.
        HttpManage.addRgbicDiy(
            userId,
            styleName,
            speed,
            colorList,
            effectsTypeId,
            styleId,
            null,
            object : HttpUICallback<IDBean>(null, loadingShow) {
                override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: IDBean) {
                    super.onSuccess(iHttpBaseTask, t)
                    adddiyEffectValue.value = t.id
                }
            },
        )
    }

    /**
     * 编辑普通自定义模式效果
     * @param id String
     * @param styleName String
     * @param speed Int
     * @param colorList String
     * @param effectsTypeId String
     * @param styleId String
     */
    fun editDiyNormalEffect(
        id: String,
        styleName: String,
        speed: Int,
        colorList: String,
        effectsTypeId: String,
        styleId: String,
    ) {
        val iTbUser = TSmartApi.TSmartUser().loginUser()
        val userId: String = iTbUser!!.userId
        HttpManage.editRgbicDiy(
            userId,
            id,
            styleName,
            speed,
            colorList,
            effectsTypeId,
            styleId,
            null,
            object : HttpUICallback<IDBean>(null, loadingShow) {
                override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: IDBean) {
                    super.onSuccess(iHttpBaseTask, t)
                    editdiyEffectValue.value = true
                }

                override fun onFailure(iHttpBaseTask: IHttpBaseTask, code: Int, error: String) {
                    super.onFailure(iHttpBaseTask, code, error)
                    editdiyEffectValue.value = false
                }
            },
        )

    }

    /**
     * 新增自定义组合效果
     * @param styleName String
     * @param speed Int
     * @param colorList String
     * @param comboDtos List<ComboDtoBean>
     * @param styleId String
     */
    fun addDiyComboEffect(
        styleName: String,
        speed: Int,
        colorList: String,
        comboDtos: List<RgbicDiyEntity.ComboDtoBean>,
        styleId: String,
    ) {
        val iTbUser = TSmartApi.TSmartUser().loginUser()
        val userId: String = iTbUser!!.userId
        // The effect type is null here and the combo list carries the per-segment styles and
        // effects.
        HttpManage.addRgbicDiy(
            userId,
            styleName,
            speed,
            colorList,
            null,
            styleId,
            comboDtos,
            object : HttpUICallback<IDBean>(null, loadingShow) {
                override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: IDBean) {
                    super.onSuccess(iHttpBaseTask, t)
                    adddiyEffectValue.value = t.id
                }
            },
        )
    }

    /**
     * 编辑自定义组合效果
     * @param id String
     * @param styleName String
     * @param speed Int
     * @param colorList String
     * @param comboDtos List<ComboDtoBean>
     * @param styleId String
     */
    fun editDiyComboEffect(
        id: String,
        styleName: String,
        speed: Int,
        colorList: String,
        comboDtos: List<RgbicDiyEntity.ComboDtoBean>,
        styleId: String
    ) {
        val iTbUser = TSmartApi.TSmartUser().loginUser()
        val userId: String = iTbUser!!.userId
        HttpManage.editRgbicDiy(
            userId,
            id,
            styleName,
            speed,
            colorList,
            null,
            styleId,
            comboDtos,
            object : HttpUICallback<IDBean>(null, loadingShow) {
                override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: IDBean) {
                    super.onSuccess(iHttpBaseTask, t)
                    editdiyEffectValue.value = true
                }

                override fun onFailure(iHttpBaseTask: IHttpBaseTask, code: Int, error: String) {
                    super.onFailure(iHttpBaseTask, code, error)
                    editdiyEffectValue.value = false
                }
            },
        )
    }

    /**
     * 删除自定义效果
     * @param id String
     */
    fun deletDiyEffectData(id: String) {
        // The result is posted before the super callback runs.
        HttpManage.deleteRgbicDiy(id, object : HttpUICallback<JsonObject?>(null, loadingShow) {
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject?) {
                deletValue.postValue(true)
                super.onSuccess(iHttpBaseTask, t)
            }

            override fun onFailure(iHttpBaseTask: IHttpBaseTask, code: Int, error: String) {
                deletValue.postValue(false)
                super.onFailure(iHttpBaseTask, code, error)
            }
        })
    }

    /**
     * 发送自定义效果
     * @param device TBDevice
     * @param diyData RgbicDiyEntity
     */
    fun sendDiyData(device: TBDevice, diyData: RgbicDiyEntity) {
        // Any exception thrown while building or sending the payload is caught and shown as a
        // toast, and nothing further happens.
        try {
            val modeBuilder = StringBuilder()
            // A null or empty comboDto selects the single-segment layout, which opens with a
            // segment count of 00.
            if (diyData.comboDto.isNullOrEmpty()) {
                // 非组合模式：组合数量写 00，后面只跟一组数据
                modeBuilder.append("00")
                // Each field becomes two hex digits through padding and takeLast(2): speed 10
                // gives "0a", while 300 gives "12c" and is cut to "2c".
                modeBuilder.append(
                    ("00" + diyData.speed.toString(16)).takeLast(2)
                )
                modeBuilder.append(
                    ("00" + diyData.styleNumber.toInt().toString(16)).takeLast(2)
                )
                modeBuilder.append(
                    ("00" + diyData.effectNumber.toInt().toString(16)).takeLast(2)
                )

                // Blank entries are dropped, so "#FF0000,," counts as one color.
                val colors1 = diyData.colorList.split(",").filter {
                    it.isNotBlank()
                }
                // The count is cut to two hex digits in the same way, so more than 255 colors
                // would wrap.
                modeBuilder.append(
                    ("00" + colors1.size.toString(16)).takeLast(2)
                ) // 实际包含几个颜色
                colors1.forEach {
                    // A literal "null" entry, in any case, is encoded as eight zero digits.
                    if (it.equals("null", true)) {
                        modeBuilder.append("00000000")
                    } else {
                        // For example, "#FF0000" becomes "00FF0000" and "#11223344" stays
                        // "11223344".
                        modeBuilder.append(
                            ("00" + it.replace("#", "")).takeLast(8)
                        )
                    }
                }
                // For example, speed 10, style 2, effect 3 and colors "#FF0000,#00FF00" encode as
                // 00 0a 02 03 02 00FF0000 0000FF00 00.
                modeBuilder.append("00")
            } else {
                // A single combo entry is sent with a count of 0, the same count as the non-combo
                // layout; three entries give "03".
                var comboNum = diyData.comboDto.size.let {
                    if (it == 1) {
                        0x00
                    } else {
                        diyData.comboDto.size
                    }
                }
                modeBuilder.append(("00" + comboNum.toString(16)).takeLast(2))

                // Each segment repeats diyData.speed and the full colorList; only the style and
                // effect numbers come from the combo entry.
                diyData.comboDto.forEach {
                    modeBuilder.append(
                        (("00" + diyData.speed.toString(16)).takeLast(2)) +
                                ("00" + it.styleNumber.toInt().toString(16)).takeLast(2) +
                                ("00" + it.effectNumber.toInt().toString(16)).takeLast(2)
                    )
                    val colors2 = diyData.colorList.split(",").filter {
                        it.isNotBlank()
                    }
                    modeBuilder.append(("00" + colors2.size.toString(16)).takeLast(2))
                    colors2.forEach {
                        if (it.equals("null", true)) {
                            modeBuilder.append("00000000")
                        } else {
                            modeBuilder.append(
                                ("00" + it.replace("#", "")).takeLast(8)
                            )
                        }
                    }
                    modeBuilder.append("00")
                }
            }

            // Tools.hexStringToBytes turns the hex text into bytes, which are sent as a single
            // byte-array attribute with id 0x14.
            val tbAttrList = ArrayList<TBAttribute>().apply {
                add(
                    TBAttribute.newByteArrayAttribute(
                        0x14, Tools.hexStringToBytes(modeBuilder.toString())
                    )
                )
            }
            control(device, tbAttrList)
            // The toast is shown once control returns and does not wait for the BLE or MQTT
            // outcome.
            showToast(R.string.applied_successfully)

        } catch (e: Exception) {
            showToast(e.toString())
        }
    }

    /**
     * Read by both listeners, so a callback that fires before fragmentregisterListener hits an
     * uninitialized lateinit and throws.
     */
    private lateinit var mDevice: TBDevice
    fun fragmentregisterListener(device: TBDevice) {
        mDevice = device
        // Registers the device's own observer and the BleDeviceManager-wide attribute listener.
        device.addObserver(deviceObserver)
        BleDeviceManager.getInstance().registerDeviceAttributeChangeListener(deviceAttributeChangeListener)
    }

    /**
     * mDevice is left set; only the two registrations are removed.
     */
    fun unFragmentregisterListener(device: TBDevice) {
        device.deleteObserver(deviceObserver)
        BleDeviceManager.getInstance().unregisterDeviceAttributeChangeListener(deviceAttributeChangeListener)
    }

    private val deviceObserver = object : Observer {
        override fun update(device: Observable?, map: Any?) {
            // While the device's address counts as connecting over BLE, updates here are skipped;
            // the BLE listener forwards them instead under the opposite condition.
            if (BleDeviceManager.getInstance().isConnectingDevice(mDevice.extAddr)) {
                return
            }

            // Only maps for the same deviceUid are forwarded, and their keys and values are cast
            // without checks.
            if (device is TBDevice && map is Map<*, *> && device.deviceUid == mDevice.deviceUid) {
                val deviceMap = map as Map<String, TBAttributeRec>
                deviceMap.forEach {
                    Log.i("ControlLog", "有属性更新 ${it.key} ${it.value}")
                }
                updatedAttributeMap.postValue(deviceMap)

            }
        }
    }


    /*** 单条属性控制接口*/
    fun control(device: TBDevice, attribute: TBAttribute) {
        Log.i("ControlLog", "发送属性 $attribute")
        // Uses the same BLE-or-MQTT choice as the list overload below.
        if (BleDeviceManager.getInstance().isConnectingDevice(device.extAddr)) {
            Log.i("ControlLog", "control: Ble")
            BleDeviceManager.getInstance().updateAttribute(arrayListOf(attribute))
            return
        }
        Log.i("ControlLog", "control: AppMqtt")
        AppMqtt.instance().sendDataPoint(device, arrayListOf(attribute), sendDataPointCallback)
    }
    private val sendDataPointCallback = object : MqttSendCallback {
        override fun onSendComplete(command: MqttCommand?) {
            val result = command!!.result
        }
    }

    /**
     * Not filtered by device; it forwards any map while mDevice's address counts as connecting
     * over BLE.
     */
    private val deviceAttributeChangeListener = object : DeviceAttributeChangeListener {
        override fun onAttributeChange(map: Map<String, TBAttributeRec>) {
            map.forEach {
                Log.i("ControlLog", "BLE有属性更新 ${it.key} ${it.value}")
            }
            if (BleDeviceManager.getInstance().isConnectingDevice(mDevice.extAddr)) {
                updatedAttributeMap.postValue(map)
            }
        }
    }

    /*** 多条属性控制接口*/
    fun control(device: TBDevice, attributes: ArrayList<TBAttribute>) {
        // Used by sendDiyData; the whole list goes out in one call on either path.
        attributes.forEach {
            Log.i("ControlLog", "发送属性 $it")
        }
        if (BleDeviceManager.getInstance().isConnectingDevice(device.extAddr)) {
            BleDeviceManager.getInstance().updateAttribute(attributes)
        } else {
            AppMqtt.instance().sendDataPoint(device, attributes, sendDataPointCallback)
        }
    }

    private fun getMySingleColor() {
        // No LiveData or loading indicator is attached, and a failure leaves singleColorList as it
        // was.
        HttpManage.getColorsList(object : HttpUICallback<ColorEntity>(null, null) {
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: ColorEntity) {
                singleColorList.clear()
                // split keeps empty pieces, so an empty colorList yields one empty string.
                singleColorList.addAll(t.colorList.split(","))
            }
        })
    }

    fun saveSingleColors(colorsList: List<String>) {

        // New colors are appended without removing duplicates, and the in-memory list keeps every
        // entry even when only 30 are saved.
        singleColorList.addAll(colorsList)

        // For example, 28 stored plus 5 new gives 33, so the toast is posted and only the first 30
        // are sent, dropping the last three new colors.
        val list = if (singleColorList.size > 30) {
            toastShowRes.postValue(R.string.color_out_of_empty)
            singleColorList.take(30)
        } else {
            singleColorList
        }
        // Joins with commas and no trailing comma, e.g. "#FF0000,#00FF00".
        val saveColorList = buildString {
            list.forEachIndexed { index, color ->
                append(color)
                if (index < list.size - 1) {
                    append(",")
                }
            }
        }
        // The server's reply is published to saveColorLiveData through the callback.
        HttpManage.saveMySingleColors(saveColorList, object : HttpUICallback<JsonObject?>(saveColorLiveData, loadingShow) {})
    }

}
