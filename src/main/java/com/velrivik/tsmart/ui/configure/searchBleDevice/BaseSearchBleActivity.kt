/*
 * Finds nearby Bluetooth devices and binds a selected one, serving as the base screen that
 * subclasses fill with a device list. Two scanners feed the same deviceListAdapter: BleManager's
 * generic scan, whose advertisements arrive in bleScanCallback and are parsed from manufacturer
 * data, and QNBleApi discovery, started only when a requested product has ID ProductIDs[4].
 * Bluetooth-enable, location-settings and permission results all lead back to scanDevice through
 * isNeedOpenBle and isLocationEnable. connectDevice shows a progress dialog and either binds at
 * once or connects first and binds in onStatusChange, after which view-model LiveData moves the
 * dialog to success or failure. Location is sent with each bind as a "longitude_latitude" string.
 */
package com.velrivik.tsmart.ui.configure.searchBleDevice

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.qn.device.listener.QNBleDeviceDiscoveryListener
import com.qn.device.out.QNBleApi
import com.qn.device.out.QNBleBroadcastDevice
import com.qn.device.out.QNBleDevice
import com.qn.device.out.QNBleKitchenDevice
import com.velrivik.base.BaseNeedLocationActivity
import com.velrivik.base.constant.Constant.ProductIDs
import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.entity.DialogConnectingProgressData
import com.velrivik.base.event.Event
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.LogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.views.ConnectingProgressDialog
import com.velrivik.base.views.dialog.CommonTipDialog
import com.velrivik.lib.ble.callbacks.BleScanCallback
import com.velrivik.lib.ble.entity.BleDevice
import com.velrivik.lib.ble.entity.ParsedUuid
import com.velrivik.lib.ble.util.BleBaseUtil
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.cloud.entity.TBProduct
import com.velrivik.tsmart.home.R
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.utils.MD5
import com.velrivik.tsmart.vm.AddDviceVm
import com.soldaren.blelib.BleDeviceManager
import com.soldaren.blelib.BleEntity
import com.soldaren.blelib.base.BleManager
import com.soldaren.blelib.listener.DeviceBleConnectStatusListener

