/*
 * Checks the rules that turn readings into indicator levels, and the pickers' unit handling, on a
 * bare activity with no server. IndicateUtils.getIndicate is fed a ScaleUserEntity from user()
 * together with an indicator type, a value and a weight; level() keeps only currentIndicate. The
 * picker test builds HeightPickerDialog and WeightPickerDialog, moves their wheels through turn(),
 * and reads what each data object holds after confirm.
 */
package com.velrivik.tsmart.device.ui.scale

import android.app.Activity
import android.app.Dialog
import android.view.View
import androidx.core.content.ContextCompat
import com.velrivik.base.net.entity.ScaleUserEntity
import com.velrivik.base.utils.BaseUtil
import com.velrivik.base.utils.UnitConversionUtil
import com.velrivik.base.views.wheel.WheelPicker
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.dialog.UnitEntity
import com.velrivik.tsmart.device.dialog.heightPicker.DialogHeightPickerData
import com.velrivik.tsmart.device.dialog.heightPicker.HeightPickerDialog
import com.velrivik.tsmart.device.dialog.weightPicker.DialogWeightPickerData
import com.velrivik.tsmart.device.dialog.weightPicker.WeightPickerDialog
import com.velrivik.tsmart.device.utils.IndicateUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

/** The rules the scale screens rest on: indicator levels by sex and age, and the pickers' units. */
@RunWith(RobolectricTestRunner::class)
class ScaleRulesTest {
    /**
     * A bare Activity is enough both for resources and as the dialogs' context.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun user(gender: Int, age: Int) = ScaleUserEntity().apply {
        this.gender = gender
        height = "175.0"
        weightUnit = 1
        // Born on 1 January, age years back, so the age holds on any day of the year.
        birthday = "${Calendar.getInstance().get(Calendar.YEAR) - age}-01-01"
    }

    private fun level(user: ScaleUserEntity, type: Int, value: Double, weight: Double = 70.0) =
        IndicateUtils.getIndicate(activity, user, type, value, weight).currentIndicate

    @Test
    fun indicatorLevelsBySexAndAge() {
        val man = user(1, 30)
        val woman = user(2, 30)
        val low = activity.getString(R.string.type_low)
        val standard = activity.getString(R.string.type_standar)
        val high = activity.getString(R.string.type_high)
        val veryHigh = activity.getString(R.string.type_very_high)
        // Type 2 boundaries for a 30-year-old man: 18.5 is the first standard value and 25.0 the
        // last, both inclusive.
        assertEquals(listOf(low, standard, standard, high), listOf(18.4, 18.5, 25.0, 25.1).map { level(man, 2, it) })
        // Type 3 depends on sex. At 30, a man is standard at 21.0 and very high above 26.0, while
        // a woman is still low at 20.9 and only high at 36.0.
        assertEquals(listOf(standard, high, veryHigh), listOf(21.0, 26.0, 26.1).map { level(man, 3, it) })
        assertEquals(listOf(low, standard, high), listOf(20.9, 31.0, 36.0).map { level(woman, 3, it) })
        // Type 5: 9.0 is standard, 9.5 already high, and 14.5 very high.
        assertEquals(listOf(standard, high, veryHigh), listOf(9.0, 9.5, 14.5).map { level(man, 5, it) })
        assertEquals(listOf(activity.getString(R.string.type_standard_met), activity.getString(R.string.type_standard_not_met)),
            listOf(30.0, 31.0).map { level(man, 14, it) })
        // basal metabolism needed: 22.3 kcal a kg from 30 to 49 years for men, 23.6 below 30 for women
        assertEquals(listOf(activity.getString(R.string.type_standard_not_met), activity.getString(R.string.type_standard_met)),
            listOf(1560.0, 1561.0).map { level(man, 9, it) })
        // For the man, 22.3 × 70 = 1561, so 1560 falls short and 1561 meets the standard. For a
        // 25-year-old woman, 23.6 × 70 = 1652, which meets it exactly.
        assertEquals(activity.getString(R.string.type_standard_met), level(user(2, 25), 9, 1652.0))
        // A type 2 value of 27.0 is high, so currentColor is the high colour.
        assertEquals(ContextCompat.getColor(activity, R.color.c_indicator_type_high),
            IndicateUtils.getIndicate(activity, man, 2, 27.0, 70.0).currentColor)
        // calcAge turns age 1 into 3 and age 95 into 80, so the ages it returns are held at those
        // bounds at both ends.
        assertEquals(listOf(3, 80), listOf(1, 95).map { IndicateUtils.calcAge(BaseUtil.strToDate(user(1, it).birthday)) })
    }

    /** The wheel at position as a drag would leave it, reporting it. */
    private fun turn(wheel: WheelPicker, position: Int) {
        // Sets the position and then reports it to the listener by hand, as a drag would.
        wheel.selectedItemPosition = position
        wheel.onItemSelectedListener.onItemSelected(wheel, wheel.data[position], position)
    }

