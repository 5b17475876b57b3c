/*
 * Shows a centered, full-width, cancelable dialog with two photo-source buttons and a cancel
 * button, and reports the tapped choice to a caller-supplied listener. Callers use Builder, which
 * creates the dialog at once and passes label and listener setters through to it. build returns
 * that same instance, so every setter call before it changes the one dialog that is shown. A tap
 * on the top button reports 0 and a tap on the bottom button reports 1, and each is followed by
 * dismissal. Cancel only dismisses.
 */
package com.velrivik.tsmart.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.velrivik.tsmart.home.R

class PhotoDialog private constructor(context: Context) :
    Dialog(context, R.style.dialog_NoTitle) {
    private val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_select_photo, null)
    /**
     * Must be assigned through the builder before either photo button is tapped, because reading
     * an unassigned lateinit property throws.
     */
    private lateinit var onSelectListener: OnSelectListener

    init {
        window?.setWindowAnimations(R.style.Dialog_Anim_Scale_center);
        setContentView(view)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        // MATCH_PARENT width with WRAP_CONTENT height makes the dialog span the screen
        // horizontally and fit its content vertically.
        val attributes = window!!.attributes
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        attributes.gravity = Gravity.CENTER
        window?.attributes = attributes

        view.findViewById<TextView>(R.id.bt_take_photo).setOnClickListener {
            onSelectListener?.let {
                it.onConfirm(0)
                dismiss()
            }
        }
        view.findViewById<TextView>(R.id.bt_select_photo).setOnClickListener {
            onSelectListener?.let {
                it.onConfirm(1)
            }
            dismiss()
        }
            view.findViewById<TextView>(R.id.btn_cancel).setOnClickListener() {
            dismiss()
        }
    }

    private fun setTopText(text: String) {
        view.findViewById<TextView>(R.id.bt_take_photo).setText(text)
    }

    private fun setBottomText(text: String) {
        view.findViewById<TextView>(R.id.bt_select_photo).setText(text)
    }

    private fun setSelectListener(listener: OnSelectListener) {
        onSelectListener = listener
    }

    interface OnSelectListener {
        fun onConfirm(position: Int)
    }

    class Builder(context: Context) {
        private val dialog: PhotoDialog = PhotoDialog(context)

        fun setSelectListener(listener: OnSelectListener): Builder {
            dialog.setSelectListener(listener)
            return this
        }

        fun setTopText(text: String): Builder {
            dialog.setTopText(text)
            return this
        }

        fun setBottomText(text: String): Builder {
            dialog.setBottomText(text)
            return this
        }

        fun build(): PhotoDialog {
            return dialog
        }
    }

}
