/*
 * Carries a height picker's options and initial unit and height (in centimetres) into
 * HeightPickerDialog, which writes the picked unit and height back into the same object before
 * calling confirmListener.
 */
package com.velrivik.tsmart.device.dialog.heightPicker

import android.content.DialogInterface
import com.velrivik.tsmart.device.dialog.UnitEntity

class DialogHeightPickerData {
    var unitList: ArrayList<UnitEntity> = ArrayList()
    /**
     * Selected only if it equals the value of an entry in unitList.
     */
    var unit = 2
    var height = 170.0

    var cancelable = true
    var canceledOnTouchOutside = true
    var dismissListener: DialogInterface.OnDismissListener? = null
    var confirmListener: OnConfirmListener? = null

    interface OnConfirmListener {
        fun onConfirm(entity: DialogHeightPickerData)
    }
}
