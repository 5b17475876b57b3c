/*
 * Lets the user send Wi-Fi credentials to a device over Bluetooth LE from a settings screen.
 * initData reads deviceId and isAdd from the intent, checks location permission and registers the
 * view model's listener for the device; getPermissionSuccess then fills the SSID field from the
 * view model. Pressing confirm opens a 60-second connecting dialog and sends the SSID and password
 * through vm.sendWifiMessage. When vm.onlineStatus turns true the dialog is marked connected and
 * the SSID is saved. vm.btConnectStatus switches the waiting layouts, and once connected it
 * triggers a send after 200 ms.
 */
package com.velrivik.tsmart.device.ui.setting.network.wifiSetting

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.velrivik.base.constant.Constant
import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.entity.DialogConnectingProgressData
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.views.ConnectingProgressDialog
import com.velrivik.base.views.InputEditext
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.ui.setting.network.BaseNeedLocationPermissionActivity
import com.velrivik.tsmart.device.ui.setting.network.selectWifi.SelectWifiActivity
import com.velrivik.tsmart.device.vm.setting.WifiSettingVM
import com.velrivik.tsmart.interfaces.TSmartApi
import com.soldaren.blelib.base.BleManager

@Suppress("PropertyName", "UNREACHABLE_CODE")
class WifiSettingActivity : BaseNeedLocationPermissionActivity<WifiSettingVM>(), TextWatcher {
    /**
     * REQUEST_SSID is the request code used to open SelectWifiActivity. An OK result for
     * REQUEST_NETWORK shows the report-submitted dialog in onActivityResult.
     */
    companion object {
        const val REQUEST_NETWORK = 0
        const val REQUEST_SSID = 1
    }

    /**
     * Rebuilt on every confirm tap, so each attempt gets a fresh countdown and status listener.
     */
    private lateinit var progressDialogData: DialogConnectingProgressData
    /**
     * Assigned only when confirm is pressed. The onlineStatus observer checks
     * ::dialog.isInitialized, so an online report that arrives before any confirm is ignored.
     */
    lateinit var dialog: ConnectingProgressDialog
    private var refreshLoading: Dialog? = null

    /**
     * Filled from the intent with toString(), so a missing extra becomes the text "null" rather
     * than a Kotlin null.
     */
    var deviceId: String = ""
    var isAdd = false

    override fun getCenterLayoutId(): Int = R.layout.activity_wifi_setting

    /**
     * deviceId must be read before the device lookup. registerListener gets the looked-up
     * TBDevice, and onDestroy undoes it with unRegisterListener.
     */
    override fun initData() {
        super.initData()
        deviceId = intent.getStringExtra("deviceId").toString()
        isAdd = intent.getBooleanExtra("isAdd", false)
        val tbDevice: TBDevice = TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId)

