/*
 * Holds labels and click handlers for a dialog with three buttons, kept as three matching pairs
 * (first, second, third), plus cancel flags and a dismiss listener.
 */
package com.velrivik.base.entity;

import android.content.DialogInterface;
import android.view.View;

public class DialogThreeOptionData {
    // 内容属性
    public String firstBtnText;
    public String secondBtnText;
    public String thirdBtnText;

    public View.OnClickListener firstClick;
    public View.OnClickListener secondClick;
    public View.OnClickListener thirdClick;

    // 行为控制
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;

    // 监听器
    public DialogInterface.OnDismissListener dismissListener;
}
