/*
 * Handles user taps on the power switch and sends the on or off command through activity.vm. On
 * the first mode page, device types other than 2 and 4 also check the record permission when
 * switching on. When switching off while recording, they stop recording first.
 */
package com.velrivik.tsmart.device.ui.light.details

import android.util.Log
import android.widget.CompoundButton
import com.velrivik.tsmart.device.R
import kotlin.concurrent.thread

/**
 * 开关机
 */
internal class PowerSwitchListener( private val activity: DeviceDetailsActivity) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        // isPressed filters out setChecked calls made by code, so only user taps send commands.
        if (!compoundButton.isPressed) {
            return
        }
        val vpMode = activity.findViewById<CustomViewPager>(R.id.vp_mode)
        if (vpMode.currentItem == 0) {
            if (isChecked) {
                // 当前颜色
                activity.vm.currentColor
            }
            if (activity.deviceType == 2 || activity.deviceType == 4) {
                activity.vm.powerSwitch(isChecked)
            } else {
                // 开关灯
                if (isChecked) {
                    activity.vm.powerSwitch(isChecked)
                    Log.i("MusicLog", "sw_power.setOnCheckedChangeListener")
                    activity.checkRecordPermission()
                } else {
                    if (activity.vm.isRecording) {
                        // Runs on a background thread so the STOP_RECORD_CONTROL_DELAY wait keeps
                        // the UI thread free and the off command is sent after recording stops.
                        thread {
                            activity.vm.stopRecord(activity)
                            Thread.sleep(activity.vm.STOP_RECORD_CONTROL_DELAY)
                            activity.vm.powerSwitch(isChecked)
                        }
                    } else {
                        activity.vm.powerSwitch(isChecked)
                    }
                }
            }
        } else {
            activity.vm.powerSwitch(isChecked)
        }
    }
}