        checkLocationPermission()
        vm.registerListener(tbDevice)
    }

    @SuppressLint("SetTextI18n")
    override fun initUi() {
        super.initUi()
        mTitleBar.setLeftDrawable(R.drawable.signin_icon_back_dark)
        mTitleBar.setTitleText(R.string.wifi_settings)
        // The skip action appears only while adding a device, and not for the product at
        // ProductIDs[5].
        if (isAdd) {
            val tbDevice: TBDevice = TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId)
            if (tbDevice.productId != Constant.ProductIDs[5]) {
                mTitleBar.setRight1Text(R.string.skip)
                mTitleBar.setRight1TextColor(ContextCompat.getColor(this, R.color.color_tips_00AAE3))
            }
        }

        // The FAQ link is the trailing part of the tips text
        val sps = SpannableString(getString(R.string.wifi_setting_tips))
        // The span covers the last N characters, where N is the FAQ string's length. For example,
        // a 50-character tips text with a 20-character FAQ string gives the range 30..50, which
        // assumes the tips text ends with the FAQ text.
        sps.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                RouterRuler.getInstance().startFAQActivity(this@WifiSettingActivity)
            }

            // Removes the default link underline. The colour comes from the separate
            // ForegroundColorSpan over the same range.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }, sps.length - getString(R.string.faq_about_wifi_connection).length, sps.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        sps.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_text_normal)), sps.length - getString(R.string.faq_about_wifi_connection).length, sps.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod, taps would not reach the ClickableSpan.
        findViewById<TextView>(R.id.tv_tips).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv_tips).text = sps

        // Both fields share this activity as TextWatcher. onTextChanged checks only the SSID
        // length, so an empty password still leaves confirm enabled.
        findViewById<InputEditext>(R.id.et_ssid).addTextChangedListener(this)
        findViewById<InputEditext>(R.id.et_ssid).caninputAll()
        findViewById<InputEditext>(R.id.et_password).addTextChangedListener(this)
        findViewById<TextView>(R.id.btn_switch_wifi).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_confirm).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_feed_back).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_refresh).setOnClickListener(this)
        // The pv_color image inside the socket_connect view starts a new BLE connection, like the
        // refresh button.
        findViewById<View>(R.id.socket_connect).findViewById<ImageView>(R.id.pv_color).setOnClickListener(this)
        mTitleBar.tv_right1?.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_switch_wifi -> {
                startActivityForResult(SelectWifiActivity.getIntent(this, findViewById<InputEditext>(R.id.et_ssid).text.toString()), REQUEST_SSID)
            }
            R.id.btn_feed_back -> {
                val device = TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId)
                RouterRuler.getInstance().startReportIssueActivity(this@WifiSettingActivity, 0, device?.model)
            }
            R.id.btn_confirm -> {
                progressDialogData = DialogConnectingProgressData()
                progressDialogData.countDownTime = 60
                progressDialogData.leftImage = R.drawable.add_advice_pop_wifi
                // On STATUS_CONNECTED it waits 2000 ms, then dismisses the dialog, opens the
                // detail screen if isAdd is set, and finishes. On STATUS_RETRY it resends whatever
                // the fields hold at that moment, so edits made while the dialog is open are used.
                progressDialogData.statusListener = DialogConnectingProgressData.ConnectStatusListener {
                    Log.i("ConnectStatus", "Status == $it")
                    when (it) {
                        DialogConnectingProgressData.STATUS_CONNECTED -> {
                            mHandler.postDelayed({
                                DialogUtil.dismissDialog()
                                if (isAdd) {
                                    goToDeviceDetail()
                                }
                                finish()
                            }, 2000)
                        }
                        DialogConnectingProgressData.STATUS_RETRY -> {
                            vm.sendWifiMessage(findViewById<InputEditext>(R.id.et_ssid).text.toString(), findViewById<InputEditext>(R.id.et_password).text.toString())
                        }
                    }
                }
                // dialog is assigned before sending, so the onlineStatus observer can call
                // connectSuccess on it.
                dialog = DialogUtil.showConnectingProgressDialog(this, progressDialogData) as ConnectingProgressDialog
                vm.sendWifiMessage(findViewById<InputEditext>(R.id.et_ssid).text.toString(), findViewById<InputEditext>(R.id.et_password).text.toString())
            }
            R.id.btn_refresh -> {
                showLoading(true)
                // Keeps a reference to the dialog from DialogUtil.getDialog() so the
                // btConnectStatus observer can dismiss it once the state is no longer connecting.
                refreshLoading = DialogUtil.getDialog()
                vm.bleConnect()
            }
            // The confirm button of the skip prompt dismisses it, opens the detail screen and
            // finishes. No click listener is set here for the cancel button.
            R.id.tv_right1 -> {
                val data = DialogCommonData()
                data.title = getString(R.string.note)
                data.msg = getString(R.string.skip_config_wifi_tips)
                data.rightClick = View.OnClickListener {
                    DialogUtil.dismissDialog()
                    goToDeviceDetail()
                    finish()
                }
                data.rightBtnText = getString(R.string.confirm)
                data.leftBtnText = getString(R.string.cancel)
                DialogUtil.showCommonTipDialog(this, data)
            }
            R.id.pv_color -> {
                vm.bleConnect()
            }
        }
    }

    override fun observeLiveData() {
        vm.configValue.observe(this, Observer {
        })
        // Acts only on true, and only after a confirm has created the dialog. For ProductIDs[5]
        // the BLE link is dropped once the device is online. Only the SSID is passed to
        // saveNetInfo, not the password.
        vm.onlineStatus.observe(this, Observer {
            if (it && ::dialog.isInitialized) {
                dialog.connectSuccess()
                val tbDevice = TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId)
                if (tbDevice.productId == Constant.ProductIDs[5]) {
                    BleManager.instance().disconnect()
                }
                vm.saveNetInfo(deviceId, findViewById<InputEditext>(R.id.et_ssid).text.toString())
            }
        })

        vm.btConnectStatus.observe(this, Observer {
            Log.i("WifiLog", "btConnectStatus == $it")
            if (it != null && it == vm.STATE_CONNECTED) {
                // The send runs 200 ms after the connected state is reported rather than at once.
                mHandler.postDelayed({
                    vm.sendWifiMessageToDevice()
                }, 200)

                // While connected, ProductIDs[5] hides socket_connect and restores the Wi-Fi
                // settings title. Other products hide the wait-for-BLE layout and call
                // dismissLoading.
                val tbDevice = TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId)
                if (tbDevice.productId == Constant.ProductIDs[5]) {
                    findViewById<View>(R.id.socket_connect).visibility = View.GONE
                    mTitleBar.setTitleText(R.string.wifi_settings)
                } else {
                    dismissLoading()
                    findViewById<ConstraintLayout>(R.id.layout_wait_for_ble_connect).visibility = View.GONE
                }
            } else {
                // Any state other than connecting, including null, dismisses the refresh dialog.
                // While still connecting it stays open.
                if (it != vm.STATE_CONNECTING) {
                    refreshLoading?.dismiss()
                }
                val tbDevice = TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId)
                if (tbDevice.productId == Constant.ProductIDs[5]) {
                    findViewById<View>(R.id.socket_connect).visibility = View.VISIBLE
                    mTitleBar.setTitleText(R.string.wifi_paring_device)
                    // Both images are disabled only while the state equals STATE_CONNECTING. A
                    // null or any other state enables them.
                    findViewById<View>(R.id.socket_connect).findViewById<ImageView>(R.id.pv_color).isEnabled = it == null || it != vm.STATE_CONNECTING
                    findViewById<View>(R.id.socket_connect).findViewById<ImageView>(R.id.iv_light).isEnabled = it == null || it != vm.STATE_CONNECTING
                } else {
                    findViewById<ConstraintLayout>(R.id.layout_wait_for_ble_connect).visibility = View.VISIBLE
                }
            }
        })
    }

    override fun removeObserverLiveData() {
    }

    /**
     * Runs after the location permission check succeeds. The view model's "unknown ssid" value
     * clears the field. A null SSID leaves both the field and the confirm button unchanged.
     */
    override fun getPermissionSuccess() {
        val wifiSSID = vm.getSSID(this)
        if (wifiSSID != null) {
            if (wifiSSID == "unknown ssid") {
                findViewById<InputEditext>(R.id.et_ssid).setText("")
            } else {
                findViewById<InputEditext>(R.id.et_ssid).setText(wifiSSID)
            }
            findViewById<TextView>(R.id.btn_confirm).isEnabled = findViewById<InputEditext>(R.id.et_ssid).text?.length != 0
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Applies the network picked in SelectWifiActivity with the same "unknown ssid" rule.
        // Setting the text fires onTextChanged, which updates the confirm button.
        if (requestCode == REQUEST_SSID && resultCode == RESULT_OK) {
            val ssid = data?.getStringExtra("ssid")
            if (ssid != null) {
                if (ssid == "unknown ssid") {
                    findViewById<InputEditext>(R.id.et_ssid).setText("")
                } else {
                    findViewById<InputEditext>(R.id.et_ssid).setText(ssid)
                }
            }
        }

        if (resultCode == RESULT_OK && requestCode == REQUEST_NETWORK) {
            showDialog()
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * Enables confirm when the SSID field is non-empty. For example, deleting the last character
     * disables the button.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        findViewById<TextView>(R.id.btn_confirm).isEnabled = findViewById<InputEditext>(R.id.et_ssid).text?.length != 0
    }

    override fun onDestroy() {
        super.onDestroy()
        vm.unRegisterListener()
    }

    /**
     * The route depends on the productId intent extra, not on the looked-up device. The id and
     * name come from vm.tbDevice, so both are null if the view model holds no device.
     * ProductIDs[7], [8] and [9] share the RGBIC detail screen, and ProductIDs[5] has its own; any
     * other value, including a missing extra, opens the general details screen.
     */
    fun goToDeviceDetail() {
        val productId = intent.getStringExtra("productId")
        val bundle = Bundle()
        bundle.putString("deviceId", vm.tbDevice?.deviceId)
        bundle.putString("deviceName", vm.tbDevice?.deviceName)
        bundle.putBoolean("isFirstTime", true)
        if (productId == Constant.ProductIDs[5]) {
            RouterRuler.getInstance().startSocketDetailsActivity(this, bundle)
        } else if (productId == Constant.ProductIDs[7] || productId == Constant.ProductIDs[8] || productId == Constant.ProductIDs[9]) {
            RouterRuler.getInstance().startRGBICDetailActivity(this, bundle)
        } else {
            RouterRuler.getInstance().startDeviceDetailsActivity(this, bundle)
        }
    }

    /**
     * The dialog's right button only calls dismissLoading; no other action is attached here.
     */
    private fun showDialog() {
        val data = DialogCommonData()
        data.title = getString(R.string.report_submitted)
        data.msg = getString(R.string.report_submitted_tips)
        data.rightClick = View.OnClickListener {
            dismissLoading()
        }
        DialogUtil.showOperateDialog(this, data)
    }
}
