/*
 * Checks the light's settings screen with a BleDeviceStandIn lamp and LightTestCloud. The panel is
 * opened and the test waits until the lamp has received 0x82 and the power switch is enabled.
 * Settings are reached through the gear, and deletion is confirmed in the dialog. The test then
 * checks the attributes written to the lamp, the unbind and scene-delete requests, and that the
 * RESULT_OK handed back closes the panel.
 */
package com.velrivik.tsmart.device.ui.setting

import android.app.Activity
import android.view.View
import android.widget.Switch
import android.widget.TextView
import com.soldaren.standin.BleDeviceStandIn
import com.velrivik.base.BaseApplication
import com.velrivik.base.utils.DialogUtil
import com.velrivik.tsmart.device.LightTestCloud
import com.velrivik.tsmart.device.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The light's settings screen, opened from the panel's gear. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class DeviceSettingActivityTest {
    private val lamp = BleDeviceStandIn(BleDeviceStandIn.Kind.LIGHT, "AA:BB:CC:DD:EE:01", "a4c138000001", 300011)
    /**
     * The cloud holds one light, d1. Its extAddr is the lamp's own id in upper case, and its
     * gatewayUid g1 is what the unbind must send.
     */
    private val cloud = LightTestCloud("""[{"id":"d1","deviceName":"Desk lamp","gatewayUid":"g1","productId":"SL-WB-01",
        "extAddr":"A4C138000001","online":0,"deviceVersions":[],"pointDataMap":{}}]""")

    @After
    fun tearDown() = cloud.stop()

    @Test
    fun deletingTheLightTurnsItWhiteUnbindsItFromTheAccountAndItsRulesAndClosesThePanel() {
        lamp.advertise()
        val panel = cloud.openPanel("d1", "Desk lamp")
        cloud.waitFor { lamp.commands.contains(0x82) && panel.findViewById<Switch>(R.id.sw_power).isEnabled }
        panel.findViewById<View>(R.id.btn_setting).performClick()
        val opened = shadowOf(panel).nextStartedActivityForResult
        val settings = cloud.open(DeviceSettingActivity::class.java, opened.intent)
        assertEquals("Desk lamp", settings.findViewById<TextView>(R.id.tv_name).text.toString())

        // Both answers are set before the delete, so the unbind and the scene delete each get a
        // success status.
        cloud.cloud.answers["/device-api/family/device/unbind/v2"] = 200 to """{"status":0,"data":{}}"""
        cloud.cloud.answers["/api-back/scene/action/delete"] = 200 to """{"status":0,"data":{}}"""
        settings.findViewById<View>(R.id.btn_delete).performClick()
        DialogUtil.getDialog().findViewById<View>(R.id.text_confirm).performClick()
        // Waits for three things: the screen closing, the scene delete reaching the cloud, and
        // attribute 11 being written to the lamp.
        cloud.waitFor { settings.isFinishing && cloud.requests("/api-back/scene/action/delete").isNotEmpty() && lamp.attribute(11) != null }
        // white: on, single-colour mode, backlight, full brightness
        assertEquals(listOf(1, 2, 1, 100), listOf(1, 2, 11, 7).map { lamp.attribute(it)!![0].toInt() })
        // The unbind sends the gatewayUid as deviceUid, not the device id d1.
        assertEquals("g1", cloud.requests("/device-api/family/device/unbind/v2").single()["deviceUid"].asString)
        assertEquals("d1", cloud.requests("/api-back/scene/action/delete").single()["deviceId"].asString)
        assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)

        // The settings result is handed to the panel by hand, as the shadow does not pass it on.
        shadowOf(panel).receiveResult(opened.intent, shadowOf(settings).resultCode, shadowOf(settings).resultIntent)
        assertTrue(panel.isFinishing)
    }
}
