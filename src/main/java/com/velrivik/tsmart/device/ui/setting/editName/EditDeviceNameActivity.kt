/*
 * Lets the user enter a device name and save it through DeviceSettingVM, and offers a feedback
 * button that opens an issue report for the device's model. initData reads the name, device ID,
 * add flag and an optional button label from the launching intent, and ties the continue button's
 * enabled state to the field text. Pressing continue sends the name to updateDeviceName. When
 * updateDeviceNameValue reports true, observeLiveData posts refresh events over EventBus, routes
 * on by product ID in the add flow, and closes the screen.
 */
package com.velrivik.tsmart.device.ui.setting.editName

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseActivity
import com.velrivik.base.constant.Constant
import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.event.Event
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.views.InputEditext
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.ui.setting.network.wifiSetting.WifiSettingActivity
import com.velrivik.tsmart.device.vm.setting.DeviceSettingVM
import com.velrivik.tsmart.interfaces.TSmartApi

import org.greenrobot.eventbus.EventBus

@Route(path = "/device/EditDeviceActivity")
class EditDeviceNameActivity : BaseActivity<DeviceSettingVM>() {

    /**
     * True when this screen is part of adding a new device; only then does a successful save open
     * a follow-up screen.
     */
    private var isAdd = false
    /**
     * Starts as the name from the intent, then holds the field text at the moment continue is
     * pressed, which is the value the success events carry.
     */
    private var deviceName = ""
    private var deviceID = ""

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_edit_device_name
    }

    override fun initData() {
        super.initData()
        // The extras "name", "deviceID" and "isAdd" come from the caller; isAdd falls back to
        // false when it is absent.
        deviceName = intent.getStringExtra("name").toString()
        deviceID = intent.getStringExtra("deviceID").toString()
        isAdd = intent.getBooleanExtra("isAdd", false)
        // Relabels the continue button only when the caller supplies a label.
        intent.getStringExtra("buttonText")?.apply {
            findViewById<TextView>(R.id.btn_continue)?.text = this
        }

        // Sets the starting state only: an empty initial name leaves the button disabled until the
        // watcher sees text.
        findViewById<TextView>(R.id.btn_continue).isEnabled = deviceName.isNotEmpty()

        // Caps input at 50 characters and allows Chinese input before the existing name is placed
        // in the field.
        findViewById<InputEditext>(R.id.et_name).apply {
            maxLength = 50
            canInputChinese = true
            setText(deviceName)
        }
        findViewById<TextView>(R.id.btn_continue).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_feed_back).setOnClickListener(this)
        findViewById<InputEditext>(R.id.et_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Runs after every edit, so the button follows the current text: for example "  "
            // disables it and " a" enables it.
            override fun afterTextChanged(s: Editable?) {
                // 不能全是空格
                findViewById<TextView>(R.id.btn_continue).isEnabled = s?.trim()?.isEmpty() != true
            }

        })

        findViewById<InputEditext>(R.id.et_name)
            .setInputType(InputType.TYPE_CLASS_TEXT)

    }

    override fun initUi() {
        super.initUi()
        mTitleBar.setLeftDrawable(R.drawable.signin_icon_back_dark)
        mTitleBar.setTitleText(R.string.name_your_device)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_continue -> {
                // The text is read fresh here and sent untrimmed, and it is kept in deviceName so
                // the observer can publish the same value once the save succeeds.
                deviceName = findViewById<InputEditext>(R.id.et_name).text.toString()
                vm.updateDeviceName(deviceID, deviceName)
            }
            R.id.btn_feed_back->{
                // The lookup result is nullable, and in that case a null model is passed on; the 0
                // here is the same request code that onActivityResult checks.
                val deviceByDeviceId = TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceID)
                val model = deviceByDeviceId?.model;
                RouterRuler.getInstance().startReportIssueActivity(this,0,model);
            }
        }
    }

    override fun onBackPressed() {
        // Asks the device list to refresh even when no name was saved on this screen.
        EventBus.getDefault().post(Event().apply { type = Event.TYPE_REFRESH_DEVICE_LIST })
        super.onBackPressed()
    }

    override fun observeLiveData() {
        vm.updateDeviceNameValue.observe(this) {
            // Only a true result acts; false leaves the screen open for another try.
            if (it) {
                Intent().putExtra("name", deviceName)
                EventBus.getDefault().post(Event().apply {
                    type = Event.TYPE_REFRESH_DEVICE_NAME
                    content = deviceName
                })
                EventBus.getDefault().post(Event().apply { type = Event.TYPE_REFRESH_DEVICE_LIST })
                if (isAdd) {
                    val productId = intent.getStringExtra("productId")
                    // Order matters here. The two indexed product IDs are matched first and go to
                    // their detail screens. Any other ID in ProductIDs goes to network setup, and
                    // an ID outside the list starts nothing. In every case the screen then
                    // finishes.
                    when (productId) {
                        Constant.ProductIDs[4] -> {  // 体脂秤
                            val bundle = Bundle().apply {
                                putString("deviceId", deviceID)
                                putString("deviceName", deviceName)
                            }
                            RouterRuler.getInstance().startScaleDetailActivity(this, bundle)
                        }
                        Constant.ProductIDs[6] -> {
                            val bundle = Bundle().apply {
                                putString("deviceId", deviceID)
                                putString("deviceName", deviceName)
                            }
                            RouterRuler.getInstance().startDeviceDetailsActivity(this, bundle)
                        }
                        in Constant.ProductIDs ->{ // 配网
                            // Network setup gets the device ID, the product ID and isAdd set to
                            // true, so it carries on with the add flow.
                            val intent =
                                Intent(this@EditDeviceNameActivity, WifiSettingActivity::class.java)
                            intent.putExtra("deviceId", deviceID)
                            intent.putExtra("isAdd", true)
                            intent.putExtra("productId", productId)
                            startActivity(intent)
                        }
                    }

                }
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This is the result from the issue report started with request code 0; only a successful
        // submission shows the confirmation dialog.
        if (resultCode == RESULT_OK && requestCode == 0) {
            showDialog()
        }
    }
    /**
     * Tells the user the report was submitted; the dialog's right button calls dismissLoading.
     */
    private fun showDialog(){
        val dialogCommonData = DialogCommonData()
        dialogCommonData.title = getString(R.string.report_submitted)
        dialogCommonData.msg = getString(R.string.report_submitted_tips)
        dialogCommonData.rightClick = object : View.OnClickListener{
            override fun onClick(v: View?) {
                dismissLoading()
            }

        }
        DialogUtil.showOperateDialog(this,dialogCommonData)
    }

    override fun removeObserverLiveData() {

    }
}
