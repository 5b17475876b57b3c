/*
 * Shows a pending firmware upgrade for one device and starts it. initUi reads the device ID,
 * update task, BLE package and task state from the intent, loads the TBDevice and registers on
 * EventBus. Tapping the upgrade area follows one of two paths. The device whose productId equals
 * Constant.ProductIDs[6] needs a live BLE connection, installs the package through the view model
 * and shows progress in UpgradeProgressDialog. Any other device asks for a firmware update by task
 * ID and waits for updateResultValue. Success or failure events close the screen, and onDestroy
 * undoes the bus and BLE listener registrations.
 */
package com.velrivik.tsmart.device.ui.upgrade

import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.velrivik.base.BaseActivity
import com.velrivik.base.constant.Constant
import com.velrivik.base.event.Event
import com.velrivik.base.utils.LogUtil
import com.velrivik.base.views.UpgradeProgressDialog
import com.velrivik.tsmart.cloud.entity.FirmwareUpdatePackage
import com.velrivik.tsmart.cloud.entity.FirmwareUpdateTask
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.interfaces.TSmartApi
import com.soldaren.blelib.BleDeviceManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DeviceUpgradeActivity : BaseActivity<UpgradeVm>() {
    override fun getCenterLayoutId(): Int {
        return R.layout.layout_device_upgrade
    }

    /**
     * Set in initUi before any click listener is attached, so onClick can use it.
     */
    lateinit var deviceID: String
    lateinit var device: TBDevice
    var blePackInfo: FirmwareUpdatePackage? = null
    var firmwareUpdateTask: FirmwareUpdateTask? = null
    override fun initUi() {
        super.initUi()
        showTitle(getString(R.string.update))
        showBack()
        deviceID = intent.getStringExtra("deviceId").toString()
        firmwareUpdateTask = intent.getParcelableExtra<FirmwareUpdateTask>("task")
        blePackInfo = intent.getParcelableExtra<FirmwareUpdatePackage>("blePackInfo")
        // Defaults to 1 when absent. States 0 and -2 get the same locked layout that a successful
        // update request produces: the button is disabled and the progress and retry tip are
        // shown.
        val taskState = intent.getIntExtra("taskState", 1)
        device = TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceID)
        LogUtil.i(
            "endVersion===" + firmwareUpdateTask?.endVersion + "  endVersionNo====" + firmwareUpdateTask?.endVersionNo + "  taskstate====" + taskState
        )
        findViewById<TextView>(R.id.device_type).text = device.model
        findViewById<TextView>(R.id.upgrade_detail).text = firmwareUpdateTask?.remark

        Glide.with(this).load(device.imagePath).into(findViewById<ImageView>(R.id.iv_device))
        if (taskState == 0 || taskState == -2) {
            findViewById<ConstraintLayout>(R.id.layout_upgrade).isEnabled = false
            findViewById<TextView>(R.id.tv_retry_tips).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE

        } else {
            findViewById<TextView>(R.id.tv_retry_tips).visibility = View.GONE

        }
        findViewById<ConstraintLayout>(R.id.layout_upgrade).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_retry_tips).setOnClickListener(this)
        // Paired with unregister in onDestroy; EventBus rejects a second registration of the same
        // subscriber.
        EventBus.getDefault().register(this)
        findViewById<TextView>(R.id.tv_retry_tips).paint.flags =
            Paint.UNDERLINE_TEXT_FLAG //下划线
        findViewById<TextView>(R.id.tv_retry_tips).paint.isAntiAlias = true //抗锯齿

        // This product takes the BLE path, so it gets its own tip text and button label, and the
        // retry tip is hidden.
        if (device.productId == Constant.ProductIDs[6]) {
            findViewById<TextView>(R.id.textView).setText(R.string.upgrade_firmware_tips_3)
            findViewById<TextView>(R.id.tv_retry_tips).visibility = View.GONE
            findViewById<TextView>(R.id.tv_upgrade).setText(R.string.update)
        }


    }

    override fun observeLiveData() {
        // Result of the cloud update request. On success it posts an Event with type 14 or 15 and
        // locks the upgrade area; on failure it only hides the loading indicator.
        vm.updateResultValue.observe(this, Observer {
            dismissLoading()
            if (it) {
                val code: Int
                // A null task also yields 15, because null == 0 is false.
                if (firmwareUpdateTask?.packageType == 0) {
                    code = 14
                } else {
                    code = 15
                }

                EventBus.getDefault().post(Event().apply {
                    type = code
                })
                findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_retry_tips).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.layout_upgrade).isEnabled = false

            }

        })

        // Result of the BLE install. 0 broadcasts TYPE_UPGRADE_SUCESS, closes the dialog and
        // finishes; any other value marks the dialog failed so the user can retry from it.
        vm.updateValue.observe(this, Observer {
            LogUtil.i("updateValue  " + it)
            if (it == 0) {
                EventBus.getDefault().post(Event().apply {
                    type = Event.TYPE_UPGRADE_SUCESS
                })
                dialog?.dismiss()
                finish()
            } else {
                dialog?.setFail()
            }

        })
        // Progress is forwarded to the dialog and is dropped while no dialog exists.
        vm.progressValue.observe(this, Observer {
            dialog?.setProgress(it)
        })


    }

    override fun removeObserverLiveData() {

    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v == findViewById<ConstraintLayout>(R.id.layout_upgrade)) {
            if (device.productId == com.velrivik.base.constant.Constant.ProductIDs[6]) {
                // Without a connection the screen closes rather than starting an install.
                if (!BleDeviceManager.getInstance().isConnectingDevice(device.extAddr)) {
                    playToast(R.string.bluetooth_no_connected)
                    finish()
                    return
                }
                // Downloads and installs using the package path, name and MD5 from the intent.
                vm.dowloadInstall(
                    (blePackInfo?.filePath).toString(),
                    (blePackInfo?.name).toString(),
                    (blePackInfo?.fileMd5).toString(),
                    applicationContext
                )
                // Called each time this path starts; onDestroy calls unRegisterBleListenr.
                vm.registeBleListener()
                // Created once and reused on later taps. Its retry re-runs the same install but
                // only shows a toast, without closing, when disconnected.
                if (dialog == null) {
                    dialog = UpgradeProgressDialog(this)
                    dialog?.setListener(object : UpgradeProgressDialog.RetryListener {
                        override fun onRetryListener() {
                            if (!BleDeviceManager.getInstance().isConnectingDevice(device.extAddr)) {
                                playToast(R.string.bluetooth_no_connected)
                                return
                            }
                            vm.dowloadInstall(
                                (blePackInfo?.filePath).toString(),
                                (blePackInfo?.name).toString(),
                                (blePackInfo?.fileMd5).toString(),
                                applicationContext
                            )
                        }

                    })

                }
                dialog?.show()
            } else {
                // Loading stays up until updateResultValue delivers a result.
                showLoading(true)
                vm.firmwareUpdate(deviceID, firmwareUpdateTask?.id.toString())
            }

        } else if (v == findViewById<TextView>(R.id.tv_retry_tips)) {

            // Resets the locked layout so the upgrade area can be tapped again.
            findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            findViewById<TextView>(R.id.tv_retry_tips).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.layout_upgrade).isEnabled = true
        }
    }
    /**
     * Created only on the first BLE upgrade; every use goes through a safe call, so nothing
     * happens before that.
     */
    private var dialog: UpgradeProgressDialog? = null
    /**
     * Runs on the main thread, so it may touch the dialog and finish directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        // This also receives the success event this activity posts itself just before finishing.
        if (event.type == Event.TYPE_UPGRADE_SUCESS) {
            finish()
        } else if (event.type == Event.TYPE_UPGRADE_FAIL) {
            finish()
        } else if (event.type == Event.TYPE_BLE_CONNECT_CHANGE) {
            // A content of "0" marks the running install failed in the dialog.
            if (event.content == "0") {
                dialog?.setFail()
            }

        }

    }

    /**
     * Releases the EventBus subscription and the view model's BLE listener; the BLE call runs even
     * if no install was ever started.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        vm.unRegisterBleListenr()
    }
}
