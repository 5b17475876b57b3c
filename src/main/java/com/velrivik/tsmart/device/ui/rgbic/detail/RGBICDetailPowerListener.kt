/*
 * Sends user taps on the RGBIC power switch to the activity's view model. On mode page 0,
 * switching on may request recording permission, and switching off during recording stops the
 * recording before power-off.
 */
package com.velrivik.tsmart.device.ui.rgbic.detail

import android.util.Log
import android.widget.CompoundButton
import com.velrivik.tsmart.cloud.entity.TBAttributeRec
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.ui.light.details.CustomViewPager
import com.velrivik.tsmart.device.ui.rgbic.detail.mode.music.MusicModeFragment
import kotlin.concurrent.thread

// The device is private to the activity, so its point data is read through a provider
internal class RGBICDetailPowerListener(private val activity: RGBICDetailActivity, private val musicModeFragment: MusicModeFragment, private val pointDataMap: () -> Map<String, TBAttributeRec>?) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        // Changes made in code rather than by touch are ignored, so syncing the switch does not
        // send a command.
        if (!button.isPressed) return
        val viewPager = activity.findViewById<CustomViewPager>(R.id.vp_mode)
        val currentItem = viewPager.currentItem
        if (currentItem == 0) {
            if (isChecked) {
                activity.vm.powerSwitch(isChecked)

                //音乐模式如果摄音开启则开始请求权限
                if (musicModeFragment.isInitUI() && pointDataMap() != null) {
                    Log.i("MusicLog", "sw_power.setOnCheckedChangeListener")
                    val attributeRec: TBAttributeRec? = pointDataMap()?.get("pickup_equipment")
                    attributeRec?.let {
                        // A nonzero pickup_equipment value triggers the permission check; a
                        // missing entry skips it.
                        if (it.value.toInt() != 0) {
                            activity.checkRecordPermission()
                        }
                    }
                }
            } else if (activity.vm.isRecording)
                // Runs off the main thread so the sleep does not block the UI, and the delay makes
                // power-off follow the stop.
                thread {
                    activity.vm.stopRecord(activity)
                    Thread.sleep(activity.vm.STOP_RECORD_CONTROL_DELAY)
                    activity.vm.powerSwitch(isChecked)
                }
            else
                activity.vm.powerSwitch(isChecked)
        } else {
            activity.vm.powerSwitch(isChecked)
        }
    }
}
