/*
 * Holds a title, a list of option strings, the selected position and cancel settings for a
 * single-choice dialog, with a callback that receives the picked position.
 */
package com.velrivik.base.entity;

import android.content.DialogInterface;

import java.util.ArrayList;

public class DialogOptionSelectedData {
    // 内容属性
    public String title;
    public ArrayList<String> options;
    /**
     * -1 is not a valid index into options.
     */
    public int selectedIndex = -1;

    // 行为控制
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;

    // 监听器
    public DialogInterface.OnDismissListener dismissListener;
    public OnOptionSelectedListener optionSelectedListener;

    public interface OnOptionSelectedListener {
        void onOptionSelected(int position);
    }
}
