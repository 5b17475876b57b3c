/*
 * Drives an RGBIC light's detail screen. It keeps the link to the device over two paths, the cloud
 * online status reported through AppMqtt and a direct BLE connection, and turns UI actions into
 * TBAttribute lists handed to the inherited control(). init registers the callbacks that release
 * later removes. connectDevice and bleConnect start a scan and queue timeout message 1 on
 * overtimeHandler. The scan callback connects to the advertiser whose embedded MAC equals
 * mDevice.extAddr, and the connect-status listener posts to btConnectStatus and rescans after a
 * drop while Bluetooth is on and the cloud reports the device offline. The shared state for this
 * is bluetoothEnable, mDevice.isOnline, devBleMac and that pending message. It also loads the
 * user's color libraries, DIY effects and scene effects over HTTP, and packs them into hex strings
 * that are decoded into byte-array attributes.
 */
package com.velrivik.tsmart.device.vm.rgbic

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
import com.google.gson.reflect.TypeToken
import com.velrivik.base.HttpUICallback
import com.velrivik.base.color.ColorUtil
import com.velrivik.base.constant.Constant
import com.velrivik.base.db.DeviceDBManager
import com.velrivik.base.db.entity.MusicModeConfig
import com.velrivik.base.db.entity.RgbicSceneDetail
import com.velrivik.base.event.Event
import com.velrivik.base.net.HttpManage
import com.velrivik.base.net.entity.ColorEntity
import com.velrivik.base.net.entity.MultiColor
import com.velrivik.base.net.entity.RgbicDiyEntity
import com.velrivik.base.net.entity.SceneLabelEntity
import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.utils.LogUtil
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.ServiceUtils
import com.velrivik.lib.ble.callbacks.BleScanCallback
import com.velrivik.lib.ble.entity.BleDevice
import com.velrivik.lib.ble.util.BleBaseUtil
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.itv.DataTypeEnum
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.lib.itv.Tools
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.cloud.entity.DeviceVersionEntity
import com.velrivik.tsmart.cloud.entity.FirmwareUpdatePackage
import com.velrivik.tsmart.cloud.entity.FirmwareUpdateVersion
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.service.MusicRecordService
import com.velrivik.tsmart.device.vm.light.DeviceControlVM
import com.velrivik.tsmart.entity.DeviceOnlineStatus
import com.velrivik.tsmart.interfaces.DeviceOnlineStatusCallback
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.soldaren.blelib.BleDeviceManager
import com.soldaren.blelib.base.BleManager
import com.soldaren.blelib.BlePackage
import com.soldaren.blelib.listener.DeviceBleConnectStatusListener
import com.soldaren.blelib.listener.ReceiveDeviceDataListener
import com.soldaren.blelib.utils.NumberUtil

import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.math.pow

import org.greenrobot.eventbus.EventBus

/**
 * mDevice, control(), toastShowRes and loadingShow are not declared here and come from
 * DeviceControlVM; mDevice must be set, which init does, before any callback or control method
 * runs.
 */
class RgbicDetailsVM : DeviceControlVM() {

    val STOP_RECORD_CONTROL_DELAY = 500L

    /**
     * Cached Bluetooth adapter state, written by bluetoothEnable(context), setbleEnable and
     * bluetoothReceiver; every automatic rescan path requires it to be true.
     */
    private var bluetoothEnable = false
    /**
     * Set to true once a version reply has been parsed, after which queryVersion() sends nothing;
     * no code in this class sets it back to false.
     */
    var queryVersion = false

    /**
     * BLE address reported by the scan for the matched device; it is only written on a match, and
     * onBleScanFinish treats an empty value as the target not being found.
     */
    private var devBleMac = ""
    /**
     * Mirrors the cloud online flag of this device as received in deviceOnlineStatusCallback.
     */
    val deviceOnlineLiveData: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Values posted to btConnectStatus; they are plain ints compared by observers, not library
     * constants.
     */
    val STATE_CONNECTING = 1
    val STATE_CONNECTED = 2
    val STATE_DISCONNECT = 3

    var isMutableColors = false
    var currentColor: String = "FFFFFF"
    var isRecording = false
    /**
     * musicModeColor, musicMode, sensitivity, brightness and isAutoColor are passed to
     * MusicRecordService when startRecord launches it; brightness is also the value
     * setWorkModeAndBright sends as attribute 7.
     */
    var musicModeColor: String = "FFFFFF"
    var musicMode: Int = 1
    var sensitivity: Int = 50//音乐灵敏度
    var brightness: Int = 50//音乐亮度
    var mCurrentMode = 1
    /**
     * Written only with postValue, so the connection callbacks can update it from whatever thread
     * they run on.
     */
    val btConnectStatus = MutableLiveData<Int>()
    val brightnessLiveData = MutableLiveData<Int>()
    /**
     * Last single-color library fetched by getMySingleColor; saveSingleColors builds the new list
     * on top of its colorList.
     */
    var colorEntity: ColorEntity? = null
    val deviceVersionUpdateLiveData = MutableLiveData<String>()
    val myColorLiveData = MutableLiveData<ColorEntity>()
    val myMultiColorLiveData = MutableLiveData<ArrayList<MultiColor>>()
    val diyLiveData = MutableLiveData<List<RgbicDiyEntity>>()
    val sceneListLiveData = MutableLiveData<List<SceneLabelEntity>>()
    /**
     * Holds the same list object delivered by getMyMultiColorList, already sorted newest first.
     */
    var multiColors: ArrayList<MultiColor>? = null
    var isAutoColor = false

    /**
     * Order matters: mDevice is assigned first because every registered callback reads it. The
     * receiver is registered on the given context, so release must be given a context that can
     * unregister it.
     */
    fun init(context: Context, device: TBDevice) {
        mDevice = device
        registerListener()
        AppMqtt.instance().registerOnlineStatusCallback(deviceOnlineStatusCallback)
        BleDeviceManager.getInstance()
            .registerDeviceBleConnectStatusListener(deviceBleConnectStatusListener)
        // Sets device.version from the stored version entries before any BLE reply arrives; the
        // BLE data listener later overwrites it.
        initVersion(device)
        BleDeviceManager.getInstance().registerBleScanCallback(bleScanCallback)
        //监听蓝牙状态广播
        val intentFilter = IntentFilter()
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        context.registerReceiver(bluetoothReceiver, intentFilter)
        registeBleListener()
    }

