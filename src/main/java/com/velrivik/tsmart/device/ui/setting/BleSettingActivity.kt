/*
 * Shows a settings screen for a Bluetooth device with its name and firmware version, and offers
 * renaming, device info, feedback, deletion and firmware upgrade. The device record is looked up
 * by the intent's deviceId. The version row first shows the installed type-1 software version. It
 * switches to a new-version label and becomes clickable only when the passed package is newer. The
 * activity registers with EventBus in initData and unregisters in onDestroy, and events update the
 * name or mark an upgrade finished. Deletion goes through a confirm dialog and the view model, and
 * the observed result cleans up and closes the screen.
 */
package com.velrivik.tsmart.device.ui.setting

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.velrivik.base.BaseActivity
import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.event.Event
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.VersionUtils
import com.velrivik.tsmart.cloud.entity.FirmwareUpdatePackage
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.ui.setting.editName.EditDeviceNameActivity
import com.velrivik.tsmart.device.ui.upgrade.DeviceUpgradeActivity
import com.velrivik.tsmart.device.vm.setting.DeviceSettingVM
import com.velrivik.tsmart.interfaces.TSmartApi
import com.soldaren.blelib.BleDeviceManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BleSettingActivity : BaseActivity<DeviceSettingVM>() {
    private var deviceId = ""
    private var uid = ""
    private var deviceName = ""
    /**
     * Holds the update package passed by the caller; null means no upgrade is offered.
     */
    var blePackInfo: FirmwareUpdatePackage?= null
    private lateinit var device: TBDevice

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_device_ble_setting
    }

    override fun initData() {
        super.initData()
        deviceId = intent.getStringExtra("deviceId").toString()
        device = TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId)
        uid = intent.getStringExtra("uid").toString()
        deviceName = intent.getStringExtra("deviceName").toString()

        blePackInfo = intent.getParcelableExtra("blePackInfo")
        findViewById<TextView>(R.id.tv_name).text = deviceName
        EventBus.getDefault().register(this)
        // Order matters here: showVersion writes the installed version first, and the check below
        // may then replace that text with the new-version label and show the dot.
        showVersion()
        if (blePackInfo != null) {
            // The upgrade is offered only when the device reports at least one version entry and
            // the number returned for type 1 is below the package's versionNo. This is the only
            // place the row's click listener is attached.
            if (device.deviceVersions.size > 0 && VersionUtils.getSoftwareVersionNum(device.deviceVersions, 1) < blePackInfo!!.versionNo) {
                findViewById<View>(R.id.btn_ble_version).setOnClickListener(this)
                showBleView(getString(R.string.new_version))
                findViewById<ImageView>(R.id.ble_iv_dot).visibility = View.VISIBLE
            }
        }
    }

    override fun initUi() {
        super.initUi()
        mTitleBar.setLeftDrawable(R.drawable.signin_icon_back_dark)
        mTitleBar.setTitleText(R.string.device_setting)

        // With the default type 0, the title bar gets a Save action that only returns RESULT_OK.
        if (intent.getIntExtra("type", 0) == 0) {
            mTitleBar.setRight1Text(R.string.save)
            mTitleBar.setRight1TextColor(ContextCompat.getColor(this, R.color.color_tips_00AAE3))
            mTitleBar.tv_right1?.setOnClickListener {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }


        findViewById<View>(R.id.btn_device_info).setOnClickListener(this)
        findViewById<View>(R.id.btn_edit_name).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_delete).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_feed_back).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_edit_name -> {
                val deviceName = findViewById<TextView>(R.id.tv_name).text.toString()
                val editDeviceNameIntent = Intent(this, EditDeviceNameActivity::class.java)
                editDeviceNameIntent.putExtra("name", deviceName)
                editDeviceNameIntent.putExtra("deviceID", deviceId)
                startActivityForResult(editDeviceNameIntent, 1)
            }
            R.id.btn_device_info -> goToDeviceInfoActivity()
            R.id.btn_delete -> {
                val data = DialogCommonData()
                data.title = getString(R.string.delete_device_dialog_title)
                data.msg = getString(R.string.delete_device_dialog_content)
                data.rightClick = View.OnClickListener {
                    DialogUtil.dismissDialog()
                    // The device is sent white before the delete request is issued.
                    vm.sendColorToDevice(TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId),Color.parseColor("#FFFFFF"))
                    vm.deleteDevice(uid, deviceId)
                }
                data.rightBtnText = getString(R.string.confirm)
                data.leftBtnText = getString(R.string.cancel)

                DialogUtil.showCommonTipDialog(this, data)
            }
            R.id.btn_feed_back -> {
                RouterRuler.getInstance().startReportIssueActivity(this, 0, device.model)
            }
            R.id.btn_ble_version -> {
                // The upgrade screen opens only while the device's extAddr is connected; otherwise
                // a toast is shown and nothing else happens.
                if (!BleDeviceManager.getInstance().isConnectingDevice(device.extAddr)) {
                    playToast(R.string.bluetooth_no_connected)
                } else {
                    val intent = Intent(this, DeviceUpgradeActivity::class.java)
                    intent.putExtra("deviceId", deviceId)
                    intent.putExtra("blePackInfo", blePackInfo)
                    startActivityForResult(intent,21)
                }

            }
        }
    }

    override fun observeLiveData() {
        vm.deleteDeviceResult.observe(this) {
            // Only an explicit true counts, so false or null leaves the screen open.
            if (it == true) {
                // Resets the per-device entry stored under this key, then announces the deletion,
                // drops the Bluetooth connection and returns RESULT_OK.
                SPHelper.put(deviceId + "_com.velrivik.tsmart.last_time_show_update_firmware_time", "")
                EventBus.getDefault().post(Event().apply { type = Event.TYPE_Delete_DEVICE })
                BleDeviceManager.getInstance().disconnect()
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun removeObserverLiveData() {

    }

    fun goToDeviceInfoActivity() {
        val deviceInfoIntent = Intent(this, DeviceInfoActivity::class.java)
        deviceInfoIntent.putExtra("deviceId", deviceId)
        startActivity(deviceInfoIntent)
    }

    /**
     * Runs on the main thread, so it can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        //OTA完成
        if (event.type == Event.TYPE_UPGRADE_SUCESS) {
            // After a successful upgrade, the label shows the package version, the dot is hidden
            // and the row stops reacting to clicks.
            findViewById<TextView>(R.id.tv_ble_version).text = "V${packageVersion(blePackInfo!!.versionNo)}"
            findViewById<ImageView>(R.id.ble_iv_dot).visibility = View.GONE
            findViewById<View>(R.id.btn_ble_version).setOnClickListener(null)
        } else if (event.type == Event.TYPE_UPGRADE_FAIL) {

        } else if (event.type == Event.TYPE_REFRESH_DEVICE_NAME) {
            // A name-change event carries the new name in its content.
            findViewById<TextView>(R.id.tv_name).text = event.content
        }
    }

    private fun showVersion() {
        val device = TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId)
        var softwareVersion = ""
        // If several entries have type 1, the last one wins; if there are none, the row keeps its
        // layout state.
        device.deviceVersions.forEach {
            if (it.type == 1)
                softwareVersion = it.softwareVersion
        }
        if (softwareVersion.isNotEmpty()) {
            showBleView("V${softwareVersion}")
            findViewById<ImageView>(R.id.ble_iv_dot).visibility = View.GONE
        }
    }

    /**
     * Pairs with the registration in initData.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun showBleView(bleVersion: String) {
        findViewById<View>(R.id.btn_ble_version).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_ble_version).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_ble_version_title).visibility = View.VISIBLE

        findViewById<TextView>(R.id.tv_ble_version).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_ble_version).text = bleVersion
    }

    /**
     * Unpacks a version number: bits 16 and up give major, bits 8–15 give minor and bits 0–7 give
     * patch. For example, 0x010203 (66051) gives "1.2.3".
     */
    private fun packageVersion(versionNumber: Int): String {
        val major = versionNumber shr 16
        val minor = (versionNumber and 0xFFFF) shr 8
        val patch = versionNumber and 0xFF

        return "$major.$minor.$patch"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 0 with RESULT_OK is handled here, and it opens the report-submitted
        // dialog.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            showDialog()
        }
    }

    private fun showDialog() {
        val data = DialogCommonData()
        data.title = getString(R.string.report_submitted)
        data.msg = getString(R.string.report_submitted_tips)
        data.rightClick = View.OnClickListener {
            // The dialog's button only calls dismissLoading.
            dismissLoading()
        }
        DialogUtil.showOperateDialog(this, data)
    }
}
