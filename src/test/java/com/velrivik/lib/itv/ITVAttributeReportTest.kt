/*
 * Round-trips every supported data type through ITVTools.parseByteArray and back through
 * ITVTools.parseAttributes, comparing index, type code and string value of each point. It also
 * feeds parseAttributes three malformed byte arrays, each of which must raise
 * IllegalArgumentException.
 */
package com.velrivik.lib.itv

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** Reading a device's attribute report (ITVTools.parseAttributes), which the BLE attribute listeners rest on. */
class ITVAttributeReportTest {
    @Test
    fun everyTypeReadsBackAsItWasWritten() {
        val sent = listOf(
            TBAttribute.newBoolAttribute(1, true),
            TBAttribute.newByteAttribute(7, 200),
            TBAttribute.newTBAttribute(3, DataTypeEnum.SIGNED_BYTE, (-2).toShort()),
            TBAttribute.newShortAttribute(12, 65000),
            TBAttribute.newTBAttribute(4, DataTypeEnum.SIGNED_SHORT, -300),
            TBAttribute.newIntAttribute(6, 0xFFFFFFFFL),
            TBAttribute.newTBAttribute(22, DataTypeEnum.SIGNED_INT, -5L),
            TBAttribute.newByteArrayAttribute(15, byteArrayOf(0x0a, 0x1b)),
        )
        val read = ITVTools.parseAttributes(ITVTools.parseByteArray(sent))
        assertEquals(sent.map { listOf(it.i, it.t, it.asString) }, read.map { listOf(it.i, it.t, it.asString) })
    }

    @Test
    fun anUnknownTypeOrAValueRunningPastTheEndIsRejected() {
        // The first array has type code 7, which none of the writers above produce. The second
        // gives a type-3 point one value byte where two are needed. The third declares a
        // three-byte array but holds only two bytes.
        for (data in listOf(byteArrayOf(1, 7, 0), byteArrayOf(12, 3, 0), byteArrayOf(15, 10, 0, 3, 1, 2))) {
            assertThrows(IllegalArgumentException::class.java) { ITVTools.parseAttributes(data) }
        }
    }
}
