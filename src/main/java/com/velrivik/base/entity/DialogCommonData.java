/*
 * Holds every option for a general two-button message dialog in public fields: the message in
 * three forms, button labels, icons and colours, click handlers, cancel flags, and size and style
 * numbers.
 */
package com.velrivik.base.entity;

import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

public class DialogCommonData {
    // 内容属性
    public String title;
    public String msg;
    public Spanned htmlMsg;
    /**
     * msg, htmlMsg and spanMsg are independent fields, and this class does not choose among them.
     */
    public SpannableString spanMsg;

    public String leftBtnText;
    public String rightBtnText;
    public View.OnClickListener leftClick;
    public View.OnClickListener rightClick;

    // 布局控制
    @DrawableRes
    public int leftIconRes;
    @ColorRes
    public int leftTextColorRes;
    @DrawableRes
    public int rightIconRes;
    @ColorRes
    public int rightTextColorRes;

    // 行为控制
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;

    // 监听器
    public DialogInterface.OnDismissListener dismissListener;

    //消息的显示位置
    public int msgGravity = Gravity.CENTER;

    public int dailogHeight = -1;

    // 样式控制
    public int titleColor = -1;
    public int titleSize = -1;
    public int msgColor = -1;
    public int msgSize = -1;
}
