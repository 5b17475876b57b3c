/*
 * Click listener that dismisses the current DialogUtil dialog, whatever view was clicked.
 */
package com.velrivik.tsmart.device.ui.light.details

import android.view.View
import com.velrivik.base.utils.DialogUtil

internal object VoiceDialogDismissListener : View.OnClickListener {
    override fun onClick(view: View?) {
        DialogUtil.dismissDialog()
    }
}
