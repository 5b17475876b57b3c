/*
 * Robolectric tests of BlePackageUtil's singleton: packing commands, packing a reply to a received
 * frame, and parsing notifications that hold several frames or broken ones. frame() builds the
 * expected bytes by hand: head A5, seq, cmd, a 16-bit length with the high byte first, the
 * payload, and one checksum byte, the low byte of the sum of all earlier bytes. The callback
 * registered at construction appends each parsed frame to received.
 */
package com.soldaren.blelib

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The frame rules that every command to a device and every report from it rest on (layout in BlePackageUtil). */
@RunWith(RobolectricTestRunner::class)
class BlePackageUtilTest {
    private val received = ArrayList<BlePackage>()
    private val util = BlePackageUtil.getInstance().also {
        it.registerBlePackageCallback { blePackage -> received.add(blePackage) }
    }

    private fun frame(seq: Int, cmd: Int, payload: ByteArray): ByteArray {
        // The length is split with the high byte first, e.g. 300 gives 01 2C.
        val head = byteArrayOf(0xA5.toByte(), seq.toByte(), cmd.toByte(), (payload.size shr 8).toByte(), payload.size.toByte())
        val body = head + payload
        return body + body.sumOf { it.toInt() and 0xff }.toByte()
    }

    @Test
    fun commandsAreNumberedInTurnAndRepliesRepeatTheRequest() {
        val payload = ByteArray(300) { it.toByte() }
        val first = util.onPacking(0x83, payload)
        val seq = first[1].toInt() and 0xff
        assertArrayEquals(frame(seq, 0x83, payload), first)
        // Each packed command takes the next sequence number, wrapping at 256, so 255 is followed
        // by 0.
        assertEquals((seq + 1) and 0xff, util.onPacking(0x82, ByteArray(0))[1].toInt() and 0xff)

        util.onParsePackage(frame(0x30, 0xE1, byteArrayOf(0, 7)))
        // The ack keeps the request's seq 0x30 and cmd 0xE1 and carries the new payload.
        assertArrayEquals(frame(0x30, 0xE1, byteArrayOf(0, 7, 9)), util.onPackingAck(received.single(), byteArrayOf(0, 7, 9)))
    }

    @Test
    fun everyIntactFrameOfANotificationIsDeliveredAndABrokenOneEndsIt() {
        val version = byteArrayOf(0, 1, 2, 3, 0, 1, 0, 0, 0)
        util.onParsePackage(frame(5, 0x91, version) + frame(6, 0x82, ByteArray(0)))
        assertEquals(listOf(0x91, 0x82), received.map { it.cmd })
        assertArrayEquals(version, received[0].payload)
        assertEquals(5, received[0].seq)

        received.clear()
        val badChecksum = frame(7, 0x87, byteArrayOf(1)).also { it[it.size - 1]++ }
        // tooLong sets the length to 3 while only 2 payload bytes and the checksum follow; badHead
        // replaces A5; the last case is a three-byte fragment.
        val tooLong = frame(8, 0x87, byteArrayOf(1, 2)).also { it[4] = 3 }
        val badHead = frame(9, 0x87, ByteArray(0)).also { it[0] = 0x5A }
        for (broken in listOf(badChecksum, tooLong, badHead, byteArrayOf(0xA5.toByte(), 1, 2))) {
            util.onParsePackage(broken)
        }
        // Good, broken, good: only the first frame is delivered, so parsing stops at the first bad
        // frame rather than skipping it.
        util.onParsePackage(frame(10, 0x83, ByteArray(0)) + badChecksum + frame(11, 0x87, ByteArray(0)))
        assertEquals(listOf(0x83), received.map { it.cmd })
    }
}
