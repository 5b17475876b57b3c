/*
 * Wraps the shared BleManager in one lazily created instance that connects to a single device,
 * subscribes to its notifications, packs outgoing commands and passes connection, scan and
 * incoming-data events on to registered listener lists. init must run before anything else: it
 * installs the connect, receive and scan callbacks on BleManager and registers a
 * BlePackageCallbackImpl built from this manager. Received bytes go to
 * BlePackageUtil.onParsePackage. Every send builds a BleData on BlePackageUtil's service and write
 * UUIDs, with a payload framed by onPacking under a command code. The listener lists are plain
 * ArrayLists with no locking.
 */
package com.soldaren.blelib

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.BroadcastReceiver
import android.content.Context
import android.util.Log

import com.qn.device.out.QNBleProtocolHandler
import com.velrivik.base.utils.LogUtil
import com.soldaren.blelib.utils.NumberUtil
import com.velrivik.lib.ble.callbacks.BleReceiveDataCallback
import com.velrivik.lib.ble.callbacks.BleScanCallback
import com.velrivik.lib.ble.callbacks.BleSendDataCallback
import com.velrivik.lib.ble.entity.BleData
import com.velrivik.lib.ble.entity.BleDevice
import com.velrivik.lib.ble.util.BleBaseUtil
import com.velrivik.lib.itv.ITVTools
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.tsmart.interfaces.DeviceAttribueUpdateCallback
import com.soldaren.blelib.base.BleManager
import com.soldaren.blelib.listener.BleConnectChangeCallback
import com.soldaren.blelib.listener.DeviceAttributeChangeListener
import com.soldaren.blelib.listener.DeviceBleConnectStatusListener
import com.soldaren.blelib.listener.ReceiveDeviceDataListener

import java.util.TimeZone
import java.util.UUID

class BleDeviceManager {
    companion object {
        val STATE_UNKNOW = 0
        /**
         * Can be read from outside but set only here; onConnectChange tests the literal 1, which
         * equals this value.
         */
        var STATE_CONNECTED = 1
            private set
        var STATE_DISCONNECT = 2
            private set
        /**
         * SYNCHRONIZED lazy creates exactly one manager, even when several threads ask for it
         * first at the same time.
         */
        @JvmStatic
        val instance: BleDeviceManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            BleDeviceManager()
        }

