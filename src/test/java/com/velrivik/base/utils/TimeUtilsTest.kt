package com.velrivik.base.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The repeat-day rules that the timers and schedule rules show, read through the app's own strings. */
@RunWith(RobolectricTestRunner::class)
class TimeUtilsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun repeatBitsOfTheTwoLayoutsNameTheirDays() {
        // bit 0 Sunday, bits 1-6 Monday to Saturday; Sunday is listed last
        assertEquals("Mon,Wed,Sun", TimeUtils.getRepeatString(context, 0x0B))
        assertEquals("Never", TimeUtils.getRepeatString(context, 0))
        // bit 0 Monday through bit 6 Sunday, joined by "、"
        assertEquals("Mon、Wed", TimeUtils.getRepeatStr(context, 0x05))
        assertEquals(listOf(5, 6), TimeUtils.getRepeatArray(0x41))
    }

    @Test
    fun monthsAndTwelveHourClock() {
        assertEquals("June", TimeUtils.monthToShortStr(context, 6))
        assertEquals("Jan", TimeUtils.monthToShortStr(context, 1))
        assertEquals("", TimeUtils.monthToShortStr(context, 13))
        assertEquals(0, TimeUtils.halfDayHourToHour(12, true))
        assertEquals(12, TimeUtils.halfDayHourToHour(12, false))
        assertEquals(15, TimeUtils.halfDayHourToHour(3, false))
        assertEquals("25:00", TimeUtils.minutesToTime(1500))
    }
}
