/*
 * Checks how data points travel in three steps. ITVTools.parseByteArray packs a list of
 * TBAttribute into bytes, and the points survive a Gson round trip when the project's type adapter
 * factory is registered. A TBDevice parsed from JSON merges reported points into its pointDataMap
 * and tells its observer which names changed. The second test feeds that device first the command
 * map of a parsed MQTT report, matched by name, and then a list of attributes carrying only
 * indexes.
 */
package com.velrivik.lib.itv

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.velrivik.tsmart.GsonTypeAdapter
import com.velrivik.tsmart.cloud.entity.TBAttributeRec
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.entity.MqttDataRec
import com.velrivik.tsmart.entity.MqttResponse
import com.velrivik.tsmart.utils.GsonUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Device data points: the BLE byte layout, their JSON, and how a device takes a report. */
@RunWith(RobolectricTestRunner::class)
class DataPointTest {

    /**
     * Lets Int literals above 127, such as 0xff, be written without casts; toByte keeps the low
     * eight bits.
     */
    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    @Test
    fun attributesGoOverBluetoothAsIndexTypeValue() {
        val attributes = listOf(
            TBAttribute.newBoolAttribute(1, true),
            TBAttribute.newByteAttribute(7, 100),
            TBAttribute.newShortAttribute(12, 0x1234),
            TBAttribute.newIntAttribute(6, 0xFF8000L),
            TBAttribute.newTBAttribute(11, DataTypeEnum.BOOL, false),
            TBAttribute.newByteArrayAttribute(20, bytes(0x0a, 0xff))
        )
        // Each point is written as its index byte, a type code byte, then its value big-endian,
        // and a byte array also gets a two-byte length. So 0x1234 at index 12 becomes 12, 3, 0x12,
        // 0x34, and the two bytes at index 20 become 20, 10, 0, 2, 0x0a, 0xff.
        val expected = bytes(1, 9, 1, 7, 1, 100, 12, 3, 0x12, 0x34, 6, 5, 0, 0xff, 0x80, 0, 11, 9, 0, 20, 10, 0, 2, 0x0a, 0xff)
        assertArrayEquals(expected, ITVTools.parseByteArray(attributes))
        // the same points after a trip through the JSON a rule or scene keeps them in
        val gson = GsonBuilder().registerTypeAdapterFactory(GsonTypeAdapter.FACTORY).create()
        // The TypeToken keeps the List element type at runtime, so Gson builds TBAttribute
        // objects; packing them again must give the same bytes, proving no type or value was lost
        // in the JSON.
        val read: List<TBAttribute> = gson.fromJson(gson.toJson(attributes), object : TypeToken<List<TBAttribute>>() {}.type)
        assertArrayEquals(expected, ITVTools.parseByteArray(read))
        assertEquals("100", read[1].v.toString())
        // asString renders a byte array as lowercase two-digit hex, keeping the leading zero of
        // 0x0f.
        assertEquals("0a0f", TBAttribute.newByteArrayAttribute(20, bytes(0x0a, 0x0f)).asString)
        // plain Gson reads the number as 100.0, which a point's text value can't be
        assertEquals("100.0", Gson().fromJson("""{"i":7,"t":1,"v":100}""", TBAttribute::class.java).v.toString())
    }

    @Test
    fun aReportUpdatesTheDevicesPointsByNameOrByIndex() {
        val gson = GsonUtils.builder()
        val device = gson.fromJson("""{"id":"d1","extAddr":"A4C138000001","pointDataMap":{
            "brightness":{"pointIndex":7,"pointType":1,"value":"20"},
            "power_onoff":{"pointIndex":1,"pointType":9,"value":"false"},
            "color_segment":{"pointIndex":15,"pointType":10,"value":""}}}""", TBDevice::class.java)
        val seen = ArrayList<Any?>()
        // The observer gets the changes of each notify call, so seen holds one map per call, keyed
        // by the names that call touched.
        device.addObserver { _, changes -> seen.add(changes) }

        val report: MqttResponse<List<MqttDataRec>> = gson.fromJson("""{"method":"command","common":{"uid":"g1"},
            "data":[{"mac":"A4C138000001","command":{"brightness":{"i":7,"t":1,"v":80},"power_onoff":{"i":1,"t":9,"v":true}}}]}""",
            object : TypeToken<MqttResponse<List<MqttDataRec>>>() {}.type)
        // The command of a report is keyed by point name, so this update matches the device's
        // points by name, and brightness goes from 20 to 80.
        device.notifyDataPointUpdate(report.data.single().command)
        assertEquals(80L, device.getDataPoint("brightness").asNumber)
        assertTrue(device.getDataPoint("power_onoff").asBoolean)
        assertEquals(setOf("brightness", "power_onoff"), (seen.single() as Map<*, *>).keys)

        // by index (as Bluetooth reports come): the stored name is kept, an unknown index dropped
        device.notifyDataPointUpdate(listOf(
            TBAttribute.newByteArrayAttribute(15, bytes(1, 2)), TBAttribute.newByteAttribute(99, 1)))
        assertArrayEquals(bytes(1, 2), device.getDataPoint("color_segment").asByeArray)
        assertEquals(setOf("color_segment"), (seen.last() as Map<*, *>).keys)

        // a point of a type the app doesn't read as a number counts as 0
        val untyped = TBAttributeRec().apply { value = "5" }
        assertEquals(0L, untyped.asNumber)
        assertEquals(5L, TBAttributeRec().apply { type = DataTypeEnum.INT.type; value = "5" }.asNumber)
    }
}
