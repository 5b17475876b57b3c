/*
 * Drives a light's music-mode screen: an auto-color switch, a dynamic/calm radio group, a
 * microphone sensitivity seek bar and a color picker. Each control branches on deviceType: types 2
 * and 4 call the view model's data-point setters, while every other type first checks the BLE
 * connection, then updates view-model fields, saves the value with SPHelper and posts an
 * UpdateRecordConfig event. Incoming attribute maps, first the device's stored point data and then
 * LiveData updates, flow through updateUi to refresh the controls. stopRecord and onDestroyView
 * end recording through the view model.
 */
package com.velrivik.tsmart.device.ui.light.details.modeFragment.musicMode

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.Switch

import androidx.appcompat.widget.AppCompatSeekBar

import com.velrivik.base.BaseShareVMFragment
import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.utils.LogUtil
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.views.selectColorView.SelectColorView
import com.velrivik.tsmart.cloud.entity.TBAttributeRec
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.event.UpdateRecordConfig
import com.velrivik.tsmart.device.ui.light.details.CustomViewPager
import com.velrivik.tsmart.device.vm.light.DeviceDetailsVM
import com.soldaren.blelib.BleDeviceManager

import org.greenrobot.eventbus.EventBus

class MusicModeFragment() : BaseShareVMFragment<DeviceDetailsVM>(), CompoundButton.OnCheckedChangeListener {

    /**
     * Set only by updateUi for non-2/4 types; true while the reported work_mode attribute equals
     * 1.
     */
    var isCurrentMode = false

    /**
     * Callback the host can supply for asking for the record permission; the field holding it
     * starts out null.
     */
    interface RequestRecordPermissionListener{
        fun requestRecordPermission()
    }
    var requestRecordPermissionListener:RequestRecordPermissionListener? = null
    // types 2 and 4 are driven through data points, all others over the BLE connection
    private var deviceType:Int = 1
    /**
     * Stores the device type, despite the name; it must be called before initUi, initData and
     * initListener run, because all of them branch on it, and the default of 1 selects the BLE
     * path.
     */
    fun setIsBall(deviceType: Int) {
        this.deviceType = deviceType
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_music_mode1
    }

    /**
     * Feeds the device's current point data through the same updateUi used for LiveData updates,
     * so the first render and later refreshes follow one set of rules.
     */
    override fun initData() {
        updateUi(vm.mDevice.pointDataMap)
    }

    override fun initUi() {
        if (deviceType == 2 || deviceType ==4) {
            // For types 2 and 4 the seek bar runs 0..100 and its progress is the data-point value
            // itself.
            requireView().findViewById<AppCompatSeekBar>(R.id.sb_sensitivity).max = 100
        } else {
            requireView().findViewById<Switch>(R.id.sw_auto_color).isChecked = vm.isAutoColor
            if (vm.isAutoColor) {
                requireView().findViewById<SelectColorView>(R.id.select_color_view).visibility = View.GONE
            } else {
                requireView().findViewById<SelectColorView>(R.id.select_color_view).visibility = View.VISIBLE
            }
            if (vm.musicMode ==1){
                requireView().findViewById<RadioGroup>(R.id.rg_music_type).check(R.id.rb_dynamic)
            }else{
                requireView().findViewById<RadioGroup>(R.id.rg_music_type).check(R.id.rb_calm)
            }

            // BLE types keep vm.sensitivity in 1..100 and show it shifted down by one on a 0..99
            // bar, e.g. sensitivity 50 shows as progress 49.
            requireView().findViewById<AppCompatSeekBar>(R.id.sb_sensitivity).progress = vm.sensitivity -1
            requireView().findViewById<AppCompatSeekBar>(R.id.sb_sensitivity).max = 99
            // vm.musicMode must be 1 or 2: child index musicMode - 1 picks the radio button, and
            // any other value finds no child.
            requireView().findViewById<RadioGroup>(R.id.rg_music_type).check(requireView().findViewById<RadioGroup>(R.id.rg_music_type).getChildAt(vm.musicMode - 1).id)
            // musicModeColor holds six hex digits without '#', so the prefix is added for
            // parseColor, e.g. "FF8800" becomes "#FF8800".
            updateSelectedColor(Color.parseColor("#"+vm.musicModeColor))
        }
        // Registers this page's root view with the pager at position 0; skipped when no pager was
        // passed in.
        viewPager?.setViewForPosition(rootView,0)
    }

