/*
 * Popup bubble that shows the given tip text, with its arrow either centred or on the left, and
 * closes itself two seconds after being shown. The four-argument showAsDropDown posts a delayed
 * message to dismissHandler. dismiss() removes any pending message, so closing early leaves no
 * timer running.
 */
package com.velrivik.tsmart.device.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import com.velrivik.tsmart.device.R

//帮助弹窗
class HelpPopWindow(
    context: Context?,
    text: String,
    arrowOnMid: Boolean
    ) : PopupWindow(context) {

    init {
        height = WindowManager.LayoutParams.WRAP_CONTENT
        width = WindowManager.LayoutParams.WRAP_CONTENT

        isOutsideTouchable = false
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        //弹窗箭头居左或者居中布局文件
        val resId = if (arrowOnMid) {
            R.layout.pop_tips_arrow_mid
        } else {
            R.layout.pop_tips_arrow_left
        }

        val popView = LayoutInflater.from(context).inflate(resId, null, false)
        val tv = popView.findViewById<TextView>(R.id.tv_tips)
        tv.text = text

        contentView = popView
    }

    //打开箭头2秒后自动消失
    private val dismissHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            dismiss()
        }
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
        super.showAsDropDown(anchor, xoff, yoff, gravity)
        dismissHandler.sendEmptyMessageDelayed(1, 2000)
    }

    override fun dismiss() {
        super.dismiss()
        // This runs for both manual and timed dismissal; in the timed case the message was already
        // delivered, so the removal has no effect.
        dismissHandler.removeMessages(1)
    }
}
