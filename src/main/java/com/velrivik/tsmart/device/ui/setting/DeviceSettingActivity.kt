/*
 * Shows the settings screen for one device and routes each tap to renaming, Wi-Fi setup, deletion,
 * feedback, the user guide, firmware upgrade or device info. initData reads the device id, name
 * and any pending Wi-Fi or BLE upgrade tasks with their state codes from the launching intent.
 * showVersion turns those task fields and the device's stored versions into the two version rows.
 * The rows then change through EventBus events that arrive on the main thread between the register
 * call in initData and the unregister call in onDestroy. Deletion is asked of the view model, and
 * the screen closes only when deleteDeviceResult reports true.
 */
package com.velrivik.tsmart.device.ui.setting

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseActivity
import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.event.Event
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.tsmart.cloud.entity.FirmwareUpdateTask
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.ui.setting.editName.EditDeviceNameActivity
import com.velrivik.tsmart.device.ui.setting.network.wifiSetting.WifiSettingActivity
import com.velrivik.tsmart.device.ui.setting.userGuideActivity.UserGuideActivity
import com.velrivik.tsmart.device.ui.upgrade.DeviceUpgradeActivity
import com.velrivik.tsmart.device.vm.setting.DeviceSettingVM
import com.velrivik.tsmart.interfaces.TSmartApi
import com.soldaren.blelib.BleDeviceManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/device/WifiSettingActivity")
class DeviceSettingActivity : BaseActivity<DeviceSettingVM>() {

    /**
     * Key for every TSmartApi device lookup, and passed on to each child screen that needs the
     * device.
     */
    private var deviceId = ""
    /**
     * Assigned in initData; the feedback and version-row clicks read it, so they rely on initData
     * having run.
     */
    private lateinit var device: TBDevice
    private var uid = ""
    private var deviceName = ""
    /**
     * Defaults to 1 when the intent has no value. showVersion and the success handler treat 0 or
     * -2 as updating, success sets 100 and failure sets -1.
     */
    var wifiTaskState = 1
    /**
     * When non-null, the Wi-Fi version row shows new-version or updating text and gets a click
     * listener that opens the upgrade screen.
     */
    var wifiTask: FirmwareUpdateTask? = null
    /**
     * Unlike the Wi-Fi state, showVersion treats only 0 as updating here, while the success
     * handler accepts 0 or -2.
     */
    var bleTaskState = 1
    var bleTask: FirmwareUpdateTask? = null


    override fun getCenterLayoutId(): Int {
        return R.layout.activity_device_setting
    }

