/*
 * Robolectric tests that drive the BleDeviceManager singleton against a simulated light: scan,
 * connect, time sync, attribute writes, disconnect, a connect timeout and an unreadable report.
 * setUp registers five listeners that append what they receive to lists, then makes the light
 * advertise. waitFor advances the main looper clock in 20 ms steps, so delayed callbacks fire, and
 * each test then asserts on those lists. connect() is the shared first step of most tests.
 */
package com.soldaren.blelib

import android.os.Looper
import com.soldaren.blelib.base.BleManager
import com.soldaren.blelib.listener.DeviceAttributeChangeListener
import com.soldaren.blelib.listener.DeviceBleConnectStatusListener
import com.soldaren.blelib.listener.ReceiveDeviceDataListener
import com.soldaren.standin.BleDeviceStandIn
import com.velrivik.lib.ble.callbacks.BleScanCallback
import com.velrivik.lib.ble.entity.BleDevice
import com.velrivik.lib.ble.util.BleBaseUtil
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.tsmart.cloud.entity.TBAttributeRec
import com.velrivik.tsmart.entity.MqttDataRec
import com.velrivik.tsmart.entity.MqttResponse
import com.velrivik.tsmart.interfaces.DeviceAttribueUpdateCallback
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.TimeZone
import kotlin.math.abs

/**
 * The BLE jobs as the app joins them: MyApp calls BleDeviceManager.getInstance().init(app), the
 * screens register their listeners, scan through BleManager and connect, sync the time, set
 * attributes and disconnect through BleDeviceManager. The device is the stand-in light.
 */
@RunWith(RobolectricTestRunner::class)
class BleDeviceManagerTest {
    private val manager = BleDeviceManager.getInstance()
    /**
     * The light has two identities: a colon address that connect and scan results use, and a
     * colon-less mac that the states and the advertisement carry.
     */
    private val light = BleDeviceStandIn(BleDeviceStandIn.Kind.LIGHT, "AA:BB:CC:DD:EE:01", "a4c138000001", 300011)

    private val found = ArrayList<BleDevice>()
    private var scanFinished = false
    private val states = ArrayList<Pair<Int, String>>()
    private val received = ArrayList<Int>()
    private val changes = ArrayList<Map<String, TBAttributeRec>>()
    private val updates = ArrayList<MqttResponse<List<MqttDataRec>>>()

    private val scanCallback = object : BleScanCallback {
        override fun onBleScan(device: BleDevice?) {
            found.add(device!!)
        }

        override fun onBleScanError(error: String?) {}

        override fun onBleScanFinish() {
            scanFinished = true
        }
    }
    private val statusListener = object : DeviceBleConnectStatusListener {
        override fun onStatusChange(state: Int, addr: String) {
            states.add(state to addr)
        }
    }
    private val dataListener = object : ReceiveDeviceDataListener {
        override fun onDataReceive(dataArray: BlePackage) {
            received.add(dataArray.cmd)
        }
    }
    private val changeListener = object : DeviceAttributeChangeListener {
        override fun onAttributeChange(attributeMap: Map<String, TBAttributeRec>) {
            changes.add(attributeMap)
        }
    }
    private val updateListener = DeviceAttribueUpdateCallback { updates.add(it) }

    @Before
    fun setUp() {
        manager.init(RuntimeEnvironment.getApplication())
        manager.registerBleScanCallback(scanCallback)
        manager.registerDeviceBleConnectStatusListener(statusListener)
        manager.registerReceiveDeviceDataListener(dataListener)
        manager.registerDeviceAttributeChangeListener(changeListener)
        manager.registerDeviceAttributeUpdateListener(updateListener)
        light.advertise()
    }

    @After
    fun tearDown() {
        manager.unregisterBleScanCallback(scanCallback)
        manager.unregisterDeviceBleConnectStatusListener(statusListener)
        manager.unregisterReceiveDeviceDataListener(dataListener)
        manager.unregisterDeviceAttributeChangeListener(changeListener)
        manager.unRegisterDeviceAttributeUpdateListener(updateListener)
        // the managers outlive a test as they outlive a screen; a new test starts unconnected
        BleManager.instance().release()
    }

