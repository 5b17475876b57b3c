package com.velrivik.tsmart.device.ui.light.details

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import com.soldaren.standin.BleDeviceStandIn
import com.velrivik.base.BaseApplication
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.views.wheel.WheelPicker
import com.velrivik.tsmart.device.LightTestCloud
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.service.MusicRecordService
import com.velrivik.tsmart.device.ui.light.timer.DeviceTimerActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import kotlin.math.PI
import kotlin.math.roundToInt
import kotlin.math.sin

/** The light panel as the device list opens it, on a Bluetooth lamp (the BLE device stand-in). */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class DeviceDetailsActivityTest {
    private val lamp = BleDeviceStandIn(BleDeviceStandIn.Kind.LIGHT, "AA:BB:CC:DD:EE:01", "a4c138000001", 300011)
    private val cloud = LightTestCloud("""[{"id":"d1","deviceName":"Desk lamp","gatewayUid":"g1","productId":"SL-WB-01",
        "extAddr":"A4C138000001","online":0,"deviceVersions":[],"pointDataMap":{}},
        {"id":"d9","deviceName":"Hall lamp","gatewayUid":"g9","productId":"SL-WB-01","extAddr":"A4C138000009","online":0,
        "deviceVersions":[],"pointDataMap":{}}]""")

    @After
    fun tearDown() {
        ShadowAudioRecord.clearSource()
        cloud.stop()
    }

    /** Opens the panel and waits until it has the lamp's state over Bluetooth. */
    private fun open(): DeviceDetailsActivity {
        lamp.advertise()
        val panel = cloud.openPanel("d1", "Desk lamp")
        cloud.waitFor { lamp.commands.contains(0x82) && panel.findViewById<Switch>(R.id.sw_power).isEnabled }
        return panel
    }

    private fun press(view: View) {
        view.isPressed = true
        view.performClick()
    }

    @Test
    fun thePanelConnectsOverBluetoothAndSwitchesPowerBrightnessAndMode() {
        val panel = open()
        assertEquals("Desk lamp", panel.findViewById<TextView>(R.id.tv_name).text.toString())
        assertTrue(lamp.isConnected)
        assertEquals(listOf(0x87, 0x82), lamp.commands.take(2))

        press(panel.findViewById<Switch>(R.id.sw_power))
        cloud.waitFor { lamp.attribute(1)?.get(0) == 1.toByte() }

        panel.findViewById<TextView>(R.id.rb_color_mode).performClick()
        // the lamp's report of its new mode reaches the panel
        cloud.waitFor { panel.vm.mDevice.pointDataMap["work_mode"]?.value == "2" }
        assertEquals(2.toByte(), lamp.attribute(2)!![0])
        val brightness = panel.findViewById<SeekBar>(R.id.sb_brightness)
        brightness.progress = 39
        shadowOf(brightness).onSeekBarChangeListener.onStopTrackingTouch(brightness)
        // the lamp's firmware (1.2.3, read over 0x91) takes brightness as its own data point
        cloud.waitFor { lamp.attribute(7)?.get(0) == 40.toByte() }
        // a report of the lamp's state from before may show its old brightness first
        cloud.waitFor { panel.findViewById<TextView>(R.id.tv_brightness_percent).text.toString() == "40%" }
    }

    @Test
    fun theBluetoothLampsReportsStayOutOfAnotherLampsOpenPanel() {
        val hall = cloud.openPanel("d9", "Hall lamp")
        open()
        assertEquals(mapOf<String, Any>(), hall.vm.mDevice.pointDataMap)
    }

    /** Turns the time picker's wheels to the hour (the app's default 24-hour clock) and confirms. */
    private fun pickTime(timer: Activity, row: Int, hour: Int) {
        timer.findViewById<View>(row).performClick()
        val picker = DialogUtil.getDialog()
        picker.findViewById<WheelPicker>(R.id.wp_hour).setSelectedItemPosition(hour)
        picker.findViewById<WheelPicker>(R.id.wp_min).setSelectedItemPosition(0)
        picker.findViewById<View>(R.id.btn_confirm).performClick()
    }

    @Test
    fun aScheduleSetOnTheTimerScreenGoesToTheLampAndItsSwitchTurnsItOn() {
        val panel = open()
        panel.findViewById<View>(R.id.btn_timer).performClick()
        val opened = shadowOf(panel).nextStartedActivityForResult
        val timer = cloud.open(DeviceTimerActivity::class.java, opened.intent)
        pickTime(timer, R.id.btn_start_time, 8)
        pickTime(timer, R.id.btn_end_time, 22)
        timer.findViewById<View>(R.id.btn_select_all).performClick()
        timer.findViewById<View>(R.id.btn_confirm).performClick()
        assertTrue(timer.isFinishing)
        shadowOf(panel).receiveResult(opened.intent, shadowOf(timer).resultCode, shadowOf(timer).resultIntent)

        // every day (0x7F) while the switch is off, on minute 480, off minute 1320, type "on"
        cloud.waitFor { lamp.attribute(5) != null && panel.findViewById<Switch>(R.id.sw_timer).isEnabled }
        assertArrayEquals(byteArrayOf(0x7F, 0x01, 0xE0.toByte(), 0x05, 0x28, 0x01), lamp.attribute(5))
        assertEquals("08:00 - 22:00", panel.findViewById<TextView>(R.id.tv_time_slot).text.toString())
        press(panel.findViewById<Switch>(R.id.sw_timer))
        cloud.waitFor { lamp.attribute(5)!![0] == 0xFF.toByte() }

        // opened again, the schedule is on screen, and the title's back leaves it without a result
        panel.findViewById<View>(R.id.btn_timer).performClick()
        val again = cloud.open(DeviceTimerActivity::class.java, shadowOf(panel).nextStartedActivityForResult.intent)
        assertEquals("08:00", again.findViewById<TextView>(R.id.tv_start_time).text.toString())
        again.findViewById<View>(R.id.tv_left).performClick()
        assertTrue(again.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).resultCode)
    }

    @Test
    fun onTheMusicPageTheMicrophoneDrivesTheLampsColour() {
        shadowOf(cloud.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        var n = 0L
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                for (i in offsetInShorts until offsetInShorts + sizeInShorts) {
                    audioData[i] = (8080 * sin(2 * PI * 64 * n++ / 4096)).roundToInt().toShort()
                }
                return sizeInShorts
            }
        })
        // the lamp starts in music mode: the panel asks for the microphone and starts recording
        val panel = open()
        val started = cloud.await { shadowOf(cloud.app).nextStartedService }
        assertEquals(MusicRecordService::class.java.name, started.component!!.className)
        val service = Robolectric.buildService(MusicRecordService::class.java, started).create().startCommand(0, 1).get()
        try {
            assertEquals("Music Mode Running", shadowOf(shadowOf(service).lastForegroundNotification).contentTitle)
            // white at the loudness's brightness: the tone fills the dynamic mode's range, up to the 50% music brightness
            cloud.waitFor { lamp.attribute(6)?.contentEquals(byteArrayOf(0, 0x80.toByte(), 0x80.toByte(), 0x80.toByte())) == true }
            assertTrue(panel.vm.isRecording)
        } finally {
            service.onDestroy()
        }
    }
}
