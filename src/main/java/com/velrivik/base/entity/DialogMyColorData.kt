package com.velrivik.base.entity

import android.content.DialogInterface
import com.velrivik.base.net.entity.MultiColor
import com.velrivik.base.views.myColorView.MyColorView

/**
 * 描述：颜色选择器对话框的配置参数类。
 */
class DialogMyColorData {
    /**
     * 对话框消失时的监听器。
     */
    var dismissListener: DialogInterface.OnDismissListener? = null

    /**
     * 用户点击“确定”按钮时的回调。
     * 提供了当前配置的 [DialogMyColorData] 实例。
     */
    var confirmListener: OnConfirmListener? = null

    /**
     * [MyColorView] 的颜色选择监听器。
     */
    var colorSelectedListener: MyColorView.OnColorSelectedListener? = null

    /**
     * "确定"按钮被点击时执行的回调接口。
     */
    fun interface OnConfirmListener {
        /**
         * 当用户确认颜色选择时调用。
         *
         * @param entity 包含了此次配置和所选颜色的数据类实例。
         */
        fun onConfirm(entity: DialogMyColorData)
    }

    /**
     * 对话框的标题文本。
     * 默认为 null。
     */
    var title: String? = null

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

    /**
     * 初始选中的颜色值。
     */
    var selectedColor : String = ""

    /** 是否是多色 */
    var supportMul : Boolean = false

    /** 所有的单色数据 */
    var singleColorData : List<String>? = null

    /** 所有的多色数据 */
    var mulColorData : List<MultiColor>? = null
}
