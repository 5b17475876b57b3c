/*
 * Provisions a device's Wi-Fi over BLE. The phone's current SSID and a password are packed into a
 * frame and sent with command 0x79, and a 0x79 reply from the device sets configValue to true.
 * registerListener must run first: it stores the device and attaches the MQTT online-status, BLE
 * data, connect-status and scan callbacks, and unRegisterListener removes those same four. The BLE
 * link is made either to a MAC already found or through a scan whose callback matches advertised
 * manufacturer data against the device's extAddr. Link progress is published through
 * btConnectStatus using the STATE_* values.
 */
package com.velrivik.tsmart.device.vm.setting

import android.content.Context
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.text.TextUtils
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.constant.Constant
import com.velrivik.base.net.HttpManage
import com.velrivik.base.utils.ErrorDes
import com.velrivik.base.utils.LogUtil
import com.velrivik.lib.ble.callbacks.BleScanCallback
import com.velrivik.lib.ble.entity.BleDevice
import com.velrivik.lib.ble.entity.ParsedUuid
import com.velrivik.lib.ble.util.BleBaseUtil
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.httplib.manager.HttpRequestManager
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.DeviceOnlineStatusCallback
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.soldaren.blelib.BleDeviceManager
import com.soldaren.blelib.BlePackage
import com.soldaren.blelib.base.BleManager
import com.soldaren.blelib.listener.DeviceBleConnectStatusListener
import com.soldaren.blelib.listener.ReceiveDeviceDataListener

class WifiSettingVM : BaseViewModel(), ReceiveDeviceDataListener {

