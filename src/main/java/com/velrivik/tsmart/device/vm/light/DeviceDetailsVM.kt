/*
 * Drives one smart light from a detail screen: it turns user actions into numbered device
 * attributes, keeps a Bluetooth link to the light alive while the cloud reports it offline, and
 * fetches colour, DIY and firmware data over HTTP. init() must run first, because it sets mDevice,
 * which every callback reads, and registers the MQTT, BLE status, scan, data and Bluetooth-state
 * listeners; release() undoes each of these with the same context. The bluetoothEnable flag,
 * mDevice.isOnline and overtimeHandler are shared by the listeners: any of them may call
 * bleConnect(), which scans and arms a 30 s timeout that a connect, scan error, empty scan finish
 * or online-status change cancels. Results reach the UI only through the MutableLiveData fields.
 */
package com.velrivik.tsmart.device.vm.light

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.velrivik.base.HttpUICallback
import com.velrivik.base.color.ColorUtil
import com.velrivik.base.constant.Constant
import com.velrivik.base.entity.DiyEffectEntity
import com.velrivik.base.event.Event
import com.velrivik.base.net.HttpManage
import com.velrivik.base.net.entity.ColorEntity
import com.velrivik.base.net.entity.DiyEntity
import com.velrivik.base.net.entity.MultiColor
import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.utils.ErrorDes
import com.velrivik.base.utils.LogUtil
import com.soldaren.blelib.utils.NumberUtil
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.ServiceUtils
import com.velrivik.lib.ble.callbacks.BleScanCallback
import com.velrivik.lib.ble.entity.BleDevice
import com.velrivik.lib.ble.util.BleBaseUtil
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.httplib.manager.HttpRequestManager
import com.velrivik.lib.itv.DataTypeEnum
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.lib.itv.Tools
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.cloud.entity.DeviceVersionEntity
import com.velrivik.tsmart.cloud.entity.FirmwareUpdatePackage
import com.velrivik.tsmart.cloud.entity.FirmwareUpdateVersion
import com.velrivik.tsmart.cloud.entity.TBAttributeRec
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.service.MusicRecordService
import com.velrivik.tsmart.entity.DeviceOnlineStatus
import com.velrivik.tsmart.interfaces.DeviceOnlineStatusCallback
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.soldaren.blelib.BleDeviceManager
import com.soldaren.blelib.BlePackage
import com.soldaren.blelib.base.BleManager
import com.soldaren.blelib.listener.DeviceBleConnectStatusListener
import com.soldaren.blelib.listener.ReceiveDeviceDataListener

import java.text.SimpleDateFormat

import kotlin.math.pow

import org.greenrobot.eventbus.EventBus

class DeviceDetailsVM : DeviceControlVM() {
    var colorEntity: ColorEntity? = null
    var multiColors: ArrayList<MultiColor>? = null
    var isAutoColor = false
    val STOP_RECORD_CONTROL_DELAY = 500L
    /**
     * Reacts only to entries whose deviceId matches mDevice. Each match updates isOnline,
     * publishes it and cancels the pending connect timeout. If the device is offline, Bluetooth is
     * on and BleDeviceManager does not report isConnectingDevice for extAddr, a new
     * scan-and-connect starts.
     */
    private val deviceOnlineStatusCallback = object : DeviceOnlineStatusCallback {
        override fun onlineStatusChange(deviceOnlineStatus: List<DeviceOnlineStatus>) {
            deviceOnlineStatus.forEach {
                if (it.deviceId == mDevice.deviceId) {
                    LogUtil.i("deviceOnlineStatus.isOnline==${it.isOnline}")
                    mDevice.isOnline = it.isOnline
                    deviceOnlineLiveData.postValue(it.isOnline)
                    overtimeHandler.removeMessages(1)
                    if (!mDevice.isOnline && bluetoothEnable &&
                        !BleDeviceManager.getInstance().isConnectingDevice(mDevice.extAddr)
                    ) {
                        bleConnect()
                    }
                }
            }

        }

    }
    /**
     * Holds the latest cloud online flag for the current device, posted from
     * deviceOnlineStatusCallback.
     */
    val deviceOnlineLiveData = MutableLiveData<Boolean>()
    /**
     * The three values posted to btConnectStatus.
     */
    val STATE_CONNECTING = 1
    val STATE_CONNECTED = 2
    val STATE_DISCONNECT = 3
    /**
     * Bluetooth address of the matched scan result; stays empty until the scan callback finds the
     * device, which onBleScanFinish uses to tell a scan that found nothing.
     */
    private var devBleMac = ""
    val btConnectStatus = MutableLiveData<Int>()

