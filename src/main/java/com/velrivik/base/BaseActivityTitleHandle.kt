/*
 * Drives up to four optional title-bar TextViews (left, title and two right-side ones), setting
 * their text, text color, compound drawables and visibility. Every setter null-checks its view, so
 * a view passed in as null turns the call into a no-op. Each string-resource overload resolves the
 * text through the stored context and hands it to the String version. Visibility follows content:
 * empty text or a negative drawable id hides a view, and anything else shows it.
 */
package com.velrivik.base

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.velrivik.base.utils.DensityUtil
import com.velrivik.base.utils.TextViewUtils

class BaseActivityTitleHandle {

    var context: Context
    var tv_left: TextView? = null
    val tv_title: TextView?
    val tv_right1: TextView?
    val tv_right2: TextView?

    constructor(
        context: Context,
        tv_left: TextView?,
        tv_title: TextView?,
        tv_right1: TextView?,
        tv_right2: TextView?
    ) {
        this.context = context
        this.tv_left = tv_left
        this.tv_title = tv_title
        this.tv_right1 = tv_right1
        this.tv_right2 = tv_right2
    }

    fun setLeftText(text: String) {
        // TextUtils.isEmpty is true only for an empty string, so text of just spaces still makes
        // the view visible.
        if (TextUtils.isEmpty(text))
            tv_left?.visibility = View.GONE
        else
            tv_left?.visibility = View.VISIBLE

        (tv_left?.layoutParams as ConstraintLayout.LayoutParams?)?.marginStart =
            DensityUtil.dip2px(context, 16f)
        // Setting layoutParams to themselves makes the view request a new layout, so the 16dp
        // start margin set just above takes effect; DensityUtil converts the dp value to pixels on
        // each call.
        tv_left?.layoutParams = tv_left?.layoutParams
        tv_left?.text = text
    }

    fun setLeftText(@StringRes text: Int) {
        setLeftText(context.resources.getString(text))
    }

    fun setLeftTextColor(@ColorInt color: Int) {
        tv_left?.setTextColor(color)
    }

    /**
     * 设置左侧图片
     *　@param leftRes 小于0时隐藏
     */
    fun setLeftDrawable(leftRes: Int) {
        // A negative id hides the view. Zero or a positive id keeps it shown and is still passed
        // on as the first drawable argument, with 0 for the other three.
        if (leftRes < 0)
            tv_left?.visibility = View.GONE
        else
            tv_left?.visibility = View.VISIBLE

        TextViewUtils.setTextViewDrawable(context, tv_left, leftRes, 0, 0, 0)
    }

    fun setTitleText(text: String) {
        if (TextUtils.isEmpty(text))
            tv_title?.visibility = View.GONE
        else
            tv_title?.visibility = View.VISIBLE

        tv_title?.text = text
    }

    fun setTitleText(@StringRes text: Int) {
        setTitleText(context.resources.getString(text))
    }

    fun setTitleTextColor(@ColorInt color: Int) {
        tv_title?.setTextColor(color)
    }

    /**
     * 设置title 图片
     */
    fun setTitleDrawable(leftRes: Int, topRes: Int, rightRes: Int, bottomRes: Int) {
        // Unlike the other drawable setters, this one never changes visibility; all four ids go
        // straight through in left, top, right, bottom order.
        TextViewUtils.setTextViewDrawable(context, tv_title, leftRes, topRes, rightRes, bottomRes)
    }

    fun setRight2Text(text: String) {
        // Right2 text never touches visibility, so an empty string clears the text but leaves the
        // view shown or hidden as before.
        tv_right2?.text = text
    }

    fun setRight2Text(@StringRes text: Int) {
        setRight2Text(context.resources.getString(text))
    }

    fun setRight2TextColor(@ColorInt color: Int) {
        tv_right2?.setTextColor(color)
    }

    /**
     *　@param right2Res 小于0时隐藏
     */
    fun setRight2Drawable(right2Res: Int) {
        if (right2Res < 0)
            tv_right2?.visibility = View.GONE
        else
            tv_right2?.visibility = View.VISIBLE

        // The id goes in the third (right) position here, while setRight1Drawable and
        // setLeftDrawable use the first (left) position.
        TextViewUtils.setTextViewDrawable(context, tv_right2, 0, 0, right2Res, 0)
    }

    fun setRight1Text(text: String, isShow: Boolean = true) {
        // When isShow is false, visibility is left alone and only the text changes; for example,
        // setRight1Text("", false) clears the text without hiding the view.
        if (isShow) {
            if (TextUtils.isEmpty(text))
                tv_right1?.visibility = View.GONE
            else
                tv_right1?.visibility = View.VISIBLE
        }
        tv_right1?.text = text
    }

    /**
     * The resource overload always uses the default isShow = true, so an empty resource string
     * hides the view.
     */
    fun setRight1Text(@StringRes text: Int) {
        setRight1Text(context.resources.getString(text))
    }

    fun setRight1TextColor(@ColorInt color: Int) {
        tv_right1?.setTextColor(color)
    }

    /**
     *　@param right1Res 小于0时隐藏
     */
    fun setRight1Drawable(right1Res: Int) {
        if (right1Res < 0)
            tv_right1?.visibility = View.GONE
        else
            tv_right1?.visibility = View.VISIBLE

        TextViewUtils.setTextViewDrawable(context, tv_right1, right1Res, 0, 0, 0)
    }
}