    @Test
    fun heightAndWeightPickersShowTheUnitAndKeepCentimetresAndKilograms() {
        // No height is set, and the dialog opens showing 5' and 7" on its wheels.
        val height = DialogHeightPickerData().apply {
            unitList = arrayListOf(UnitEntity(1, "cm"), UnitEntity(2, "inch"))
            confirmListener = object : DialogHeightPickerData.OnConfirmListener {
                override fun onConfirm(entity: DialogHeightPickerData) {}
            }
        }
        var dialog: Dialog = HeightPickerDialog(activity, height)
        val feet = dialog.findViewById<WheelPicker>(R.id.wp_data1)
        val inches = dialog.findViewById<WheelPicker>(R.id.wp_data2)
        assertEquals(listOf("5'", "7\""), listOf(feet.data[feet.selectedItemPosition], inches.data[inches.selectedItemPosition]))
        // Feet position 5 with 0 inches is 72 inches, and 72 × 2.54 = 182.88 cm. After the unit
        // wheel moves to position 0 (cm), the first wheel shows 182, yet confirm stores the exact
        // 182.88 with unit 1.
        turn(feet, 5)
        turn(inches, 0)
        turn(dialog.findViewById(R.id.wp_unit), 0)
        assertEquals(182, feet.data[feet.selectedItemPosition])
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals(182.88, height.height, 0.001)
        assertEquals(1, height.unit)

        // 70 kg is 70 × 2.2046 ≈ 154.3 lb, so the whole-pound wheel opens at position 154 and the
        // tenths wheel at 3.
        val weight = DialogWeightPickerData().apply {
            this.weight = 70.0
            unit = 2
            unitList = arrayListOf(UnitEntity(2, "lb"))
            confirmListener = object : DialogWeightPickerData.OnConfirmListener {
                override fun onConfirm(entity: DialogWeightPickerData) {}
            }
        }
        dialog = WeightPickerDialog(activity, weight)
        val whole = dialog.findViewById<WheelPicker>(R.id.wp_data1)
        val tenths = dialog.findViewById<WheelPicker>(R.id.wp_data2)
        assertEquals(listOf(154, 3), listOf(whole.selectedItemPosition, tenths.selectedItemPosition))
        // 160.0 lb is 160 × 0.4536 ≈ 72.57 kg, which is what weight keeps. Formatting it back in
        // unit 2 gives 160.0 lb again, so the round trip loses nothing visible.
        turn(whole, 160)
        turn(tenths, 0)
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals(72.57, weight.weight, 0.01)
        assertEquals("160.0 lb", UnitConversionUtil.getValueByWeightUnit(activity, weight.weight, weight.unit, true))

        // The stored 72.57 kg opened in stone is 72.57 ÷ 6.35 ≈ 11.43 st, hence whole-stone
        // position 11 and tenths position 4.
        weight.unit = 3
        weight.unitList = arrayListOf(UnitEntity(3, "st"))
        dialog = WeightPickerDialog(activity, weight)
        assertEquals(listOf(11, 4), listOf(dialog.findViewById<WheelPicker>(R.id.wp_data1).selectedItemPosition,
            dialog.findViewById<WheelPicker>(R.id.wp_data2).selectedItemPosition))
    }
}
