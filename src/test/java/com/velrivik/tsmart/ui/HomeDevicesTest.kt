/*
 * Runs the app's Home screen through AppRun, using a copy of the cloud catalogue that has one
 * extra product this app does not know. Devices are bound to a signed-up account and connected
 * over MQTT, or reached over Bluetooth. The tests check the Devices tab's rows, banner, switches,
 * slider and taps. row() polls the list until a row with the given name is attached. connected()
 * records each MQTT device, so tearDown disconnects the devices before stopping the run. press()
 * marks a switch as pressed so the row treats the click as a user tap.
 */
package com.velrivik.tsmart.ui

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.soldaren.blelib.BleDeviceManager
import com.soldaren.smartlight.AppRun
import com.soldaren.standin.BleDeviceStandIn
import com.soldaren.standin.MqttDeviceStandIn
import com.velrivik.base.constant.Constant
import com.velrivik.base.event.Event
import com.velrivik.tsmart.home.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** The Devices tab of Home (the list and its live state, quick control, opening a panel). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class HomeDevicesTest {
    /** The cloud's catalogue with a light that came after this app (in none of Constant.ProductIDs). */
    private val catalogue = File.createTempFile("cloud-data", ".json").apply {
        // The file is read relative to the working directory. The first category's productList is
        // taken to be the lights.
        val data = JsonParser.parseString(File("stubs/cloud/cloud-data.json").readText()).asJsonObject
        val lights = data.getAsJsonArray("categories")[0].asJsonObject.getAsJsonArray("productList")
        // The deep copy leaves the original product untouched, so the new entry differs only in
        // its id, SL-NEW-01.
        lights.add(lights[0].deepCopy().asJsonObject.apply { addProperty("id", "SL-NEW-01") })
        writeText(data.toString())
        // The temp file is removed when the JVM exits.
        deleteOnExit()
    }
    private val run = AppRun(catalogue)
    /**
     * Holds every device connected through connected(). A test that disconnects a device itself
     * must remove it from this list.
     */
    private val online = ArrayList<MqttDeviceStandIn>()

    @After
    fun tearDown() {
        online.forEach { it.disconnect() }
        run.stop()
    }

    private fun point(i: Int, t: Int, v: Any) = JsonObject().apply {
        // For example, point(1, 9, true) gives {"i":1,"t":9,"v":"true"}, with the value always
        // stored as a string.
        addProperty("i", i); addProperty("t", t); addProperty("v", v.toString())
    }

    private fun connected(device: MqttDeviceStandIn) = device.also { it.connect(run.broker.url); online.add(it) }

    /**
     * Only rows currently attached to the RecyclerView are searched. A row that is not laid out
     * yet makes await keep polling.
     */
    private fun row(home: Activity, name: String): View = run.await {
        val list = home.findViewById<RecyclerView>(R.id.rcv_device_list)
        (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.tv_device_name).text.toString() == name }
    }

    private fun status(row: View) = row.findViewById<TextView>(R.id.tv_connected).text.toString()

    /** A tap on a switch, which the rows tell from a change made in code by its pressed state. */
    private fun press(switch: Switch) {
        // Pressed is set only during the click and reset afterwards, so later changes made in code
        // are not taken as taps.
        switch.isPressed = true
        switch.performClick()
        switch.isPressed = false
    }

    @Test
    fun theFamilysDevicesShowWithTheStateTheyReport() {
        run.signUp()
        // The lamp connects at once, while the plug is bound but not connected, so the plug starts
        // offline.
        val lamp = connected(run.bind(Constant.ProductIDs[0], "A4:C1:38:00:00:01", "Desk lamp").mqtt())
        val plug = run.bind(Constant.ProductIDs[5], "A4:C1:38:00:00:05", "Kettle plug").mqtt()
        val home = run.home()

        run.await { status(row(home, "Desk lamp")).takeIf { it == "Connected" } }
        assertEquals("Offline", status(row(home, "Kettle plug")))
        // An offline row's power switch is disabled.
        assertFalse(row(home, "Kettle plug").findViewById<Switch>(R.id.sw_power).isEnabled)

        // The power point is set to on and reported, and the row's switch must follow.
        lamp.points[1] = point(1, 9, true)
        lamp.report()
        run.await { row(home, "Desk lamp").findViewById<Switch>(R.id.sw_power).isChecked.takeIf { it } }
        connected(plug)
        run.await { status(row(home, "Kettle plug")).takeIf { it == "Connected" } }
        lamp.disconnect()
        // The lamp is dropped from online, so tearDown does not disconnect it a second time.
        online.remove(lamp)
        run.await { status(row(home, "Desk lamp")).takeIf { it == "Offline" } }
    }

    @Test
    fun noFamilyAndNoDevicesShowTheEmptyState() {
        // Without an account, Home shows the empty tips text.
        val signedOut = run.home()
        assertEquals(signedOut.getString(R.string.home_device_empty_tips),
            run.await { signedOut.findViewById<TextView>(R.id.tv_empty_tips).takeIf { it.isShown }?.text?.toString() })

        run.signUp()
        val home = run.home()
        run.await { home.findViewById<View>(R.id.layout_empty_tips).takeIf { it.isShown } }
        // With an account but no devices, the empty layout replaces the list.
        assertFalse(home.findViewById<View>(R.id.rcv_device_list).isShown)
    }

    @Test
    fun theBannerFollowsThePhonesBluetooth() {
        // Bluetooth is off before Home opens, so the banner starts shown.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        val home = run.home()
        val banner = run.await { home.findViewById<View>(R.id.tv_ble_tips) }
        assertTrue(banner.isShown)
        val states = ArrayList<String>()
        // Records the content of type-16 events. The ON and then OFF broadcasts must produce "1"
        // and then "0".
        val listener = object { @Subscribe fun on(event: Event) { if (event.type == 16) states.add(event.content) } }
        EventBus.getDefault().register(listener)
        try {
            for (state in listOf(BluetoothAdapter.STATE_ON, BluetoothAdapter.STATE_OFF)) {
                run.app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state))
                // The banner is shown exactly when the broadcast state is STATE_OFF.
                run.await { banner.takeIf { it.isShown == (state == BluetoothAdapter.STATE_OFF) } }
            }
        } finally {
            // The listener is unregistered even if a wait fails, so it cannot record events from
            // later tests.
            EventBus.getDefault().unregister(listener)
        }
        assertEquals(listOf("1", "0"), states)
    }

    @Test
    fun aRowsSwitchAndSliderReachTheDeviceOverMqttOrBluetooth() {
        run.signUp()
        val strip = connected(run.bind(Constant.ProductIDs[1], "A4:C1:38:00:00:02", "Ceiling").mqtt())
        strip.points[1] = point(1, 9, true)
        // The strip reports power on and mode 2 once the Home screen is open.
        strip.points[2] = point(2, 1, 2)
        val ble = BleDeviceStandIn(BleDeviceStandIn.Kind.LIGHT, "AA:BB:CC:DD:EE:03", "a4c138000003", 300026)
        run.bind(Constant.ProductIDs[6], ble.mac, "Bedside")
        ble.advertise()
        // The Bluetooth lamp is connected through the manager and then marked as the connected
        // address, so its row shows Connected.
        BleDeviceManager.getInstance().connect(ble.address, ble.mac)
        run.await { BleDeviceManager.getInstance().isConnected().takeIf { it } }
        BleDeviceManager.getInstance().setConnectedDeviceAddr(ble.mac)
        val home = run.home()
        strip.report()
        run.await { row(home, "Ceiling").findViewById<Switch>(R.id.sw_power).isChecked.takeIf { it } }

        press(row(home, "Ceiling").findViewById(R.id.sw_power))
        assertEquals("false", run.await { strip.points[1]?.takeIf { it["v"].asString == "false" } }["v"].asString)
        // the strip's report of it has reached the row (a later one would take back the slider the next step needs)
        run.await { row(home, "Ceiling").findViewById<SeekBar>(R.id.seekbar_small).isEnabled.takeIf { !it } }

        press(row(home, "Ceiling").findViewById(R.id.sw_power))
        run.await { strip.points[1]?.takeIf { it["v"].asString == "true" } }
        run.await { row(home, "Ceiling").findViewById<SeekBar>(R.id.seekbar_small).isEnabled.takeIf { it } }
        val slider = row(home, "Ceiling").findViewById<SeekBar>(R.id.seekbar_small)
        // x is 40% of the track between the paddings. For example, width 300 with 20 px of padding
        // on each side gives 20 + 260 × 0.4 = 124.
        val x = slider.paddingLeft + (slider.width - slider.paddingLeft - slider.paddingRight) * 0.4f
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Down and up at the same point make a tap that sets the slider without a drag.
            slider.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 5f, 0))
        }
        val brightness = run.await { strip.points[7] }["v"].asInt
        // The brightness the strip receives is the slider's progress plus one.
        assertEquals(slider.progress + 1, brightness)

        run.await { status(row(home, "Bedside")).takeIf { it == "Connected" } }
        press(row(home, "Bedside").findViewById(R.id.sw_power))
        // A tap on the Bluetooth row's switch writes attribute 1 as the single byte 1.
        run.await { ble.attribute(1)?.takeIf { it.contentEquals(byteArrayOf(1)) } }
        assertArrayEquals(byteArrayOf(1), ble.attribute(1))
    }

    @Test
    fun aTappedRowOpensThePanelOfItsProduct() {
        run.signUp()
        // Each name is paired with an index into Constant.ProductIDs. Its position n sets the last
        // digit of the address, from 00 to 03.
        val names = listOf("Lamp" to 0, "Strip" to 7, "Plug" to 5, "Scale" to 4)
        names.forEachIndexed { n, (name, i) ->
            connected(run.bind(Constant.ProductIDs[i], "A4:C1:38:00:01:0$n", name).mqtt())
        }
        val home = run.home()
        // The paths are cleared so that only the panels opened by these taps are recorded.
        AppRun.paths.clear()
        for ((name, _) in names) {
            val row = row(home, name)
            (row.findViewById<View>(R.id.click_view) ?: row).performClick()
            // Sleeping 600 ms gets past the list's 500 ms tap limit. await { true } then runs the
            // main looper, so the tap takes effect.
            Thread.sleep(600) // the list takes one tap per 500 ms
            run.await { true }
        }
        assertEquals(listOf("/device/DeviceDetailsActivity", "/device/RGBICDetailsActivity", "/device/SoketDetailsActivity",
            "/scale/ScaleDetailActivity"), AppRun.paths)
    }

    @Test
    fun anOfflineLightAsksForBluetoothFirst() {
        run.signUp()
        // The lamp is bound but never connected, so it is offline.
        run.bind(Constant.ProductIDs[6], "A4:C1:38:00:00:06", "Bedside")
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        val home = run.home()
        AppRun.paths.clear()
        row(home, "Bedside").findViewById<View>(R.id.click_view).performClick()
        val ask = shadowOf(home).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.action)
        // No panel opens until Bluetooth is granted. A RESULT_OK then opens the light panel.
        assertTrue(AppRun.paths.isEmpty())
        shadowOf(home).receiveResult(ask.intent, Activity.RESULT_OK, null)
        assertEquals(listOf("/device/DeviceDetailsActivity"), AppRun.paths)
    }

    @Test
    fun aProductThisAppDoesNotKnowOffersTheNewApp() {
        run.signUp()
        run.bind("SL-NEW-01", "A4:C1:38:00:00:07", "Next bulb")
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + run.app.packageName)).setPackage("com.android.vending")
        // Registering a store activity makes the store intent resolvable, so the app can start it.
        shadowOf(run.app.packageManager).addResolveInfoForIntent(store, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.vending"; name = "Store" }
        })
        val home = run.home()
        AppRun.paths.clear()
        row(home, "Next bulb").performClick()
        // Waits for the dialog whose message view is text_mon.
        val dialog = run.dialog(com.velrivik.base.R.id.text_mon)
        assertEquals(home.getString(R.string.go_to_download_new_app_tips), dialog.findViewById<TextView>(com.velrivik.base.R.id.text_mon).text.toString())
        dialog.findViewById<View>(com.velrivik.base.R.id.text_confirm).performClick()
        // Confirming opens the store page for this app's package, and no panel path is recorded.
        assertEquals(store.data, shadowOf(home).nextStartedActivity.data)
        assertTrue(AppRun.paths.isEmpty())
    }
}
