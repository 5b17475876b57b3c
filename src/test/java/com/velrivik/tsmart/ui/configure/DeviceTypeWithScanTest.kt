/*
 * Opens the add-device screen, which lists product types from the cloud and unbound BLE devices
 * nearby, running against AddDeviceWorld. open() waits until the type list has rows, because the
 * catalogue arrives from the cloud through the main looper. products() reads each laid-out row as
 * either a section title or a product model, tap() clicks a row by that text, and product() reads
 * the class and product id of the screen the tap started. The first test covers the sectioned
 * catalogue, where each kind of tap leads, the search box and the nearby list. The second test
 * covers which advertisers count as nearby, and the fourth row that opens a search for all
 * products.
 */
package com.velrivik.tsmart.ui.configure

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soldaren.standin.BleDeviceStandIn
import com.velrivik.base.BaseApplication
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.DialogUtil
import com.velrivik.tsmart.cloud.entity.TBProduct
import com.velrivik.tsmart.home.R
import com.velrivik.tsmart.ui.configure.deviceType.DeviceTypeWithScanActivity
import com.velrivik.tsmart.ui.configure.searchBleDevice.BleDeviceAdapter
import com.velrivik.tsmart.ui.configure.searchBleDevice.BleSearchActivity
import com.velrivik.tsmart.ui.configure.searchBleDevice.ScaleBleSearchActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Adding a device: the product types from the cloud, in their sections, and the new devices nearby. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class DeviceTypeWithScanTest {
    private val world = AddDeviceWorld()

    @After
    fun tearDown() = world.stop()

    private fun open(): DeviceTypeWithScanActivity {
        val screen = world.start(DeviceTypeWithScanActivity::class.java)
        val types = screen.findViewById<RecyclerView>(R.id.rcv_device_type)
        world.await { types.adapter!!.itemCount.takeIf { it > 0 } }
        return screen
    }

    /** Each row of a product list: a section's title or a product's model. */
    private fun products(list: RecyclerView) = world.rows(list).map {
        (it.findViewById<TextView>(R.id.tv_title) ?: it.findViewById(R.id.device_type_text)).text.toString()
    }

    /**
     * indexOf gives -1 for a model that is not shown, which makes the row lookup throw instead of
     * tapping the wrong row.
     */
    private fun tap(list: RecyclerView, model: String) = world.rows(list)[products(list).indexOf(model)].performClick()

    /**
     * nextStartedActivity consumes the latest recorded start, so each tap is checked against its
     * own intent.
     */
    private fun product(screen: DeviceTypeWithScanActivity) =
        shadowOf(screen).nextStartedActivity.let { it.component!!.className to it.getParcelableExtra<TBProduct>("deviceType")!!.id }

    @Test
    fun productTypesInTheirSectionsTheSearchAndWhereATapLeads() {
        BleDeviceStandIn(BleDeviceStandIn.Kind.LIGHT, "AA:BB:CC:DD:EE:01", "a4c138000001", 300020).advertise()
        val screen = open()
        val types = screen.findViewById<RecyclerView>(R.id.rcv_device_type)
        // DL09 was added by AddDeviceWorld to the first category's product list, yet it shows
        // under a section of its own at the end rather than under Smart Light.
        assertEquals(listOf("Smart Light", "WB01", "WB02", "WB03", "WB04", "BL01", "RC01", "RC02", "RC03", "Smart Home", "SP01",
            "Smart Health", "BS01", "Coming soon from Acme Works", "DL09"), products(types))

        tap(types, "BS01")
        // The scale model opens the scale search, and the light models open the plain BLE search.
        assertEquals(ScaleBleSearchActivity::class.java.name to Constant.ProductIDs[4], product(screen))
        tap(types, "WB01")
        assertEquals(BleSearchActivity::class.java.name to Constant.ProductIDs[0], product(screen))
        tap(types, "DL09") // newer than the app
        // A product newer than the app opens a dialog asking for a newer app instead of starting
        // any search.
        assertEquals(screen.getString(R.string.go_to_download_new_app_tips),
            DialogUtil.getDialog().findViewById<TextView>(R.id.text_mon).text.toString())
        DialogUtil.dismissDialog()

        // the search: models first, then names ("RGBIC")
        screen.findViewById<View>(R.id.btn_search).performClick()
        screen.findViewById<EditText>(R.id.et_search).setText("b")
        val found = screen.findViewById<RecyclerView>(R.id.rcv_search_result)
        // Matching ignores case: the WB, BL and BS models contain b and come first. The RC models
        // have no b and match by name, while SP01 and DL09 match on neither.
        assertEquals(listOf("WB01", "WB02", "WB03", "WB04", "BL01", "BS01", "RC01", "RC02", "RC03"),
            world.texts(found, R.id.device_type_text))
        tap(found, "BL01")
        assertEquals(BleSearchActivity::class.java.name to Constant.ProductIDs[6], product(screen))
        // Text that matches nothing swaps the result list for the empty view.
        screen.findViewById<EditText>(R.id.et_search).setText("xyz")
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.view_search_empty).visibility)
        assertEquals(View.GONE, found.visibility)
        screen.findViewById<View>(R.id.btn_back).performClick() // closes the search, not the screen
        assertEquals(View.GONE, screen.findViewById<View>(R.id.search_frame).visibility)

        // nearby
        val nearby = screen.findViewById<RecyclerView>(R.id.rcv_nearby_device)
        // The light began advertising before the screen opened, so the adverts are repeated for
        // the nearby scan to hear it.
        world.advertisementsRepeat()
        world.await { nearby.adapter!!.itemCount.takeIf { it == 1 } }
        assertEquals(listOf("T-Smart_0001"), world.texts(nearby, R.id.device_name))
        // The loading view is hidden once a device has been listed.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.layout_loading).visibility)
    }

    @Test
    fun nearbyAreUnboundDevicesOfTheProductsThatAdvertiseAsTheAppsOwnAndAFourthRowLeadsToAll() {
        // This binds a9 0009's mac to the family, so the same mac advertising below must be left
        // out of the nearby list.
        world.bound(Constant.ProductIDs[0], "A4C138000009")
        // Each fake address ends in the mac's last two characters, which keeps the eight
        // advertisers distinct.
        fun device(mac: String, code: Int, kind: BleDeviceStandIn.Kind = BleDeviceStandIn.Kind.LIGHT) =
            BleDeviceStandIn(kind, "AA:BB:CC:DD:EE:" + mac.takeLast(2), mac, code)
        device("a4c138000001", 300020).advertise()
        device("a4c138000002", 300020).advertise()
        device("a4c138000005", 300025, BleDeviceStandIn.Kind.SOCKET).advertise()
        device("a4c138000006", 300026).advertise()
        device("a4c138000007", 300777).advertise() // no product of the catalogue
        device("a4c138000008", 300020).apply { name = "Lamp_0008" }.advertise() // another maker's name
        device("a4c138000009", 300020).advertise() // of the family already
        // the app's name, but not the app's advertising data
        val foreign = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:10")
        val advert = byteArrayOf(2, 1, 6, 13, 9) + "T-Smart_0010".toByteArray() + byteArrayOf(17, -1) + "XY".toByteArray() +
            byteArrayOf(0, 4, -109, -12, -92, -63, 56, 0, 0, 16, 16, 0, 0, 0)
        // The foreign advert goes straight into the scanner shadow, so every scan hears it just as
        // it hears the others.
        shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)
            .addScanResult(ScanResult(foreign, ScanRecord.parseFromBytes(advert), -60, 0))

        val screen = open()
        val nearby = screen.findViewById<RecyclerView>(R.id.rcv_nearby_device)
        world.advertisementsRepeat()
        val adapter = nearby.adapter as BleDeviceAdapter
        // The test waits for at least four, so any extra device that was wrongly accepted would
        // also make the set check below fail.
        world.await { adapter.getData().size.takeIf { it >= 4 } }
        // Of the eight advertisers only 0001, 0002, 0005 and 0006 pass. 0007's code matches no
        // product, the names or data of 0008 and 0010 are not the app's, and 0009 is already
        // bound.
        assertEquals(setOf("a4c138000001", "a4c138000002", "a4c138000005", "a4c138000006"), adapter.getData().map { it.mac }.toSet())
        val rows = world.rows(nearby)
        // With four devices found, the list lays out three device rows and a fourth row that holds
        // the check-more text.
        assertEquals(4, rows.size)
        assertEquals(screen.getString(R.string.check_more), (rows[3] as TextView).text.toString())
        rows[3].performClick()
        val all = shadowOf(screen).nextStartedActivity
        assertEquals(BleSearchActivity::class.java.name, all.component!!.className)
        // The all-devices search receives every product in deviceTypes: the eleven models the type
        // list shows, DL09 included.
        assertEquals(11, all.getParcelableArrayListExtra<TBProduct>("deviceTypes")!!.size)
    }
}
