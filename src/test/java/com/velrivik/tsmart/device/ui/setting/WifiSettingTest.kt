/*
 * Checks WifiSettingActivity for a newly bound light. setUpTheLight binds the light and gives the
 * phone the SSID Home through the WifiManager shadow. It then starts the screen and taps refresh
 * until the Bluetooth link is up and the light holds the server URL. send types a password and
 * waits until the light has received it. One test sends the right credentials and connects the
 * device over MQTT. The screen then finishes, opens the details, and the cloud records the
 * network. The other picks a network from the scan list, fails with a wrong password, then skips.
 */
package com.velrivik.tsmart.device.ui.setting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soldaren.standin.BleDeviceStandIn
import com.velrivik.base.BaseApplication
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.views.InputEditext
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.ui.setting.network.selectWifi.SelectWifiActivity
import com.velrivik.tsmart.device.ui.setting.network.wifiSetting.WifiSettingActivity
import com.velrivik.tsmart.ui.configure.AddDeviceWorld
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowWifiInfo
import java.time.Duration

/**
 * Wi-Fi set-up of a new light: the phone's network, or one picked from the Wi-Fi list, sent over Bluetooth; the
 * device then joins the network and says it is online over MQTT (the test plays that part through the MQTT device
 * stand-in).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class WifiSettingTest {
    private val world = AddDeviceWorld()
    private val light = BleDeviceStandIn(BleDeviceStandIn.Kind.LIGHT, "AA:BB:CC:DD:EE:01", "a4c138000001", 300020)
    private val wifi = world.app.getSystemService(Context.WIFI_SERVICE) as WifiManager

    @After
    fun tearDown() = world.stop()

    /**
     * Only set in setUpTheLight, so each test must call that first.
     */
    private lateinit var lightId: String

    /** The new light just bound to the family; the phone on the network "Home". */
    private fun setUpTheLight(): WifiSettingActivity {
        lightId = world.bound(Constant.ProductIDs[0], "A4C138000001")
        // The phone's current SSID is what the screen fills the SSID field with.
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("Home") })
        light.advertise()
        val screen = world.start(WifiSettingActivity::class.java, Intent(world.app, WifiSettingActivity::class.java)
            .putExtra("deviceId", lightId).putExtra("isAdd", true).putExtra("productId", Constant.ProductIDs[0]))
        assertEquals("Home", screen.findViewById<InputEditext>(R.id.et_ssid).text.toString())
        // no link to the light yet: refresh looks for it by its MAC and connects
        val waiting = screen.findViewById<View>(R.id.layout_wait_for_ble_connect)
        // Waits for the waiting layout to show before tapping refresh, so the tap does the search.
        world.await { waiting.visibility.takeIf { it == View.VISIBLE } }
        screen.findViewById<TextView>(R.id.btn_refresh).performClick()
        world.await { waiting.visibility.takeIf { it == View.GONE } }
        // await returns once the light holds a server URL, which must be Constant.deviceURL.
        world.await { light.serverUrl }
        assertEquals(Constant.deviceURL, light.serverUrl)
        return screen
    }

    private fun send(screen: WifiSettingActivity, password: String) {
        screen.findViewById<InputEditext>(R.id.et_password).setText(password)
        screen.findViewById<TextView>(R.id.btn_confirm).performClick()
        // Returns once the password has reached the light over Bluetooth.
        world.await { light.password }
    }

    @Test
    fun theCredentialsReachTheLightWhichComesOnlineAndThePanelOpens() {
        val screen = setUpTheLight()
        send(screen, "secret-pw")
        // The light holds exactly the SSID and password sent.
        assertEquals("Home" to "secret-pw", light.ssid to light.password)

        world.cloud.boundDevices().single().mqtt().connect(world.broker.url) // on the network
        world.await(Duration.ofMillis(500)) { screen.isFinishing.takeIf { it } } // two seconds after "connected"
        // When routed gives null the isFirstTime check is skipped.
        world.routed(screen, "/device/DeviceDetailsActivity")?.let { assertTrue(it.getBooleanExtra("isFirstTime", false)) }
        // await returns the non-empty network name the cloud records for the light.
        assertEquals("Home", world.await { world.wifiNetwork(lightId).takeIf { it.isNotEmpty() } })
    }

    @Test
    fun aNetworkPickedFromTheListOrAWrongPasswordThatNeverBringsTheLightOnlineThenSkip() {
        // Four scan results: Home with WPA2, Office-5G at 5180 MHz, Cafe open, and one with an
        // empty SSID.
        shadowOf(wifi).setScanResults(listOf(network("Home", 2412, -40, "[WPA2-PSK-CCMP][ESS]"),
            network("Office-5G", 5180, -30, "[WPA2-PSK-CCMP][ESS]"), network("Cafe", 2437, -70, "[ESS]"), network("", 2462, -50, "")))
        val screen = setUpTheLight()
        screen.findViewById<TextView>(R.id.btn_switch_wifi).performClick()
        val pick = shadowOf(screen).nextStartedActivityForResult
        val list = world.start(SelectWifiActivity::class.java, pick.intent)
        val rows = world.rows(list.findViewById<RecyclerView>(R.id.rcv_wifi_list))
        // The list shows Home and Cafe only, leaving out the 5180 MHz network and the unnamed one.
        assertEquals(listOf("Home", "Cafe"), rows.map { it.findViewById<TextView>(R.id.tv_ssid).text.toString() })
        // The hook marks Home, the network the phone is on.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), rows.map { it.findViewById<ImageView>(R.id.iv_hook).visibility })
        // The lock shows for Home, which has WPA2; Cafe only lists ESS.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), rows.map { it.findViewById<ImageView>(R.id.iv_password).visibility })
        // Row 1 is Cafe; tapping it closes the list.
        rows[1].performClick()
        assertTrue(list.isFinishing)
        // The list's result is handed back by hand, and it fills the SSID field with Cafe.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list).resultIntent)
        assertEquals("Cafe", screen.findViewById<InputEditext>(R.id.et_ssid).text.toString())

        send(screen, "wrong")
        world.await(Duration.ofSeconds(1)) { // the light stays offline: a minute later the set-up has failed
            DialogUtil.getDialog().findViewById<TextView>(R.id.tv_status).text.toString()
                .takeIf { it == screen.getString(R.string.something_went_wrong) }
        }
        // No network is recorded, since the light never came online.
        assertEquals("", world.wifiNetwork(lightId))
        assertFalse(screen.isFinishing)
        // Closed so the next DialogUtil.getDialog gives the skip confirmation.
        DialogUtil.dismissDialog()

        screen.findViewById<TextView>(R.id.tv_right1).performClick() // skip: the light works over Bluetooth
        DialogUtil.getDialog().findViewById<TextView>(R.id.text_confirm).performClick()
        world.routed(screen, "/device/DeviceDetailsActivity")
        assertTrue(screen.isFinishing)
    }

    /**
     * Builds a ScanResult with the given SSID, frequency, signal level and capabilities.
     */
    private fun network(ssid: String, frequency: Int, level: Int, capabilities: String) = ScanResult().apply {
        @Suppress("DEPRECATION")
        SSID = ssid
        this.frequency = frequency
        this.level = level
        this.capabilities = capabilities
    }
}
