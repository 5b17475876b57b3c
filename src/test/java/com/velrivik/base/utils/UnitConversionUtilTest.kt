package com.velrivik.base.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A weight in kg (unit 1) as the scale screens show it: two decimals up to 100, one above. */
@RunWith(RobolectricTestRunner::class)
class UnitConversionUtilTest {
    @Test
    fun kilogramsKeepTwoDecimalsUpTo100AndOneAbove() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals("70.25 kg", UnitConversionUtil.getValueByWeightUnit(context, 70.25, 1, true))
        assertEquals("123.5", UnitConversionUtil.getValueByWeightUnit(context, 123.456, 1, false))
    }
}
