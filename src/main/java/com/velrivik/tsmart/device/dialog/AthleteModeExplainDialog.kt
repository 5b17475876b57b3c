/*
 * Shows an explanation dialog as soon as it is constructed. The constructor inflates the layout,
 * wires the confirm button and then calls show(), so callers only create it. Back and outside
 * touches are disabled, so the confirm button is the only way to close it.
 */
package com.velrivik.tsmart.device.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.velrivik.tsmart.device.R

//打开运动员模式说明对话框
class AthleteModeExplainDialog(context: Context) :
    Dialog(context, R.style.dialog_NoTitle) {

    init {
        val dialogView = initView(context)
        setContentView(dialogView)
        setCancelable(false)//设置是否可以通过点击Back键取消
        setCanceledOnTouchOutside(false)//设置在点击Dialog外是否取消Dialog
        setView(dialogView)

        val window = window
        if (null != window) {
            // This replaces the centred scale animation set in initView, so the bottom animation
            // is the one that applies.
            window.setWindowAnimations(R.style.Dialog_Anim_Bottom)
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setDimAmount(0.8f)
            window.setBackgroundDrawableResource(android.R.color.transparent)
            window.attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            window.attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        }

        show()
    }

    private fun initView(context: Context): View {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_scale_athlete_mode_explain, null)
        window?.setWindowAnimations(R.style.Dialog_Anim_Scale_center)
        return view
    }

    private fun setView(dialogView: View) {
        // The button is looked up in the given view, so this needs the inflated layout rather than
        // the dialog's own view lookup.
        dialogView.findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            dismiss()
        }
    }

}