        /** The form Kotlin callers write; Java's static getInstance() comes from instance. */
        @JvmName("getInstanceForKotlin")
        fun getInstance() = instance
    }
    /**
     * Stays null until setProtocolHandler is called; when it is set, the connect callback picks
     * the characteristic by scanning GATT services instead of using BlePackageUtil's UUIDs.
     */
    private var mProtocolhandler: QNBleProtocolHandler? = null
    /**
     * Passed as the last argument of BleManager.connect on every connect call, so changes apply to
     * the next connect.
     */
    var connectTimeOut = 30
    /**
     * Only callers set this; connect and the connect callback never write it, yet
     * isConnectingDevice compares against it.
     */
    var connectedDeviceAddr =""

    /** The form Kotlin callers write, Java's name of the setter. */
    @JvmName("setConnectedDeviceAddrForKotlin")
    fun setConnectedDeviceAddr(addr: String) {
        connectedDeviceAddr = addr
    }
    /**
     * Each list holds a listener once: register skips it when contains() finds an equal one, and
     * unregister removes it only when present.
     */
    private val deviceConnectStatusLists = ArrayList<DeviceBleConnectStatusListener>()
    internal val deviceAttributeChangeListeners = ArrayList<DeviceAttributeChangeListener>()
    internal val deviceAttributeUpdateListeners = ArrayList<DeviceAttribueUpdateCallback>()
    internal val receiveDeviceDataListeners = ArrayList<ReceiveDeviceDataListener>()
    private val bleScanCallbackListener = ArrayList<BleScanCallback>()
    /**
     * Created eagerly with the manager; no code in this class registers it with a Context.
     */
    val mStatusReceive:BroadcastReceiver = StatusReceiver()
    /**
     * Returns null when the service is absent. UUID.fromString throws IllegalArgumentException for
     * a malformed string, before any lookup.
     */
    fun getCharacteristic(
        gatt: BluetoothGatt,
        serviceUuid: String,
        characteristicUuid: String
    ): BluetoothGattCharacteristic? {
        gatt.getService(UUID.fromString(serviceUuid))?.let {
            return  it.getCharacteristic(UUID.fromString(characteristicUuid))
        }
        return null
    }

    fun init(context: Context) {
        // 初始化蓝牙管理工具类BleManager，务必先初始化，再进行下面的设置
        BleManager.instance().init(context)
        // 设置蓝牙连接状态
        BleManager.instance().setBleConnectChangeCallback(object : BleConnectChangeCallback {
            override fun onConnectChange(state: Int, addr: String?) {
                Log.i("BLELog", "state == $state")
                var characteristic: BluetoothGattCharacteristic? = null
                // Only state 1 subscribes to notifications; every state, including 1, is then
                // forwarded to the status listeners.
                if (state == 1) {
                    if(mProtocolhandler!=null){
                        val gatt = BleManager.instance().getGatt()
                        // 只处理第一个匹配的服务
                        for (service in gatt.services) {
                            if (service.getUuid() == UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")) {
                                // 第一套蓝牙模块
                                if(mProtocolhandler!=null){
                                    characteristic =  BleManager.instance().getGattCharacteristic(
                                        UUID.fromString(
                                            "0000ffe0-0000-1000-8000-00805f9b34fb"
                                        ), UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb")
                                    )
                                    Log.d("BLE","onServicesDiscovered------: 发现服务为第一套")
                                    // Tells the handler which module family was found, by its
                                    // service UUID string; the fff0 branch does the same with its
                                    // own UUID.
                                    mProtocolhandler!!.prepare("0000ffe0-0000-1000-8000-00805f9b34fb")
                                }
                                break
                            } else if (service.getUuid() == UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")) {
                                // 第二套蓝牙模块
                                if(mProtocolhandler!=null){
                                    Log.d("BLE","onServicesDiscovered------: 发现服务为第二套")
                                    characteristic =  BleManager.instance().getGattCharacteristic(
                                        UUID.fromString(
                                            "0000fff0-0000-1000-8000-00805f9b34fb"
                                        ), UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")
                                    )
                                    mProtocolhandler!!.prepare("0000fff0-0000-1000-8000-00805f9b34fb")
                                }
                                break
                            }
                        }
                    }else{
                        // Without a handler, the notify characteristic always comes from
                        // BlePackageUtil's fixed service and notify UUIDs.
                        characteristic = BleManager.instance().getGattCharacteristic(
                            BlePackageUtil.getUUID_SERVICE(),
                            BlePackageUtil.getUUID_NOTIFY()
                        )
                    }
                    // 订阅
                    BleManager.instance().setCharacteristicNotification(characteristic, true, true)
                }


                // 实际项目中请过滤掉BleConnectChangeCallback中无用的回调
                for(listener in deviceConnectStatusLists) {
                    // addr must be non-null here; listeners are called in registration order on
                    // the thread that delivers the callback.
                    listener.onStatusChange(state, addr!!)
                }
            }
        })
        // 设置蓝牙数据接收回调
        BleManager.instance().setBleReceiveDataCallback(object : BleReceiveDataCallback {
            // Null data is ignored. Otherwise the bytes are logged as hex and handed to the
            // parser, whose callbacks reach the registered listeners through
            // BlePackageCallbackImpl.
            override fun onBleReceive(data: BleData?) {
                // 实际项目中，请把数据交由BlePackageUtil进行处理，并且关注BlePackageCallback回调的处理
                data?.let {
                    Log.i("BLEData", "${BleBaseUtil.bytes2HexString(data.data)} <---")
                    BlePackageUtil.getInstance().onParsePackage(it.data)
                }
            }
        })

        // 注册设备数据回调信息
        BlePackageUtil.getInstance().registerBlePackageCallback(BlePackageCallbackImpl(this))
        // Scan results, errors and the finish event are relayed unchanged to every registered
        // BleScanCallback.
        BleManager.instance().setBleScanCallback(object : BleScanCallback {
            override fun onBleScan(device: BleDevice?) {
                bleScanCallbackListener.forEach {
                    it.onBleScan(device)
                }
            }

            override fun onBleScanError(error: String?) {
                bleScanCallbackListener.forEach {
                    it.onBleScanError(error)
                }
            }

            override fun onBleScanFinish() {
                // Iterates a copy, so a listener may unregister itself in onBleScanFinish without
                // a ConcurrentModificationException; the other two scan methods iterate the live
                // list.
                bleScanCallbackListener.toList().forEach {
                    it.onBleScanFinish()
                }
            }

        })
    }

    fun release(context: Context) {
        // 关闭蓝牙连接
        BleManager.instance().release()
    }

    fun isConnected():Boolean{
        return BleManager.instance().isConnected()
    }
    /**
     * True only when a link is up, a device is held and the stored address matches ignoring case,
     * e.g. "aa:bb:cc:dd:ee:ff" matches "AA:BB:CC:DD:EE:FF".
     */
    fun isConnectingDevice(addr:String):Boolean{
        if(!BleManager.instance().isConnected()){
            return false
        }
        if(BleManager.instance().getBluetoothDevice()==null){
            return false
        }
        return connectedDeviceAddr.equals(addr,true)

    }
    /**
     * An existing link is dropped first so only one device is connected; wifiMac is passed through
     * to BleManager as is.
     */
    fun connect(mac:String,wifiMac:String) {
        // 请在有蓝牙权限之后使用，否则影响蓝牙使用
        if(BleManager.instance().isConnected()){
            BleManager.instance().disconnect()
        }
        BleManager.instance().connect(true,mac,wifiMac, connectTimeOut);
    }

    /**
     * command selects the frame type; onPacking wraps data into the frame written to the write
     * characteristic, and SendDataCallback receives the send result.
     */
    fun sendData(command:Int,data:ByteArray) {
        val bd = BleData()
        // UUID固定不变，请勿更改
        bd.uuidServices = BlePackageUtil.getUUID_SERVICE()
        bd.uuidCharacteristic = BlePackageUtil.getUUID_WRITE()
        bd.data = BlePackageUtil.getInstance().onPacking(command, data)
        bd.callback = SendDataCallback
        BleManager.instance().send(bd)
    }

    fun disconnect(){
        BleManager.instance().disconnect()
    }

    /**
     * Command 0x82 with an empty payload; the device's reply comes back through the receive
     * callback and the parser, not through this method.
     */
    fun getDeviceAttribute() {
        val data = BleData()
        data.uuidServices = BlePackageUtil.getUUID_SERVICE()
        data.uuidCharacteristic = BlePackageUtil.getUUID_WRITE()
        data.data = BlePackageUtil.getInstance().onPacking(0x82, ByteArray(0))
        data.callback = object : BleSendDataCallback {
            override fun onBleSendData(d: BleData) {
                LogUtil.i("BleSendDate==" + NumberUtil.bytesPrintString(d.data))
            }
        }
        BleManager.instance().send(data)
    }


    fun synchronizationTime() {
        // Offset from UTC in seconds for the current instant, daylight saving included, e.g. UTC+8
        // gives 28800.
        val timeZone = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000
        val timeZoneBytes = NumberUtil.int2byte(timeZone)
        // Epoch seconds truncated to Int, which fits a 4-byte field.
        val timeBytes = NumberUtil.int2byte((System.currentTimeMillis() / 1000).toInt())
        // Payload is 8 bytes: time in bytes 0 to 3, time-zone offset in bytes 4 to 7, each in the
        // byte order NumberUtil.int2byte produces.
        val temp = ByteArray(8)
        System.arraycopy(timeBytes, 0, temp, 0, 4)
        System.arraycopy(timeZoneBytes, 0, temp, 4, 4)
        val bleData = BleData()
        bleData.uuidServices = BlePackageUtil.getUUID_SERVICE()
        bleData.uuidCharacteristic = BlePackageUtil.getUUID_WRITE()
        // Command 0x87 carries the time sync payload; SyncTimeCallback receives the send result.
        bleData.data = BlePackageUtil.getInstance().onPacking(0x87, temp)
        bleData.callback = SyncTimeCallback
        BleManager.instance().send(bleData)
    }

    /**
     * Serializes the attribute list with ITVTools.parseByteArray, passing a null list through
     * unchanged, and sends it as command 0x83.
     */
    fun updateAttribute(attributes: List<TBAttribute>?) {
        val data = BleData()
        data.uuidServices = BlePackageUtil.getUUID_SERVICE()
        data.uuidCharacteristic = BlePackageUtil.getUUID_WRITE()
        data.data = BlePackageUtil.getInstance().onPacking(
            0x83,
            ITVTools.parseByteArray(attributes)
        )
        data.callback = UpdateAttributeCallback
        BleManager.instance().send(data)
    }

    /**
     * 注册设备蓝牙连接状态回调
     * @param listener 设备连接状态,该回调监听所有的设备连接状态变化
     */
    fun registerDeviceBleConnectStatusListener(listener: DeviceBleConnectStatusListener) {
        if (!deviceConnectStatusLists.contains(listener)) {
            deviceConnectStatusLists.add(listener)
        }
    }

    /**
     * 取消注册设备蓝牙连接状态回调
     * @param listener 设备连接状态
     */
    fun unregisterDeviceBleConnectStatusListener(listener: DeviceBleConnectStatusListener) {
        if (deviceConnectStatusLists.contains(listener)) {
            deviceConnectStatusLists.remove(listener)
        }
    }

    /**
     * 注册设备数据回调信息
     * @param listener 设备数据回调
     */
    fun registerReceiveDeviceDataListener(listener: ReceiveDeviceDataListener) {
        if (!receiveDeviceDataListeners.contains(listener)) {
            receiveDeviceDataListeners.add(listener)
        }
    }

    /**
     * 取消注册设备数据回调信息
     * @param listener 设备数据回调
     */
    fun unregisterReceiveDeviceDataListener(listener: ReceiveDeviceDataListener) {
        if (receiveDeviceDataListeners.contains(listener)) {
            receiveDeviceDataListeners.remove(listener)
        }
    }

    /**
     * 注册设备扫描回调
     * @param listener 设备扫描回调
     */
    fun registerBleScanCallback(listener: BleScanCallback){
        if(!bleScanCallbackListener.contains(listener)){
            bleScanCallbackListener.add(listener)
        }
    }

    /**
     * 取消注册设备扫描回调
     * @param listener 设备扫描回调
     */
    fun unregisterBleScanCallback(listener: BleScanCallback){
        if(bleScanCallbackListener.contains(listener)){
            bleScanCallbackListener.remove(listener)
        }
    }

    fun registerDeviceAttributeChangeListener(listener: DeviceAttributeChangeListener){
        if(!deviceAttributeChangeListeners.contains(listener)){
            deviceAttributeChangeListeners.add(listener)
        }
    }

    fun unregisterDeviceAttributeChangeListener(listener: DeviceAttributeChangeListener){
        if (deviceAttributeChangeListeners.contains(listener)){
            deviceAttributeChangeListeners.remove(listener)
        }
    }

    fun registerDeviceAttributeUpdateListener(listener: DeviceAttribueUpdateCallback){
        if(!deviceAttributeUpdateListeners.contains(listener)) {
            deviceAttributeUpdateListeners.add(listener)
        }
    }

    fun unRegisterDeviceAttributeUpdateListener(listener: DeviceAttribueUpdateCallback){
        if(deviceAttributeUpdateListeners.contains(listener)){
            deviceAttributeUpdateListeners.remove(listener)
        }
    }

    /**
     * Read on every state-1 connect callback, so it must be set before connecting to affect how
     * that connection subscribes.
     */
    fun setProtocolHandler(mProtocolhandler: QNBleProtocolHandler) {
        this.mProtocolhandler = mProtocolhandler
    }

}
