/*
 * Drives RGBICDetailActivity under Robolectric through StripWorld, which builds a strip, opens the
 * panel with the intent the device list would send, and waits on blocks that yield null until
 * their condition holds. The cloud test checks each control by the value it puts on the MQTT
 * strip's data points and by the views that the strip's reports update. The two Bluetooth tests
 * start a BleDeviceStandIn advertising before the panel opens, so the panel can reach it, and they
 * read the attribute bytes it received. tearDown closes world after each test.
 */
package com.velrivik.tsmart.device.ui.rgbic.detail

import android.Manifest
import android.view.View
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import com.soldaren.standin.BleDeviceStandIn
import com.velrivik.base.BaseApplication
import com.velrivik.base.utils.DialogUtil
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.rgbic.StripWorld
import com.velrivik.tsmart.device.service.MusicRecordService
import com.velrivik.tsmart.device.ui.rgbic.detail.mode.music.MusicModeFragment
import com.velrivik.tsmart.device.ui.light.timer.DeviceTimerActivity
import com.velrivik.tsmart.device.ui.setting.DeviceSettingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The RGBIC strip's panel as the device list opens it, over the cloud (MQTT) or over Bluetooth. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class RGBICDetailActivityTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own world.
     */
    private val world = StripWorld()

    @After
    fun tearDown() = world.stop()

    /**
     * Wraps performClick in a press so the change counts as the user's; the mode pages send only
     * what the user switches, as the gradient switch in RgbicModePagesTest shows.
     */
    private fun press(view: View) {
        view.isPressed = true
        view.performClick()
        view.isPressed = false
    }

    @Test
    fun overTheCloudThePanelSwitchesPowerBrightnessAndModeAndOffersTheNewFirmware() {
        val strip = world.strip("A4C138000007")
        val panel = world.start(RGBICDetailActivity::class.java, world.openPanel(strip, "Desk strip"))
        assertEquals("Desk strip", panel.findViewById<TextView>(R.id.tv_name).text.toString())
        // the strip's firmware is 1.2.3 and the cloud has 1.2.4
        world.await { panel.findViewById<TextView>(R.id.tv_firmware).text.takeIf { it.isNotEmpty() } }
        // Once the firmware text is filled in, the update prompt is DialogUtil's current dialog;
        // it is dismissed so it does not cover the controls pressed next.
        assertEquals(panel.getString(R.string.download_new_firmware_tips),
            DialogUtil.getDialog().findViewById<TextView>(R.id.text_mon).text.toString())
        DialogUtil.dismissDialog()

        press(panel.findViewById<Switch>(R.id.sw_power))
        // Power goes out as text on data point 1; the first press turns the online strip off, and
        // the panel then shows device_off_tips.
        world.await { world.point(strip, 1)?.takeIf { it == "false" } }
        world.await { panel.findViewById<View>(R.id.device_off_tips).isShown.takeIf { it } }
        press(panel.findViewById<Switch>(R.id.sw_power))
        world.await { world.point(strip, 1)?.takeIf { it == "true" } }
        panel.findViewById<View>(R.id.rb_color_mode).performClick()
        // Colour mode goes out as "2" on data point 2.
        world.await { world.point(strip, 2)?.takeIf { it == "2" } }
        // the mode goes out with the strip's own brightness
        assertEquals("50", world.point(strip, 7))
        // the strip's report of its new mode reaches the panel
        world.await { panel.findViewById<View>(R.id.rb_color_mode).isSelected.takeIf { it } }
        val brightness = panel.findViewById<SeekBar>(R.id.sb_brightness)
        // A progress of 39 arrives as brightness 40 on point 7, one more than the progress.
        // Setting progress does not call onStopTrackingTouch, so the test calls the listener
        // itself, as a finger lifting would.
        brightness.progress = 39
        shadowOf(brightness).onSeekBarChangeListener.onStopTrackingTouch(brightness)
        world.await { world.point(strip, 7)?.takeIf { it == "40" } }

        panel.findViewById<View>(R.id.btn_timer).performClick()
        // Timer and settings both open for a result; settings gets the strip's deviceId as its
        // "deviceId" extra.
        assertEquals(DeviceTimerActivity::class.java.name, shadowOf(panel).nextStartedActivityForResult.intent.component!!.className)
        panel.findViewById<View>(R.id.btn_setting).performClick()
        val settings = shadowOf(panel).nextStartedActivityForResult.intent
        assertEquals(DeviceSettingActivity::class.java.name, settings.component!!.className)
        assertEquals(strip.deviceId, settings.getStringExtra("deviceId"))
    }

    @Test
    fun offlineInTheCloudThePanelConnectsToTheStripOverBluetoothAndControlsIt() {
        // the cloud has no segments from the strip yet
        val mqtt = world.strip("A4C138000008", online = false, segments = false)
        // The BleDeviceStandIn's id is the cloud strip's MAC in lower case; advertising before the
        // panel starts lets the panel find it while the cloud shows the strip offline.
        val strip = BleDeviceStandIn(BleDeviceStandIn.Kind.STRIP, "AA:BB:CC:DD:EE:08", "a4c138000008", 300027)
        strip.advertise()
        val panel = world.start(RGBICDetailActivity::class.java, world.openPanel(mqtt, "Shelf strip"))
        // The power switch turns enabled once the panel reaches the strip over Bluetooth; nothing
        // is pressed until command 0x82 is among what the strip received.
        world.await { panel.findViewById<Switch>(R.id.sw_power).isEnabled.takeIf { it } }
        assertTrue(strip.isConnected)
        world.await { strip.commands.takeIf { it.contains(0x82) } }

        press(panel.findViewById<Switch>(R.id.sw_power))
        // Over Bluetooth the same controls write attribute bytes: power to attribute 1, and mode
        // to attribute 2, where scene mode is 3, as on the cloud's point 2.
        world.await { strip.attribute(1)?.takeIf { it[0] == 1.toByte() } }
        panel.findViewById<View>(R.id.rb_scene_mode).performClick()
        world.await { strip.attribute(2)?.takeIf { it[0] == 3.toByte() } }
    }

    @Test
    fun overBluetoothThePhonesMicrophoneRecordsTheMusicAndAnotherModeStopsTheRecording() {
        val mqtt = world.strip("A4C138000009", online = false)
        val strip = BleDeviceStandIn(BleDeviceStandIn.Kind.STRIP, "AA:BB:CC:DD:EE:09", "a4c138000009", 300027)
        strip.advertise()
        // RECORD_AUDIO is granted before the panel starts so that the music page may use the
        // microphone.
        shadowOf(world.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val panel = world.start(RGBICDetailActivity::class.java, world.openPanel(mqtt, "Music strip"))
        world.await { strip.commands.takeIf { it.contains(0x82) } }
        // The music page is in the fragment manager without music mode being chosen; single()
        // fails if there is none or more than one.
        val music = panel.supportFragmentManager.fragments.filterIsInstance<MusicModeFragment>().single().requireView()
        music.findViewById<View>(R.id.btn_phone).performClick()
        // Attribute 13 set to 1 switches the music source to the phone.
        world.await { strip.attribute(13)?.takeIf { it[0] == 1.toByte() } }
        // the strip's answer (the phone listens, in music mode) starts the recording
        world.await { shadowOf(world.app).nextStartedService?.takeIf { it.component?.className == MusicRecordService::class.java.name } }

        // Colour mode, 2 on attribute 2, stops MusicRecordService, which the test reads as the
        // application's next stopped service.
        panel.findViewById<View>(R.id.rb_color_mode).performClick()
        world.await { strip.attribute(2)?.takeIf { it[0] == 2.toByte() } }
        assertEquals(MusicRecordService::class.java.name, shadowOf(world.app).nextStoppedService.component!!.className)
    }
}
