/*
 * Shows a dimmed, bottom-anchored dialog with one wheel of unit labels, set up from a
 * DialogUnitPickerData that also carries the result back. The constructor wires the buttons and
 * the wheel, sizes the window and shows the dialog, so callers only need to create it. The wheel
 * listener keeps selectItem current, and confirm copies it into the entity before calling
 * confirmListener.
 */
package com.velrivik.tsmart.device.dialog.unitPicker

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.velrivik.base.views.wheel.WheelPicker
import com.velrivik.tsmart.device.R

class UnitPickerDialog(context: Context, entity: DialogUnitPickerData) :
    Dialog(context, R.style.dialog_NoTitle) {

    private var wpUnit: WheelPicker? = null
    /**
     * Replaced by entity.selectItem in setView before the dialog is shown.
     */
    private var selectItem = 1

    init {
        val view =
            LayoutInflater.from(context).inflate(R.layout.dialog_unit_picker, null)
        if (window != null) {
            // Superseded by the bottom animation set on the same window further down.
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
        // Shown from the constructor, so creating an instance is enough to display it.
        show()
    }

    private fun setView(entity: DialogUnitPickerData, dialogView: View?) {
        if (dialogView != null) {
            wpUnit = dialogView.findViewById(R.id.wp_unit)
            val btnConfirm = dialogView.findViewById<TextView>(R.id.btn_confirm)
            dialogView.findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
                dismiss()
            }
            btnConfirm.setOnClickListener {
                // The index is written back even when no listener is set, but the dialog only
                // closes on confirm when a listener is present.
                entity.selectItem = selectItem
                if (entity.confirmListener != null) {
                    entity.confirmListener?.onConfirm(entity)
                    dismiss()
                }
            }

            wpUnit?.data = entity.unitList
            // Seeding from the entity means that confirming without scrolling returns the starting
            // index unchanged.
            selectItem = entity.selectItem
            wpUnit?.selectedItemPosition = selectItem

            wpUnit?.setOnItemSelectedListener { _, _, position ->
                selectItem = position
            }

        }
    }

}