    override fun initData() {
        super.initData()
        // Calling toString on a missing extra yields the text "null", not an empty string.
        deviceId = intent.getStringExtra("deviceId").toString()
        device= TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId)
        uid = intent.getStringExtra("uid").toString()
        deviceName = intent.getStringExtra("deviceName").toString()
        wifiTask = intent.getParcelableExtra<FirmwareUpdateTask>("wifiTask")
        wifiTaskState = intent.getIntExtra("wifiState", 1)
        bleTaskState = intent.getIntExtra("bleState", 1)
        bleTask = intent.getParcelableExtra<FirmwareUpdateTask>("bleTask")
        val de_name = findViewById<TextView>(R.id.tv_name)
        de_name.text = deviceName
        // Must pair with the unregister in onDestroy, or EventBus keeps a reference to the
        // finished activity.
        EventBus.getDefault().register(this)
    }

    override fun initUi() {
        super.initUi()
        mTitleBar.setLeftDrawable(R.drawable.signin_icon_back_dark)
        mTitleBar.setTitleText(R.string.device_setting)

        // The Save button appears only when the type extra is absent or 0. Pressing it returns
        // RESULT_OK with no data.
        if (intent.getIntExtra("type", 0) == 0) {
            mTitleBar.setRight1Text(R.string.save)
            mTitleBar.setRight1TextColor(
                ContextCompat.getColor(
                    this@DeviceSettingActivity,
                    R.color.color_tips_00AAE3
                )
            )
            mTitleBar.tv_right1?.setOnClickListener {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
        // The two version rows get their click listeners inside showVersion, and only when a task
        // exists, so they are not registered here.
        showVersion()
        findViewById<View>(R.id.btn_wifi_setting).setOnClickListener(this)
        findViewById<View>(R.id.btn_edit_name).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_delete).setOnClickListener(this)
        findViewById<View>(R.id.btn_user_guide).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_feed_back).setOnClickListener(this)
        findViewById<View>(R.id.btn_device_info).setOnClickListener(this)

    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_edit_name -> {
                val tv_name: TextView = findViewById(R.id.tv_name)
                val name: String = tv_name.text.toString()
                val intent = Intent(this, EditDeviceNameActivity::class.java)
                intent.putExtra("name", name)
                intent.putExtra("deviceID", deviceId)
                // onActivityResult ignores request code 1. The new name reaches this screen
                // through the TYPE_REFRESH_DEVICE_NAME event instead.
                startActivityForResult(intent, 1)
            }
            R.id.btn_wifi_setting -> {
                val blueAdapter =
                    (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
                // With Bluetooth off, this asks the system to enable it under request code 10.
                // onActivityResult does not handle that code, so the Wi-Fi setting screen opens
                // only from a tap made while the adapter is enabled.
                if (!blueAdapter.isEnabled) {
                    val eintent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    startActivityForResult(eintent, 10)
                } else {
                    startSetingActivity()
                }

            }
            R.id.btn_delete -> {
                val dialogData = DialogCommonData()
                dialogData.title = getString(R.string.delete_device_dialog_title)
                dialogData.msg = getString(R.string.delete_device_dialog_content)
                // On confirm, the device is first sent white and then the delete request goes out.
                // The screen stays open until observeLiveData sees a true result.
                dialogData.rightClick = View.OnClickListener {
                    DialogUtil.dismissDialog()
                    vm.sendColorToDevice(
                        TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId),
                        Color.parseColor("#FFFFFF")
                    )
                    vm.deleteDevice(uid, deviceId)
                }
                dialogData.rightBtnText = getString(R.string.confirm)
                dialogData.leftBtnText = getString(R.string.cancel)
                DialogUtil.showCommonTipDialog(this, dialogData)
            }

            R.id.btn_feed_back -> {
                RouterRuler.getInstance().startReportIssueActivity(this, 0, device.model)

            }
            R.id.btn_user_guide -> {
                startActivity(Intent(this, UserGuideActivity::class.java))
            }
            R.id.btn_wifi_version -> {
                // Both version rows check isOnline on the device fetched in initData before
                // opening the upgrade screen.
                if (!device.isOnline) {
                    playToast(R.string.please_set_the_wiFi_firstly)
                    return
                }
                val intent = Intent(this, DeviceUpgradeActivity::class.java)
                intent.putExtra("deviceId", deviceId)
                // Passes the current task and state so the upgrade screen starts from them.
                // Request codes 20 and 21 are not handled in onActivityResult; progress comes back
                // as events.
                intent.putExtra("task", wifiTask)
                intent.putExtra("taskState", wifiTaskState)
                startActivityForResult(intent, 20)
            }

            R.id.btn_ble_version -> {
                if (!device.isOnline) {
                    playToast(R.string.please_set_the_wiFi_firstly)
                    return
                }
                val intent = Intent(this, DeviceUpgradeActivity::class.java)
                intent.putExtra("deviceId", deviceId)
                intent.putExtra("task", bleTask)
                intent.putExtra("taskState", bleTaskState)
                startActivityForResult(intent, 21)
            }
            R.id.btn_device_info -> {
                val intent = Intent(this, DeviceInfoActivity::class.java)
                intent.putExtra("deviceId", deviceId)
                startActivity(intent)
            }

        }
    }

    override fun observeLiveData() {
        vm.deleteDeviceResult.observe(this, Observer {
            if (it == true) {
                // After a successful delete, this empties the device's stored last-shown-update
                // time. It then broadcasts the deletion, disconnects BLE and returns RESULT_OK to
                // the caller.
                SPHelper.put(
                    "${deviceId}_com.velrivik.tsmart.last_time_show_update_firmware_time",
                    ""
                )
                val event = Event()
                event.type = Event.TYPE_Delete_DEVICE
                EventBus.getDefault().post(event)
                BleDeviceManager.getInstance().disconnect()
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    fun startSetingActivity() {
        val intent = Intent(this@DeviceSettingActivity, WifiSettingActivity::class.java)
        intent.putExtra("deviceId", this.deviceId)
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 0 with RESULT_OK shows the report-submitted dialog.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            showDialog()
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        // 12: pending upgrades finished, 13: upgrade failed, 14/15: Wi-Fi/BLE upgrade started, 3: device renamed
        if (event.type==Event.TYPE_UPGRADE_SUCESS){
            // Only rows that have a task in state 0 or -2 are updated. Each one shows its target
            // version, hides its dot, drops its click listener and moves to state 100. Other rows
            // keep their current display.
            if (wifiTask != null && (wifiTaskState == 0 || wifiTaskState == -2)) {
                wifiTaskState = 100
                findViewById<TextView>(R.id.tv_wifi_version).apply {
                    // endVersionNo is an Int, formatted by packageVersion; for example, 0x010203
                    // becomes "V1.2.3".
                    text = "V" + wifiTask!!.endVersionNo.packageVersion()
                }
                findViewById<ImageView>(R.id.wifi_iv_dot).apply {
                    visibility = View.GONE
                }
                findViewById<View>(R.id.btn_wifi_version).setOnClickListener(null)
            }
            if (bleTask != null && (bleTaskState == 0 || bleTaskState == -2)) {
                bleTaskState = 100
                findViewById<TextView>(R.id.tv_ble_version).apply {
                    text = "V" + bleTask!!.endVersionNo.packageVersion()
                }
                findViewById<ImageView>(R.id.ble_iv_dot).apply {
                    visibility = View.GONE
                }
                findViewById<View>(R.id.btn_ble_version).setOnClickListener(null)
            }
        }else if (event.type==Event.TYPE_UPGRADE_FAIL){
            // Any failure sets both states to -1, whichever upgrade failed. In the redraw, -1 is
            // not an updating state, so every row with a task goes back to new version with its
            // dot shown.
            wifiTaskState=-1
            bleTaskState=-1
            showVersion()
        } else if (event.type == Event.TYPE_UPGRADE_WIFI_UPDATING) {
            // Marking the row as 0 lets a later success event switch it to the finished version.
            wifiTaskState = 0
            showWifiView(getString(R.string.updating))
            findViewById<ImageView>(R.id.wifi_iv_dot).apply {
                visibility = View.GONE
            }
        } else if (event.type == Event.TYPE_UPGRADE_BLE_UPDATING) {
            bleTaskState = 0
            showBleView(getString(R.string.updating))
            findViewById<ImageView>(R.id.ble_iv_dot).apply {
                visibility = View.GONE
            }
        }else if (event.type==Event.TYPE_REFRESH_DEVICE_NAME){
            findViewById<TextView>(R.id.tv_name).apply {
                text=event.content
            }
        }
    }

    private fun showVersion() {
        // Fetched again here rather than reusing the field, so the versions reflect the current
        // lookup.
        val device = TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId)
        var wifiVersionNo = ""
        var bleVersionNo = ""
        // Type 0 supplies the Wi-Fi version and type 1 the BLE version. If several entries share a
        // type, the last one wins; if none match, the string stays empty.
        device.deviceVersions.forEach {
            if (it.type == 0) {
                wifiVersionNo = it.softwareVersion
            }
            if (it.type == 1) {
                bleVersionNo = it.softwareVersion
            }
        }
        // A pending task takes priority over the installed version. With no task and no stored
        // version, the row keeps whatever the layout or an earlier call left.
        if (wifiTask != null) {
            if (wifiTaskState == 0 || wifiTaskState == -2) {
                showWifiView(getString(R.string.updating))
                findViewById<ImageView>(R.id.wifi_iv_dot).apply {
                    visibility = View.GONE
                }
            } else {
                showWifiView(getString(R.string.new_version))
                findViewById<ImageView>(R.id.wifi_iv_dot).apply {
                    visibility = View.VISIBLE
                }
            }
            findViewById<View>(R.id.btn_wifi_version).setOnClickListener(this)
        } else if (wifiVersionNo.isNotEmpty()) {
            showWifiView("V$wifiVersionNo")
            findViewById<ImageView>(R.id.wifi_iv_dot).apply {
                visibility = View.GONE
            }
        }
        if (bleTask != null) {
            // Only state 0 shows updating here; any other state, -2 included, shows new version
            // with the dot.
            if (bleTaskState == 0) {
                showBleView(getString(R.string.updating))
                findViewById<ImageView>(R.id.ble_iv_dot).apply {
                    visibility = View.GONE
                }
            } else {
                showBleView(getString(R.string.new_version))
                findViewById<ImageView>(R.id.ble_iv_dot).apply {
                    visibility = View.VISIBLE
                }
            }
            findViewById<View>(R.id.btn_ble_version).setOnClickListener(this)
        } else if (bleVersionNo.isNotEmpty()) {
            showBleView("V$bleVersionNo")
            findViewById<ImageView>(R.id.ble_iv_dot).apply {
                visibility = View.GONE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)

    }

    /**
     * Reveals the whole Wi-Fi row and sets its text. It serves both the status strings and
     * "V"-prefixed versions.
     */
    private fun showWifiView(wifiVersion: String) {
        findViewById<View>(R.id.btn_wifi_version).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_wifi_version).apply {
            visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_wifi_version_title).apply {
            visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_wifi_version).apply {
            visibility = View.VISIBLE
            text = wifiVersion
        }
    }

    private fun showBleView(bleVersion: String) {
        // The BLE row also reveals the divider line that separates it from the row above.
        findViewById<ImageView>(R.id.user_version_divider_line).apply {
            visibility = View.VISIBLE
        }
        findViewById<View>(R.id.btn_ble_version).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_ble_version).apply {
            visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_ble_version_title).apply {
            visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_ble_version).apply {
            visibility = View.VISIBLE
            text = bleVersion
        }
    }

    // Unpacks a version number into "major.minor.revision"
    private fun Int.packageVersion(): String {
        // Worked case: 0x010203 gives 0x010203 shr 16 = 1, then 0x0203 shr 8 = 2, then 0x03 = 3,
        // so "1.2.3". The major part keeps every bit above bit 15.
        val majorInteger = this shr 16
        val minorInteger = (0x0000FFFF and this) shr 8
        val revisionInteger = 0x000000FF and this
        return "$majorInteger.$minorInteger.$revisionInteger"
    }

    override fun removeObserverLiveData() {

    }

    /**
     * The dialog's right button only calls dismissLoading; it does not finish the screen.
     */
    private fun showDialog() {
        val dialogData = DialogCommonData()
        dialogData.title = getString(R.string.report_submitted)
        dialogData.msg = getString(R.string.report_submitted_tips)
        dialogData.rightClick = View.OnClickListener {
            dismissLoading()
        }
        DialogUtil.showOperateDialog(this, dialogData)
    }
}
