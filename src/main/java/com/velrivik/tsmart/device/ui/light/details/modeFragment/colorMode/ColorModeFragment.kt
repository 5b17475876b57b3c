/*
 * Shows a color picker for one device, sends the user's picks to the shared DeviceDetailsVM, and
 * mirrors the device's reported attributes back into the picker. deviceType, set through
 * setIsBall, decides which warm-light controls appear and which VM call a picked color goes to.
 * Attribute maps from updatedAttributeMap feed updateUi, and colors from colorLiveData feed
 * updateSelectedColor. Both user picks and incoming colors write the same per-device preference
 * key.
 */
package com.velrivik.tsmart.device.ui.light.details.modeFragment.colorMode

import android.os.Bundle
import com.velrivik.base.BaseShareVMFragment
import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.utils.LogUtil
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.VersionUtils
import com.velrivik.base.views.selectColorView.SelectColorView
import com.velrivik.tsmart.cloud.entity.TBAttributeRec
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.ui.light.details.CustomViewPager
import com.velrivik.tsmart.device.ui.light.details.DeviceDetailsActivity
import com.velrivik.tsmart.device.vm.light.DeviceDetailsVM

class ColorModeFragment : BaseShareVMFragment<DeviceDetailsVM> {
    var viewPager: CustomViewPager? = null
    constructor() : super() {
    }
    constructor(viewPager: CustomViewPager) : this() {
        this.viewPager = viewPager
    }

    var currentColor = 0
    /**
     * The default is 1. Types 2 and 4 take the strip-color path, type 3 shows the warm layout, and
     * types 1 and 3 ignore updates while work_mode is 1.
     */
    private var deviceType = 1

    override fun getLayoutId() = R.layout.fragment_color_mode1


    companion object {
        /**
         * Only the device id goes into the arguments; the pager is passed straight to the
         * constructor.
         */
        fun newInstance(device: TBDevice, 	viewPager: CustomViewPager) = ColorModeFragment(viewPager).apply {
            arguments = Bundle().apply {
                putString("deviceId", device.deviceId)
            }
        }
    }

    override fun initUi() {
        val attrMap = vm.mDevice.pointDataMap
        updateUi(attrMap)
        // deviceType is read here only once, so setIsBall must run before initUi for the warm
        // controls to match the device.
        if (deviceType == 2 || deviceType == 4) {
            requireView().findViewById<SelectColorView>(R.id.select_color_view).setShowWarmSwitch(false)
        }
        // 灯带,添加冷暖色
        if (deviceType ==3){
            requireView().findViewById<SelectColorView>(R.id.select_color_view).setShowWarmSwitch(false)
            requireView().findViewById<SelectColorView>(R.id.select_color_view).setShowWarmLayout(true)
        }
        // Registers this fragment's root view as page 1 of the pager.
        viewPager?.setViewForPosition(rootView, 1)

    }

    override fun initData() {
    }

    override fun initListener() {
        requireView().findViewById<SelectColorView>(R.id.select_color_view).setOnColorSelectedListener(object :
            SelectColorView.OnColorSelectedListener{
            override fun onColorChange(c: Int) {
                if (deviceType==2 || deviceType == 4) {
                    vm.setStripColor(c)
                } else {
                    // The hex RGB is stored under a key ending in the device id, the same key that
                    // updateSelectedColor writes.
                    vm.musicModeColor = ColorUtils.intColorToHexRGB(c)
                    SPHelper.put("com.velrivik.tsmart.app.SP_KET_FOR_MUSIC_COLOR_" + vm.mDevice.deviceId, vm.musicModeColor)
                    // 按设备版本选择发送颜色的方式
                    if (VersionUtils.compareVersion(vm.mDevice.version, DeviceDetailsActivity.alarmVersion)){
                        vm.sendColorToDevice(c)
                    } else {
                        vm.setColor(vm.brightness, c)
                    }
                }
            }

            override fun onWarmChange(c: Int) {
                vm.setWarmLight(c)
            }
            override fun onWarmSwitch(c: Boolean){
                vm.setWarmColor(vm.brightness,c)
            }

        })
    }

    fun setIsBall(isBall: Int) {
        deviceType = isBall
    }

    private fun updateUi(attrMap: Map<String, TBAttributeRec>) {
        // work_mode 为 1 时忽略数据更新
        if (deviceType == 1 || deviceType ==3){
            // A missing work_mode gives null here, so the update goes ahead.
            val workMode = vm.mDevice.pointDataMap["work_mode"]?.value?.toInt()
            if (workMode == 1) {
                return
            }
        }
        attrMap["color_data"]?.let {
            // Reads the value as a decimal number and keeps its low six hex digits, zero-padded:
            // 255 gives "0000ff", and 0x1ff0000 gives "ff0000".
            val colorHex = it.value.toLong().toString(16).padStart(6, '0').takeLast(6)
            vm.getBrightnessAndColor(colorHex)
        }

        attrMap["warm_switch"]?.let {
            requireView().findViewById<SelectColorView>(R.id.select_color_view).setWarmSwitch(it.value.toBoolean())
        }

        attrMap["temp_value"]?.let {
            requireView().findViewById<SelectColorView>(R.id.select_color_view).setWarm(it.value.toInt())
        }
    }

    override fun initLiveData() {
        vm.updatedAttributeMap.observe(this) { pointMap ->
            updateUi(pointMap)
        }
        vm.colorLiveData.observe(this) { color ->
            updateSelectedColor(color)
        }

    }

    private fun updateSelectedColor(color: Int) {
        var str = color.toString(16)
        LogUtil.i("updateSelectedColor===$str")
        // Moves the picker to the color and saves its hex RGB form, so the stored music color
        // stays in step with what the device reports.
        requireView().findViewById<SelectColorView>(R.id.select_color_view).setSelectedColor(color)
        val colorHexRGB = ColorUtils.intColorToHexRGB(color)
        LogUtil.i("updateSelectedColor============$colorHexRGB")
        SPHelper.put("com.velrivik.tsmart.app.SP_KET_FOR_MUSIC_COLOR_" + vm.mDevice.deviceId, colorHexRGB)
    }

}
