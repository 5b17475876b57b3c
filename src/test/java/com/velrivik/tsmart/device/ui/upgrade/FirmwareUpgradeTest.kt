/*
 * Drives a Wi-Fi lamp that is reachable through the cloud and its MQTT broker, with Bluetooth off,
 * through the panel's new-firmware prompt and the cloud-run upgrade. setUp loads the upgrade task
 * and connects the lamp to the broker. openPanel waits until the panel shows that new firmware was
 * found. One test checks that the prompt is held back, using a timestamp the app keeps in
 * SPHelper. The other starts the upgrade from the prompt and lets the lamp's progress reports
 * close the upgrade screen.
 */
package com.velrivik.tsmart.device.ui.upgrade

import android.bluetooth.BluetoothManager
import android.content.Context
import android.view.View
import android.widget.TextView
import com.soldaren.standin.MqttDeviceStandIn
import com.velrivik.base.BaseApplication
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.SPHelper
import com.velrivik.tsmart.device.LightTestCloud
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.ui.light.details.DeviceDetailsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The new-firmware prompt of the light panel and the Wi-Fi upgrade it leads to, on a Wi-Fi lamp online through
 * the cloud whose Wi-Fi firmware 1.2.3 has a 1.2.4 upgrade task.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class FirmwareUpgradeTest {
    /**
     * Device d1 is online with Wi-Fi firmware (type 0) 1.2.3, numbered 66051, and reports power on
     * and work mode 2.
     */
    private val cloud = LightTestCloud("""[{"id":"d1","deviceName":"Desk lamp","gatewayUid":"g1","productId":"SL-WB-01",
        "extAddr":"A4C138000001","online":1,"model":"WB-01","deviceVersions":[{"type":0,"softwareVersion":"1.2.3","softwareVersionNum":66051}],
        "pointDataMap":{"power_onoff":{"pointIndex":1,"pointType":9,"value":"true"},"work_mode":{"pointIndex":2,"pointType":1,"value":"2"}}}]""")
    /**
     * Uses the same product, gateway, device id and address as the cloud's d1, so its MQTT
     * messages belong to that device.
     */
    private val lamp = MqttDeviceStandIn("SL-WB-01", "g1", "d1", "A4C138000001", "u1")

    @Before
    fun setUp() {
        // With the adapter off, the lamp can only be reached through the cloud and its broker.
        shadowOf((cloud.app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(false)
        // Task t7 leads to 66052 (1.2.4). Its remark is the text the upgrade screen must show
        // later.
        cloud.cloud.answers["/device-api/firmware/upgradePackage/get"] = 200 to """{"status":0,"data":[{"updateStatus":1,
            "firmwareUpdateTask":{"id":"t7","endVersion":"1.2.4","endVersionNo":66052,"packageType":0,"remark":"Faster colours"}}]}"""
        // The lamp joins the broker before any panel opens. tearDown disconnects it before it
        // stops the cloud.
        lamp.connect(cloud.broker.url)
    }

    @After
    fun tearDown() {
        lamp.disconnect()
        cloud.stop()
    }

    /** Opens the panel and waits until it has the cloud's upgrade task. */
    private fun openPanel(): DeviceDetailsActivity {
        val panel = cloud.openPanel("d1", "Desk lamp")
        cloud.waitFor { panel.findViewById<TextView>(R.id.tv_firmware).text.toString() == panel.getString(R.string.new_firmware_found) }
        return panel
    }

    /**
     * True only when a dialog is showing and its message is the download-new-firmware text, so any
     * other dialog does not count.
     */
    private fun prompted() = DialogUtil.isShowing() &&
        DialogUtil.getDialog().findViewById<TextView>(R.id.text_mon).text == cloud.app.getString(R.string.download_new_firmware_tips)

    @Test
    fun theNewFirmwarePromptComesBackAfterThreeDaysOnly() {
        openPanel()
        assertTrue(prompted())
        DialogUtil.dismissDialog()
        // A second open soon after the first must not prompt again.
        openPanel()
        assertFalse(prompted())

        val key = "d1_com.velrivik.tsmart.last_time_show_update_firmware_time"
        // The value is read as version_packageType_time. The test checks the first two parts and
        // shifts the third.
        val shown = SPHelper.getString(key, "").split("_")
        assertEquals(listOf("66052", "0"), shown.take(2))
        // Three days is 3 × 24 × 3600 × 1000 = 259,200,000 ms. Moving the stored time back by that
        // plus 1 ms makes it just over three days old, so the next open prompts again.
        SPHelper.put(key, "66052_0_${shown[2].toLong() - 3 * 24 * 3600 * 1000L - 1}")
        openPanel()
        assertTrue(prompted())
    }

    @Test
    fun theUpgradeStartedFromThePromptRunsInTheCloudAndItsProgressEndsIt() {
        val panel = openPanel()
        // Confirming the prompt starts the upgrade screen for a result, and its intent is replayed
        // here.
        DialogUtil.getDialog().findViewById<View>(R.id.text_confirm).performClick()
        val upgrade = cloud.open(DeviceUpgradeActivity::class.java, shadowOf(panel).nextStartedActivityForResult.intent)
        assertEquals("Faster colours", upgrade.findViewById<TextView>(R.id.upgrade_detail).text.toString())

        // The cloud's answer to the upgrade request is set before the tap, so the request
        // succeeds.
        cloud.cloud.answers["/device-api/firmware/upgrade"] = 200 to """{"status":0,"data":{}}"""
        upgrade.findViewById<View>(R.id.layout_upgrade).performClick()
        // The upgrade button is disabled once the request has gone out, and the test waits for
        // that.
        cloud.waitFor { !upgrade.findViewById<View>(R.id.layout_upgrade).isEnabled }
        // Exactly one upgrade request was sent, and it names the cloud's task t7.
        assertEquals("t7", cloud.requests("/device-api/firmware/upgrade").single()["taskId"].asString)
        assertEquals(View.VISIBLE, upgrade.findViewById<View>(R.id.progress).visibility)

        // A report of 60 leaves the screen open. The report of 100 finishes it and clears the
        // panel's new-firmware text.
        lamp.upgradeProgress(0, 60)
        lamp.upgradeProgress(0, 100)
        cloud.waitFor { upgrade.isFinishing }
        assertEquals("", panel.findViewById<TextView>(R.id.tv_firmware).text.toString())
    }
}
