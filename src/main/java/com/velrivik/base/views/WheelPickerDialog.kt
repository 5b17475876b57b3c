/*
 * Shows a wheel picker dialog filled from a DialogWheelPickerData entity and reports the chosen
 * position on confirm. The constructor inflates the layout, applies the cancel and dismiss
 * settings, wires the views through setView and calls show() itself, so creating an instance
 * displays it. Full width and the dim amount are set on the window after it is shown.
 */
package com.velrivik.base.views

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import com.velrivik.base.R
import com.velrivik.base.entity.DialogWheelPickerData
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.views.wheel.WheelPicker

class WheelPickerDialog(context: Context,entity: DialogWheelPickerData): Dialog(context, R.style.dialog_NoTitle) {
    init {
        val mView =  LayoutInflater.from(context).inflate(R.layout.dialog_wheel_picker, null)
        window.let {
            if (it != null) {
                it.setWindowAnimations(R.style.Dialog_Anim_Scale_center)
            }
        }
        setContentView(mView)
        //设置属性
        setCancelable(entity.cancelable)
        setCanceledOnTouchOutside(entity.canceledOnTouchOutside)
        setOnDismissListener(entity.dismissListener)
        setView(entity,mView)
        show()

        //设置宽度全屏
        val window: Window = this.window!!
        val lp = window.getAttributes()
        lp.dimAmount = 0.8F
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setAttributes(lp)
    }

    private fun setView(entity: DialogWheelPickerData, mView:View){
        val tvTitle = mView.findViewById<TextView>(R.id.tv_title)
        val wheelPcker = mView.findViewById<WheelPicker>(R.id.wheel_picker)
        val tvConfirm = mView.findViewById<TextView>(R.id.text_confirm)
        val tvCancel = mView.findViewById<TextView>(R.id.text_cancel)

        // 设置标题属性
        if (tvTitle != null) {
            //设置标题内容
            if (!TextUtils.isEmpty(entity.title)) {
                // An empty or null title hides the title view.
                tvTitle.text = entity.title
            } else {
                tvTitle.visibility = View.GONE
            }
            //设置字号
            if (entity.titleSize > 0) {
                // A size of zero or less keeps the layout's size; TextView.setTextSize(float)
                // reads the value as sp.
                tvTitle.setTextSize(entity.titleSize)
            }
            //设置颜色
            if (entity.titleColor != -1) {
                // -1 means no color was chosen, so the layout's color stays.
                tvTitle.setTextColor(entity.titleColor)
            }
        }

        // 设置列表
        wheelPcker.data = entity.option
        wheelPcker.setSelectedItemPosition(entity.currentSelected)

        // 按钮
        tvCancel.setOnClickListener { DialogUtil.dismissDialog() }
        // Confirm passes the wheel's current position to the listener before dismissing through
        // DialogUtil; cancel dismisses without calling any listener.
        tvConfirm.setOnClickListener {
            entity.confirmListener?.onConfirm(wheelPcker.currentItemPosition)
            DialogUtil.dismissDialog()
        }
    }
}
