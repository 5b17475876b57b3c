/*
 * Runs the BLE search screen for a single catalogue product against AddDeviceWorld, with simulated
 * devices whose adverts the scanner shadow hears. search() passes the chosen product in the
 * deviceType extra, the same way the add-device screen does. A scan hears each advert only once,
 * so the tests call advertisementsRepeat() and then wait with world.await, which idles the main
 * looper in clock steps for up to 60 s of real time. The socket test covers the pairing panel,
 * filtering by type and the contact route. The light test covers what one tap sets off: connect,
 * bind, the first light state, the naming route, points and time sync.
 */
package com.velrivik.tsmart.ui.configure

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soldaren.standin.BleDeviceStandIn
import com.velrivik.base.BaseApplication
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.DialogUtil
import com.velrivik.tsmart.home.R
import com.velrivik.tsmart.ui.configure.searchBleDevice.BleSearchActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.Duration

/** The search for one product type, and connecting and binding what it found. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class BleSearchTest {
    private val world = AddDeviceWorld()
    private val light = BleDeviceStandIn(BleDeviceStandIn.Kind.LIGHT, "AA:BB:CC:DD:EE:01", "a4c138000001", 300020)
    private val socket = BleDeviceStandIn(BleDeviceStandIn.Kind.SOCKET, "AA:BB:CC:DD:EE:05", "a4c138000005", 300025)

    @After
    fun tearDown() = world.stop()

    private fun search(productId: String): BleSearchActivity = world.start(BleSearchActivity::class.java,
        Intent(world.app, BleSearchActivity::class.java).putExtra("deviceType", world.product(productId)))

    @Test
    fun aSocketSearchListsSocketsOnlyAndItsPairingPanelWaitsForTheScan() {
        // The light advertises before the socket search starts, so the search hears a device that
        // is not a socket and has to leave it out.
        light.advertise()
        val screen = search(Constant.ProductIDs[5])
        val panel = screen.findViewById<View>(R.id.socket_paring)
        val plug = panel.findViewById<ImageView>(R.id.pv_color)
        assertEquals(View.VISIBLE, panel.visibility)
        // The plug icon stays disabled while the first scan is running.
        assertFalse(plug.isEnabled)
        world.advertisementsRepeat()
        // One-second steps move the looper clock past the scan's 10 s in a few loops. The light
        // heard in the meantime leaves the list empty.
        world.await(Duration.ofSeconds(1)) { plug.isEnabled.takeIf { it } } // the scan's 10 s are over
        assertEquals(View.VISIBLE, screen.findViewById<TextView>(R.id.blue_device_empty).visibility)

        socket.advertise() // in pairing mode now
        // Tapping the plug starts a new scan and disables the icon again.
        plug.performClick()
        assertFalse(plug.isEnabled)
        val list = screen.findViewById<RecyclerView>(R.id.device_item)
        // The test first waits for any row, then repeats the adverts and waits for exactly one
        // row. A second hearing of the socket must not add a duplicate.
        world.await { list.adapter!!.itemCount.takeIf { it > 0 } }
        world.advertisementsRepeat()
        world.await { list.adapter!!.itemCount.takeIf { it == 1 } }
        assertEquals(listOf("T-Smart_0005"), world.texts(list, R.id.device_name))
        assertEquals(View.GONE, panel.visibility)
        assertEquals(View.GONE, screen.findViewById<TextView>(R.id.blue_device_empty).visibility)

        screen.findViewById<ImageView>(R.id.contact).performClick()
        // routed() accepts either the report-issue screen being started or ARouter's no-route
        // toast for that path.
        world.routed(screen, "/main/ReportIssueActivity")
    }

    @Test
    fun aTappedLightIsConnectedBoundLitWhiteNamedAndTheNamingScreenOpens() {
        world.cloud.addDevice(Constant.ProductIDs[0], "A4C138000001") // made, and registered by its maker
        light.advertise()
        val screen = search(Constant.ProductIDs[0])
        val list = screen.findViewById<RecyclerView>(R.id.device_item)
        world.await { list.adapter!!.itemCount.takeIf { it == 1 } }
        // The only row is tapped, and everything asserted below follows with no further input.
        world.rows(list).single().performClick()

        val naming = world.routed(screen, "/device/EditDeviceActivity")
        // Exactly one device is bound, it belongs to the signed-in family, and its name is the
        // product's name.
        val device = world.cloud.boundDevices().single()
        assertEquals(Constant.FAMILYID, device.familyId)
        assertEquals("Wi-Fi Bulb", device.name)
        // routed() returns null when the naming screen is not in the build, so its extras are
        // checked only when the screen was started.
        naming?.let {
            assertEquals(listOf(device.id, "Wi-Fi Bulb", Constant.ProductIDs[0]), listOf("deviceID", "name", "productId").map { key -> it.getStringExtra(key) })
            assertTrue(it.getBooleanExtra("isAdd", false))
        }
        assertTrue(light.isConnected)
        // white at full brightness over the link: power, work mode 2, the white channel, brightness 100
        assertArrayEquals(byteArrayOf(1), light.attribute(1))
        assertArrayEquals(byteArrayOf(2), light.attribute(2))
        assertArrayEquals(byteArrayOf(1), light.attribute(11))
        assertArrayEquals(byteArrayOf(100), light.attribute(7))
        val account = world.cloud.account(AddDeviceWorld.EMAIL)
        assertEquals(50, account["points"].asInt) // for adding a device
        // The location that AddDeviceWorld simulated is stored on the account as strings.
        assertEquals(listOf("113.9", "22.5"), listOf(account["longitude"].asString, account["latitude"].asString))
        // Half-second steps reach the one-second delay quickly, and the check passes once that
        // command appears among those the light received.
        world.await(Duration.ofMillis(500)) { light.commands.takeIf { 0x87 in it } } // the time sync, a second after the link
        // No dialog is left showing once everything has settled.
        assertFalse(DialogUtil.isShowing())
    }
}
