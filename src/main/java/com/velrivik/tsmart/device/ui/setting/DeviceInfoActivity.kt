/*
 * Shows a device's detail screen. It reads the device id from the launching intent and looks up
 * the device record to fill the MAC and model rows straight away. It then asks the view model to
 * fetch more info, and two LiveData observers later fill the activation date, WiFi network and
 * WiFi strength rows, showing "--" wherever a value is missing. Each row is an included layout
 * whose iv_left child holds the label and whose tv_right child holds the value. The signal
 * observer reads the lateinit device field, so it depends on initUi having assigned it first.
 */
package com.velrivik.tsmart.device.ui.setting

import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer

import com.velrivik.base.BaseActivity
import com.velrivik.base.constant.Constant
import com.velrivik.base.net.entity.DeviceInfo
import com.velrivik.base.utils.BaseUtil
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.vm.setting.DeviceInfoVM
import com.velrivik.tsmart.interfaces.TSmartApi

import java.util.Locale

class DeviceInfoActivity : BaseActivity<DeviceInfoVM>() {
    /**
     * Pattern used to parse the activation date as it arrives in DeviceInfo.
     */
    val mPatternHttp = "yyyy-MM-dd HH:mm:ss"
    /**
     * Pattern the activation date is shown in.
     */
    val mPatternXAxis = "MM/dd/yyyy"
    /**
     * Assigned in initUi and read again by the signal observer to check whether the device is
     * online.
     */
    lateinit var device: TBDevice

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_ble_device_info
    }

    override fun initUi() {
        super.initUi()
        showBack()
        showTitle(getString(R.string.device_info))
        val deviceId = intent.getStringExtra("deviceId")
        device = TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId)
        // The product at index 6 of Constant.ProductIDs has both WiFi rows hidden. Other products
        // get labels and a "--" placeholder until the fetched values arrive.
        if (device.productId == Constant.ProductIDs[6]) {
            findViewById<View>(R.id.wifi_name_layout).visibility = View.GONE
            findViewById<View>(R.id.wifi_strength_layout).visibility = View.GONE
        } else {
            val wifiNetworkLayout = findViewById<View>(R.id.wifi_name_layout)
            (wifiNetworkLayout.findViewById<View>(R.id.tv_right) as TextView).text = "--"
            (wifiNetworkLayout.findViewById<View>(R.id.iv_left) as TextView).text =
                "WiFi Network  "

            val wifiStrengthLayout = findViewById<View>(R.id.wifi_strength_layout)
            (wifiStrengthLayout.findViewById<View>(R.id.tv_right) as TextView).text = "--"
            (wifiStrengthLayout.findViewById<View>(R.id.iv_left) as TextView).text =
                "WiFi Signal Strength"
        }
        val macLayout = findViewById<View>(R.id.mac_layout)
        (macLayout.findViewById<View>(R.id.tv_right) as TextView).text = device.extAddr
        (macLayout.findViewById<View>(R.id.iv_left) as TextView).text = "Mac"

        val modeLayout = findViewById<View>(R.id.mode_layout)
        (modeLayout.findViewById<View>(R.id.tv_right) as TextView).text = device.model
        (modeLayout.findViewById<View>(R.id.iv_left) as TextView).text = "Model"

        // The lookup above runs even with a null id, but the fetch is only requested when the
        // intent carried one.
        if (deviceId != null) {
            vm!!.getDeviceInfo(deviceId)
        }
    }

    override fun observeLiveData() {
        vm!!.getDeviceInfoValue.observe(this, object : Observer<DeviceInfo> {
            override fun onChanged(deviceInfo: DeviceInfo) {
                // A null or empty date shows "--". Otherwise BaseUtil.formatDateStr receives the
                // two patterns with the default and English locales.
                if (deviceInfo.activationDate == null || deviceInfo.activationDate.length == 0) {
                    val activationDateLayout = findViewById<View>(R.id.activation_date_layout)
                    (activationDateLayout.findViewById<View>(R.id.tv_right) as TextView).text =
                        "--"
                } else {
                    val activationDateLayout = findViewById<View>(R.id.activation_date_layout)
                    (activationDateLayout.findViewById<View>(R.id.tv_right) as TextView).text =
                        BaseUtil.formatDateStr(
                            deviceInfo.activationDate,
                            mPatternHttp,
                            mPatternXAxis,
                            Locale.getDefault(),
                            Locale.ENGLISH
                        )
                }
                // The network row is written for every product, even when initUi hid it.
                if (deviceInfo.wifiNetwork == null || deviceInfo.wifiNetwork.length == 0) {
                    val wifiNetworkLayout = findViewById<View>(R.id.wifi_name_layout)
                    (wifiNetworkLayout.findViewById<View>(R.id.tv_right) as TextView).text = "--"
                } else {
                    val wifiNetworkLayout = findViewById<View>(R.id.wifi_name_layout)
                    (wifiNetworkLayout.findViewById<View>(R.id.tv_right) as TextView).text =
                        deviceInfo.wifiNetwork
                }
            }
        })
        vm!!.getDeviceSignValue.observe(this, object : Observer<Int?> {
            override fun onChanged(integer: Int?) {
                // Stays "--" when the device is offline. When online, 0 also gives "--". Any other
                // reading below -70 is "Poor", for example -75, and -70 or above is "Strong", for
                // example -60.
                var result = "--"
                if (device.isOnline) {
                    if (integer == 0) {
                        result = "--"
                    } else if (integer!! < -70) {
                        result = "Poor"
                    } else {
                        result = "Strong"
                    }
                }
                val wifiStrengthLayout = findViewById<View>(R.id.wifi_strength_layout)
                (wifiStrengthLayout.findViewById<View>(R.id.tv_right) as TextView).text = result
            }
        })
    }

    /**
     * Left empty: both observers are registered with this activity as lifecycle owner.
     */
    override fun removeObserverLiveData() {}
}
