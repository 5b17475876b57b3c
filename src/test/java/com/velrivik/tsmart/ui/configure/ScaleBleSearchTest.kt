package com.velrivik.tsmart.ui.configure

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qn.device.listener.QNBleDeviceDiscoveryListener
import com.qn.device.out.QNBleApi
import com.qn.device.out.QNBleDevice
import com.velrivik.base.BaseApplication
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.DialogUtil
import com.velrivik.tsmart.home.R
import com.velrivik.tsmart.ui.configure.searchBleDevice.ScaleBleSearchActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The scale search and binding a scale (the scale's way: no Bluetooth link). The QN SDK's key check refuses
 * the app's key, so its discovery never starts: the test plays the SDK's side, calling the discovery listener that
 * the screen registered as the SDK would on finding a scale.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class ScaleBleSearchTest {
    private val world = AddDeviceWorld()

    @After
    fun tearDown() = world.stop()

    private fun search() = world.start(ScaleBleSearchActivity::class.java, Intent(world.app, ScaleBleSearchActivity::class.java)
        .putExtra("deviceType", world.product(Constant.ProductIDs[4])))

    /** What the SDK does when a scale advertises: hands it to the app's discovery listener. */
    private fun theSdkFindsAScale() {
        val api = QNBleApi.getInstance(world.app)
        val listener = QNBleApi::class.java.getDeclaredField("discoveryListener").apply { isAccessible = true }
            .get(api) as QNBleDeviceDiscoveryListener
        val scale = QNBleDevice::class.java.getDeclaredConstructor(BluetoothDevice::class.java).apply { isAccessible = true }
            .newInstance(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF"))
        listener.onDeviceDiscover(scale)
    }

    private fun tapTheScale(screen: ScaleBleSearchActivity) {
        val list = screen.findViewById<RecyclerView>(R.id.device_item)
        world.rows(list).single().performClick()
    }

    @Test
    fun aFoundScaleIsListedUnderItsNameAndBoundStraightAway() {
        val screen = search()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layout_scale_activate).visibility)
        theSdkFindsAScale()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.layout_scale_activate).visibility)
        val list = screen.findViewById<RecyclerView>(R.id.device_item)
        assertEquals(listOf(screen.getString(R.string.scale_scan_base_name) + "ddeeff"), world.texts(list, R.id.device_name))

        world.cloud.addDevice(Constant.ProductIDs[4], "AA:BB:CC:DD:EE:FF")
        tapTheScale(screen)
        world.routed(screen, "/device/EditDeviceActivity")
        val scale = world.cloud.boundDevices().single()
        assertEquals(listOf(Constant.ProductIDs[4], "aabbccddeeff", Constant.FAMILYID), listOf(scale.productId, scale.mac, scale.familyId))
    }

    @Test
    fun bindingFailsWithoutALocationAndOnTheCloudsRefusals() {
        val screen = search()
        theSdkFindsAScale()
        screen.locationStr = "" // no fix came, from the phone nor from AMap
        tapTheScale(screen)
        val status = world.await { DialogUtil.getDialog()?.findViewById<TextView>(R.id.tv_status) }
        assertEquals(screen.getString(R.string.something_went_wrong), status.text.toString())
        val retry = DialogUtil.getDialog().findViewById<TextView>(R.id.btn_retry)

        screen.locationStr = "113.9_22.5"
        retry.performClick() // the cloud has never heard of this scale
        world.await { status.text.toString().takeIf { it == screen.getString(R.string.device_not_exist) } }

        world.boundElsewhere(Constant.ProductIDs[4], "AA:BB:CC:DD:EE:FF")
        retry.performClick()
        world.await { status.text.toString().takeIf { it == screen.getString(R.string.device_has_bound) } }
        assertNotEquals(Constant.FAMILYID, world.cloud.boundDevices().single().familyId)
    }
}
