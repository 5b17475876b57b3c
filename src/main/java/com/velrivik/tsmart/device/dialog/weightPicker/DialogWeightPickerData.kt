/*
 * Mutable settings for WeightPickerDialog. The dialog reads weight (in kilograms), the unit code
 * and unitList when it is built, and on confirm it writes the picked weight and unit back before
 * calling confirmListener.
 */
package com.velrivik.tsmart.device.dialog.weightPicker

import android.content.DialogInterface
import com.velrivik.tsmart.device.dialog.UnitEntity

class DialogWeightPickerData {

    interface OnConfirmListener {
        fun onConfirm(entity: DialogWeightPickerData)
    }

    var dismissListener: DialogInterface.OnDismissListener? = null
    var confirmListener: DialogWeightPickerData.OnConfirmListener? = null

    var cancelable = true

    var canceledOnTouchOutside = true

    var weight: Double = -0.0

    // 1: kg, 2: lb, 3: st
    var unit: Int = 2

    var unitList: ArrayList<UnitEntity> = arrayListOf()
}
