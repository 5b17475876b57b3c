/*
 * Holds the option list, starting position, title, button labels and style values for a
 * wheel-style list picker; the confirm callback returns only the chosen position, not the string.
 */
package com.velrivik.base.entity;

import android.content.DialogInterface;
import android.view.Gravity;

import java.util.ArrayList;

public class DialogWheelPickerData {
    // 内容属性
    public String title;
    public ArrayList<String> option;
    public int currentSelected;

    // 行为控制
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;

    // 监听器
    public DialogInterface.OnDismissListener dismissListener;
    public OnConfirmListener confirmListener;


    //消息的显示位置
    public int msgGravity = Gravity.CENTER;

    // 样式控制
    public int titleColor = -1;
    /**
     * A float here, while DialogCommonData and DialogTimerPickerData keep titleSize as an int.
     */
    public float titleSize = -1;

    public String cancelBtnText;
    public String configBtnText;

    public interface OnConfirmListener {
        void onConfirm(int position);
    }
}
