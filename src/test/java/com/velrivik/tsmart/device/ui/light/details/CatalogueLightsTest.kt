/*
 * Opens DeviceDetailsActivity through RouterRuler, as the device list does, for two bound lamps
 * that report little of their own state. In the first, Bluetooth is off and the lamp is reached
 * only over MQTT. In the second, the lamp is a Bluetooth device. Each test walks from the panel to
 * the settings screen and then to the info or upgrade screen. It takes each next screen from the
 * intent the previous one started and starts it with world.start. tearDown dismisses any dialog
 * that is still open before stopping the world.
 */
package com.velrivik.tsmart.device.ui.light.details

import android.bluetooth.BluetoothAdapter
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import com.google.gson.JsonParser
import com.soldaren.standin.BleDeviceStandIn
import com.velrivik.base.BaseApplication
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.ui.light.details.modeFragment.musicMode.MusicModeFragment
import com.velrivik.tsmart.device.ui.setting.BleSettingActivity
import com.velrivik.tsmart.device.ui.setting.DeviceInfoActivity
import com.velrivik.tsmart.device.ui.setting.DeviceSettingActivity
import com.velrivik.tsmart.device.ui.upgrade.DeviceUpgradeActivity
import com.velrivik.tsmart.ui.configure.AddDeviceWorld
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Light panels of types 2 and 4 as the device list opens them, on what the cloud stand-in's catalogue gives for a
 * light that has reported little or nothing yet.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class CatalogueLightsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own world.
     */
    private val world = AddDeviceWorld()

    @After
    fun tearDown() {
        // DialogUtil is called statically, so a dialog left open here, such as the firmware
        // prompt, would otherwise outlive the test.
        DialogUtil.dismissDialog()
        world.stop()
    }

    /**
     * Builds the same Bundle the device list would. It then starts the activity from the intent
     * the router actually launched, so the panel sees exactly the extras RouterRuler puts in.
     */
    private fun open(deviceId: String): DeviceDetailsActivity {
        RouterRuler.getInstance().startDeviceDetailsActivity(world.app, Bundle().apply {
            putString("deviceId", deviceId)
            putString("deviceName", "Lamp")
        })
        return world.start(DeviceDetailsActivity::class.java, shadowOf(world.app).nextStartedActivity)
    }

    @Test
    fun aWallLampOnlineThroughTheCloudOpensOnItsMusicTypeAndItsInfoShowsTheSignalItReports() {
        // With the adapter off, the panel can reach the lamp only through the cloud.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        val id = world.bound(Constant.ProductIDs[1], "A4C138000011")
        // single() fails unless exactly one device is bound, so this is the lamp bound just above.
        val lamp = world.cloud.boundDevices().single().mqtt()
        lamp.connect(world.broker.url)
        try {
            // switched on by hand: its report, with its signal, reaches the cloud
            lamp.points[1] = JsonParser.parseString("""{"i":1,"t":9,"v":true}""").asJsonObject
            lamp.report()
            // Opens the panel only once the family list holds power_onoff "true". takeIf turns any
            // other value into null.
            world.await { world.familyDevices().single().pointDataMap["power_onoff"]?.value?.takeIf { it == "true" } }
            val panel = open(id)
            // music_state never reported: the catalogue's zero, the first music type
            val types = panel.supportFragmentManager.fragments.filterIsInstance<MusicModeFragment>().single()
                .requireView().findViewById<RadioGroup>(R.id.rg_music_type)
            // Checked on the group's first child, the first music type.
            assertEquals(types.getChildAt(0).id, types.checkedRadioButtonId)
            DialogUtil.dismissDialog() // the new-firmware prompt

            panel.findViewById<View>(R.id.btn_setting).performClick()
            // The settings screen is started for a result, so its intent is read from
            // nextStartedActivityForResult.
            val settings = world.start(DeviceSettingActivity::class.java, shadowOf(panel).nextStartedActivityForResult.intent)
            settings.findViewById<View>(R.id.btn_device_info).performClick()
            val info = world.start(DeviceInfoActivity::class.java, shadowOf(settings).nextStartedActivity)
            val strength = info.findViewById<View>(R.id.wifi_strength_layout).findViewById<TextView>(R.id.tv_right)
            // Waits until the signal row leaves its "--" placeholder.
            world.await { strength.text.toString().takeIf { it != "--" } }
            // The expected label follows the lamp's own signal: below -70 reads "Poor", anything
            // else "Strong".
            assertEquals(if (lamp.signal < -70) "Poor" else "Strong", strength.text.toString())
        } finally {
            // In finally, so the lamp's MQTT connection closes even if an assertion fails.
            lamp.disconnect()
        }
    }

    @Test
    fun aBluetoothLampOpensOnTheCataloguesDataAndTakesTheCataloguesFirmware() {
        val lamp = BleDeviceStandIn(BleDeviceStandIn.Kind.LIGHT, "AA:BB:CC:DD:EE:12", "a4c138000012", 300026)
        val id = world.bound(Constant.ProductIDs[6], lamp.mac)
        lamp.advertise()
        val panel = open(id)
        // Waits until the panel has its Bluetooth pack info and the lamp has received command
        // 0x82.
        world.await { panel.blePackInfo?.takeIf { lamp.commands.contains(0x82) } }
        DialogUtil.dismissDialog() // the new-firmware prompt

        panel.findViewById<View>(R.id.btn_setting).performClick()
        val settings = world.start(BleSettingActivity::class.java, shadowOf(panel).nextStartedActivityForResult.intent)
        settings.findViewById<View>(R.id.btn_ble_version).performClick()
        val upgrade = world.start(DeviceUpgradeActivity::class.java, shadowOf(settings).nextStartedActivityForResult.intent)
        upgrade.findViewById<View>(R.id.layout_upgrade).performClick()
        // the lamp got the whole file with the MD5 the app sent, and the screen closes
        assertEquals(0, world.await { lamp.upgradeResult })
        // takeIf keeps waiting until isFinishing turns true.
        world.await { upgrade.isFinishing.takeIf { it } }
    }
}