    /**
     * Set by registerListener, and read by every callback to keep only events for this device's
     * extAddr or deviceId.
     */
    var tbDevice: TBDevice? = null
    var configValue: MutableLiveData<Boolean> = MutableLiveData()
    var onlineStatus: MutableLiveData<Boolean> = MutableLiveData()
    val btConnectStatus = MutableLiveData<Int>()
    /**
     * Stays empty until a scan finds the target. After that, bleConnect connects to it directly
     * instead of scanning, and onBleScanFinish treats it being empty as a failed search.
     */
    private var devBleMac = ""
    /**
     * These three values are the only ones posted to btConnectStatus.
     */
    val STATE_CONNECTING = 1
    val STATE_CONNECTED = 2
    val STATE_DISCONNECT = 3
    fun getSSID(context: Context): String? {
        val wifiManager =
            context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo: WifiInfo? = wifiManager.connectionInfo
        if (wifiInfo != null && wifiInfo.ssid != null) {
            // Android reports the SSID wrapped in double quotes, so the first and last characters
            // are dropped: "\"HomeNet\"" becomes HomeNet.
            return (wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length - 1))
        }
        return null
    }

    /**
     * Sends the bytes of Constant.deviceURL to the connected device under command 13, encoded as
     * UTF-8 by toByteArray.
     */
    fun sendWifiMessageToDevice() {
        val urlString = Constant.deviceURL
        val serverUrl: ByteArray = urlString.toByteArray()
        var instance = BleDeviceManager.instance
        instance.sendData(13, serverUrl)
    }

    /**
     * Builds the frame [ssidLen][ssid][pwdLen][pwd]. For example, ssid "ab" and password "xyz"
     * give 7 bytes: 2,'a','b',3,'x','y','z'. Each length is one byte, and toByte keeps only the
     * low 8 bits, so a length above 255 wraps.
     */
    fun sendWifiMessage(ssid: String, password: String) {
        val ssidByte = ssid.toByteArray()
        val passwordByte = password.toByteArray()
        val ssidLengthByte = (ssidByte.size).toByte()
        val passwordLengthByte = (passwordByte.size).toByte()
        var msgByte = ByteArray(2 + ssidByte.size + passwordByte.size)
        msgByte[0] = ssidLengthByte
        System.arraycopy(ssidByte, 0, msgByte, 1, ssidByte.size)
        msgByte[1 + ssidByte.size] = passwordLengthByte
        System.arraycopy(passwordByte, 0, msgByte, 2 + ssidByte.size, passwordByte.size)
        val instance = BleDeviceManager.instance
        instance.sendData(0x79, msgByte)
    }

    /**
     * Any command other than 0x79 is ignored. The value is set with setValue, which LiveData only
     * allows on the main thread.
     */
    override fun onDataReceive(data: BlePackage) {
        if (data.cmd == 0x79) {
            configValue.value = true
        }
    }

    fun unRegisterListener() {
        BleDeviceManager.instance.unregisterReceiveDeviceDataListener(this)
        AppMqtt.instance().unregisterOnlineStatusCallback(deviceOnlineStatusCallback)
        BleDeviceManager.instance.unregisterDeviceBleConnectStatusListener(deviceBleConnectStatusListener)
        BleDeviceManager.instance.unregisterBleScanCallback(bleScanCallback)
    }

    fun registerListener(device: TBDevice) {
        // Assigned before the callbacks are registered so that they never see this device as
        // missing.
        this.tbDevice = device
        AppMqtt.instance().registerOnlineStatusCallback(deviceOnlineStatusCallback)
        BleDeviceManager.instance.registerReceiveDeviceDataListener(this)
        BleDeviceManager.instance.registerDeviceBleConnectStatusListener(deviceBleConnectStatusListener)
        BleDeviceManager.instance.registerBleScanCallback(bleScanCallback)
        // An existing link is reported as connected at once. Otherwise only the product matching
        // Constant.ProductIDs[5] connects automatically, and any other product is reported as
        // disconnected.
        if (BleDeviceManager.instance.isConnectingDevice(device.extAddr)) {
            btConnectStatus.postValue(STATE_CONNECTED)
        } else {
            if(device.productId ==Constant.ProductIDs[5]) {
                bleConnect()
            }else{
                btConnectStatus.postValue(STATE_DISCONNECT)
            }
        }
    }

    fun bleConnect() {
        btConnectStatus.postValue(STATE_CONNECTING)
        if (TextUtils.isEmpty(devBleMac)) {
            // An existing connection is dropped before a new scan starts. Scan results arrive in
            // bleScanCallback.
            if (BleManager.instance().isConnected) {
                BleManager.instance().disconnect()
            }
            BleManager.instance().startScan(30)
        } else {
            BleDeviceManager.instance.connect(devBleMac, tbDevice?.extAddr.toString())
        }
    }

    private val deviceBleConnectStatusListener = object : DeviceBleConnectStatusListener {
        // Only the STATE_UNKNOW branch checks addr against this device. A connected event marks
        // tbDevice's extAddr as connected whatever addr it carries, and a disconnect event always
        // clears the address.
        override fun onStatusChange(state: Int, addr: String) {
            Log.i("BLEStatusLog", "state == ${state}")
            if (state == BleDeviceManager.STATE_UNKNOW) {
                BleDeviceManager.instance.connectedDeviceAddr = ""
                if (tbDevice?.extAddr == addr) {
                    btConnectStatus.postValue(STATE_DISCONNECT)
                }
            } else if (state == BleDeviceManager.STATE_CONNECTED) {
                tbDevice?.let {
                    BleDeviceManager.instance.connectedDeviceAddr = it.extAddr
                    btConnectStatus.postValue(STATE_CONNECTED)
                }
            } else if (state == BleDeviceManager.STATE_DISCONNECT) {
                BleDeviceManager.instance.connectedDeviceAddr = ""
                btConnectStatus.postValue(STATE_DISCONNECT)
            }
        }
    }

    private val deviceOnlineStatusCallback =
        DeviceOnlineStatusCallback {
            // Each entry in the batch is checked, and only the one whose deviceId matches tbDevice
            // is posted. The !! assumes registerListener has already set tbDevice.
            it.forEach { deviceOnlineStatus ->
                LogUtil.i("deviceOnlineStatus.deviceId == ${deviceOnlineStatus.deviceId}")
                if (deviceOnlineStatus.deviceId == tbDevice!!.deviceId) {
                    onlineStatus.postValue(deviceOnlineStatus.isOnline)
                }
            }
        }

    private val bleScanCallback = (object : BleScanCallback {
        override fun onBleScan(device: BleDevice?) {
            device?.let {
                val parseData: ParsedUuid =
                    BleBaseUtil.parseData(device.scanRecord)
                // Advertisements are kept only if their local name starts with "T-Smart_" or
                // "Vont".
                if (!TextUtils.isEmpty(parseData.localName) &&
                    (parseData.localName.startsWith("T-Smart_") || parseData.localName.startsWith("Vont"))
                ) {
                    // Only a 16-byte manufacturer block is used. Its bytes 6 through 11 hold the
                    // device's MAC.
                    if(parseData.manufacturer!=null&&parseData.manufacturer.size==16) {//蓝牙广播对应mac地址
                        val mac = ByteArray(6)
                        System.arraycopy(parseData.manufacturer,6,mac,0,mac.size)
                        val macStr = BleBaseUtil.bytes2HexString(mac)
                        Log.i("BleScanCallbackLog", "mac == ${macStr.lowercase()}")
                        // The hex MAC is lowercased and compared with extAddr ignoring case, so
                        // "A1B2C3D4E5F6" matches "a1b2c3d4e5f6".
                        if (macStr.lowercase().equals(tbDevice?.extAddr, true)) {//找到对应Mac
                            Log.i("BleScanCallbackLog", "找到目标mac")
                            BleManager.instance().stopScan()
                            // The address reported by the scan is kept for later direct connects.
                            // The return skips the rest of this advertisement.
                            devBleMac = device.mac
                            BleDeviceManager.instance.connect(devBleMac, macStr.lowercase())
                            return
                        }
                    }
                }
            }
        }

        override fun onBleScanError(error: String?) {
            Log.i("BleScanCallbackLog", "onBleScanError")
            // A scan error always reports the link as disconnected, even when a device was found
            // earlier.
            btConnectStatus.postValue(STATE_DISCONNECT)
        }

        override fun onBleScanFinish() {
            Log.i("BleScanCallbackLog", "onBleScanFinish")
            // Disconnected is reported only when no matching device was found during the scan.
            if (TextUtils.isEmpty(devBleMac)) {
                btConnectStatus.postValue(STATE_DISCONNECT)
            }
        }
    })

    /**
     * Sends the device id and SSID to the server. Success is silently ignored, and failures become
     * toasts.
     */
    fun saveNetInfo(deviceId: String, ssid: String) {
        HttpManage.saveNetWork(deviceId, ssid, object : HttpFormatCallback<JsonObject?>() {
            override fun onSuccess(task: IHttpBaseTask?, data: JsonObject?) {
            }

            override fun onFailure(p0: IHttpBaseTask?, code: Int, msg: String?) {
                when (code) {
                    -2 -> showToast(ErrorDes.connectTimeOut())
                    HttpRequestManager.ERROR_NO_NETWORK -> showToast(ErrorDes.getNoNetWork())
                    // This code alone produces no toast. Any other unlisted code shows the
                    // server's message.
                    200302 -> {
                    }
                    else -> showToast(msg.toString())
                }
            }
        })
    }
}