    var viewPager:CustomViewPager? = null
    constructor(viewPager: CustomViewPager):this(){
        this.viewPager = viewPager
    }

    companion object {
        /**
         * Only the device id goes into the arguments bundle; the pager reaches the fragment
         * through the secondary constructor.
         */
        fun newInstance(device: TBDevice,viewPager: CustomViewPager): MusicModeFragment {
            val musicMode1Fragment = MusicModeFragment(viewPager)
            val args = Bundle()
            args.putString("deviceId", device.deviceId)
            musicMode1Fragment.arguments = args
            return musicMode1Fragment
        }
    }

    override fun initListener() {
        requireView().findViewById<Switch>(R.id.sw_auto_color).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // The isPressed check limits this to user taps, so isChecked changes made in
                // initUi and updateUi send no commands.
                if (buttonView!!.isPressed) {
                    if (deviceType == 2 || deviceType == 4) {
                        vm.setAutoColorSwitch2(isChecked)
                    } else {
                        if (BleDeviceManager.getInstance().isConnectingDevice(vm.mDevice.extAddr)) {
                            vm.isAutoColor = isChecked
                            if (isChecked) {
                                requireView().findViewById<SelectColorView>(R.id.select_color_view).visibility = View.GONE
                            } else {
                                requireView().findViewById<SelectColorView>(R.id.select_color_view).visibility = View.VISIBLE
                                // Turning auto color off restores this device's saved music color,
                                // or white when nothing was saved, and pushes it to the picker and
                                // the view model.
                                vm.musicModeColor = SPHelper.getString("com.velrivik.tsmart.app.SP_KET_FOR_MUSIC_COLOR_" + vm.mDevice.deviceId, "FFFFFF")
                                updateSelectedColor(Color.parseColor("#" + vm.musicModeColor))
                                vm.setCurrentColor(Color.parseColor("#" + vm.musicModeColor))
                            }
                            vm.setAutoColorSwitch(isChecked)
                            // Only the fifth argument is filled, carrying the new auto-color
                            // state.
                            EventBus.getDefault().post(UpdateRecordConfig(null, null, null, null, isChecked))
                        } else {
                            playToast("Please establish Bluetooth connection to the device to enable Music Mode.")
                            // Flips the switch back so it matches the unchanged device state, and
                            // the return skips setIsMutableColors.
                            buttonView.isChecked = !isChecked
                            return
                        }
                    }
                    // Reached for types 2 and 4, and for BLE devices only when connected.
                    vm.setIsMutableColors(isChecked)
                }
            }
        })

        requireView().findViewById<RadioGroup>(R.id.rg_music_type).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // Acts only when one of the two radio buttons is being pressed, so calls to
                // check() in initUi and updateUi are ignored.
                if (group!!.getChildAt(0).isPressed || group.getChildAt(1).isPressed) {
                    if (deviceType == 2 || deviceType ==4) {
                        when (checkedId) {
                            R.id.rb_dynamic -> vm.setMusicState2(1)
                            R.id.rb_calm -> vm.setMusicState2(2)
                        }
                    } else {
                        if (BleDeviceManager.getInstance().isConnectingDevice(vm.mDevice.extAddr)) {
                            // Defaults to 1 for any checked id that is neither radio button.
                            var workMode = 1
                            when (checkedId) {
                                R.id.rb_dynamic -> workMode = 1
                                R.id.rb_calm -> workMode = 2
                            }
                            // This key and the sensitivity key carry no device id, unlike the
                            // per-device music color key.
                            SPHelper.put("com.velrivik.tsmart.app.SP_KET_FOR_MUSIC_MODE", workMode)
                            EventBus.getDefault().post(UpdateRecordConfig(null, workMode, null, null, null))
                        } else {
                            playToast("Please establish Bluetooth connection to the device to enable Music Mode.")
                        }
                    }
                }
            }
        })

        requireView().findViewById<AppCompatSeekBar>(R.id.sb_sensitivity).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            // Sends once when the drag ends rather than on every progress step.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBar != null) {
                    if (deviceType == 2 || deviceType ==4) {
                        vm.setSensitivity2(seekBar.progress)
                    } else {
                        if (BleDeviceManager.getInstance().isConnectingDevice(vm.mDevice.extAddr)) {
                            // Adds one to map the 0..99 bar back to 1..100, e.g. progress 0 is
                            // saved and sent as 1.
                            vm.sensitivity = seekBar.progress + 1
                            SPHelper.put("com.velrivik.tsmart.app.SP_KET_FOR_SENSITIVITY", vm.sensitivity)
                            EventBus.getDefault().post(UpdateRecordConfig(null, null, vm.sensitivity, null, null))

                        } else {
                            playToast("Please establish Bluetooth connection to the device to enable Music Mode.")
                        }
                    }
                }
            }
        })

        requireView().findViewById<SelectColorView>(R.id.select_color_view).setOnColorSelectedListener(object : SelectColorView.OnColorSelectedListener {
            override fun onWarmChange(progress: Int) {}

            override fun onColorChange(colorInt: Int) {
                if (deviceType == 2 ||deviceType == 4) {
                    // Types 2 and 4 pass the picked color straight to the view model; the local
                    // picker and preferences are left unchanged here.
                    vm.setColor(colorInt)
                } else {
                    if (BleDeviceManager.getInstance().isConnectingDevice(vm.mDevice.extAddr)) {
                        updateSelectedColor(colorInt)
                        vm.musicModeColor = ColorUtils.intColorToHexRGB(colorInt)
                        SPHelper.put("com.velrivik.tsmart.app.SP_KET_FOR_MUSIC_COLOR_" + vm.mDevice.deviceId, vm.musicModeColor)

                        val tbAttributeRec = TBAttributeRec()
                        tbAttributeRec.pointName = "color_data"
                        // Stores the color as a decimal string of its RGB value, e.g. 0xFF8800
                        // gives "FF8800", which parses to 16746496.
                        tbAttributeRec.value = ColorUtils.intColorToHexRGB(colorInt).toLong(16).toString()
                        tbAttributeRec.pointIndex = 6
                        // Updates the device's local point data, so later reads of color_data see
                        // the new color.
                        vm.mDevice.pointDataMap["color_data"] = tbAttributeRec
                        vm.setCurrentColor(colorInt)
                    } else {
                        playToast("Please establish Bluetooth connection to the device to enable Music Mode.")
                    }
                }
            }

            override fun onWarmSwitch(isBright: Boolean) {}
        })
    }


    /**
     * Last color and mode handed to stopRecord; the color is a hex string like the view model's
     * musicModeColor.
     */
    var currentColor = "FFFFFF"
    var mCurrentMode: Int = 1
    fun stopRecord(currentMode: Int, currentColor: String) {
        Log.i("MusicLog", "stopRecord")
        this.mCurrentMode = currentMode
        this.currentColor = currentColor
        // stop a running recording, otherwise restore the given mode
        if (vm.isRecording) {
            if (isVMInitialized()) vm.stopRecord(requireActivity())
        } else {
            // Mode 2 is restored together with the color, mode 1 turns the light off, and any
            // other mode is set together with the device type.
            if (mCurrentMode == 2) {
                vm.setWorkModeAndColor(mCurrentMode, currentColor)
            } else if (mCurrentMode == 1) {
                vm.powerSwitch(false)
            } else {
                vm.setWorkMode(mCurrentMode, deviceType)
            }
        }
    }

     /**
      * Each key is handled only when present; the values are strings parsed with toInt or toLong,
      * so a non-numeric value throws NumberFormatException.
      */
     private fun updateUi(attributes: Map<String, TBAttributeRec>) {
         attributes["microphone_sensitivity"]?.let {
            if (deviceType == 2 || deviceType == 4) {
                requireView().findViewById<AppCompatSeekBar>(R.id.sb_sensitivity).progress = it.value.toInt()
            }
        }

         attributes["auto_color_switch"]?.let {
            if (deviceType == 2 || deviceType == 4) {
                // A value of 1 means auto color is on; any other number means off, which shows the
                // color picker.
                val isAutoColor = it.value.toInt() == 1
                requireView().findViewById<Switch>(R.id.sw_auto_color).isChecked = isAutoColor
                vm.isAutoColor = isAutoColor
                if (isAutoColor) {
                    requireView().findViewById<SelectColorView>(R.id.select_color_view).visibility = View.GONE
                } else {
                    requireView().findViewById<SelectColorView>(R.id.select_color_view).visibility = View.VISIBLE
                }
            }
        }

         attributes["music_state"]?.let {
            if (deviceType == 2 || deviceType == 4) {
                var type: Int = it.value.toInt()
                // Clamps music_state into 1..2 so the child index is 0 or 1, e.g. 5 becomes 2 and
                // 0 becomes 1.
                type = if (type > 2) 2 else type
                type = if (type < 1) 1 else type
                requireView().findViewById<RadioGroup>(R.id.rg_music_type).check(requireView().findViewById<RadioGroup>(R.id.rg_music_type).getChildAt(type - 1).id)
            }
        }


         attributes["work_mode"]?.let {
             if (deviceType != 2 && deviceType != 4) {
                 isCurrentMode = it.value.toInt() == 1
                 if (isCurrentMode) {
                     // When work_mode is 1, the view model's mutable-colors flag follows the
                     // switch, and with auto color off the saved music color is applied.
                     vm.setIsMutableColors(requireView().findViewById<Switch>(R.id.sw_auto_color).isChecked)
                     if (!requireView().findViewById<Switch>(R.id.sw_auto_color).isChecked) {
                         vm.setCurrentColor(Color.parseColor("#" + vm.musicModeColor))
                     }
                     if (!BleDeviceManager.getInstance().isConnectingDevice(vm.mDevice.extAddr)) {
                         playToast("Please establish Bluetooth connection to the device to enable Music Mode.")
                     }
                 }
             }
         }


         attributes["color_data"]?.let {
             if (deviceType == 2 || deviceType == 4) {
                // color_data arrives as a decimal number; it is turned into hex and left-padded to
                // six digits, e.g. 255 becomes "ff" and then "0000ff", and takeLast also drops any
                // digits above six.
                var value = it.value.toLong().toString(16)
                value = ("000000" + value).takeLast(6)
                vm.getBrightnessAndColor(value)
            }
        }
    }





    override fun initLiveData() {
        // Both observers use the fragment itself as lifecycle owner; attribute maps go through
        // updateUi and colors through updateSelectedColor.
        vm.updatedAttributeMap.observe(this) {
            updateUi(it)
        }
        vm.colorLiveData.observe(this) {
            updateSelectedColor(it)
        }
    }


    /**
     * Besides moving the picker, every call posts the color as hex in the first UpdateRecordConfig
     * slot, so initUi and each color change also update the record config.
     */
    private fun updateSelectedColor(color: Int) {
        LogUtil.i("color===" + color.toString(16))
        requireView().findViewById<SelectColorView>(R.id.select_color_view).setSelectedColor(color)
        EventBus.getDefault().post(UpdateRecordConfig(ColorUtils.intColorToHexRGB(color), null, null, null, null))

    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

    }

    override fun onDestroyView() {
            super.onDestroyView()
        // Asks the view model to stop recording whenever the view is torn down, whether or not
        // isRecording is set.
        vm.stopRecord(requireActivity())
    }
}
