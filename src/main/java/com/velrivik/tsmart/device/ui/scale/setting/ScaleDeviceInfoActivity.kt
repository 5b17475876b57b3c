/*
 * Shows read-only details for one scale device. It takes a device id from the intent, looks the
 * device up once through TSmartApi and fills two rows with its extAddr and model.
 */
package com.velrivik.tsmart.device.ui.scale.setting

import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.base.views.ItemSettingOption
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.interfaces.TSmartApi

class ScaleDeviceInfoActivity : BaseActivity<BaseViewModel>() {
    private lateinit var deviceId: String
    private var tbDevice: TBDevice? = null
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_scale_device_info
    }

    override fun initData() {
        super.initData()
        // The string template turns a missing extra into the text "null" rather than a null value.
        deviceId = "${intent.getStringExtra("deviceId")}"
        // Looked up only once, so the rows are not refreshed if the device changes while the
        // screen is open. tbDevice may be null.
        tbDevice = TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId)
    }

    override fun initUi() {
        super.initUi()
        mTitleBar.setLeftDrawable(R.drawable.scale_white_back_icon)
        mTitleBar.setTitleText(R.string.device_info)
        setStatusBarAndTitleColor(R.color.c_bg_history_detail_page)

        // If no device was found, null is passed as the text for both rows.
        findViewById<ItemSettingOption>(R.id.layout_mac_address).setRightText(tbDevice?.extAddr)
        findViewById<ItemSettingOption>(R.id.layout_model).setRightText(tbDevice?.model)
    }

    override fun observeLiveData() {

    }

    override fun removeObserverLiveData() {

    }
}
