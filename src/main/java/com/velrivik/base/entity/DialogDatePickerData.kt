package com.velrivik.base.entity

import android.content.DialogInterface

/**
 * 描述：日期选择器对话框的配置参数类。
 */
class DialogDatePickerData {

    /**
     * 用户点击“确定”按钮时的回调。
     * 提供了当前配置的 [DialogDatePickerData] 实例。
     */
    var confirmListener: OnConfirmListener? = null

    /**
     * 对话框消失时的监听器。
     */
    var dismissListener: DialogInterface.OnDismissListener? = null

    /**
     * 对话框的标题文本。
     * 默认为 null。
     */
    var title: String? = null

    /**
     * Until the caller sets a date, the picker starts at year 1990, month 1, day 1.
     */
    var selectedYear : Int = 1990
    var selectedMonth : Int = 1
    var selectedDay : Int = 1

    /**
     * "确定"按钮被点击时执行的回调接口。
     */
    fun interface OnConfirmListener {
        /**
         * 当用户确认日期选择时调用。
         *
         * @param entity 包含了此次配置和所选日期的数据类实例。
         */
        fun onConfirm(entity: DialogDatePickerData)
    }

    /**
     * 是否可以通过点击返回键取消对话框。
     * 默认为 true。
     */
    var cancelable: Boolean = true

    /**
     * 是否可以通过点击对话框外部区域关闭对话框。
     * 默认为 true。
     */
    var canceledOnTouchOutside: Boolean = true
}
