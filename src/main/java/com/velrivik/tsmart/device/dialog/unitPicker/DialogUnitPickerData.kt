/*
 * Mutable settings for UnitPickerDialog, read when the dialog is built; on confirm the dialog
 * writes the chosen index into selectItem before calling confirmListener.
 */
package com.velrivik.tsmart.device.dialog.unitPicker

import android.content.DialogInterface

class DialogUnitPickerData {

    interface OnConfirmListener {
        fun onConfirm(entity: DialogUnitPickerData)
    }

   var dismissListener: DialogInterface.OnDismissListener? = null

   var confirmListener: OnConfirmListener? = null

   var cancelable = true

   var canceledOnTouchOutside = true

   var selectItem = 0

    var unitList: List<String>? = null
}
