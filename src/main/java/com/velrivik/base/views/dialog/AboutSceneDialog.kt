/*
 * Shows a help dialog as soon as it is constructed. The inflated layout becomes the content, three
 * text views are filled from HTML string resources, and the got-it button dismisses the dialog.
 * Touching outside does not close it, and after show() the window is set to full width,
 * wrap-content height and 0.8 dim.
 */
package com.velrivik.base.views.dialog

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velrivik.base.R

class AboutSceneDialog constructor(context: Context) : Dialog(context,R.style.dialog_NoTitle){

    /**
     * 弹出框视图
     */
    private var dialogView: View = LayoutInflater.from(context).inflate(R.layout.dialog_about_scene, null)

    /**
     * The content must be installed before setView, because setView finds its text views through
     * the dialog's own findViewById.
     */
    init {
        if(window!= null){
            window!!.setWindowAnimations(R.style.Dialog_Anim_Scale_center)
        }
        setContentView(dialogView)
        setCanceledOnTouchOutside(false)
        setView(dialogView)
        show()
        // The edited attributes object is assigned back so that the window applies the new size
        // and dim.
        window!!.apply {
            val layoutParams = this.attributes
            layoutParams.dimAmount = 0.8f
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            this.attributes = layoutParams
        }
    }

    /**
     * 设置视图
     */
    private fun setView(view: View){
        // API 24 and later use the fromHtml overload that takes flags; older releases have only
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findViewById<TextView>(R.id.tv_schedule).text = Html.fromHtml(context.getString(R.string.rules_schedule_tips),Html.FROM_HTML_MODE_LEGACY)
            findViewById<TextView>(R.id.tv_color_control).text = Html.fromHtml(context.getString(R.string.rules_color_tips),Html.FROM_HTML_MODE_LEGACY)
            findViewById<TextView>(R.id.tv_power_control).text = Html.fromHtml(context.getString(R.string.rules_power_tips),Html.FROM_HTML_MODE_LEGACY)
        }else{
            findViewById<TextView>(R.id.tv_schedule).text = Html.fromHtml(context.getString(R.string.rules_schedule_tips))
            findViewById<TextView>(R.id.tv_color_control).text = Html.fromHtml(context.getString(R.string.rules_color_tips))
            findViewById<TextView>(R.id.tv_power_control).text = Html.fromHtml(context.getString(R.string.rules_power_tips))
        }
        view.findViewById<TextView>(R.id.btn_got_it).setOnClickListener {
            dismiss()
        }
    }
}
