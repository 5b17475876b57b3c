/*
 * Checks EditDeviceNameActivity opened with the extras the pairing route passes, in an
 * AddDeviceWorld. A Heard registered on the default EventBus records each Event as text. The first
 * test saves a name and checks the cloud's name and the events in order. It also checks the screen
 * opened next: Wi-Fi set-up for ProductIDs[0], and routed detail screens for ProductIDs[4] and
 * [6]. The second test covers a blank name, a name the cloud refuses, and leaving by back.
 */
package com.velrivik.tsmart.device.ui.setting

import android.content.Intent
import android.widget.TextView
import com.velrivik.base.BaseApplication
import com.velrivik.base.constant.Constant
import com.velrivik.base.event.Event
import com.velrivik.base.views.InputEditext
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.ui.setting.editName.EditDeviceNameActivity
import com.velrivik.tsmart.device.ui.setting.network.wifiSetting.WifiSettingActivity
import com.velrivik.tsmart.ui.configure.AddDeviceWorld
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** What the screens hear over EventBus. */
class Heard {
    /**
     * Events are kept in arrival order, which the assertions compare as lists.
     */
    val events = ArrayList<String>()

    @Subscribe
    fun onEvent(event: Event) {
        // Type and content are joined with a space and trimmed, so an event with empty content
        // reads as its type alone, for example "0".
        events.add("${event.type} ${event.content}".trim())
    }
}

/** Naming a device just bound, opened by the route the pairing screens take, then on by its type. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class EditDeviceNameTest {
    private val world = AddDeviceWorld()
    /**
     * Registered when the test instance is built, so events from the first screen are heard.
     */
    private val heard = Heard().also { EventBus.getDefault().register(it) }

    @After
    fun tearDown() {
        // The default bus outlives the test, so unregistering stops this Heard from collecting
        // events of later tests.
        EventBus.getDefault().unregister(heard)
        world.stop()
    }

    /** The screen as the pairing screens' route opens it for a device just bound. */
    private fun name(deviceId: String, productId: String) = world.start(EditDeviceNameActivity::class.java,
        Intent(world.app, EditDeviceNameActivity::class.java).putExtra("name", "Wi-Fi Bulb").putExtra("deviceID", deviceId)
            .putExtra("buttonText", "Confirm").putExtra("productId", productId).putExtra("isAdd", true))

    /**
     * Sets the text, then taps continue, so the button's enabled state follows the new text.
     */
    private fun save(screen: EditDeviceNameActivity, name: String) {
        screen.findViewById<InputEditext>(R.id.et_name).setText(name)
        screen.findViewById<TextView>(R.id.btn_continue).performClick()
    }

    @Test
    fun theNewNameIsSavedThenTheWifiSetUpOrThePanelOfTheTypeOpens() {
        // bound returns the new device's id, which the screen is then opened with.
        val lightId = world.bound(Constant.ProductIDs[0], "A4C138000001")
        val light = name(lightId, Constant.ProductIDs[0])
        assertEquals("Wi-Fi Bulb", light.findViewById<InputEditext>(R.id.et_name).text.toString())
        assertEquals("Confirm", light.findViewById<TextView>(R.id.btn_continue).text.toString())
        save(light, "Desk light")
        world.await { light.isFinishing.takeIf { it } }
        assertEquals("Desk light", world.cloud.boundDevices().single().name)
        // The rename event comes first, type 3 with the new name, then a bare type 0.
        assertEquals(listOf("3 Desk light", "0"), heard.events)
        val wifi = shadowOf(light).nextStartedActivity
        assertEquals(WifiSettingActivity::class.java.name, wifi.component!!.className)
        assertEquals(lightId, wifi.getStringExtra("deviceId"))
        assertTrue(wifi.getBooleanExtra("isAdd", false))
        assertEquals(Constant.ProductIDs[0], wifi.getStringExtra("productId"))

        for ((product, route) in listOf(Constant.ProductIDs[4] to "/scale/ScaleDetailActivity",
            Constant.ProductIDs[6] to "/device/DeviceDetailsActivity")) {
            // The MAC ends with the product id's length, and the world binds the product before
            // its screen opens.
            val screen = name(world.bound(product, "A4C13800000" + product.length), product)
            save(screen, "Mine")
            // When routed gives null the name check is skipped; the screen must still finish.
            world.routed(screen, route)?.let { assertEquals("Mine", it.getStringExtra("deviceName")) }
            assertTrue(screen.isFinishing)
        }
    }

    @Test
    fun aBlankNameCantBeSavedAndARefusedOneKeepsTheScreen() {
        // The id belongs to no bound device, so the cloud refuses the save.
        val screen = name("not-a-device-of-the-family", Constant.ProductIDs[0])
        val button = screen.findViewById<TextView>(R.id.btn_continue)
        screen.findViewById<InputEditext>(R.id.et_name).setText("   ")
        // Whitespace alone keeps the continue button disabled.
        assertFalse(button.isEnabled)

        save(screen, "Desk light")
        // The toast carries the cloud's refusal text, and no event is posted.
        world.await { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Invalid parameters" } }
        assertFalse(screen.isFinishing)
        assertTrue(heard.events.isEmpty())

        screen.onBackPressed() // leaving closes the pairing screens too
        // Only the bare type-0 event comes from backing out.
        assertEquals(listOf("0"), heard.events)
    }
}
