/*
 * Click listener that closes the dialog currently shown through DialogUtil.
 */
package com.velrivik.tsmart.device.ui.rgbic.detail

import android.view.View
import com.velrivik.base.utils.DialogUtil

internal object RGBICDetailTipsDismissListener : View.OnClickListener {
    override fun onClick(view: View?) {
        DialogUtil.dismissDialog()
    }
}
