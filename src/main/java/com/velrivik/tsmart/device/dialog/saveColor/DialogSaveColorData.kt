/*
 * Carries a save-color dialog's single-color and multi-color lists with its cancel and dismiss
 * settings. On confirm, the listener gets both lists back, and either may be null.
 */
package com.velrivik.tsmart.device.dialog.saveColor

import android.content.DialogInterface

class DialogSaveColorData {

    var singleColorList: List<String>? = null
    var mulColor: List<String>? = null
    var confirmListener: OnConfirmListener? = null
    var dismissListener: DialogInterface.OnDismissListener? = null
    var cancelable: Boolean = true
    var canceledOnTouchOutside: Boolean = true

    fun interface OnConfirmListener {
        fun onConfirm(singleColorList: List<String>?, mulColor: List<String>?)
    }
}
