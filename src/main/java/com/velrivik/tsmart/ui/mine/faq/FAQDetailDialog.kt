/*
 * Full-screen, bottom-gravity dialog that shows an HTML-formatted string in its content view, with
 * a close icon. Builder creates the dialog when it is constructed, then setContenUrl parses the
 * given string as HTML markup, not as a link to load, and build returns that same instance.
 * Touches outside are not cancelled, so the close icon's dismiss is the exit besides any back
 * handling.
 */
package com.velrivik.tsmart.ui.mine.faq

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.velrivik.tsmart.home.R

class FAQDetailDialog(context: Context): Dialog(context, R.style.dialog_NoTitle) {

    var mContext: Context = context
    private val view: View = LayoutInflater.from(context).inflate(
        R.layout.dialog_faq_detail, null)
    init {
        // The animation style is set on the window before the content view is attached.
        window?.setWindowAnimations(R.style.Dialog_Anim_Scale_center)
        //dialog的View
        setContentView(view)
        setCanceledOnTouchOutside(false)
        setView()
        window!!.attributes.apply {
            this.dimAmount = 0.8f
            this.width = WindowManager.LayoutParams.MATCH_PARENT
            this.height = WindowManager.LayoutParams.MATCH_PARENT
            gravity = Gravity.BOTTOM
            // Assigning the edited attributes back to the window applies the new dim, size and
            // gravity.
            window!!.attributes = this
        }
    }

    private fun setView() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
    }

    private fun setContent(contentText: String) {
        // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists from API 24. Older devices
        // use the single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            findViewById<TextView>(R.id.content).text = Html.fromHtml(
                contentText,
                Html.FROM_HTML_MODE_LEGACY
            )
        }else {
            findViewById<TextView>(R.id.content).text = Html.fromHtml(
                contentText)
        }
    }

    class Builder(context: Context) {
        /**
         * The dialog and its view are created here, so the layout is inflated as soon as a Builder
         * exists.
         */
        var dialog: FAQDetailDialog = FAQDetailDialog(context)

        fun setContenUrl(url: String): Builder {
            dialog.setContent(url)
            return this
        }

        fun build(): FAQDetailDialog {
            return dialog
        }
    }


}
