/*
 * Lets the user pick a weight on two number wheels (whole units and tenths) and a unit wheel,
 * always storing the result in kilograms. setView fills the unit wheel from entity.unitList, seeds
 * weight and unit from the entity, and calls updateData, which converts the kg weight into the
 * shown unit and positions both number wheels. The number-wheel listeners convert the shown value
 * back to kg on every scroll, and a unit change redraws the wheels from that kg value. Confirm
 * writes unit and weight into the entity and, if a listener is set, calls it and dismisses the
 * dialog.
 */
package com.velrivik.tsmart.device.dialog.weightPicker

import android.app.Dialog
import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.velrivik.base.views.wheel.WheelPicker
import com.velrivik.tsmart.device.R
import java.math.BigDecimal
import kotlin.math.roundToInt

class WeightPickerDialog(context: Context, entity: DialogWeightPickerData) :
    Dialog(context, R.style.dialog_NoTitle) {

    private var wpData1: WheelPicker? = null
    private var wpData2: WheelPicker? = null
    private var wpUnit: WheelPicker? = null
    /**
     * Unit code shown on the wheels: 1 is kg and 3 is st, and updateData draws any other code as
     * lb.
     */
    var unit = 0x01
    /**
     * Kept in kilograms whatever unit is shown, so switching units recomputes the wheels from one
     * stored value.
     */
    var weight = 0.0


    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_height_picker, null)
        if (window != null) {
            window!!.setWindowAnimations(R.style.Dialog_Anim_Scale_center)
        }
        setContentView(view)
        setCancelable(entity.cancelable)
        setCanceledOnTouchOutside(entity.canceledOnTouchOutside)
        setOnDismissListener(entity.dismissListener)
        setView(entity, view)
        val dialogWindow = window
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.Dialog_Anim_Bottom)
            dialogWindow.setGravity(Gravity.BOTTOM)
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialogWindow.setDimAmount(0.8f)
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent)
            val attributes = dialogWindow.attributes
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        // Shown from the constructor; building the instance displays it.
        show()
    }

    private fun setView(entity: DialogWeightPickerData, dialogView: View?) {
        if (dialogView != null) {
            wpData1 = dialogView.findViewById(R.id.wp_data1)
            wpData2 = dialogView.findViewById(R.id.wp_data2)
            wpUnit = dialogView.findViewById(R.id.wp_unit)
            val btnConfirm = dialogView.findViewById<TextView>(R.id.btn_confirm)
            dialogView.findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
                dismiss()
            }
            btnConfirm.setOnClickListener {
                entity.unit = unit
                entity.weight = weight
                if (entity.confirmListener != null) {
                    entity.confirmListener?.onConfirm(entity)
                    dismiss()
                }
            }
            // Labels are added in unitList order, so a unit wheel position indexes the same entry
            // of unitList in the listener below.
            val map = ArrayList<String?>()
            var changeIndex = 0
            entity.unitList.forEachIndexed { index, unitEntity ->
                map.add(unitEntity.unit)
                // If no entry matches entity.unit, changeIndex stays 0 and the unit wheel starts
                // on the first label.
                if (unitEntity.value == entity.unit) {
                    unit = unitEntity.value
                    changeIndex = index
                }
            }
            weight = entity.weight
            unit = entity.unit

            wpUnit?.data = map
            wpUnit?.selectedItemPosition = changeIndex
            // The second wheel holds the tenths digit, 0 to 9, for every unit.
            wpData2?.data = (0..9).toList()
            updateData(unit, weight)

            wpUnit?.setOnItemSelectedListener { picker, data, position ->
                unit = entity.unitList[position].value
                updateData(unit, weight)
            }
            // The wheels show the value in the selected unit; weight is kept in kg
            wpData1?.setOnItemSelectedListener { picker, data, position ->
                wpData2?.let {
                    // Whole units plus tenths: positions 154 and 3 give 154.3 lb, which is stored
                    // as 154.3 / 2.2046226 ≈ 69.99 kg.
                    val value = position + (it.currentItemPosition).toDouble() / 10
                    Log.i("WeightLog", "value $value")
                    // A unit code outside 1 to 3 leaves weight untouched here, although updateData
                    // draws that code as lb.
                    when (unit) {
                        2 -> {
                            weight = value / 2.2046226
                        }
                        1 -> {
                            weight = value
                        }

                        3 -> {
                            weight = value * 6.3502932
                        }
                    }
                }
            }

            wpData2?.setOnItemSelectedListener { picker, data, position ->
                wpData1?.let {
                    // Same conversion as in the first wheel's listener, with the roles of the two
                    // wheels swapped.
                    val value = it.currentItemPosition + position.toDouble() / 10
                    Log.i("WeightLog", "value $value")
                    when (unit) {
                        2 -> {
                            weight = value / 2.2046226
                        }
                        1 -> {
                            weight = value
                        }

                        3 -> {
                            weight = value * 6.3502932
                        }
                    }
                }
            }
        }
    }

    private fun updateData(u: Int, w: Double) {
        Log.i("WeightLog", "weight $w")
        when (u) {
            1 -> {
                wpData1?.data = (0..180).toList()
                // Rounds to one decimal before truncating, so 69.96 kg selects 70 on the first
                // wheel instead of 69; kg1 is only logged.
                val kg = BigDecimal(w).setScale(1, BigDecimal.ROUND_HALF_UP).toInt()
                val kg1 = w * 10 % 10
                Log.i("WeightLog", "kg $kg $kg1")
                wpData1?.selectedItemPosition = kg
                val value = BigDecimal(w).setScale(1, BigDecimal.ROUND_HALF_UP).toDouble()
                // Tenths come from the same rounded value, so 69.96 becomes 70.0 and gives a
                // tenths position of 0.
                wpData2?.selectedItemPosition = (value * 10 % 10).toInt()
            }

            3 -> {
                // Stone range is 0 to 28; the kg weight is divided by 6.3502932 and rounded to one
                // decimal, so 70 kg gives 11.0 st.
                wpData1?.data = (0..28).toList()
                val stValue =
                    BigDecimal(w / 6.3502932).setScale(1, BigDecimal.ROUND_HALF_UP).toDouble()
                val st = stValue.toInt()
                val st1 = stValue * 10 % 10
                Log.i("WeightLog", "st $st $st1")
                wpData1?.selectedItemPosition = st
                wpData2?.selectedItemPosition = st1.toInt()
            }
            // lb, also used for any unknown unit
            else -> {
                // Pound range is 0 to 400; the kg weight is multiplied by 2.2046226 and rounded to
                // one decimal before it is split into whole and tenths positions.
                wpData1?.data = (0..400).toList()
                val lbValue = BigDecimal(w * 2.2046226).setScale(1, BigDecimal.ROUND_HALF_UP)
                    .toDouble()
                val lb = lbValue.toInt()
                val lb1 = lbValue * 10 % 10
                Log.i("WeightLog", "lb $lb ${lb1.roundToInt()}")
                wpData1?.selectedItemPosition = lb
                wpData2?.selectedItemPosition = lb1.toInt()
            }
        }
    }
}