    /** Runs the main looper, its clock included, until what holds. */
    private fun waitFor(what: () -> Boolean) {
        // The cap is 60 s of wall time; each round advances looper time 20 ms and then yields 2 ms
        // of real time.
        val end = System.nanoTime() + 60_000_000_000
        while (!what()) {
            check(System.nanoTime() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(2)
        }
    }

    private fun connect() {
        manager.connect(light.address, light.mac)
        waitFor { states.isNotEmpty() }
        // Exactly one state is expected, connected with the colon-less mac, so any extra entry
        // before it fails this equality.
        assertEquals(listOf(BleDeviceManager.STATE_CONNECTED to light.mac), states)
        // what the screens do on STATE_CONNECTED
        manager.setConnectedDeviceAddr(light.mac)
    }

    @Test
    fun scanFindsTheDeviceWithTheNameAndDataTheSearchScreensRead() {
        BleManager.instance().startScan(10)
        waitFor { found.isNotEmpty() }
        // parseData splits the scan record; bytes 6 to 11 of the 16 manufacturer bytes are the
        // mac, e.g. a4 c1 38 00 00 01 gives a4c138000001.
        val advert = BleBaseUtil.parseData(found.single().scanRecord)
        assertTrue(advert.localName.startsWith("T-Smart_"))
        assertEquals(16, advert.manufacturer.size)
        assertEquals("TB", String(advert.manufacturer, 0, 2))
        assertEquals(light.mac, BleBaseUtil.bytes2HexString(advert.manufacturer.copyOfRange(6, 12)).lowercase())
        assertEquals(light.address, found.single().mac)

        // The test expects the scan started with 10 to end after 10 s of looper time, at which
        // point onBleScanFinish sets scanFinished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        waitFor { scanFinished }
        assertFalse(BleManager.instance().isScaning)
    }

    @Test
    fun connectingAndSyncingTheTimeBringsTheDevicesAttributes() {
        connect()
        // The mac is passed here in uppercase, and the test expects a match anyway.
        assertTrue(manager.isConnectingDevice("A4C138000001"))

        manager.synchronizationTime()
        waitFor { changes.isNotEmpty() }
        val now = System.currentTimeMillis()
        // The light keeps the time and the zone offset in seconds, e.g. UTC+8 gives 28800, and its
        // time must be within 5 s of now.
        assertTrue(abs(now / 1000 - light.time) < 5)
        assertEquals(TimeZone.getDefault().getOffset(now) / 1000, light.timeZoneOffset)
        // Syncing sends 0x87 and then 0x82, and the light's reply to each reaches the data
        // listener in the same order.
        assertEquals(listOf(0x87, 0x82), light.commands)
        assertEquals(listOf(0x87, 0x82), received)
        assertFalse(changes.single()["power_onoff"]!!.asBoolean)
        assertEquals(100L, changes.single()["brightness"]!!.asNumber)
    }

    @Test
    fun attributeUpdatesReachTheDeviceAndItsReportReachesTheListeners() {
        connect()
        // Point 1 is written as a bool and point 7 as a byte; the asserts below show the light
        // stores them as the raw bytes 1 and 80.
        manager.updateAttribute(listOf(TBAttribute.newBoolAttribute(1, true)))
        manager.updateAttribute(listOf(TBAttribute.newByteAttribute(7, 80)))
        waitFor { changes.isNotEmpty() }
        // a run of updates is followed by one read
        assertEquals(listOf(0x83, 0x83, 0x82), light.commands)
        assertArrayEquals(byteArrayOf(1), light.attribute(1))
        assertArrayEquals(byteArrayOf(80), light.attribute(7))

        val change = changes.single()
        assertTrue(change["power_onoff"]!!.asBoolean)
        assertEquals(80L, change["brightness"]!!.asNumber)
        // pointIndex ties the named attribute back to the point that was written, 7 here.
        assertEquals(7, change["brightness"]!!.pointIndex)
        // The same change also goes out as one update report, carrying the mac and the value as
        // the string 80.
        val report = updates.single()
        assertEquals("command", report.method)
        assertEquals(light.mac, report.data.single().mac)
        assertEquals("80", report.data.single().command["brightness"]!!.asString)
    }

    @Test
    fun disconnectEndsTheLink() {
        connect()
        manager.disconnect()
        // Two states are expected: the connected one from connect(), then the disconnect.
        waitFor { states.size == 2 }
        assertEquals(BleDeviceManager.STATE_DISCONNECT to light.mac, states[1])
        assertFalse(manager.isConnected())
        assertFalse(manager.isConnectingDevice(light.mac))
        assertFalse(light.isConnected)
    }

    @Test
    fun aDeviceThatNeverAnswersEndsTheAttemptAsUnknown() {
        manager.connect("AA:BB:CC:DD:EE:99", "a4c138000099")
        // The looper is advanced by connectTimeOut, read as seconds, while no device answers at
        // this address.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(manager.connectTimeOut.toLong()))
        waitFor { states.isNotEmpty() }
        // A timeout is reported as STATE_UNKNOW rather than STATE_DISCONNECT, with the mac as it
        // was given.
        assertEquals(listOf(BleDeviceManager.STATE_UNKNOW to "a4c138000099"), states)
        assertFalse(manager.isConnected())
    }

    @Test
    fun aReportTheAppCantReadReachesNoAttributeListener() {
        // brightness (7, BYTE 80), then point 8 of an unknown type 7
        val payload = byteArrayOf(7, 1, 80, 8, 7, 1)
        // Head A5, seq 1, cmd 0x82, length 0 then 6, the payload, and then a checksum: 302 + 104 =
        // 406, whose low byte is 150.
        val frame = byteArrayOf(0xA5.toByte(), 1, 0x82.toByte(), 0, payload.size.toByte()) + payload
        // Fed straight to the parser with no connection; the frame reaches the data listener, but
        // the unknown type keeps it from every attribute listener.
        BlePackageUtil.getInstance().onParsePackage(frame + frame.sumOf { it.toInt() and 0xff }.toByte())
        assertEquals(listOf(0x82), received)
        assertTrue(changes.isEmpty())
        assertTrue(updates.isEmpty())
    }
}