    private val bleScanCallback = object : BleScanCallback {
        // Picks the target out of scan results in two steps: the advertised local name must start
        // with "T-Smart_" or "Vont", and the manufacturer data must be exactly 16 bytes. Bytes 6
        // to 11 of that data are turned into 12 lowercase hex characters and compared, ignoring
        // case, with mDevice.extAddr; on a match the scan stops and both the scan address and the
        // embedded address go to connect().
        override fun onBleScan(bleDevice: BleDevice?) {
            if (bleDevice != null) {
                val parsedUuid = BleBaseUtil.parseData(bleDevice.scanRecord)
                if (!TextUtils.isEmpty(parsedUuid.localName) && (parsedUuid.localName.startsWith("T-Smart_") || parsedUuid.localName.startsWith(
                        "Vont"
                    ))
                ) {
                    // Size check guards the arraycopy from offset 6: with 16 bytes, offsets 6..11
                    // are always in range.
                    if (parsedUuid.manufacturer != null && parsedUuid.manufacturer.size == 16) {
                        val byteData = ByteArray(6)
                        System.arraycopy(parsedUuid.manufacturer, 6, byteData, 0, byteData.size)
                        val mac = BleBaseUtil.bytes2HexString(byteData).lowercase()
                        Log.i("BleScanCallbackLog", "mac == $mac")
                        if (mac.equals(mDevice.extAddr, true)) {
                            Log.i("BleScanCallbackLog", "找到目标mac")
                            BleManager.instance().stopScan()
                            devBleMac = bleDevice.mac
                            BleDeviceManager.getInstance().connect(devBleMac,mac)
                        }
                    }
                }
            }
        }

        // A scan error is final for this attempt, so the status falls back to disconnected and the
        // 30 s timeout is cancelled instead of firing later.
        override fun onBleScanError(error: String?) {
            Log.i("BleScanCallbackLog", "onBleScanError")
            btConnectStatus.postValue(STATE_DISCONNECT)
            overtimeHandler.removeMessages(1)
        }

        // Only a scan that ended without a match counts as a failure; once devBleMac is set, the
        // connection result arrives through deviceBleConnectStatusListener instead.
        override fun onBleScanFinish() {
            Log.i("BleScanCallbackLog", "onBleScanFinish")
            if (TextUtils.isEmpty(devBleMac)) {
                btConnectStatus.postValue(STATE_DISCONNECT)
                overtimeHandler.removeMessages(1)
            }
        }

    }
    /**
     * Cached Bluetooth adapter state; set by the state-change receiver, bluetoothEnable(context)
     * and setbleEnable, and read before any automatic reconnect.
     */
    private var bluetoothEnable = false
    private val deviceBleConnectStatusListener = object : DeviceBleConnectStatusListener {
        // Maps BleDeviceManager link states onto btConnectStatus and the Event bus. For each state
        // it sends TYPE_BLE_CONNECT_CHANGE with content "1" for connected and "0" for
        // disconnected. Disconnect and unknown states retry bleConnect() only while Bluetooth is
        // on and the cloud reports the device offline, so an online device is not kept on
        // Bluetooth.
        override fun onStatusChange(state: Int, addr: String) {
            Log.i("BLEStatusLog", "state == $state")
            // For an unknown state the stored connected address is cleared whatever addr is, but
            // the status post, the event and the reconnect happen only when addr equals this
            // device's extAddr.
            if (state == BleDeviceManager.STATE_UNKNOW) {
                BleDeviceManager.getInstance().setConnectedDeviceAddr("")
                if (mDevice.extAddr == addr) {
                    btConnectStatus.postValue(STATE_DISCONNECT)
                    EventBus.getDefault().post(Event().also {
                        it.type = Event.TYPE_BLE_CONNECT_CHANGE
                        it.content = "0"
                    })
                    if (bluetoothEnable && !mDevice.isOnline) {
                        bleConnect()
                    }
                }
            } else if (state == BleDeviceManager.STATE_CONNECTED) {
                // Records mDevice.extAddr, not the addr argument, as the connected device.
                BleDeviceManager.getInstance().setConnectedDeviceAddr(mDevice.extAddr)
                overtimeHandler.removeMessages(1)
                btConnectStatus.postValue(STATE_CONNECTED)
                // Time sync is sent one second after the connect, on a Handler created on the
                // calling thread.
                Handler().postDelayed(Runnable {
                    BleDeviceManager.getInstance().synchronizationTime()
                }, 1000)
                EventBus.getDefault().post(Event().also {
                    it.type = Event.TYPE_BLE_CONNECT_CHANGE
                    it.content = "1"
                })
            } else if (state == BleDeviceManager.STATE_DISCONNECT) {
                BleDeviceManager.getInstance().setConnectedDeviceAddr("")
                btConnectStatus.postValue(STATE_DISCONNECT)
                overtimeHandler.removeMessages(1)
                if (bluetoothEnable && !mDevice.isOnline) {
                    bleConnect()
                }
                EventBus.getDefault().post(Event().also {
                    it.type = Event.TYPE_BLE_CONNECT_CHANGE
                    it.content = "0"
                })
            }
        }

    }
    /**
     * Keeps bluetoothEnable in step with the system adapter; EXTRA_STATE defaults to 0, so a
     * missing extra counts as off. Switching Bluetooth on while the device is offline starts a
     * connect at once.
     */
    private val bluetoothReceiver = object : BroadcastReceiver() {
        override fun onReceive(p0: Context?, p1: Intent?) {
            if (p1 != null && p1.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                val state = p1.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)
                bluetoothEnable = state == BluetoothAdapter.STATE_ON
                if (bluetoothEnable && !mDevice.isOnline) {
                    bleConnect()
                }
            }
        }
    }
    /**
     * Firmware check results: an empty list on failure, never left unset by a reply.
     */
    var updateVersionValue = MutableLiveData<List<FirmwareUpdateVersion>>()
    /**
     * Upgrade package for a product, or null when the request fails or returns nothing.
     */
    var updateTaskValue = MutableLiveData<FirmwareUpdatePackage>()
    val brightnessLiveData = MutableLiveData<Int>()
    val colorLiveData = MutableLiveData<Int>()
    val deviceVersionUpdateLiveData = MutableLiveData<String>()
    val myColorLiveData = MutableLiveData<ColorEntity>()
    val myMultiColorLiveData = MutableLiveData<ArrayList<MultiColor>>()
    val updateTopColorLiveData = MutableLiveData<String>()
    /**
     * Sets mDevice before registering anything, so no callback can run against an unset device.
     * Every registration here has a matching call in release(); the receiver must be unregistered
     * with the same context passed here.
     */
    fun init(context: Context, tbDevice: TBDevice) {
        mDevice = tbDevice
        registerListener()
        AppMqtt.instance().registerOnlineStatusCallback(deviceOnlineStatusCallback)
        BleDeviceManager.getInstance().registerDeviceBleConnectStatusListener(
            deviceBleConnectStatusListener
        )
        initVersion()
        BleDeviceManager.getInstance().registerBleScanCallback(bleScanCallback)
        context.registerReceiver(bluetoothReceiver, IntentFilter().also {
            it.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        })
        registeBleListener()

    }

    /**
     * Six-digit hex RGB without "#"; also the fallback colour in setWarmColor when the device has
     * no color_data point.
     */
    var currentColor = "FFFFFF"
    /**
     * These four values are passed unchanged into MusicRecordService by startRecord.
     */
    var musicModeColor = "FFFFFF"
    var musicMode = 1
    var sensitivity = 50
    var brightness = 50
    /**
     * Fills mDevice.version from the stored version entries. For the product IDs at indexes 1, 2
     * and 6 of Constant.ProductIDs it uses the first entry whose type is not 0, for all others the
     * first entry of type 0. It falls back to "" when deviceVersions is null or has no such entry.
     */
    private fun initVersion() {
        mDevice.run {
            version = if (productId.equals(
                    Constant.ProductIDs[1],
                    false
                ) || productId.equals(
                    Constant.ProductIDs[2],
                    false
                ) || productId.equals(
                    Constant.ProductIDs[6],
                    false
                )
            ) {
                deviceVersions?.filter { it.type != 0 }?.getOrNull(0)?.softwareVersion ?: ""
            } else {
                deviceVersions?.filter { it.type == 0 }?.getOrNull(0)?.softwareVersion ?: ""
            }
        }
    }

    /**
     * Calling this without a prior init() makes unregisterReceiver throw IllegalArgumentException,
     * because the receiver was never registered. It also stops a running scan and cancels the
     * timeout, so no disconnect status is posted after the screen is gone.
     */
    fun release(context: Context) {
        unregisterListener()
        AppMqtt.instance().unregisterOnlineStatusCallback(deviceOnlineStatusCallback)
        BleDeviceManager.getInstance().unregisterDeviceBleConnectStatusListener(
            deviceBleConnectStatusListener
        )
        BleDeviceManager.getInstance().unregisterBleScanCallback(bleScanCallback)
        context.unregisterReceiver(bluetoothReceiver)
        if (BleManager.instance().isScaning()) {
            BleManager.instance().stopScan()
        }
        overtimeHandler.removeMessages(1)
        unRegisterBleListenr()
    }

    /**
     * Milliseconds before overtimeHandler reports a connect attempt as failed.
     */
    private val connectOvertimeLimit: Long = 30000
    /**
     * Drops any current BLE link, then scans; bleScanCallback does the connect. Message 1 fires
     * after 30 s unless a connect, scan error, empty scan finish, online-status change or
     * release() removes it. Repeated calls send another delayed message each time, and any of
     * those events removes all of them.
     */
    fun bleConnect() {
        if (BleManager.instance().isConnected()) {
            BleManager.instance().disconnect()
        }
        BleManager.instance().startScan(30)
        overtimeHandler.sendEmptyMessageDelayed(1, connectOvertimeLimit)
    }

    /**
     * The attribute factory depends on the link: newBoolAttribute when BleDeviceManager reports
     * isConnectingDevice for this extAddr, otherwise a generic TBAttribute typed
     * DataTypeEnum.BOOL. The same choice repeats for attribute 11 below.
     */
    fun powerSwitch(isOpen: Boolean) {
        val attribute = if (BleDeviceManager.getInstance().isConnectingDevice(mDevice.extAddr)) {
            TBAttribute.newBoolAttribute(1, isOpen)
        } else {
            TBAttribute.newTBAttribute(
                1,
                DataTypeEnum.BOOL, isOpen
            )
        }
        control(attribute)
    }

    /**
     * Sends attribute 6 as a colour with the HSV value replaced by light/100. For example, colour
     * "FF0000" with light 40 keeps hue 0 and saturation 1, sets value 0.4 and gives RGB 0x660000.
     * Its hex string gets "00" in front and is parsed base 16 into a Long.
     */
    fun setBrightness(light: Int, color: String) {
        val hsv = FloatArray(3)
        Color.colorToHSV(Color.parseColor("#$color"), hsv)
        hsv[2] = light.toFloat() / 100
        val newRgbInt = Color.HSVToColor(hsv)
        val newHexRgb = ColorUtils.intColorToHexRGB(newRgbInt)
        val attribute = TBAttribute.newIntAttribute(6, ("00$newHexRgb").toLong(16))
        control(attribute)
    }

    @JvmName("setBrightness1")
    fun setBrightness(light: Int) {
        val attribute = TBAttribute.newByteAttribute(7, light.toShort())
        control(attribute)
    }

    /**
     * For product types 1 and 3 with warm_switch currently true, attribute 11 = false is put in
     * the same list ahead of the mode. The warm light is then switched off in the same control()
     * call that sets mode attribute 2.
     */
    fun setWorkMode(workMode: Int, productType: Int) {
        val tbAttributes = arrayListOf<TBAttribute>()
        val isWarmSwitch = mDevice.pointDataMap["warm_switch"]?.value
            ?.toBoolean()
        if ((productType == 1 || productType == 3) && isWarmSwitch != null && isWarmSwitch) {
            val closeWarmSwitch =
                if (BleDeviceManager.getInstance().isConnectingDevice(mDevice.extAddr)) {
                    TBAttribute.newBoolAttribute(11, false)
                } else {
                    TBAttribute.newTBAttribute(
                        11,
                        DataTypeEnum.BOOL,
                        false
                    )
                }
            tbAttributes.add(closeWarmSwitch)
        }
        val wk =
            TBAttribute.newByteAttribute(2, workMode.toShort())
        tbAttributes.add(wk)
        control(tbAttributes)
    }

    /**
     * Mode and colour go out together in one list; color must be six hex digits without "#", since
     * "00" is prepended and the result is parsed base 16.
     */
    fun setWorkModeAndColor(workMode: Int, color: String) {
        val wk =
            TBAttribute.newByteAttribute(2, workMode.toShort())
        val colour = TBAttribute.newIntAttribute(6, ("00$color").toLong(16))
        val list = arrayListOf<TBAttribute>()
        list.add(wk)
        list.add(colour)
        control(list)
    }

    /**
     * Builds a 6-byte payload for attribute 5: one repeat/switch byte, on-minute and off-minute as
     * 2 bytes each, then the cycle flag. For example, weekCycleTime 21 with the switch on gives 21
     * + 128 = 149, "95"; on 480 gives "01e0"; off 1380 gives "0564"; cycle true gives "01"; so
     * hexStr is "9501e0056401". The takeLast calls keep only the lowest 2 or 4 hex digits.
     */
    fun setTimer(
        timingSwitch: Boolean,
        weekCycleTime: Int,
        onTimerMinute: Int,
        offTimerMinute: Int,
        timingCycle: Boolean
    ) {
        val cycleHexStr = weekCycleTime.toString(16)
        LogUtil.i("timerRepeat=${cycleHexStr}")
        // bit 7 of the repeat byte carries the timer on/off flag
        val switchHexStr =
            if (timingSwitch) (weekCycleTime + 2.0.pow(7).toInt()).toString(16) else weekCycleTime.toString(
                16
            )
        val switchHex = ("00$switchHexStr").takeLast(2)
        val onTimerMinuteStr = onTimerMinute.toString(16)
        val onTimerMinuteHex = ("0000$onTimerMinuteStr").takeLast(4)
        val offTimerMinuteStr = offTimerMinute.toString(16)
        val offTimerMinuteHex = ("0000$offTimerMinuteStr").takeLast(4)
        val timingCycleHex = if (timingCycle) "01" else "00"
        val hexStr = "$switchHex$onTimerMinuteHex$offTimerMinuteHex$timingCycleHex"
        LogUtil.i("hexStr=$hexStr")
        val attribute = TBAttribute.newByteArrayAttribute(
            5,
            Tools.hexStringToBytes(hexStr)
        )
        control(attribute)
    }

    /**
     * Reports connected at once if BleDeviceManager already reports this extAddr, reports
     * disconnected if the adapter is off, and otherwise starts a scan-and-connect.
     */
    fun connectDevice(context: Context) {
        if (BleDeviceManager.getInstance().isConnectingDevice(mDevice.extAddr)) {
            btConnectStatus.postValue(STATE_CONNECTED)
        } else if (!bluetoothEnable(context)) {
            btConnectStatus.postValue(STATE_DISCONNECT)
        } else {
            btConnectStatus.postValue(STATE_CONNECTING)
            bleConnect()
        }
    }

    fun setbleEnable(enable: Boolean) {
        bluetoothEnable = enable
    }

    /**
     * Reads the adapter state and also stores it in bluetoothEnable, so the listeners' reconnect
     * checks use the fresh value.
     */
    fun bluetoothEnable(context: Context): Boolean {
        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter = bluetoothManager.adapter
        bluetoothEnable = bluetoothAdapter.isEnabled
        return bluetoothAdapter.isEnabled
    }

    /**
     * Handler bound to the thread that creates the view model; whatever message arrives, it only
     * reports the connect attempt as failed.
     */
    private val overtimeHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            btConnectStatus.postValue(STATE_DISCONNECT)
        }
    }

    /**
     * Splits a hex colour into a brightness percentage and a full-value colour for the UI. For
     * example, "808000" has HSV value 128/255 ≈ 0.502, so 50 is posted as brightness; hue 60 and
     * saturation 1 with value 1 give 0xFFFF00 for the colour.
     */
    fun getBrightnessAndColor(color: String) {
        val hsv = FloatArray(3)
        Color.colorToHSV(Color.parseColor("#$color"), hsv)
        val brightness = hsv[2]
        hsv[2] = 1f
        brightnessLiveData.postValue((brightness * 100).toInt())
        colorLiveData.postValue(Color.HSVToColor(hsv))
    }

    /**
     * Stores the check result in updateVersionValue; a failure stores an empty list, not null, so
     * observers can test for emptiness alone.
     */
    fun getPakage(deviceID: String) {
        TSmartApi.TSmartDevice().checkFirmwareVersion(deviceID, object :
            HttpFormatCallback<List<FirmwareUpdateVersion>>() {
            override fun onSuccess(task: IHttpBaseTask?, result: List<FirmwareUpdateVersion>) {
                updateVersionValue.value = result
            }

            override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String?) {
                updateVersionValue.value = arrayListOf()
            }

        })
    }

    fun getBlePakage(productID: String) {
        TSmartApi.TSmartDevice()
            .getFirmwareProductUpgradePackage(productID, object : HttpFormatCallback<FirmwareUpdatePackage>() {
                override fun onSuccess(
                    task: IHttpBaseTask?,
                    result: FirmwareUpdatePackage?
                ) {
                    updateTaskValue.value = result

                }

                override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String?) {
                    updateTaskValue.value = null
                }

            })
    }



    /**
     * Sends the hex string as raw bytes on attribute 15; each pair of hex digits becomes one byte.
     */
    fun sendColorToDevice(colorHex: String) {
        val mTbAttributes: MutableList<TBAttribute> = arrayListOf()
        mTbAttributes.add(
            TBAttribute.newByteArrayAttribute(
                15,
                Tools.hexStringToBytes(colorHex)
            )
        )
        control(mTbAttributes)
    }

    var isMutableColors = false

    /**
     * Set after the first version reply is parsed; from then on queryVersion() sends nothing.
     */
    var queryVersion = false
    /**
     * Asks the device for its version with command 0x91 and an empty payload; the reply is handled
     * by bleDateListener.
     */
    fun queryVersion() {
        if (queryVersion) return
        BleDeviceManager.getInstance().sendData(0x91, byteArrayOf())
    }

    fun registeBleListener() {
        LogUtil.i("registeBleListener")
        BleDeviceManager.getInstance().registerReceiveDeviceDataListener(bleDateListener)
    }

    private fun unRegisterBleListenr() {
        LogUtil.i("unRegisterBleListenr")
        BleDeviceManager.getInstance().unregisterReceiveDeviceDataListener(bleDateListener)
    }

    /**
     * Handles two commands. For 0x91 with more than 8 payload bytes, bytes 0–3 are the software
     * version, bytes 4–7 the hardware version, and byte 8 selects the entry: 0 updates or adds the
     * type-0 entry, any other value updates the first entry with a non-zero type or adds one of
     * that type. For 0x82 a version query follows 200 ms later.
     */
    private val bleDateListener = object : ReceiveDeviceDataListener {
        override fun onDataReceive(blePackage: BlePackage) {
            if (blePackage.cmd.toInt() == 0x91) { //deviceVersion
                Log.i("BLELog  == version", NumberUtil.bytesPrintString(blePackage.payload))
                if (blePackage.payload.size > 8) {
                    val softBs = ByteArray(4)
                    val hardBs = ByteArray(4)
                    System.arraycopy(blePackage.payload, 0, softBs, 0, softBs.size)
                    System.arraycopy(blePackage.payload, 4, hardBs, 0, hardBs.size)
                    val softVersionValue = NumberUtil.bs2int(softBs)
                    val hardVersionValue = NumberUtil.bs2int(hardBs)
                    val softVersion = packageVersion(softVersionValue)
                    val hardVersion = packageVersion(hardVersionValue)
                    // num is a signed Byte; toInt() keeps the sign, so only 0 picks the first
                    // branch.
                    val num = blePackage.payload[8]
                    Log.i("VersionLog", "softVersion == $softVersion")
                    Log.i("VersionLog", "hardVersion == $hardVersion")
                    Log.i("VersionLog", "num == ${num.toInt()}")
                    var deviceVersionEntity: DeviceVersionEntity? = null
                    if (num.toInt() == 0) {
                        deviceVersionEntity =
                            mDevice.deviceVersions?.filter { it.type == 0 }?.getOrNull(0)
                        if (deviceVersionEntity != null) {
                            deviceVersionEntity.softwareVersion = softVersion
                            deviceVersionEntity.hardwareVersion = hardVersion
                            deviceVersionEntity.softwareVersionNum = softVersionValue
                            deviceVersionEntity.hardwareVersionNum = hardVersionValue
                        } else {
                            // Nothing is added when deviceVersions is null, because of the safe
                            // call.
                            mDevice.deviceVersions?.add(
                                DeviceVersionEntity().also {
                                    it.type = num.toInt()
                                    it.softwareVersion = softVersion
                                    it.hardwareVersion = hardVersion
                                    it.softwareVersionNum = softVersionValue
                                    it.hardwareVersionNum = hardVersionValue
                                }
                            )
                        }
                    } else {
                        deviceVersionEntity =
                            mDevice.deviceVersions?.filter { it.type != 0 }?.getOrNull(0)
                        if (deviceVersionEntity != null) {
                            deviceVersionEntity.softwareVersion = softVersion
                            deviceVersionEntity.hardwareVersion = hardVersion
                            deviceVersionEntity.softwareVersionNum = softVersionValue
                            deviceVersionEntity.hardwareVersionNum = hardVersionValue
                        } else {
                            mDevice.deviceVersions?.add(
                                DeviceVersionEntity().also {
                                    it.type = num.toInt()
                                    it.softwareVersion = softVersion
                                    it.hardwareVersion = hardVersion
                                    it.softwareVersionNum = softVersionValue
                                    it.hardwareVersionNum = hardVersionValue
                                }
                            )
                        }
                    }
                    // For the product IDs at indexes 1 and 2, only a type-0 reply changes
                    // mDevice.version; every other product takes the version from any reply. The
                    // posted value is mDevice.version, which may be unchanged.
                    if (mDevice.productId.equals(Constant.ProductIDs[1], false) ||
                        mDevice.productId.equals(Constant.ProductIDs[2], false)
                    ) {
                        if (num.toInt() == 0) {
                            mDevice.version = softVersion
                        }
                    } else {
                        mDevice.version = softVersion
                    }
                    deviceVersionUpdateLiveData.postValue(mDevice.version)
                    queryVersion = true
                }
            } else if (blePackage.cmd.toInt() == 0x82) {
                Handler().postDelayed({
                    queryVersion()
                }, 200)

            }
        }

    }

    /**
     * Unpacks an int as major.minor.patch: bits 16 and up, bits 8–15, bits 0–7. For example,
     * 0x010203 (66051) gives "1.2.3", and 0x01020304 gives "258.3.4", since the shift keeps both
     * upper bytes in major.
     */
    fun packageVersion(version: Int): String {
        val major = version shr 16
        val minor = (version and 0xFFFF) shr 8
        val patch = version and 0xFF
        return "$major.$minor.$patch"
    }

    /**
     * Starts both requests at once; their replies arrive independently on myColorLiveData and
     * myMultiColorLiveData.
     */
    fun getMyColor() {
        getMySingleColor()
        getMyMultiColorList()
    }

    /**
     * Keeps the reply in colorEntity, which saveSingleColors later reads to merge new colours.
     */
    fun getMySingleColor() {
        HttpManage.getColorsList(object : HttpUICallback<ColorEntity>(null) {
            override fun onSuccess(task: IHttpBaseTask, data: ColorEntity) {
                colorEntity = data
                myColorLiveData.postValue(colorEntity)
            }
        })
    }

    /**
     * Sorts the lists newest first by createDate, parsed as "yyyy-MM-dd HH:mm:ss", before caching
     * them in multiColors. super.onSuccess is then handed the sorted list; myMultiColorLiveData is
     * passed to the callback's constructor.
     */
    fun getMyMultiColorList() {
        HttpManage.queryMultiColorList(
            TSmartApi.TSmartUser().loginUser().userId,
            object : HttpUICallback<ArrayList<MultiColor>>(myMultiColorLiveData, null) {
                override fun onSuccess(task: IHttpBaseTask, data: ArrayList<MultiColor>) {
                    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    if (data.size > 1) {
                        data.sortByDescending {
                            sdf.parse(it.createDate)
                        }
                    }
                    multiColors = data
                    super.onSuccess(task, data)
                }
            })
    }

    /**
     * Saves the colours as one list named "Colors" and refetches the whole list on success, so
     * observers get server data rather than a local copy.
     */
    fun addMultiColor(lists: List<String>) {

        HttpManage.addMultiColor(
            TSmartApi.TSmartUser().loginUser().userId,
            arrayListOf<MultiColor>(
                MultiColor(
                    "Colors",
                    colorsListToStr(lists)
                )
            ),
            object : HttpUICallback<JsonObject?>(null) {
                override fun onSuccess(task: IHttpBaseTask, data: JsonObject?) {
                    super.onSuccess(task, data)
                    getMyMultiColorList()
                }
            })

    }

    /**
     * Joins with commas and no trailing comma; for example, ["ff0000", "00ff00"] gives
     * "ff0000,00ff00", and an empty list gives "".
     */
    fun colorsListToStr(colorsList: List<String>): String {
        val sb = StringBuilder().also {
            colorsList.forEachIndexed { index, s ->
                it.append(s)
                if (index < colorsList.size - 1) {
                    it.append(",")
                }
            }
        }
        return sb.toString()
    }

    /**
     * Appends new colours to the stored ones, dropping blank pieces of the stored comma list.
     * Above 30 entries a toast is posted and the first 30 are kept, so new colours past the limit
     * are lost. colorEntity is updated locally only after the server accepts the save.
     */
    fun saveSingleColors(lists: List<String>) {
        var list = arrayListOf<String>()
        colorEntity?.colorList?.split(",")?.filter { !it.isBlank() }
            ?.forEach {
                list.add(it)
            }
        list.addAll(lists)

        if (list.size > 30) {
            toastShowRes.postValue(R.string.color_out_of_empty)
            list = list.take(30) as ArrayList<String>
        }
        val sb = StringBuilder().also {
            list.forEachIndexed { index, s ->
                it.append(s)
                if (index < list.size - 1) {
                    it.append(",")
                }
            }
        }
        HttpManage.saveMySingleColors(sb.toString(), object : HttpUICallback<JsonObject?>(null, null) {
            override fun onSuccess(task: IHttpBaseTask, data: JsonObject?) {
                colorEntity?.let {
                    it.colorList = sb.toString()
                }
                myColorLiveData.postValue(colorEntity)
                super.onSuccess(task, data)
            }
        })

    }

    /**
     * rgbAndLightToHsv returns an Int here, so this reaches sendColorToDevice(Int) and attribute
     * 6, not the hex-string overload.
     */
    fun setColor(brn: Int, color: String) {
        LogUtil.i("setColor=$color")
        sendColorToDevice(ColorUtil.rgbAndLightToHsv(Color.parseColor("#$color"), brn.toFloat() / 100))
    }

    /**
     * A brightness of 0 is raised to 1, so the colour is sent at 1% rather than black.
     */
    fun setColor(brn: Int, color: Int) {
        val brightness: Int = if (brn == 0) {
            1
        } else {
            brn
        }
        sendColorToDevice(ColorUtil.rgbAndLightToHsv(color, brightness.toFloat() / 100))
    }

    /**
     * Sends only attribute 6, with none of the warm_switch handling that sendColorToDevice(Int)
     * adds.
     */
    fun setStripColor(color: Int) {
        val newHexRgb = ColorUtils.intColorToHexRGB(color)
        val mTbAttributes: MutableList<TBAttribute> = arrayListOf()
        val colourTBAttribute =
            TBAttribute.newIntAttribute(6, ("00$newHexRgb").toLong(16))
        mTbAttributes.add(colourTBAttribute)
        control(mTbAttributes)
    }

    /**
     * isLast selects warm or colour output. If true, warm switch 11 goes on and brightness goes to
     * attribute 7. If false, warm switch goes off and attribute 6 gets the device's last colour
     * scaled to brn percent, with 0 raised to 1. The colour goes first in the list and the switch
     * second.
     */
    fun setWarmColor(brn: Int, isLast: Boolean) {
        val mTbAttributes: MutableList<TBAttribute> = arrayListOf()
        val warmSwitch = if (BleDeviceManager.getInstance().isConnectingDevice(mDevice.extAddr)) {
            TBAttribute.newBoolAttribute(11, isLast)
        } else {
            TBAttribute.newTBAttribute(
                11,
                DataTypeEnum.BOOL, isLast
            )
        }
        val colourTBAttribute: TBAttribute
        if (isLast) {
            colourTBAttribute = TBAttribute.newByteAttribute(7, brn.toShort())
        } else {
            // color_data is stored as a decimal number; toString(16) drops leading zeros, and the
            // "000000" padding with takeLast(6) restores them. For example, 255 becomes "ff", then
            // "0000ff".
            val colorData =
                mDevice.pointDataMap["color_data"]?.value?.toLong()
                    ?.toString(16) ?: currentColor
            val hexColor = "000000$colorData"
            val lastColor = ColorUtil.rgbAndLightToHsv(
                Color.parseColor("#${hexColor.takeLast(6)}"),
                (if (brn == 0) 1 else brn).toFloat() / 100
            )
            val newHexRgb = ColorUtils.intColorToHexRGB(lastColor)
            colourTBAttribute =
                TBAttribute.newIntAttribute(6, ("00$newHexRgb").toLong(16))
        }
        mTbAttributes.add(colourTBAttribute)

        mTbAttributes.add(warmSwitch)

        control(mTbAttributes)
    }

    /**
     * Warm switch 11 is always turned on along with warm brightness attribute 12, the brightness
     * first.
     */
    fun setWarmLight(light: Int) {
        val mTbAttributes: MutableList<TBAttribute> = arrayListOf()
        val warmSwitch = if (BleDeviceManager.getInstance().isConnectingDevice(mDevice.extAddr)) {
            TBAttribute.newBoolAttribute(11, true)
        } else {
            TBAttribute.newTBAttribute(
                11,
                DataTypeEnum.BOOL, true
            )
        }

        val colourTBAttribute = TBAttribute.newShortAttribute(12, light)
        mTbAttributes.add(colourTBAttribute)
        mTbAttributes.add(warmSwitch)

        control(mTbAttributes)
    }

    /**
     * Closes the warm switch first when warm_switch is currently true, so the colour on attribute
     * 6 is not hidden behind the warm light; both go in one control() call.
     */
    fun sendColorToDevice(intColor: Int) {
        val newHexRgb = ColorUtils.intColorToHexRGB(intColor)
        val mTbAttributes: MutableList<TBAttribute> = arrayListOf()
        val colourTBAttribute =
            TBAttribute.newIntAttribute(6, ("00$newHexRgb").toLong(16))
        val isWarmSwitch = mDevice.pointDataMap["warm_switch"]?.value
            ?.toBoolean()
        if (isWarmSwitch != null && isWarmSwitch) {
            val closeWarmSwitch =
                if (BleDeviceManager.getInstance().isConnectingDevice(mDevice.extAddr)) {
                    TBAttribute.newBoolAttribute(11, false)
                } else {
                    TBAttribute.newTBAttribute(
                        11,
                        DataTypeEnum.BOOL,
                        false
                    )
                }
            mTbAttributes.add(closeWarmSwitch)
        }
        mTbAttributes.add(colourTBAttribute)
        control(mTbAttributes)
    }

    var diyValueEntity = MutableLiveData<List<DiyEffectEntity>>()
    /**
     * Builds the payload for attribute 10: the style and the speed as one byte each, then exactly
     * 30 colour slots of 4 bytes ("00" plus six hex digits). Unused slots are filled with zeros.
     * For example, style 3 and speed 20 start with "0314", and with six-digit colours the string
     * is 244 hex characters, 122 bytes.
     */
    fun setDiyEffect(entity: DiyEffectEntity) {

        val hexStr = StringBuilder().also {
            val style = entity.style
            // The leading "0" pads styles 0 to 15 to two hex digits.
            it.append("0${style.toString(16)}")
            val speed = entity.speed
            it.append(
                if (speed >= 16)
                    speed.toString(16)
                else "0${speed.toString(16)}"
            )
            // Colours past the 30th are dropped; "#" is removed before each colour is appended.
            for (index in 0 until 30) {
                if (index < entity.colors.size) {
                    entity.colors[index].apply {
                        it.append("00${replace("#", "")}")
                    }
                } else {
                    it.append("00000000")
                }
            }
        }.toString()
        val attribute = TBAttribute.newByteArrayAttribute(
            10,
            Tools.hexStringToBytes(hexStr)
        )
        Log.i("DiyLog", "hexStr == $hexStr")
        control(attribute)
    }

    /**
     * Stores the whole list as JSON under a fixed SPHelper key, replacing what was there before.
     */
    fun saveDiyEffectData(list: List<DiyEffectEntity>) {
        SPHelper.put("com.velrivik.tsmart.app.SP_KEY_FOR_DIY_EFFECT", Gson().toJson(list))
    }

    /**
     * Maps each server row to a DiyEffectEntity, with effects becoming style and styleName
     * becoming name. On failure a timeout (-2) or missing network shows its message, 200302 shows
     * nothing, and any other code shows the server message.
     */
    fun getDiyEffectData() {
        HttpManage.getDiyList(
            TSmartApi.TSmartUser().loginUser().userId,
            1,
            10,
            object : HttpFormatCallback<DiyEntity>() {

                override fun onSuccess(task: IHttpBaseTask?, result: DiyEntity) {
                    val listEntity = arrayListOf<DiyEffectEntity>()
                    result.rows.forEach {
                        listEntity.add(DiyEffectEntity().also { item ->
                            item.speed = it.speed
                            item.id = it.id
                            // colorList is lower-cased and split on commas.
                            item.colors = it.colorList.lowercase().split(",")
                            item.name = it.styleName
                            item.style = it.effects
                        })
                    }
                    diyValueEntity.postValue(listEntity)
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
     * Sends the scene number as byte attribute 4.
     */
    fun setScene(scene: Int) {
        val attribute = TBAttribute.newByteAttribute(
            4,
            scene.toShort()
        )
        control(attribute)
    }

    /**
     * Clamps the brightness to 1..100 and picks a random hue from 0 to 360 with full saturation
     * and value. For example, light 0 sends the random colour at 1%.
     */
    fun setMusicAutoColor(light: Int) {
        val newLight = if (light < 1) 1 else if (light > 100) 100 else light
        val randomColor = Color.HSVToColor(floatArrayOf((0..360).random().toFloat(), 1f, 1f))
        Log.i("brightnessLog", "newLight == $newLight")
        setColor(newLight, randomColor)
    }

    /**
     * Same clamping as setMusicAutoColor, but with the caller's hex colour.
     */
    fun setMusicAutoLight(light: Int, color: String) {
        val newLight = if (light < 1) 1 else if (light > 100) 100 else light
        Log.i("brightnessLog", "newLight == $newLight")
        setColor(newLight, color)
    }

    var isRecording = false

    /**
     * Returns early when MusicRecordService, looked up by its class name, is already running, so a
     * second call neither restarts it nor changes its settings. From Android O the service is
     * started as a foreground service.
     */
    fun startRecord(activity: Activity) {
        Log.i("MusicLog", "startRecord")
        if(ServiceUtils.isServiceRunning(activity,"com.velrivik.tsmart.device.service.MusicRecordService")){
            Log.i("MusicLog","服务已经启动过了")
            return
        }
        val intent = MusicRecordService.newInstance(activity, musicModeColor, musicMode, sensitivity, brightness,isAutoColor)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startForegroundService(intent)
        } else {
            activity.startService(intent)
        }

        isRecording = true
    }

    /**
     * Clears isRecording whether or not the service was running.
     */
    fun stopRecord(activity: Activity) {
        activity.stopService(Intent(activity, MusicRecordService::class.java))
        isRecording = false
    }

    /**
     * Changes only local state: the preference and the cached auto_color_switch point, value "1"
     * or "0" at point index 8. Nothing is sent; setAutoColorSwitch2 sends it.
     */
    fun setAutoColorSwitch(isLast: Boolean) {
        SPHelper.put("com.velrivik.tsmart.app.SP_KET_FOR_AUTO_COLOR", isLast)
        val attribute = TBAttributeRec().also {
            it.pointName = "auto_color_switch"
            it.value = if(isLast) 1.toString() else 0.toString()
            it.pointIndex = 8
        }
        mDevice.pointDataMap["auto_color_switch"] = attribute
    }
    /**
     * Sends attribute 8 as byte 1 or 0.
     */
    fun setAutoColorSwitch2(isLast: Boolean) {
        val attribute = if (isLast) TBAttribute.newByteAttribute(8, 1.toShort()) else TBAttribute.newByteAttribute(8, 0.toShort())
        control(attribute)
    }

    /**
     * Sends the music state as byte attribute 9.
     */
    fun setMusicState2(state:Int){
        val attribute = TBAttribute.newByteAttribute(9, state.toShort())
        control(attribute)
    }

    /**
     * Sends the sensitivity as byte attribute 3; the sensitivity field is not changed.
     */
    fun setSensitivity2(sensitivity:Int){
        val attribute = TBAttribute.newByteAttribute(3,sensitivity.toShort())
        control(attribute)
    }

    fun setColor(intColor: Int) {
        sendColorToDevice(intColor)
    }


    /**
     * Reposts currentColor so the top colour view redraws after the single/multi colour switch.
     */
    fun setIsMutableColors(isMutableColors: Boolean) {
        this.isMutableColors = isMutableColors
        updateTopColorLiveData.postValue(currentColor)
    }

    /**
     * Stores the colour as six-digit hex and posts it, so updateTopColorLiveData and later
     * fallbacks in setWarmColor use the same value.
     */
    fun setCurrentColor(intColor: Int) {
        currentColor = ColorUtils.intColorToHexRGB(intColor)
        updateTopColorLiveData.postValue(currentColor)
    }

}