    /**
     * Filled by getPakage with the firmware versions the server returns, or an empty list on
     * failure.
     */
    var updateVersionValue: MutableLiveData<List<FirmwareUpdateVersion>> = MutableLiveData()
    /**
     * Filled by getBlePakage with the upgrade package, or null on failure or when the server
     * returns none.
     */
    var updateTaskValue: MutableLiveData<FirmwareUpdatePackage?> = MutableLiveData()
    /**
     * Picks the version shown at start-up. For products matching Constant.ProductIDs[1], [2] or
     * [6] it takes the first entry whose type is not 0, and for any other product the first entry
     * of type 0. The result is "" when the list is null or has no such entry.
     */
    private fun initVersion(device: TBDevice) {
        val version = when {
            device.productId.equals(Constant.ProductIDs[1], false) ||
                    device.productId.equals(Constant.ProductIDs[2], false) ||
                    device.productId.equals(Constant.ProductIDs[6], false) -> {
                device.deviceVersions?.filter {
                    (it.type != 0)//version
                }?.getOrNull(0)?.softwareVersion ?: ""
            }
            else -> {
                device.deviceVersions?.filter {
                    (it.type == 0)//version
                }?.getOrNull(0)?.softwareVersion ?: ""
            }
        }
        device.version = version
    }

    /**
     * Undoes everything init registered. It also stops a running scan and removes the pending
     * timeout message, so no STATE_DISCONNECT is posted after release.
     */
    fun release(context: Context) {
        unregisterListener()
        AppMqtt.instance().unregisterOnlineStatusCallback(deviceOnlineStatusCallback)
        BleDeviceManager.getInstance()
            .unregisterDeviceBleConnectStatusListener(deviceBleConnectStatusListener)
        BleDeviceManager.getInstance().unregisterBleScanCallback(bleScanCallback)
        context.unregisterReceiver(bluetoothReceiver)
        if (BleManager.instance().isScaning) {
            BleManager.instance().stopScan()
        }
        overtimeHandler.removeMessages(1)
        unRegisterBleListenr()
    }

    /**
     * 与设备建立连接
     * 超时
     * 重新搜索
     */
    fun connectDevice(context: Context) {
        // An existing BLE link to this device counts as connected, so no scan is started.
        if (BleDeviceManager.getInstance()
                .isConnectingDevice(mDevice.extAddr)
        ) {
            btConnectStatus.postValue(STATE_CONNECTED)
            return
        }
        // The call also refreshes the cached bluetoothEnable flag as a side effect.
        if (!bluetoothEnable(context)) {
            btConnectStatus.postValue(STATE_DISCONNECT)
            return
        }
        //启动自动搜索
        btConnectStatus.postValue(STATE_CONNECTING)
        // From here the outcome is posted by the scan or connect-status callbacks, or by
        // overtimeHandler after connectOvertimeLimit.
        bleConnect()
    }

    //开始搜索
    fun bleConnect() {
        // Drops any current BLE link before scanning, so a connection to another device does not
        // stay open while searching for this one.
        if (BleManager.instance().isConnected) {
            BleManager.instance().disconnect()
        }
        BleManager.instance().startScan(30)
        // Queues timeout message 1. Every success or failure path calls removeMessages(1), which
        // clears all pending copies, so repeated bleConnect calls are cancelled together.
        overtimeHandler.sendEmptyMessageDelayed(1, connectOvertimeLimit)
    }

