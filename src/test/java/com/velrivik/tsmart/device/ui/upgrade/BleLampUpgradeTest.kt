/*
 * Runs a Bluetooth lamp against a cloud that offers a newer firmware package and checks that a
 * download failing its checksum is never sent to the lamp. openPanel loads the cloud with the
 * package description and the file, opens the light panel and waits until the panel is ready.
 * openUpgradeFromSettings then goes from that panel through the settings screen to the upgrade
 * screen. Each screen is rebuilt from the intent its predecessor started for a result. The test
 * taps upgrade and waits for the dialog to show the failure.
 */
package com.velrivik.tsmart.device.ui.upgrade

import android.view.View
import android.widget.TextView
import com.soldaren.standin.BleDeviceStandIn
import com.velrivik.base.BaseApplication
import com.velrivik.base.utils.DialogUtil
import com.velrivik.tsmart.device.LightTestCloud
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.ui.light.details.DeviceDetailsActivity
import com.velrivik.tsmart.device.ui.setting.BleSettingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * A Bluetooth-only lamp (product SL-BLE-01) whose product has a newer firmware package: its settings screen
 * offers it, and a download that fails its MD5 never reaches the lamp (CatalogueLightsTest takes the
 * catalogue's package to the lamp).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class BleLampUpgradeTest {
    /**
     * Its hex identifier matches the cloud device's extAddr except for letter case.
     */
    private val lamp = BleDeviceStandIn(BleDeviceStandIn.Kind.LIGHT, "AA:BB:CC:DD:EE:02", "a4c138000002", 300012)
    /**
     * The device is listed offline, and its firmware is type 1, version 1.2.3. 66051 is 0x010203,
     * one byte per part of 1.2.3, so the package offered below at 66052 counts as newer.
     */
    private val cloud = LightTestCloud("""[{"id":"d2","deviceName":"Car light","gatewayUid":"g2","productId":"SL-BLE-01",
        "extAddr":"A4C138000002","online":0,"model":"BLE-01","deviceVersions":[{"type":1,"softwareVersion":"1.2.3","softwareVersionNum":66051}],
        "pointDataMap":{}}]""")
    /** 300 bytes: two full packets of 128 and a last one of 44 */
    private val firmware = ByteArray(300) { (it % 95 + 32).toByte() }

    @After
    fun tearDown() = cloud.stop()

    /** Opens the lamp's panel over Bluetooth, with the cloud offering a 1.2.4 package of md5. */
    private fun openPanel(md5: ByteArray): DeviceDetailsActivity {
        // The file can be served as a US-ASCII string without changing a byte because each
        // firmware byte is it % 95 + 32, which lies between 32 and 126.
        cloud.cloud.answers["/files/fw.bin"] = 200 to String(firmware, Charsets.US_ASCII)
        // fileMd5 is written as two lowercase hex digits per byte of md5, and filePath points back
        // at the file answer set just above.
        cloud.cloud.answers["/device-api/firmware/product/upgradePackage/get"] = 200 to """{"status":0,"data":{"name":"1.2.4",
            "filePath":"${System.getProperty("cloud.url")}/files/fw.bin","fileMd5":"${md5.joinToString("") { "%02x".format(it) }}",
            "versionNo":66052}}"""
        lamp.advertise()
        val opened = cloud.openPanel("d2", "Car light")
        // Both conditions must hold before the new-firmware prompt can be dismissed. The lamp must
        // have received command 0x82, and the panel must have read the lamp's package info.
        cloud.waitFor { lamp.commands.contains(0x82) && opened.blePackInfo != null }
        DialogUtil.dismissDialog() // the new-firmware prompt
        return opened
    }

    private fun openUpgradeFromSettings(opened: DeviceDetailsActivity): DeviceUpgradeActivity {
        opened.findViewById<View>(R.id.btn_setting).performClick()
        // The settings button starts its screen for a result, and that intent is replayed into a
        // real BleSettingActivity.
        val settings = cloud.open(BleSettingActivity::class.java, shadowOf(opened).nextStartedActivityForResult.intent)
        // The version row must read new_version, showing that the settings screen saw the cloud's
        // package before the upgrade screen is opened from it.
        assertEquals(settings.getString(R.string.new_version), settings.findViewById<TextView>(R.id.tv_ble_version).text.toString())
        settings.findViewById<View>(R.id.btn_ble_version).performClick()
        return cloud.open(DeviceUpgradeActivity::class.java, shadowOf(settings).nextStartedActivityForResult.intent)
    }

    @Test
    fun aDownloadThatFailsItsChecksumNeverReachesTheLamp() {
        // The offered checksum is not computed from the served bytes, so the download is expected
        // to fail its check.
        val upgrade = openUpgradeFromSettings(openPanel(ByteArray(16)))
        upgrade.findViewById<View>(R.id.layout_upgrade).performClick()
        // The latest dialog is taken right after the tap, which makes it the one the upgrade
        // opened.
        val dialog = ShadowDialog.getLatestDialog()
        cloud.waitFor { dialog.findViewById<TextView>(R.id.tv_status).text.toString() == upgrade.getString(R.string.upgrade_fail) }
        // The three checks cover what follows the failure. The lamp never received command 0x8D,
        // the upgrade screen stays open, and the Bluetooth link is still up.
        assertFalse(lamp.commands.contains(0x8D))
        assertFalse(upgrade.isFinishing)
        assertTrue(lamp.isConnected)
    }
}
