package com.velrivik.base.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A weight in the scale user's unit (1 kg, 2 lb, 3 st, anything else lb), through the scale SDK's conversion. */
@RunWith(RobolectricTestRunner::class)
class UnitConversionUtilTest {
    @Test
    fun weightInEachUnit() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals("70.25 kg", UnitConversionUtil.getValueByWeightUnit(context, 70.25, 1, true))
        assertEquals("123.5", UnitConversionUtil.getValueByWeightUnit(context, 123.456, 1, false))
        assertEquals("154.3 lb", UnitConversionUtil.getValueByWeightUnit(context, 70.0, 2, true))
        assertEquals("154.3", UnitConversionUtil.getValueByWeightUnit(context, "70", null, false))
        assertEquals("11.0 st", UnitConversionUtil.getValueByWeightUnit(context, 70.0, 3, true))
    }
}