import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseSearchBleActivity<T : AddDviceVm> : BaseNeedLocationActivity<T>(),
    DeviceBleConnectStatusListener {
    /**
     * True while Bluetooth is off or an enable request is pending; the permission callbacks skip
     * scanDevice while it is set, and it is cleared when the adapter reports on or the enable
     * request returns OK.
     */
    var isNeedOpenBle = false
    /**
     * Assigned in initData; scanScaleDevice and onDestroy rely on initData having run first.
     */
    private lateinit var mQNBleApi: QNBleApi

    protected lateinit var deviceListAdapter: BleDeviceAdapter

    /**
     * Scans only when location is on and no Bluetooth enable is pending; the location fetch runs
     * whenever location is on, even while Bluetooth is still off.
     */
    override fun getPermissionSuccess() {
        if (isLocationEnable()) {
            if (!isNeedOpenBle) {
                scanDevice()
            }
            getLoaction()
        }
    }

    /**
     * Registrations made here (state receiver, scan callback, QN listener, EventBus) are undone in
     * onDestroy; checkBleToothOpen runs last so every listener exists before a scan can start.
     */
    override fun initData() {
        super.initData()
        // Either extra may be null; these values choose the product image and decide whether scale
        // discovery runs.
        productType = intent.getParcelableExtra("deviceType")
        productTypes = intent.getParcelableArrayListExtra("deviceTypes")
        mQNBleApi = QNBleApi.getInstance(this)
        val filter = IntentFilter()
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        registerReceiver(bleListenerReceiver, filter)
        BleDeviceManager.getInstance().registerBleScanCallback(bleScanCallback)
        mQNBleApi.setBleDeviceDiscoveryListener(object : QNBleDeviceDiscoveryListener {
            override fun onStartScan() {

            }

            override fun onStopScan() {

            }

            // QN results carry no product code, so every new one is tagged with ProductIDs[4]
            // instead of going through setProductIdAndImage.
            override fun onDeviceDiscover(qnDevice: QNBleDevice?) {
                // isNeedClear is shared with bleScanCallback and scanFinish, so whichever callback
                // fires first after a scan start empties the old list, and it is emptied only
                // once.
                if (isNeedClear) {
                    isNeedClear = false
                    deviceListAdapter!!.removeAll()
                }
                if (qnDevice != null) {
                    Log.i("ScaleLog", "发现设备 " + qnDevice)
                    val entity = BleEntity()
                    entity.mac = qnDevice.mac
                    // Name is the scale_scan_base_name string plus the last six hex digits of the
                    // MAC, e.g. "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff" and then "ddeeff".
                    entity.bluetoothName =
                        getString(R.string.scale_scan_base_name) + qnDevice.mac.replace(
                            ":",
                            ""
                        ).lowercase(Locale.getDefault()).takeLast(6)
                    LogUtil.i(entity.toString())
                    var isExist = false
                    // Skips a device whose mac string already appears in the list, compared
                    // exactly as QNBleDevice reports it.
                    for (b in deviceListAdapter.data) {
                        if (b.mac == entity.mac) {
                            isExist = true
                            break
                        }
                    }
                    // Also skips devices already in TSmartApi's device list, matching extAddr
                    // case-insensitively against the MAC with colons removed.
                    val tsDevice = TSmartApi.TSmartDevice()
                    for (device in tsDevice.deviceList) {
                        if (device.extAddr.equals(entity.mac.replace(":", ""), true)) {
                            isExist = true
                            break
                        }
                    }
                    Log.i("MacLog", "${!isExist} ")
                    if (!isExist) {
                        // address holds the colon-less lowercase MAC; ProductIDs[4] entries are
                        // later bound by mac, not connected by address.
                        entity.address = qnDevice.mac.replace(":", "").lowercase(Locale.getDefault())
                        Log.i("MacLog", "${entity.address}")
                        entity.productID = ProductIDs[4]
                        // forEach returns Unit, so the run branch only executes when productTypes
                        // is null; then productType's image is used without checking its id. With
                        // a list, the last product whose id matches wins.
                        productTypes?.forEach {
                            if (it.id.equals(entity.productID)) {
                                entity.imageUrl = it.image
                            }
                        } ?: run {
                            productType?.let {
                                entity.imageUrl = it.image
                            }
                        }
                        deviceListAdapter.addData(entity)
                        findNewDevice(entity)
                    }
                }
            }

            override fun onScanFail(errorCode: Int) {

            }

            override fun onBroadcastDeviceDiscover(broadcastDevice: QNBleBroadcastDevice?) {

            }

            override fun onKitchenDeviceDiscover(kitchenDevice: QNBleKitchenDevice?) {

            }
        })
        EventBus.getDefault().register(this)
        checkBleToothOpen()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Request code 1 for enabling Bluetooth is handled by the last branch in onActivityResult,
     * where a refusal finishes the activity.
     */
    protected fun checkBleToothOpen() {
        // With Bluetooth on, permissions are requested with code 1 and onPermissionsSuccess starts
        // the scan; with it off, the scan waits for the enable result or the STATE_ON broadcast.
        Log.i("ScanLog", "checkBleToothOpen")
        val bluetoothAdapter =
            (getSystemService(BLUETOOTH_SERVICE) as BluetoothManager).adapter
        if (!bluetoothAdapter.isEnabled) {
            isNeedOpenBle = true
            val enabler = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(enabler, 1)
            bluetoothIsOff()
        } else {
            bluetoothIsOn()
            isNeedOpenBle = false
            if (!isLocationEnable()) {
                initOpenLocationDialog()
                showOpenLocationDialog()
            }
            // Permissions are requested even while the location dialog is up; the scan itself
            // still waits for isLocationEnable in onPermissionsSuccess.
            permissionsManager?.requestPermissions(
                1,
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        }
    }

    override fun initUi() {
        super.initUi()
        initDeviceAdapter()
    }

    /**
     * Unlike checkBleToothOpen, this checks location before Bluetooth and requests no permissions;
     * with both on it rescans directly.
     */
    protected fun refresh() {
        if (!isLocationEnable()) {
            initOpenLocationDialog()
            showOpenLocationDialog()
        } else {
            val bluetoothAdapter =
                (getSystemService(BLUETOOTH_SERVICE) as BluetoothManager).adapter
            if (!bluetoothAdapter.isEnabled) {
                isNeedOpenBle = true
                val enabler = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                startActivityForResult(enabler, 1)
            } else {
                scanDevice()
            }
        }
    }

    /**
     * The generic scan always runs; QN discovery is added only when isNeedFindScale finds the
     * scale product ID.
     */
    protected fun scanDevice() {
        Log.i("ScanLog", "扫描设备")
        scanNormalDevice()
        if (isNeedFindScale()) {
            scanScaleDevice()
        }
    }

    protected fun scanNormalDevice() {
        // Set before the scan starts so its first result, error or finish clears the previous
        // list; disconnect drops any current link before scanning.
        isNeedClear = true
        BleDeviceManager.getInstance().disconnect()
        BleManager.instance().startScan(10)
    }

    /**
     * A scan that ends with no result still empties the list; overrides that skip super lose this
     * clearing.
     */
    protected open fun scanFinish() {
        if (isNeedClear) {
            isNeedClear = false
            deviceListAdapter.removeAll()
        }
    }

    protected fun scanScaleDevice() {
        Log.i("ScaleLog", "扫描秤设备")
        // Discovered devices arrive in the listener set in initData; this lambda only logs the
        // start result code and message.
        mQNBleApi.startBleDeviceDiscovery { i, s ->
            Log.i(
                "ScaleLog",
                "扫描设备 $i $s"
            )
        }
    }

    override fun observeLiveData() {

        // Null is ignored; 0 and the two listed server codes turn into failure messages, and any
        // other value leaves the dialog unchanged.
        vm.bindValue.observe(this) {
            if (it == null) return@observe
            if (it == 0) {
                connectingDialog.connectFail(getString(R.string.something_went_wrong))
            } else if (it == 200215) {
                connectingDialog.connectFail(getString(R.string.device_has_bound))
            } else if (it == 200203) {
                connectingDialog.connectFail(getString(R.string.device_not_exist))
            }
        }

        vm.deviceLiveData.observe(this) {
            // The STATUS_CONNECTED handler in connectDevice opens the edit-name screen only when
            // this has been set.
            tbDevice = it
        }
        vm.updateDeviceNameValue.observe(this) {
            if (!it) {
                connectingDialog.connectFail(getString(R.string.something_went_wrong))
            }
        }
        // The only place here that calls connectSuccess, so binding counts as finished only after
        // the location update reports true.
        vm.setLocationValue.observe(this) {
            if (!it) {
                connectingDialog.connectFail(getString(R.string.something_went_wrong))
            } else {
                connectingDialog.connectSuccess()
            }
        }
    }

    /**
     * True when any entry of productTypes or productType has ID ProductIDs[4], ignoring case;
     * false when both are null.
     */
    private fun isNeedFindScale(): Boolean {
        productTypes?.forEach {
            if (it.id.equals(ProductIDs[4], true)) {
                return true
            }
        }
        productType?.let {
            if (it.id.equals(ProductIDs[4], true)) {
                return true
            }
        }
        return false
    }

    /**
     * Returns the product ID for the advertised productCode and writes ID and image onto the
     * entity; an empty result makes bleScanCallback drop the device. "300029" short-circuits to
     * ProductIDs[9] without setting an image. Because let's body ends in an if without else, let
     * yields Unit, so productTypes is searched only when productType is null.
     */
    private fun setProductIdAndImage(bleEntity: BleEntity): String {
        if (bleEntity.productCode == "300029") return ProductIDs[9]
        var productCode: String? = ""
        productType?.let {
            productCode = it.productCode
            if (bleEntity.productCode == productCode) {
                bleEntity.productID = it.id
                bleEntity.imageUrl = it.image
                return it.id
            }
        } ?: run {
            for (item in productTypes ?: return "") {
                if (bleEntity.productCode == item?.productCode) {
                    bleEntity.productID = item?.id
                    bleEntity.imageUrl = item?.image
                    return item!!.id
                }
            }
        }
        return ""
    }

    /**
     * 发现新设备时调用
     *
     * @param entity
     */
    abstract fun findNewDevice(entity: BleEntity)


    /**
     * Must assign deviceListAdapter, which every scan callback dereferences.
     */
    abstract fun initDeviceAdapter()
    /**
     * Hooks called when Bluetooth is found off or on, from checkBleToothOpen and the state
     * receiver.
     */
    open fun bluetoothIsOff() {}
    open fun bluetoothIsOn() {}
    /**
     * Mirrors initData: stops both scanners, drops the location client and removes every listener
     * and receiver it registered; QN discovery is stopped only under the same isNeedFindScale test
     * that started it.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtil.i("bleSearch onDestroy")
        mLocationClient?.let {
            it!!.onDestroy()
        }
        BleManager.instance().stopScan()
        if (isNeedFindScale()) {
            mQNBleApi!!.stopBleDeviceDiscovery { code: Int, message: String ->

            }
        }
        BleDeviceManager.getInstance().unregisterBleScanCallback(bleScanCallback)
        EventBus.getDefault().unregister(this)
        BleDeviceManager.getInstance().unregisterDeviceBleConnectStatusListener(this)
        unregisterReceiver(bleListenerReceiver)
    }

    /**
     * Created by getLoaction and destroyed there before each replacement, so at most one client is
     * kept.
     */
    var mLocationClient: AMapLocationClient? = null
    /**
     * On errorCode 0 it stores the fix as "longitude_latitude" and stops the one-shot client;
     * errors are only logged and leave locationStr unchanged.
     */
    var mLocationListener: AMapLocationListener = AMapLocationListener { amapLocation ->
        if (amapLocation.errorCode == 0) {
            locationStr = amapLocation.longitude.toString() + "_" + amapLocation.latitude.toString()
            LogUtil.i("location$locationStr")
            mLocationClient?.let {
                it.stopLocation()
            }
        } else {
            Log.e(
                "AmapError",
                "location Error, ErrCode:"
                        + amapLocation.errorCode + ", errInfo:"
                        + amapLocation.errorInfo
            )
        }
    }
    /**
     * Sent with every vm.bindDevice call; stays empty until a fix arrives, so a bind before that
     * sends an empty string.
     */
    var locationStr: String = ""

    var mLocationOption: AMapLocationClientOption? = null
    /**
     * State 1 is handled as connected: the address is recorded, the bind request sent, and time
     * sync posted one second later. device!! relies on connectDevice having set device. Any other
     * state clears the address and fails the dialog only if no reason is set yet, so an earlier,
     * more specific message is kept.
     */
    override fun onStatusChange(state: Int, addr: String) {
        if (state == 1) {
            Handler().postDelayed({
                BleDeviceManager.getInstance().synchronizationTime()
            }, 1000)
            BleDeviceManager.getInstance().setConnectedDeviceAddr(device!!.mac)
            vm.bindDevice(device!!.productID, device!!.mac, locationStr)
        } else {
            //连接失败
            BleDeviceManager.getInstance().setConnectedDeviceAddr("")
            if (connectingDialog.reason.isEmpty()) {
                connectingDialog.connectFail(getString(R.string.something_went_wrong))
            }
        }
    }


    /**
     * Same flow as getPermissionSuccess, limited to request code 1, which checkBleToothOpen and
     * the STATE_ON receiver use.
     */
    override fun onPermissionsSuccess(requestCode: Int) {
        if (requestCode == 1) {
            if (isLocationEnable()) {
                if (!isNeedOpenBle) {
                    Log.i("ScanLog", "onPermissionsSuccess")
                    scanDevice()
                }
                getLoaction()
            }
        }
    }

    /**
     * From KitKat on, any LOCATION_MODE other than off counts as enabled; on older releases any
     * non-empty allowed-providers string does.
     */
    protected fun isLocationEnable(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val locationMode: Int = Settings.Secure.getInt(
                contentResolver,
                Settings.Secure.LOCATION_MODE
            )
            if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                return false
            }
        } else {
            val locationProviders = Settings.Secure.getString(
                contentResolver,
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED
            )
            return !TextUtils.isEmpty(locationProviders)
        }
        return true
    }

    var tbDevice: TBDevice? = null
    var productType: TBProduct? = null
    var productTypes: ArrayList<TBProduct>? = null
    var device: BleEntity? = null
    /**
     * Starts true so the first scan callback clears the list; connectDevice sets it false so
     * results arriving during a connection never wipe the list.
     */
    var isNeedClear: Boolean = true
    /**
     * Time of the last accepted connectDevice call, used for its one-second debounce.
     */
    var clickTime: Long = 0
    /**
     * Assigned in connectDevice; the LiveData observers and onStatusChange use it, so they rely on
     * a connect attempt having started.
     */
    lateinit var connectingDialog: ConnectingProgressDialog
    /**
     * Calls within 1000 ms of the last accepted one are ignored; clickTime starts at 0, so the
     * first call always passes. Only the generic scan is stopped before connecting.
     */
    protected fun connectDevice(bleEntity: BleEntity?) {
        if (System.currentTimeMillis() - clickTime > 1000) {
            device = bleEntity
            isNeedClear = false
            clickTime = System.currentTimeMillis()
            isNeedClear = false
            BleManager.instance().stopScan()
            BleDeviceManager.getInstance().registerDeviceBleConnectStatusListener(this)
            val connectingProgressData = DialogConnectingProgressData()
            connectingProgressData.countDownTime = 120
            connectingProgressData.statusListener =
                DialogConnectingProgressData.ConnectStatusListener { status: Int ->
                    LogUtil.i("Status == $status")
                    // On connected, the edit-name screen opens with request code 101 only if
                    // deviceLiveData has delivered a device.
                    if (status == DialogConnectingProgressData.STATUS_CONNECTED) {
                        DialogUtil.dismissDialog()
                        tbDevice?.let {
                            val bundle = Bundle()
                            bundle.putString("name", it?.deviceName)
                            bundle.putString("deviceID", it?.deviceId)
                            bundle.putString("buttonText", getString(R.string.confirm))
                            bundle.putString("productId", bleEntity?.productID)
                            bundle.putBoolean("isAdd", true)
                            RouterRuler.getInstance()
                                .startEditDeviceNameActivity(this, 101, bundle)
                        }
                    } else if (status == DialogConnectingProgressData.STATUS_FAILED) {
                        // On failure the BLE link is dropped so a retry starts from a clean state.
                        BleDeviceManager.getInstance().disconnect()
                    }else if (status == DialogConnectingProgressData.STATUS_RETRY) {
                        //秤设备直接绑定，其他设备先连接
                        bleEntity?.let {
                            if (it.productID.equals(ProductIDs[4], true)) {
                                vm.bindDevice(
                                    it.productID,
                                    it.mac,
                                    locationStr
                                )
                            }else{
                                BleDeviceManager.getInstance()
                                    .connect(it.address.toString(), it.mac)
                            }
                        }
                    }
                }
            connectingDialog = DialogUtil.showConnectingProgressDialog(
                this,
                connectingProgressData
            ) as ConnectingProgressDialog
            // uid is MD5 of the lowercase product ID followed by the colon-less lowercase MAC,
            // e.g. "ab" and "AA:BB:CC:DD:EE:FF" hash "abaabbccddeeff"; it is only logged.
            bleEntity?.let {
                val uid = MD5.encryptMD5(
                    it.productID.lowercase(Locale.getDefault()) + it.mac.replace(
                        ":",
                        ""
                    ).lowercase(Locale.getDefault())
                )
                Log.i("UidLog", "uid == $uid")
                // ProductIDs[4] entries bind straight away through the view model; others connect
                // through BleDeviceManager and are bound in onStatusChange once state 1 arrives.
                if (it.productID.equals(ProductIDs[4], true)) {
                    vm.bindDevice(
                        it.productID,
                        it.mac,
                        locationStr
                    )
                }else{
                    BleDeviceManager.getInstance()
                        .connect(it.address.toString(), it.mac)
                }
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 0 returns from the location settings screen opened by the dialog;
        // showOpenLocationDialog reuses the dialog built before that screen was opened.
        if (requestCode == 0) {
            if (isLocationEnable()) {
                Log.i("ScanLog", "onActivityResult")
                checkBleToothOpen()
                getLoaction()
            } else {
                showOpenLocationDialog()
            }
        } else if (requestCode == 10) {
            // Code 10 shows the report-submitted dialog only on RESULT_OK.
            if (resultCode == RESULT_OK) {
                showDialog()
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (isLocationEnable()) {
                    // isNeedOpenBle is cleared first so the permission callback reached through
                    // checkBleToothOpen is allowed to start the scan.
                    isNeedOpenBle = false
                    Log.i("ScanLog", "onActivityResult")
                    checkBleToothOpen()
                } else {
                    showOpenLocationDialog()
                }
            } else {
                finish()
            }
        }
    }

    /**
     * showOpenLocationDialog requires initOpenLocationDialog to have assigned this.
     */
    lateinit var dialog: CommonTipDialog
    /**
     * Each call builds a fresh dialog and replaces the reference; its right button opens location
     * settings with request code 0, handled in onActivityResult.
     */
    private fun initOpenLocationDialog() {
        val dataCommon = DialogCommonData()
        dataCommon.title = "Tips"
        dataCommon.msg =
            "Location access is disabled, so the device\n\ncannot read the network information.\n\nDo you want to reset it?"
        dataCommon.rightClick = View.OnClickListener {
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            startActivityForResult(intent, 0)
            dialog.dismiss()
        }
        dataCommon.rightBtnText = "Set Now"
        dataCommon.leftBtnText = getString(R.string.cancel)
        dialog = DialogUtil.showCommonTipDialog(this, dataCommon) as CommonTipDialog
    }

    private fun showOpenLocationDialog() {
        // Prevents showing the same dialog twice when several paths find location off.
        if (dialog.isShowing) {
            return
        }
        dialog.show()
    }

    /**
     * Accepts only names starting "T-Smart_" or "Vont" with exactly 16 bytes of manufacturer data:
     * bytes 0-1 head, 2-5 product code, 6-11 MAC, 12-15 status. An entity is returned only when
     * the head reads "TB"; otherwise null.
     */
    private fun onParseData(bleUuid: ParsedUuid?): BleEntity? {
        // bleUuid!! throws if parseData returned null.
        if (bleUuid!!.localName == null) {
            return null
        }
        if (!TextUtils.isEmpty(bleUuid.localName)
            && (bleUuid.localName.startsWith("T-Smart_") || bleUuid.localName.startsWith("Vont"))
        ) {
            if (bleUuid.manufacturer != null && bleUuid.manufacturer.size == 16) {
                val head = ByteArray(2)
                System.arraycopy(bleUuid.manufacturer, 0, head, 0, head.size)
                val productCode = ByteArray(4)
                System.arraycopy(bleUuid.manufacturer, 2, productCode, 0, productCode.size)
                val mac = ByteArray(6)
                System.arraycopy(bleUuid.manufacturer, 6, mac, 0, mac.size)
                val status = ByteArray(4)
                System.arraycopy(bleUuid.manufacturer, 12, status, 0, status.size)
                val entity = BleEntity()
                entity.bluetoothName = bleUuid.localName
                entity.head = String(head)
                // Big-endian unsigned read; masking with 0xFF stops sign extension, e.g. bytes 00
                // 00 01 02 give 256 + 2 = 258.
                entity.productCode =
                    ((productCode[0].toInt() and 0xFF shl 24) or (productCode[1].toInt() and 0xFF shl 16) or (productCode[2].toInt() and 0xFF shl 8) or (productCode[3].toInt() and 0xFF)).toString()
                entity.mac = BleBaseUtil.bytes2HexString(mac).lowercase(Locale.getDefault())
                // Bindable when bit 0x10 of the first status byte is set.
                entity.canBind = (status[0].toInt() and 0x10) == 0x10
                if (entity.head == "TB") {
                    return entity
                }
            }
        }
        return null
    }

    @SuppressLint("MissingPermission")
    fun getLoaction() {
        LogUtil.i("getLoaction")
        locationStr = getLocationInfo()
        if (locationStr.length == 0) {
            AMapLocationClient.updatePrivacyShow(applicationContext, true, true)
            AMapLocationClient.updatePrivacyAgree(applicationContext, true)
            mLocationClient?.onDestroy()
            mLocationClient = AMapLocationClient(applicationContext)
            mLocationClient?.let {
                val locationListener = mLocationListener
                it!!.setLocationListener(locationListener)
                mLocationOption = AMapLocationClientOption()
                val mLocationOption = mLocationOption
                mLocationOption!!.setOnceLocation(true)
                it!!.setLocationOption(mLocationOption)
                it!!.startLocation()
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun getLocationInfo(): String {
        val mLocationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        val providers = mLocationManager.getProviders(true)
        var location: Location? = null
        for (provider in providers) {
            val l = mLocationManager.getLastKnownLocation(provider) ?: continue
            location = l
            break
        }
        return if (location == null) {
            ""
        } else {
            val longitude = location!!.longitude
            val latitude = location!!.latitude
            LogUtil.i("locationjd$longitude wd$latitude")
            longitude.toString() + "_" + latitude.toString()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        if (event.type == Event.TYPE_REFRESH_DEVICE_LIST) {
            finish()
        }
    }

    /**
     * Shown after request code 10 returns OK; its right button only dismisses the loading
     * indicator.
     */
    private fun showDialog() {
        var data = DialogCommonData()
        data.title = getString(R.string.report_submitted)
        data.msg = getString(R.string.report_submitted_tips)
        data.rightClick = View.OnClickListener {
            dismissLoading()
        }
        DialogUtil.showOperateDialog(this, data)
    }

    private val bleScanCallback: BleScanCallback = object : BleScanCallback {
        // Each result resets retry and clears the old list once. Advertisements that don't parse,
        // duplicate a listed or TSmartApi-known MAC, or map to no product ID are dropped; the rest
        // get the scanned device's address and product ID before being listed.
        override fun onBleScan(bleDevice: BleDevice?) {
            retry = 0
            if (isNeedClear) {
                isNeedClear = false
                deviceListAdapter!!.removeAll()
            }
            if (bleDevice == null) return
            val bleUuid = BleBaseUtil.parseData(bleDevice.scanRecord)
            val bleEntity = onParseData(bleUuid)
            if (bleEntity != null) {
                LogUtil.i(bleEntity.toString())
                var productId = setProductIdAndImage(bleEntity)
                LogUtil.i("productID$productId")
                var isExist = false
                for (b in deviceListAdapter!!.getData()) {
                    if (b.mac == bleEntity.mac) {
                        isExist = true
                        break
                    }
                }
                var tsDevice = TSmartApi.TSmartDevice()
                for (device in tsDevice.deviceList) {
                    // The parsed MAC has no colons, so it is compared with extAddr directly,
                    // ignoring case.
                    if (device.extAddr.equals(bleEntity.mac, true)) {
                        isExist = true
                        break
                    }
                }
                LogUtil.i("ishave$isExist")
                if (!isExist) {
                    if (productId.isNullOrEmpty()) {

                    } else {
                        bleEntity.address = bleDevice.device.address
                        bleEntity.productID = productId
                        deviceListAdapter!!.addData(bleEntity)
                        findNewDevice(bleEntity)
                    }
                }
            }
        }

        // Restarts the scan after an error at most three times in a row: retry goes 1, 2, 3, and a
        // fourth error leaves the scan stopped until a result resets retry to 0.
        override fun onBleScanError(error: String?) {
            if (isNeedClear) {
                isNeedClear = false
                deviceListAdapter!!.removeAll()
            }
            Log.i("BluetoothLeScanner", retry.toString() + " " + error)
            if (retry != 3) {
                retry++
                BleManager.instance().stopScan()
                BleManager.instance().startScan(10)
            }
        }

        override fun onBleScanFinish() {
            // Delegates to scanFinish, so subclasses react to the end of a scan there.
            scanFinish()
        }
    }
    /**
     * Counts consecutive scan errors; shared by the callbacks above.
     */
    private var retry = 0
    private val bleListenerReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Only ACTION_STATE_CHANGED is registered; STATE_ON repeats the enabled branch of
        // checkBleToothOpen, including the permission request that leads to scanning.
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // The default 0 matches neither branch, so a missing extra is ignored.
                    val blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)
                    Log.i("ScanLog", "blueState $blueState")
                    when (blueState) {
                        BluetoothAdapter.STATE_OFF -> {
                            isNeedOpenBle = true
                            bluetoothIsOff()
                        }
                        BluetoothAdapter.STATE_ON -> {
                            bluetoothIsOn()
                            isNeedOpenBle = false
                            if (!isLocationEnable()) {
                                initOpenLocationDialog()
                                showOpenLocationDialog()
                            }
                            permissionsManager?.requestPermissions(
                                1,
                                this@BaseSearchBleActivity,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Left empty: the LiveData observers are bound to this activity and need no manual removal.
     */
    override fun removeObserverLiveData() {

    }
}