    //超时
    private val overtimeHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            btConnectStatus.postValue(STATE_DISCONNECT)

        }
    }
    /**
     * 30000 ms, so a scan that neither matches nor fails reports STATE_DISCONNECT after 30
     * seconds.
     */
    private val connectOvertimeLimit: Long = 30000//连接超时时间限制

    /**
     * 平台控制
     */
    fun powerSwitch(powerOn: Boolean) {
        // Attribute 1 is power. Over BLE it is built with newBoolAttribute, and over the cloud
        // with newTBAttribute tagged DataTypeEnum.BOOL.
        val tbAttribute = if (BleDeviceManager.getInstance()
                .isConnectingDevice(mDevice.extAddr)
        ) {
            //蓝牙连接,控制逻辑
            TBAttribute.newBoolAttribute(1, powerOn)
        } else {
            //平台连接,控制逻辑
            TBAttribute.newTBAttribute(
                1, DataTypeEnum.BOOL, powerOn
            )
        }
        control(tbAttribute)
    }

    fun setDeviceBrightness(brightness: Int) {
        // Persists the value under this key before sending attribute 7; the brightness field used
        // by setWorkModeAndBright is not changed here.
        SPHelper.put("com.velrivik.tsmart.app.SP_KET_FOR_MUSIC_BRIGHTNESS", brightness)
        val tbAttribute =
            TBAttribute.newByteAttribute(7, brightness.toShort())
        control(tbAttribute)
    }

    /**
     * Mode goes out as byte attribute 2, inside a list so the list overload of control() is used.
     */
    fun setWorkMode(mode: Int) {
        val attributeList = ArrayList<TBAttribute>()
        val tbAttribute = TBAttribute.newByteAttribute(
            2, mode.toShort()
        )
        attributeList.add(tbAttribute)
        control(attributeList)
    }

    /**
     * The brightness sent as attribute 7 is the stored field, not a parameter, and it is listed
     * before the mode attribute 2 in a single control call.
     */
    fun setWorkModeAndBright(mode: Int) {
        val attributeList = ArrayList<TBAttribute>()
        val tbAttribute = TBAttribute.newByteAttribute(
            7, brightness.toShort()
        )
        attributeList.add(tbAttribute)
        val tbAttribute1 = TBAttribute.newByteAttribute(
            2, mode.toShort()
        )
        attributeList.add(tbAttribute1)
        control(attributeList)
    }

    fun setWorkModeAndColorSegment(mode: Int) {
        val attributeList = ArrayList<TBAttribute>()
        val tbAttribute = TBAttribute.newByteAttribute(
            7, brightness.toShort()
        )
        attributeList.add(tbAttribute)
        val tbAttribute1 = TBAttribute.newByteAttribute(
            2, mode.toShort()
        )
        attributeList.add(tbAttribute1)
        // Adds the device's cached color_segment data point as attribute 15, hex-decoded to bytes.
        // It is skipped when pointDataMap or that key is missing, and then only brightness and
        // mode are sent.
        if (mDevice.pointDataMap != null) {
            Log.i("MusicLog", "sw_power.setOnCheckedChangeListener")
            val colorSegment = mDevice.pointDataMap?.get("color_segment")
            colorSegment?.let {
                val tbAttribute1 =
                    TBAttribute.newByteArrayAttribute(15, Tools.hexStringToBytes(it.value));
                attributeList.add(tbAttribute1)
            }
        }
        control(attributeList)
    }

    /**
     * Packs the timer into 12 hex digits: 1 byte of repeat flags, 2 bytes of start minutes, 2
     * bytes of end minutes and 1 byte of type. For example, on = true, repeat 31, start 480, end
     * 1020 and type true give "9f" + "01e0" + "03fc" + "01" = "9f01e003fc01".
     */
    fun setTimer(
        timerOn: Boolean,
        timerRepeat: Int,
        timerStartTimeMin: Int,
        timerEndTimeMin: Int,
        timerType: Boolean,
    ) {
        val hexString = timerRepeat.toString(16)
        LogUtil.i("timerRepeat=$hexString")
        // Adding 2^7 = 128 sets the top bit of the repeat byte when the timer is on, so 31 becomes
        // 159, which is "9f".
        val timerRepetitionString = if (timerOn) {
            (timerRepeat + 2.0.pow(7.0).toInt()).toString(16)
        } else {
            timerRepeat.toString(16)
        }
        // Each field is left-padded with zeros and cut to its width with takeLast, so a value
        // wider than its field loses its high digits, for example 256 becomes "00".
        val timerRepetition = "00${timerRepetitionString}".takeLast(2)
        val timerStartTimeString = timerStartTimeMin.toString(16)
        val timerStartTime = "0000${timerStartTimeString}".takeLast(4)
        val timerEndTimeString = timerEndTimeMin.toString(16)
        val timerEndTime = "0000${timerEndTimeString}".takeLast(4)
        val timerTypeString = if (timerType) "01" else "00"
        val hexStr = timerRepetition + timerStartTime + timerEndTime + timerTypeString
        LogUtil.i("hexStr=$hexStr")
        val tbAttribute =
            TBAttribute.newByteArrayAttribute(
                5, Tools.hexStringToBytes(hexStr)
            )
        control(tbAttribute)
    }

    /**
     * Overrides the cached flag without asking the adapter.
     */
    fun setbleEnable(bluetoothEnable: Boolean) {
        this.bluetoothEnable = bluetoothEnable
    }

    /**
     * Reads the live adapter state and stores it in bluetoothEnable before returning it.
     */
    fun bluetoothEnable(context: Context): Boolean {
        val bluetoothManager =
            context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val mBluetoothAdapter = bluetoothManager.adapter

        bluetoothEnable = mBluetoothAdapter.isEnabled
        return mBluetoothAdapter.isEnabled
    }

    //平台连接监听
    private val deviceOnlineStatusCallback: DeviceOnlineStatusCallback =
        object : DeviceOnlineStatusCallback {
            // Any status for this device counts as connected and cancels the timeout, even when
            // the device is offline. An offline device with Bluetooth on and no link to it falls
            // back to a BLE scan.
            override fun onlineStatusChange(deviceOnlineStatus: List<DeviceOnlineStatus>) {
                for (status in deviceOnlineStatus) {
                    if (status.deviceId == mDevice.deviceId) {
                        LogUtil.i("deviceOnlineStatus.isOnline==${status.isOnline}")
                        mDevice.isOnline = status.isOnline
                        deviceOnlineLiveData.postValue(status.isOnline)
                        btConnectStatus.postValue(STATE_CONNECTED)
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

    //蓝牙连接搜索
    private val bleScanCallback: BleScanCallback = object : BleScanCallback {
        // Accepts only advertisers with a non-empty local name starting with "T-Smart_" or "Vont"
        // and exactly 16 bytes of manufacturer data. Bytes 6 to 11 of that data are the device
        // MAC, which is compared, ignoring case, with mDevice.extAddr.
        override fun onBleScan(bleDevice: BleDevice?) {
            bleDevice?.let {
                val parsedUuid = BleBaseUtil.parseData(bleDevice.scanRecord)
                if (!TextUtils.isEmpty(parsedUuid.localName)) {
                    if (!(parsedUuid.localName.startsWith("T-Smart_")
                                || parsedUuid.localName.startsWith("Vont"))
                    ) {
                        return
                    }
                    if (parsedUuid.manufacturer == null || parsedUuid.manufacturer.size != 16) {
                        return
                    }
                    val macByte = ByteArray(6)
                    System.arraycopy(parsedUuid.manufacturer, 6, macByte, 0, macByte.size)
                    val mac = BleBaseUtil.bytes2HexString(macByte).lowercase(Locale.getDefault())
                    Log.i("BleScanCallbackLog", "mac == $mac")

                    // On a match the scan stops first and then connects with both the scan address
                    // and extAddr. The timeout stays pending until the status listener reports
                    // STATE_CONNECTED.
                    if (mac.equals(mDevice.extAddr, ignoreCase = true)) {
                        Log.i("BleScanCallbackLog", "找到目标mac")
                        BleManager.instance().stopScan()
                        devBleMac = bleDevice.mac
                        BleDeviceManager.getInstance().connect(devBleMac, mac)
                    }
                }
            }
        }

        // A scan error ends the attempt at once: the failure is posted and the timeout is dropped.
        override fun onBleScanError(error: String?) {
            Log.i("BleScanCallbackLog", "onBleScanError")
            btConnectStatus.postValue(STATE_DISCONNECT)
            overtimeHandler.removeMessages(1)
        }

        // Failure is posted only when no match has been recorded. Once devBleMac is set, a later
        // scan end leaves the status and the timeout alone.
        override fun onBleScanFinish() {
            Log.i("BleScanCallbackLog", "onBleScanFinish")
            if (TextUtils.isEmpty(devBleMac)) {
                btConnectStatus.postValue(STATE_DISCONNECT)
                overtimeHandler.removeMessages(1)
            }
        }
    }

    //蓝牙连接状态监听
    private val deviceBleConnectStatusListener: DeviceBleConnectStatusListener =
        object : DeviceBleConnectStatusListener {
            // Only the three BleDeviceManager states below are handled, and any other status value
            // is ignored.
            override fun onStatusChange(status: Int, extAddr: String) {
                Log.i("BLEStatusLog", "state == $status")
                // connectedDeviceAddr is cleared whatever device reported. Status, event and
                // rescan follow only when extAddr is this device, and this branch leaves the
                // timeout pending.
                if (status == BleDeviceManager.STATE_UNKNOW) {
                    BleDeviceManager.getInstance().connectedDeviceAddr = ""
                    if (mDevice.extAddr == extAddr) {
                        btConnectStatus.postValue(STATE_DISCONNECT)
                        EventBus.getDefault()
                            .post(Event().apply {
                                type = Event.TYPE_BLE_CONNECT_CHANGE
                                content = "0"
                            })
                        if (bluetoothEnable) {
                            if (!mDevice.isOnline) {
                                bleConnect()
                            }
                        }
                    }
                } else if (status == BleDeviceManager.STATE_CONNECTED) {
                    // This branch does not compare extAddr; it records mDevice.extAddr as the
                    // connected address, cancels the timeout and posts connected.
                    BleDeviceManager.getInstance().connectedDeviceAddr = mDevice.extAddr
                    overtimeHandler.removeMessages(1)
                    btConnectStatus.postValue(STATE_CONNECTED)
                    //同步时间
                    Handler().postDelayed({
                        BleDeviceManager.getInstance().synchronizationTime()
                    }, 1000)

                    // Event content "1" means connected, and the other branches post "0".
                    EventBus.getDefault()
                        .post(Event().apply {
                            type = Event.TYPE_BLE_CONNECT_CHANGE
                            content = "1"
                        })
                } else if (status == BleDeviceManager.STATE_DISCONNECT) {
                    // Reacts to a disconnect from any device. It rescans only while Bluetooth is
                    // on and the cloud reports the device offline, so a cloud-online device is not
                    // chased over BLE.
                    BleDeviceManager.getInstance().connectedDeviceAddr = ""
                    btConnectStatus.postValue(STATE_DISCONNECT)
                    overtimeHandler.removeMessages(1)
                    if (bluetoothEnable) {
                        if (!mDevice.isOnline) {
                            bleConnect()
                        }
                    }
                    EventBus.getDefault()
                        .post(Event().apply {
                            type = Event.TYPE_BLE_CONNECT_CHANGE
                            content = "0"
                        })
                }
            }
        }

    //蓝牙状态监听
    private val bluetoothReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return
            when (intent.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // A missing EXTRA_STATE reads as 0 and counts as off. Only a change to
                    // STATE_ON can start a scan, and every other state just clears the flag.
                    bluetoothEnable =
                        intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) ==
                                BluetoothAdapter.STATE_ON


                    if (bluetoothEnable) {
                        if (!mDevice.isOnline) {
                            bleConnect()
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Stores the result with value= (setValue), which LiveData accepts only on the main thread. A
     * failure is stored as an empty list, so observers see the same thing as "no versions".
     */
    fun getPakage(deviceID: String) {
        TSmartApi.TSmartDevice().checkFirmwareVersion(
            deviceID,
            object : HttpFormatCallback<List<FirmwareUpdateVersion>>() {
                override fun onSuccess(
                    iHttpBaseTask: IHttpBaseTask?,
                    updateVersionList: List<FirmwareUpdateVersion>,
                ) {
                    updateVersionValue.value = updateVersionList
                }

                override fun onFailure(
                    iHttpBaseTask: IHttpBaseTask?,
                    code: Int,
                    error: String?,
                ) {
                    updateVersionValue.value = ArrayList()
                }
            })
    }

    /**
     * Like getPakage but per product; observers get null both on failure and on a successful empty
     * response.
     */
    fun getBlePakage(productID: String) {

        TSmartApi.TSmartDevice().getFirmwareProductUpgradePackage(
            productID,
            object : HttpFormatCallback<FirmwareUpdatePackage>() {
                override fun onSuccess(
                    iHttpBaseTask: IHttpBaseTask?,
                    firmwareUpdatePackage: FirmwareUpdatePackage?,
                ) {
                    updateTaskValue.value = firmwareUpdatePackage
                }

                override fun onFailure(
                    iHttpBaseTask: IHttpBaseTask?,
                    code: Int,
                    error: String?,
                ) {
                    updateTaskValue.value = null
                }
            })
    }

    /**
     * The String overload sends the hex string as byte-array attribute 15, while the private Int
     * overload below sends attribute 6.
     */
    fun sendColorToDevice(color: String) {
        val attributeList = ArrayList<TBAttribute>()
        val tbAttribute1 =
            TBAttribute.newByteArrayAttribute(
                15,
                Tools.hexStringToBytes(color)
            );
        attributeList.add(tbAttribute1)
        control(attributeList)
    }

    //查询版本号控制指令
    fun queryVersion() {
        if (queryVersion) {
            return
        }
        BleDeviceManager.getInstance().sendData(145, ByteArray(0))
    }

    //注册蓝牙数据返回监听
    fun registeBleListener() {
        LogUtil.i("registeBleListener")
        BleDeviceManager.getInstance().registerReceiveDeviceDataListener(bleDateListener)
    }

    //取消注册蓝牙数据返回监听
    private fun unRegisterBleListenr() {
        LogUtil.i("unRegisterBleListenr")
        BleDeviceManager.getInstance().unregisterReceiveDeviceDataListener(bleDateListener)
    }

    //蓝牙数据返回监听
    private val bleDateListener: ReceiveDeviceDataListener = object : ReceiveDeviceDataListener {
        // Only commands 145 and 130 are handled. A 130 packet triggers a version query 200 ms
        // later, and every other command is ignored.
        override fun onDataReceive(blePackage: BlePackage) {
            if (blePackage.cmd == 145) {//版本号查询返回数据
                Log.i("BLELog  == version", NumberUtil.bytesPrintString(blePackage.payload))
                // The payload needs at least 9 bytes: 4 for the software number, 4 for the
                // hardware number and 1 index byte at position 8.
                if (blePackage.payload.size > 8) {
                    val s0 = ByteArray(4)
                    val h0 = ByteArray(4)
                    System.arraycopy(blePackage.payload, 0, s0, 0, 4)
                    System.arraycopy(blePackage.payload, 4, h0, 0, 4)
                    val softNumInt = NumberUtil.bs2int(s0);
                    val hardNumInt = NumberUtil.bs2int(h0);
                    val softVersionString = packageVersion(softNumInt)
                    val hardVersionString = packageVersion(hardNumInt)
                    val num = blePackage.payload[8]
                    Log.i("VersionLog", "softVersion == $softVersionString")
                    Log.i("VersionLog", "hardVersion == $hardVersionString")
                    Log.i("VersionLog", "num == $num")
                    // Index 0 updates the first type-0 entry, and any other index updates the
                    // first entry whose type is not 0. A new entry gets type = num and is dropped
                    // when deviceVersions is null.
                    if (num == 0.toByte()) {
                        var deviceVersionEntity = mDevice.deviceVersions?.filter {
                            it.type == 0
                        }?.getOrNull(0)
                        if (deviceVersionEntity != null) {
                            deviceVersionEntity.softwareVersion = softVersionString
                            deviceVersionEntity.hardwareVersion = hardVersionString
                            deviceVersionEntity.softwareVersionNum = softNumInt
                            deviceVersionEntity.hardwareVersionNum = hardNumInt
                        }else{
                            deviceVersionEntity = DeviceVersionEntity()
                            deviceVersionEntity.type = num.toInt()
                            deviceVersionEntity.softwareVersion = softVersionString
                            deviceVersionEntity.hardwareVersion = hardVersionString
                            deviceVersionEntity.softwareVersionNum = softNumInt
                            deviceVersionEntity.hardwareVersionNum = hardNumInt
                            mDevice.deviceVersions?.add(deviceVersionEntity)
                        }
                    } else {
                        var deviceVersionEntity = mDevice.deviceVersions?.filter {
                            it.type != 0
                        }?.getOrNull(0)
                        if (deviceVersionEntity != null) {
                            deviceVersionEntity.softwareVersion = softVersionString
                            deviceVersionEntity.hardwareVersion = hardVersionString
                            deviceVersionEntity.softwareVersionNum = softNumInt
                            deviceVersionEntity.hardwareVersionNum = hardNumInt
                        }else{
                            deviceVersionEntity = DeviceVersionEntity()
                            deviceVersionEntity.type = num.toInt()
                            deviceVersionEntity.softwareVersion = softVersionString
                            deviceVersionEntity.hardwareVersion = hardVersionString
                            deviceVersionEntity.softwareVersionNum = softNumInt
                            deviceVersionEntity.hardwareVersionNum = hardNumInt
                            mDevice.deviceVersions?.add(deviceVersionEntity)
                        }
                    }
                    // For Constant.ProductIDs[1] and [2] the shown version follows only index-0
                    // replies; every other product takes the version from any reply.
                    if (mDevice.productId.equals(Constant.ProductIDs[1], false)
                        || mDevice.productId.equals(Constant.ProductIDs[2], false)
                    ) {
                        if (num == 0.toByte()) {
                            mDevice.version = softVersionString
                        }
                    } else {
                        mDevice.version = softVersionString
                    }
                    // Posts even when the version did not change. queryVersion is then set, so
                    // later queryVersion() calls do nothing.
                    deviceVersionUpdateLiveData.postValue(mDevice.version)
                    queryVersion = true
                }
            } else if (blePackage.cmd == 130) {
                Handler().postDelayed({
                    queryVersion()
                }, 200)
            }
        }
    }

    /**
     * Splits the int into major.minor.patch: bits 16 and up, bits 8 to 15 and bits 0 to 7. For
     * example, 66051 (0x010203) gives "1.2.3".
     */
    fun packageVersion(versionNumber: Int): String {
        val versionStr = "${versionNumber shr 16}.${(versionNumber and 65535) shr 8}.${versionNumber and 255}"
        return versionStr
    }

    //获取个人的色库
    fun getMyColor() {
        // The two requests are independent, and each updates its own LiveData when it returns.
        getMySingleColor()
        getMyMultiColorList()
    }

    //获取个人单色库
    fun getMySingleColor() {
        // Only success is handled: colorEntity is replaced and published, and on failure the
        // previous value stays.
        HttpManage.getColorsList(object : HttpUICallback<ColorEntity>(null) {
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: ColorEntity) {
                colorEntity = t
                myColorLiveData.postValue(colorEntity)
            }
        })
    }

    //更新多色列表
    fun getMyMultiColorList() {
        HttpManage.queryMultiColorList(
            TSmartApi.TSmartUser().loginUser().userId,
            object : HttpUICallback<ArrayList<MultiColor>>(myMultiColorLiveData, null) {
                override fun onSuccess(
                    iHttpBaseTask: IHttpBaseTask,
                    t: ArrayList<MultiColor>,
                ) {
                    // Sorts in place, newest createDate first, before super.onSuccess receives the
                    // list. The pattern must match createDate, and lists of 0 or 1 entries skip
                    // parsing.
                    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    val list = t
                    if (list.size > 1) {
                        list.sortByDescending { sdf.parse(it.createDate) }
                    }
                    multiColors = t
                    super.onSuccess(iHttpBaseTask, t)
                }
            }
        )
    }

    //添加个人的多色组
    fun addMultiColor(colorsList: List<String>) {
        // Every group is saved under the fixed name "Colors". After the server accepts it, the
        // list is fetched again so multiColors and myMultiColorLiveData reflect it.
        val multiColor = MultiColor("Colors", colorsListToStr(colorsList))
        HttpManage.addMultiColor(
            TSmartApi.TSmartUser().loginUser().userId,
            arrayListOf(multiColor),
            object : HttpUICallback<JsonObject?>(null) {
                override fun onSuccess(iHttpBaseTask: IHttpBaseTask, jsonObject: JsonObject?) {
                    super.onSuccess(iHttpBaseTask, jsonObject)
                    getMyMultiColorList()
                }
            }
        )

    }

    //将集合转成字符串类型
    fun colorsListToStr(colorsList: List<String>): String {
        val sbData = StringBuilder()
        for (i in colorsList.indices) {
            sbData.append(colorsList[i]).append(",")
        }
        if (sbData.isNotEmpty()) {
            sbData.deleteCharAt(sbData.length - 1)
        }
        return sbData.toString()
    }

    //保存个人单色色库
    fun saveSingleColors(colorsList: List<String>) {
        //获取当前单色色库
        val colorStrList = ArrayList<String>()
        // With no fetched library, colorEntity is null and only the new colors are saved.
        colorEntity?.let {
            colorStrList.addAll(it.colorList.split(",").filter { !it.isNullOrBlank() })
        }
        colorStrList.addAll(colorsList)
        val realColorStrList = if (colorStrList.size > 30) {
            toastShowRes.postValue(R.string.color_out_of_empty)
            colorStrList.take(30)
        } else {
            colorStrList
        }
        val dataSb = realColorStrList.joinToString(separator = ",")
        HttpManage.saveMySingleColors(dataSb, object : HttpUICallback<JsonObject?>(null, null) {
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject?) {
                // The local copy changes only after the server accepts the save. If colorEntity is
                // null, the LiveData receives null.
                colorEntity?.let {
                    it.colorList = dataSb
                }
                myColorLiveData.postValue(colorEntity)
                super.onSuccess(iHttpBaseTask, t)
            }
        })
    }

    /**
     * Blank entries are skipped. "null" becomes 00000000, and any other entry loses its "#" and is
     * left-padded with 0 to 8 hex digits, so "#FF0000" becomes "00FF0000".
     */
    fun setColor(colorList: List<String>) {
        val colorhexStr = StringBuilder()
        colorList.forEach {
            if (it.isNotBlank()) {
                if (it.equals("null", true)) {
                    colorhexStr.append("00000000")
                } else {
                    colorhexStr.append("00000000${it.replace("#", "")}".takeLast(8));
                }
            }
        }
        // The whole list goes out as one attribute 15 payload with 4 bytes per color.
        sendColorToDevice(colorhexStr.toString())

    }

    /**
     * Attribute 14 carries 1 for on and 0 for off.
     */
    fun setGradient(isOn: Boolean) {
        val attributeList = ArrayList<TBAttribute>()
        val tbAttribute =
            TBAttribute.newByteAttribute(
                14,
                (if (isOn) 1 else 0).toShort()
            )
        control(tbAttribute)
        attributeList.add(tbAttribute)
        control(attributeList)
    }

    fun getDiyEffectData() {
        // The callback is bound to diyLiveData, so results reach it without an override here.
        HttpManage.queryRgbicDiyList(TSmartApi.TSmartUser().loginUser().userId,
            object : HttpUICallback<List<RgbicDiyEntity>>(diyLiveData, null) {
            })
    }

    /**
     * Builds the attribute 20 payload. Without combos it is: a count byte "00", then speed, style
     * and effect bytes, a color count byte, 4 bytes per color and a closing "00". For example,
     * speed 5, style 2, effect 3 and "#FF0000,#00FF00" give "00" "05" "02" "03" "02" "00FF0000"
     * "0000FF00" "00".
     */
    fun sendDiyData(diyData: RgbicDiyEntity) {
        try {
            val hexStr = StringBuilder()
            if (diyData.comboDto.isNullOrEmpty()) {
                hexStr.append("00")
                val speedHexStr = diyData.speed.toString(16)
                val speedHexStr16 = "00${speedHexStr}".takeLast(2)
                val styleNumHexStr16 = "00${
                    diyData.styleNumber.toInt().toString(16)
                }".takeLast(2)
                val effectNumHexStr16 = "00${
                    diyData.effectNumber.toInt().toString(16)
                }".takeLast(2)
                hexStr.append(speedHexStr16 + styleNumHexStr16 + effectNumHexStr16)

                val colorList = diyData.colorList.split(",").filter { !it.isNullOrBlank() }
                val sizeStr = colorList.size.toString(16)
                hexStr.append("00${sizeStr}".takeLast(2))
                colorList.forEach {
                    if (it.equals("null", true)) {
                        hexStr.append("00000000")
                    } else {
                        hexStr.append("00${it.replace("#", "")}".takeLast(8))
                    }
                }
                hexStr.append("00")
            } else {
                // A single combo is written with count 0, the same as the no-combo form; two or
                // more are written as their size.
                val comboSizeHexStr = if (diyData.comboDto.size == 1) {
                    0.toString(16)
                } else {
                    diyData.comboDto.size.toString(16)
                }

                hexStr.append("00${comboSizeHexStr}".takeLast(2))
                // Each combo uses its own style and effect numbers but shares diyData.speed and
                // diyData.colorList.
                diyData.comboDto.forEach {
                    val speedHexStr = diyData.speed.toString(16)
                    val speedHexStr16 = "00${speedHexStr}".takeLast(2)
                    val styleNumHexStr16 = "00${
                        it.styleNumber.toInt().toString(16)
                    }".takeLast(2)
                    val effectNumHexStr16 = "00${
                        it.effectNumber.toInt().toString(16)
                    }".takeLast(2)

                    hexStr.append(speedHexStr16 + styleNumHexStr16 + effectNumHexStr16)

                    val colorList = diyData.colorList.split(",").filter { !it.isNullOrBlank() }
                    val sizeStr = colorList.size.toString(16)
                    hexStr.append("00${sizeStr}".takeLast(2))
                    colorList.forEach {
                        if (it.equals("null", true)) {
                            hexStr.append("00000000")
                        } else {
                            hexStr.append("00${it.replace("#", "")}".takeLast(8))
                        }
                    }
                    hexStr.append("00")
                }
            }

            val attributeList = ArrayList<TBAttribute>()
            val tbAttribute =
                TBAttribute.newByteArrayAttribute(
                    20,
                    Tools.hexStringToBytes(hexStr.toString())
                )
            attributeList.add(tbAttribute)
            control(attributeList)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the value as byte attribute 13.
     */
    fun setPickupEquipment(equipment: Int) {
        val tbAttribute = TBAttribute.newByteAttribute(
            13,
            equipment.toShort()
        )
        control(tbAttribute)
    }

    /**
     * 开始音乐识别服务
     */
    fun startRecord(activity: Activity) {
        // Starts the service only when this ViewModel is not recording and no service with that
        // class name is running. If one is already running, isRecording stays false.
        if (!isRecording) {
            if (ServiceUtils.isServiceRunning(activity, "com.velrivik.tsmart.device.service.MusicRecordService")) {
                Log.i("MusicLog", "服务已经启动过了")
                return
            }
            val intent: Intent =
                MusicRecordService.newInstance(
                    activity,
                    musicModeColor,
                    musicMode,
                    sensitivity,
                    brightness,
                    isAutoColor
                )
            // From Android O the service must be started with startForegroundService, and the
            // platform then expects it to call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity.startForegroundService(intent)
            } else {
                activity.startService(intent)
            }
            isRecording = true
        }
    }

    /**
     * 关闭音乐识别服务
     */
    fun stopRecord(activity: Activity) {
        // Runs whether or not the service is running, and always clears isRecording.
        val intent: Intent = Intent(activity, MusicRecordService::class.java)
        activity.stopService(intent)
        isRecording = false
    }

    /**
     * color is hex without "#". Color.parseColor throws IllegalArgumentException for text it
     * cannot parse. light is a percentage, so 50 becomes 0.5f.
     */
    fun setColor(light: Int, color: String) {
        val rgb = Color.parseColor("#${color}")
        val hsv = ColorUtil.rgbAndLightToHsv(rgb, light / 100f)
        sendColorToDevice(hsv)
    }

    fun setColor(light: Int, intColor: Int) {
        val hsv = ColorUtil.rgbAndLightToHsv(intColor, light / 100f)
        sendColorToDevice(hsv)
    }

    /**
     * Sends the int color as attribute 6 through the private overload below.
     */
    fun setColor(intColor: Int) {
        sendColorToDevice(intColor)
    }

    /**
     * Prefixes "00" and parses base 16. If the helper returns "FF8000", the value sent is
     * 0x00FF8000 = 16744448.
     */
    private fun sendColorToDevice(intColor: Int) {
        val rgbHsvStr = ColorUtils.intColorToHexRGB(intColor)
        val tbAttribute =
            TBAttribute.newIntAttribute(
                6, "00${rgbHsvStr}".toLong(16)
            )
        control(tbAttribute)
    }

    /**
     * Always sends sensitivity as attribute 3 first and the music mode as attribute 17 last. In
     * between, modes 1 and 2 add state (9), auto color (8) and colors (19); mode 3 adds direction
     * (16) and colors; mode 4 adds gradient (21), segment count (18) and colors. Any other mode
     * sends only 3 and 17.
     */
    fun deviceMusicModeConfig(config: MusicModeConfig) {
        // Blank colors are replaced with defaults on the caller's config object, so the caller
        // sees them too: one color for modes 1 and 2, and seven for modes 3 and 4.
        if (config.colors.isNullOrBlank()) {
            when (config.mode) {
                1, 2 -> {
                    config.colors = "#00FFF0"
                }
                3, 4 -> {
                    config.colors = "#00FFF0,#FFA500,#FFFF00,#00FF00,#0000FF,#00FFFF,#A020F0"
                }
            }
        }
        val attributeList = ArrayList<TBAttribute>()
        val tbAttribute1 = TBAttribute.newByteAttribute(
            3,
            config.sensitivity.toShort()
        )
        attributeList.add(tbAttribute1)
        when (config.mode) {
            1, 2 -> {
                val tbAttribute2 = TBAttribute.newByteAttribute(
                    9,
                    config.state.toShort()
                )
                attributeList.add(tbAttribute2)
                val tbAttribute3 = TBAttribute.newByteAttribute(
                    8, config.autoColorSwitch.toShort()
                )
                attributeList.add(tbAttribute3)
                val colors = config.colors.split(",")
                val tbAttribute4 = TBAttribute.newByteArrayAttribute(
                    19, getMusicColorBytes(colors)
                )
                attributeList.add(tbAttribute4)
            }
            3 -> {
                val tbAttribute2 = TBAttribute.newByteAttribute(
                    16, config.direction.toShort()
                )
                attributeList.add(tbAttribute2)
                val colors = config.colors.split(",")
                val tbAttribute3 = TBAttribute.newByteArrayAttribute(
                    19, getMusicColorBytes(colors)
                )
                attributeList.add(tbAttribute3)
            }
            4 -> {
                val tbAttribute2 = TBAttribute.newByteAttribute(
                    21, config.gradient.toShort()
                )
                attributeList.add(tbAttribute2)
                config.segmentNumber
                // The segment count is at least 9: 5 is sent as 9, and 12 as 12.
                val segmentNum = if (config.segmentNumber < 9) 9 else config.segmentNumber
                val tbAttribute3 = TBAttribute.newByteAttribute(
                    18, segmentNum.toShort()
                )
                attributeList.add(tbAttribute3)
                val colors = config.colors.split(",")
                val tbAttribute4 = TBAttribute.newByteArrayAttribute(
                    19, getMusicColorBytes(colors)
                )
                attributeList.add(tbAttribute4)
            }
        }
        val mode = config.mode
        val tbAttribute = TBAttribute.newByteAttribute(
            17, mode.toShort()
        )
        attributeList.add(tbAttribute)
        control(attributeList)
    }

    /**
     * Drops the "#" and pads with F rather than 0, so "#FF0000" becomes "FFFF0000". Blank entries
     * are skipped.
     */
    private fun getMusicColorBytes(colorList: List<String>): ByteArray {
        val colorhexStr = StringBuilder()
        colorList.forEach {
            if (it.isNotBlank()) {
                colorhexStr.append("FFFFFFFF${it.replace("#", "")}".takeLast(8));
            }
        }
        return Tools.hexStringToBytes(colorhexStr.toString())
    }

    /**
     * 获取场景列表
     */
    fun getSceneList(productId: String, version: String) {
        // Results go to sceneListLiveData through the callback binding.
        HttpManage.getSceneEffectList(
            productId,
            version,
            1,
            object : HttpUICallback<List<SceneLabelEntity>>(sceneListLiveData, null) {

            })
    }

    /**
     * 获取场景效果详情
     */
    fun getSceneDetail(sceneId: String, number: Int) {
        // The loading indicator is shown before the request, and both callbacks below hide it.
        loadingShow.postValue(true)
        // A fetched detail is cached in DeviceDBManager, and on failure this falls back to it. If
        // nothing is cached, nothing is sent. The loading indicator is hidden on both paths.
        HttpManage.getEffectDetail(sceneId, object : HttpUICallback<String>(null, null) {
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: String) {
                loadingShow.postValue(false)
                // The TypeToken keeps the generic List<RgbicSceneDetail> type, which Gson cannot
                // recover from a plain class.
                val details =
                    Gson().fromJson<List<RgbicSceneDetail>>(
                        t,
                        object : TypeToken<List<RgbicSceneDetail>>() {}.type
                    )
                // The cache is updated before sending, so a later failed fetch can replay this
                // detail.
                DeviceDBManager.getInstance().updateSceneDetail(sceneId, details)
                sendDiyData(details, number)
            }

            override fun onFailure(iHttpBaseTask: IHttpBaseTask, i: Int, error: String) {
                loadingShow.postValue(false)
                DeviceDBManager.getInstance().getSceneDetail(sceneId)?.let {
                    sendDiyData(it, number)
                }
            }
        })
    }

    /**
     * Same layout as the entity version, but each detail carries its own speed, style and effect
     * numbers and a second color list. The second list is written as its count and colors, or as a
     * single "00" when color2List is null. For example, one detail with speed 10, style 1, effect
     * 4, "#FF0000" and no second list gives "00" "0a" "01" "04" "01" "00FF0000" "00".
     */
    fun sendDiyData(details: List<RgbicSceneDetail>, number: Int) {
        val hexStr = StringBuilder()
        // As in the entity overload, a single entry is written with count 0.
        val comboSizeHexStr = if (details.size == 1) {
            0.toString(16)
        } else {
            details.size.toString(16)
        }
        hexStr.append("00${comboSizeHexStr}".takeLast(2))
        details.forEach {
            val speedHexStr = it.speed.toInt().toString(16)
            val speedHexStr16 = "00${speedHexStr}".takeLast(2)
            val styleNumHexStr16 = "00${
                it.styleNumber.toString(16)
            }".takeLast(2)
            val effectNumHexStr16 = "00${
                it.styleEffectNumber.toString(16)
            }".takeLast(2)

            hexStr.append(speedHexStr16 + styleNumHexStr16 + effectNumHexStr16)

            val colorList = it.colorList.split(",").filter { !it.isNullOrBlank() }
            val sizeStr = colorList.size.toString(16)
            hexStr.append("00${sizeStr}".takeLast(2))
            colorList.forEach {
                if (it.equals("null", true)) {
                    hexStr.append("00000000")
                } else {
                    hexStr.append("00${it.replace("#", "")}".takeLast(8))
                }
            }

            if (it.color2List != null) {
                val colorList2 = it.color2List.split(",").filter { !it.isNullOrBlank() }
                val sizeStr2 = colorList2.size.toString(16)
                hexStr.append("00${sizeStr2}".takeLast(2))
                colorList2.forEach {
                    if (it.equals("null", true)) {
                        hexStr.append("00000000")
                    } else {
                        hexStr.append("00${it.replace("#", "")}".takeLast(8))
                    }
                }
            } else {
                hexStr.append("00")
            }
        }

        val attributeList = ArrayList<TBAttribute>()
        val tbAttribute =
            TBAttribute.newByteArrayAttribute(
                20,
                Tools.hexStringToBytes(hexStr.toString())
            )
        attributeList.add(tbAttribute)

        // number goes out as int attribute 22 in the same control call as the payload.
        val attribute = TBAttribute.newIntAttribute(22, number)
        attributeList.add(attribute)

        control(attributeList)
    }

    /**
     * Republishes currentColor so observers of the top color refresh after the flag changes.
     */
    fun setIsMutableColors(flag: Boolean) {
        isMutableColors = flag
        updateTopColorLiveData.postValue(currentColor)
    }

    val updateTopColorLiveData = MutableLiveData<String>()
    /**
     * Only converts to hex and publishes the color; nothing is sent to the device.
     */
    fun setCurrentColor(currentColor1: Int) {
        currentColor = ColorUtils.intColorToHexRGB(currentColor1)
        updateTopColorLiveData.postValue(currentColor)
    }

    /**
     * Sends the level as short attribute 12 before attribute 11 set to true. Attribute 11 is built
     * over BLE or the cloud in the same way as in powerSwitch.
     */
    fun setWarmLight(light: Int){
        val tbAttribute = if (BleDeviceManager.getInstance()
                .isConnectingDevice(mDevice.extAddr)
        ) {
            //蓝牙连接,控制逻辑
            TBAttribute.newBoolAttribute(11, true)
        } else {
            //平台连接,控制逻辑
            TBAttribute.newTBAttribute(
                11, DataTypeEnum.BOOL, true
            )
        }
        val tbAttribute2 = TBAttribute.newShortAttribute(12, light)
        val attributeList = ArrayList<TBAttribute>()
        attributeList.add(tbAttribute2)
        attributeList.add(tbAttribute)
        control(attributeList)
    }

    /**
     * Toggles attribute 11 alone, leaving the level in attribute 12 unchanged.
     */
    fun setWarmColor(isOpen: Boolean) {
        val tbAttribute = if (BleDeviceManager.getInstance()
                .isConnectingDevice(mDevice.extAddr)
        ) {
            //蓝牙连接,控制逻辑
            TBAttribute.newBoolAttribute(11, isOpen)
        } else {
            //平台连接,控制逻辑
            TBAttribute.newTBAttribute(
                11, DataTypeEnum.BOOL, isOpen
            )
        }
        val attributeList = ArrayList<TBAttribute>()
        attributeList.add(tbAttribute)
        control(attributeList)
    }
}
