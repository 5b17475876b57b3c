/*
 * Bottom-sheet picker for a countdown: the user chooses hours, minutes and ON or OFF on three
 * wheels. The confirm button reports the total in minutes and the chosen state to a
 * ResultListener. The Builder creates the dialog at once, presets the wheels and listener, and
 * does not show it, so the caller must call show(). Moving any wheel rebuilds the tip sentence
 * from all three wheels.
 */
package com.velrivik.tsmart.device.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.velrivik.base.views.wheel.WheelPicker
import com.velrivik.tsmart.device.R

//定时对话框
class TimerDownDialog(context: Context) : Dialog(context, R.style.dialog_NoTitle) {

    //结果回调接口
    interface ResultListener {
        /**
         * minute is the hours times 60 plus the minutes; isOn is true when the ON entry is
         * selected.
         */
        fun onResult(minute: Int, isOn: Boolean) //时间 开关状态
        fun onCancle() //取消设置
    }

    private var listener: ResultListener? = null
    private var wpData1: WheelPicker? = null
    private var wpData2: WheelPicker? = null
    private var wpOperate: WheelPicker? = null

    init {
        // The inflating overload runs first and the binding overload second, because binding needs
        // the inflated view.
        val dialogView = initView(context)
        setContentView(dialogView)
        setCancelable(false)//设置是否可以通过点击Back键取消
        setCanceledOnTouchOutside(false)//设置在点击Dialog外是否取消Dialog
        initView(dialogView)
        val window = window
        if (null != window) {
            // 设置布局动画
            window.setWindowAnimations(R.style.Dialog_Anim_Bottom)
            // 设置重力
            window.setGravity(Gravity.BOTTOM)
            // 设置遮罩参数
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // 设置遮罩透明度 0.0f-1.0f
            window.setDimAmount(0.8f)
            // 设置背景
            window.setBackgroundDrawableResource(android.R.color.transparent)
            // 设置宽高
            window.attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            window.attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
    }

    private fun initView(context: Context): View {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_time_down_picker, null)
        // 设置布局动画
        window?.setWindowAnimations(R.style.Dialog_Anim_Bottom)
        return view
    }

    //初始化对话框界面
    private fun initView(dialogView: View?) {
        if (dialogView == null) return
        wpData1 = dialogView.findViewById(R.id.wp_data1)
        wpData2 = dialogView.findViewById(R.id.wp_data2)
        wpOperate = dialogView.findViewById(R.id.wp_unit)
        val tips = dialogView.findViewById<TextView>(R.id.tips)
        val btnOK = dialogView.findViewById<TextView>(R.id.btn_confirm)
        dialogView.findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            listener?.onCancle()
            dismiss()
        }
        btnOK.setOnClickListener {
            val hour = wpData1!!.currentItemPosition
            // Wheel positions equal their values because both lists start at 0, so hour 1 and
            // minute 30 give 90.
            val minute = wpData2!!.currentItemPosition + hour * 60
            val isOn = wpOperate!!.currentItemPosition == 0
            // The listener is notified even when the total is 0, but the dialog then stays open so
            // the user can pick a non-zero time.
            if (listener != null) listener!!.onResult(minute, isOn)
            if (0 != minute) dismiss()
        }
        //ON/OFF
        val listOn = ArrayList<String>()
        // Order matters: position 0 is ON and position 1 is OFF, and the confirm handler, the tip
        // text and setOperate all rely on this.
        listOn.add("ON")
        listOn.add("OFF")
        wpOperate?.data = listOn
        wpData1?.data = (0..23).toList()
        wpData2?.data = (0..59).toList()
        // The defaults are 0 hours, 0 minutes and ON; Builder setters called later replace them.
        // The tip text is not set here, only when a wheel is moved.
        wpOperate?.selectedItemPosition = 0
        wpData1?.selectedItemPosition = 0
        wpData2?.selectedItemPosition = 0

