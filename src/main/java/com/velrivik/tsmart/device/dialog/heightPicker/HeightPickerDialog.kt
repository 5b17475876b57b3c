/*
 * Shows a bottom-anchored dialog with wheel pickers for choosing a height, which it keeps
 * internally in centimetres. The constructor copies options from DialogHeightPickerData, builds
 * the wheels through setView and then shows itself. Choosing a unit rebuilds the value wheels
 * through updateData from the stored height. Moving a value wheel recomputes that height, and
 * confirm writes unit and height back into the data object. Unit 1 uses a single 40 to 240 cm
 * wheel, and any other unit uses feet and inches wheels.
 */
package com.velrivik.tsmart.device.dialog.heightPicker

import android.app.Dialog
import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.velrivik.base.views.wheel.WheelPicker
import com.velrivik.tsmart.device.R
import kotlin.math.roundToInt

class HeightPickerDialog(context: Context, entity: DialogHeightPickerData) :
    Dialog(context, R.style.dialog_NoTitle) {
    /**
     * Current height in centimetres, returned through the entity on confirm.
     */
    private var height = 0.0
    /**
     * 1 selects the metric wheel, and any other code selects feet and inches. It is taken from the
     * unitList entry matching entity.unit.
     */
    private var unit = 1

    private var wpUnit: WheelPicker? = null
    private var wpData1: WheelPicker? = null
    private var wpData2: WheelPicker? = null

    init {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_height_picker, null)
        window?.setWindowAnimations(R.style.Dialog_Anim_Scale_center)

        setContentView(dialogView)
        setCancelable(entity.cancelable)
        setCanceledOnTouchOutside(entity.canceledOnTouchOutside)
        setOnDismissListener(entity.dismissListener)

        // Wheels get their data before the window is configured and shown.
        setView(entity, dialogView)

        window?.run {
            setWindowAnimations(R.style.Dialog_Anim_Bottom)
            setGravity(Gravity.BOTTOM)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.8f)
            setBackgroundDrawableResource(android.R.color.transparent)
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        // The dialog shows itself on construction, so callers do not call show.
        show()
    }

    private fun setView(entity: DialogHeightPickerData, dialogView: View?) {
        dialogView?.run {
            wpData1 = findViewById(R.id.wp_data1)
            wpData2 = findViewById(R.id.wp_data2)
            wpUnit = findViewById(R.id.wp_unit)
            val btnConfirm = findViewById<TextView>(R.id.btn_confirm)
            findViewById<TextView>(R.id.btn_cancel).setOnClickListener { dismiss() }
            btnConfirm.setOnClickListener {
                Log.i("HeightLog", "wpUnit!!.currentItemPosition ${wpUnit!!.currentItemPosition}")
                Log.i("HeightLog", "wpData1!!.currentItemPosition ${wpData1!!.currentItemPosition}")
                Log.i("HeightLog", "wpData2!!.currentItemPosition ${wpData2!!.currentItemPosition}")
                // The caller's entity is mutated in place rather than copied.
                entity.unit = unit
                entity.height = this@HeightPickerDialog.height
                // With no confirmListener, the confirm button only updates the entity and leaves
                // the dialog open.
                if (entity.confirmListener != null) {
                    entity.confirmListener?.onConfirm(entity)
                    dismiss()
                }
            }

            // Unit wheel labels follow unitList order, and position records the index whose value
            // equals entity.unit.
            val unitList = arrayListOf<Any?>()
            var position = 0
            entity.unitList.forEachIndexed { i, it ->
                unitList.add(it.unit)
                if (entity.unit == it.value) {
                    unit = it.value
                    position = i
                }
            }
            wpUnit?.data = unitList
            wpUnit?.setSelectedItemPosition(position)
            // Stored first so that confirming without scrolling returns the passed height
            // unchanged.
            this@HeightPickerDialog.height = entity.height
            updateData(entity.unit, entity.height)
            wpUnit?.setOnItemSelectedListener { _, _, i ->
                Log.i("HeightLog", "wpData1!!.currentItemPosition ${wpData1!!.currentItemPosition}")
                Log.i("HeightLog", "wpData2!!.currentItemPosition ${wpData2!!.currentItemPosition}")
                // Wheel index maps straight back into entity.unitList because the labels were
                // added in the same order.
                unit = entity.unitList[i].value
                // Rebuilds the value wheels from the stored centimetre height, so the chosen
                // height carries over between units.
                updateData(unit, this@HeightPickerDialog.height)
            }
            // Height in cm: metric picks 40..240 directly, imperial combines feet and inches
            wpData1?.setOnItemSelectedListener { _, _, _ ->
                this@HeightPickerDialog.height = if (unit == 1) {
                    40.0 + wpData1!!.currentItemPosition
                } else {
                    // Position 0 on the first wheel is 1 foot, hence the +1. For example,
                    // positions 4 and 7 give 30.48*5 + 2.54*7 = 170.18 cm.
                    30.48 * (wpData1!!.currentItemPosition + 1) + 2.54 * wpData2!!.currentItemPosition
                }
            }
            // Same computation as the first wheel, so moving either wheel refreshes the height.
            wpData2?.setOnItemSelectedListener { _, _, _ ->
                this@HeightPickerDialog.height = if (unit == 1) {
                    40.0 + wpData1!!.currentItemPosition
                } else {
                    30.48 * (wpData1!!.currentItemPosition + 1) + 2.54 * wpData2!!.currentItemPosition
                }
            }
        }
    }

    private fun updateData(unit: Int, height: Double) {
        Log.i("HeightLog", "$height")
        if (unit == 1) {
            wpData2?.visibility = View.INVISIBLE
            // 201 entries, where position = height.toInt() - 40. For example, 170.0 gives 130, and
            // 175.9 truncates to 175.
            wpData1?.data = (40..240).toList()
            wpData1?.setSelectedItemPosition(height.toInt() - 40)
        } else {
            wpData2?.visibility = View.VISIBLE
            // Feet run from 1 to 7, and inches from 0 to 11.
            wpData1?.data = (1..7).map { "$it'" }
            wpData2?.data = (0..11).map { "$it\"" }
            // Split the cm value into whole feet and remaining inches
            val totalInches = (height / 2.54).roundToInt()
            val inch = totalInches / 12
            // Example: 170 cm is 66.93 inches, which rounds to 67: 5 whole feet and 7
            // inches.
            val inch2 = totalInches % 12
            // inch holds whole feet, minus 1 because the first wheel starts at 1'. For example, 5
            // feet gives position 4.
            wpData1?.setSelectedItemPosition(inch - 1)
            wpData2?.setSelectedItemPosition(inch2)
        }
    }
}
