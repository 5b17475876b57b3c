/*
 * Shows a bottom-anchored year/month/day wheel picker that edits a DialogDatePickerData in place
 * and offers no date after today. The constructor installs the layout, applies the entity's cancel
 * settings and dismiss listener, wires the wheels through setView, and then shows itself. Each
 * wheel change writes its value back to the entity and calls updateData. updateData rebuilds the
 * year, month and day lists and clamps the selected month and day to fit them. Confirm dismisses
 * the dialog and passes the same entity object to its confirm listener.
 */
package com.velrivik.base.views.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.velrivik.base.R
import com.velrivik.base.entity.DialogDatePickerData
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.views.wheel.WheelPicker
import java.util.Calendar

class DatePickerDialog(context: Context,entity: DialogDatePickerData) :Dialog(context,R.style.dialog_NoTitle){

    private var wpYear: WheelPicker? = null
    private var wpMonth: WheelPicker? = null
    private var wpDay: WheelPicker? = null
    /**
     * Year wheel positions are offsets from this year: position 0 is 1900, so the year 2000 sits
     * at position 100.
     */
    private val startYear = 1900
    /**
     * Holds the twelve localized month names. updateData takes a prefix of this list to hide
     * future months in the current year.
     */
    val monthData = listOf(context.getString(R.string.january),
            context.getString(R.string.february),context.getString(R.string.march),
            context.getString(R.string.april),context.getString(R.string.may),
            context.getString(R.string.june),context.getString(R.string.july),
            context.getString(R.string.august),context.getString(R.string.september),
            context.getString(R.string.october),context.getString(R.string.november),
            context.getString(R.string.december))
    /**
     * These hold the 31-day and 30-day months. A month in neither list, which is February, gets 29
     * or 28 days in updateData.
     */
    var monthsBig : Array<Int> = arrayOf(1, 3, 5, 7, 8, 10, 12)
    var monthsLittle : Array<Int> = arrayOf(4, 6, 9, 11)

    init {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_date_picker, null)
        if(window!= null){
            window!!.setWindowAnimations(R.style.Dialog_Anim_Scale_center)
        }
        setContentView(dialogView)
        setCancelable(entity.cancelable)
        setCanceledOnTouchOutside(entity.canceledOnTouchOutside)
        setOnDismissListener(entity.dismissListener)
        setView(entity,dialogView)
        window?.apply {
            this.setWindowAnimations(R.style.Dialog_Anim_Bottom)
            this.setGravity(Gravity.BOTTOM)
            this.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            this.setDimAmount(0.8f)
            this.setBackgroundDrawableResource(android.R.color.transparent)
            val layoutParams: WindowManager.LayoutParams = this.attributes
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        show()
    }

    /**
     * 设置视图
     */
    private fun setView(entity: DialogDatePickerData,dialogView: View?){
        if(dialogView!= null) {
            wpMonth = dialogView.findViewById(R.id.wp_month)
            wpDay = dialogView.findViewById(R.id.wp_day)
            wpYear = dialogView.findViewById(R.id.wp_year)
            val btnConfirm = dialogView.findViewById<TextView>(R.id.btn_confirm)

            dialogView.findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
                DialogUtil.dismissDialog()
            }

            // With no confirm listener the tap does nothing and the dialog stays open. Otherwise
            // the dialog is dismissed before the listener receives the entity.
            btnConfirm.setOnClickListener {
                if (entity.confirmListener == null) {
                    return@setOnClickListener
                } else {
                    dismiss()
                    entity.confirmListener?.onConfirm(entity)
                }
            }

            // The lists are filled before the positions are set, so each wheel has items for the
            // entity's values. Positions are 0-based, while month and day are 1-based.
            updateData(entity)
            wpYear?.selectedItemPosition = entity.selectedYear - startYear
            wpMonth?.selectedItemPosition = entity.selectedMonth - 1
            wpDay?.selectedItemPosition = entity.selectedDay - 1
            // Each listener converts the wheel position back to a calendar value and then rebuilds
            // the dependent lists.
            wpYear?.onItemSelectedListener =
                WheelPicker.OnItemSelectedListener { _, _, i ->
                    entity.selectedYear = startYear + i
                    updateData(entity)
                }
            wpMonth?.onItemSelectedListener =
                WheelPicker.OnItemSelectedListener { _, _, i ->
                    entity.selectedMonth = i + 1
                    updateData(entity)
                }
            wpDay?.onItemSelectedListener =
                WheelPicker.OnItemSelectedListener { _, _, i ->
                    entity.selectedDay = i + 1
                    updateData(entity)
                }
        }
    }

    /**
     * Rebuilds all three lists from today's date and the entity, and clamps the entity in place.
     * For example, suppose today is 10 March and the entity holds the current year, month 5 and
     * day 31. The month list becomes January to March and the month is clamped to 3. The day list
     * then becomes 1 to 10 and the day is clamped to 10.
     */
    private fun updateData(entity: DialogDatePickerData) {
        val calendar = Calendar.getInstance()
        val curYear = calendar.get(Calendar.YEAR)
        val curMonth = calendar.get(Calendar.MONTH) + 1
        val curDay = calendar.get(Calendar.DAY_OF_MONTH)


        val yearData =
            (startYear..curYear).toList()
        wpYear?.setData(yearData)

        if (entity.selectedYear == curYear) {
            if (entity.selectedMonth > curMonth) entity.selectedMonth = curMonth
            wpMonth?.setData(
                monthData.take(
                    curMonth
                )
            )

        } else {
            wpMonth?.setData(
                monthData
            )
        }


        if (entity.selectedMonth == curMonth && entity.selectedYear == curYear) {
            wpDay?.setData(
                (1..curDay).toList()
            )
            if (entity.selectedDay > curDay) entity.selectedDay = curDay
        } else {
            val days: Int
            // Uses the Gregorian rule, divisible by 4 but not by 100, or divisible by 400, so 1900
            // is not a leap year and 2000 is.
            val isLeap =
                entity.selectedYear % 4 == 0 && entity.selectedYear % 100 != 0 || entity.selectedYear % 400 == 0
            when {
                monthsBig.contains(entity.selectedMonth) -> {
                    days = 31
                }
                monthsLittle.contains(entity.selectedMonth) -> {
                    days = 30
                }
                isLeap -> {
                    days = 29
                }
                else -> {
                    days = 28
                }
            }
            wpDay?.setData((1..days).toList())
            if (entity.selectedDay > days) entity.selectedDay = days
        }
    }
}