        //设置时间回调函数
        wpData1?.setOnItemSelectedListener(object : WheelPicker.OnItemSelectedListener {
            override fun onItemSelected(
                picker: WheelPicker?,
                o: Any?,
                i: Int
            ) {
                // The plural form is used only above 1, so both 0 and 1 read as singular. The hour
                // comes from i, the new position of this wheel, and the other parts come from the
                // other wheels.
                val sMin = if (wpData2!!.currentItemPosition > 1) "mins" else "min"
                val sHour = if (wpData1!!.currentItemPosition > 1) "hours" else "hour"
                val builder = StringBuilder().append("Turns Plug ")
                    .append(if (wpOperate!!.currentItemPosition == 0) "ON" else "OFF")
                    .append(" ofter ").append(i).append(' ').append(sHour).append(' ')
                    .append(wpData2!!.currentItemPosition).append(' ').append(sMin)
                tips.text = builder.toString()
            }
        })

        wpData2?.setOnItemSelectedListener(object : WheelPicker.OnItemSelectedListener {
            override fun onItemSelected(
                picker: WheelPicker?,
                o: Any?,
                i: Int
            ) {
                val sMin = if (wpData2!!.currentItemPosition > 1) "mins" else "min"
                val sHour = if (wpData1!!.currentItemPosition > 1) "hours" else "hour"
                val builder = StringBuilder().append("Turns Plug ")
                    .append(if (wpOperate!!.currentItemPosition == 0) "ON" else "OFF")
                    .append(" ofter ").append(wpData1!!.currentItemPosition).append(' ')
                    .append(sHour).append(' ').append(i).append(' ').append(sMin)
                tips.text = builder.toString()
            }
        })

        wpOperate?.setOnItemSelectedListener(object : WheelPicker.OnItemSelectedListener {
            override fun onItemSelected(
                picker: WheelPicker?,
                o: Any?,
                i: Int
            ) {
                // This builds the same sentence, but takes ON or OFF from i, the new position of
                // this wheel.
                val sMin = if (wpData2!!.currentItemPosition > 1) "mins" else "min"
                val sHour = if (wpData1!!.currentItemPosition > 1) "hours" else "hour"
                val builder = StringBuilder().append("Turns Plug ")
                    .append(if (i == 0) "ON" else "OFF").append(" ofter ")
                    .append(wpData1!!.currentItemPosition).append(' ').append(sHour).append(' ')
                    .append(wpData2!!.currentItemPosition).append(' ').append(sMin)
                tips.text = builder.toString()
            }
        })
    }

    //设置On/OFF选择的默认值
    private fun setOperate(isOn: Boolean) {
        wpOperate?.selectedItemPosition = if (isOn) 0 else 1
    }

    //设置时间的默认值
    private fun setMinute(time: Int) {
        //处理倒计时数据
        val hour = time / 60
        val minute = time % 60
        // Splits the total minutes into wheel positions, so 150 gives hour 2 and minute 30. More
        // than 23 hours resets the hour wheel to 0 but keeps the minute remainder, so 1500 shows 0
        // hours and 0 minutes.
        wpData1?.selectedItemPosition = if (hour > 23) 0 else hour
        wpData2?.selectedItemPosition = minute
    }

    //构建器模式构造对话框
    class Builder(context: Context) {
        /**
         * The dialog is constructed here, so the setters below act on its already bound wheels,
         * and builder() returns that same instance without showing it.
         */
        private val dialog = TimerDownDialog(context)

        fun setOperate(isOn: Boolean): Builder {
            dialog.setOperate(isOn)
            return this
        }

        fun setTimeMinute(minute: Int): Builder {
            dialog.setMinute(minute)
            return this
        }

        fun setListener(listener: ResultListener): Builder {
            dialog.setResultListener(listener)
            return this
        }

        fun builder(): TimerDownDialog {
            return dialog
        }
    }

    //结果回调
    fun setResultListener(listener: ResultListener) {
        // Replaces any earlier listener; until one is set, confirm and cancel skip the callbacks.
        this.listener = listener
    }
}
