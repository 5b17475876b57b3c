/*
 * Holds the start time, format flags and title style for a time picker dialog; the confirm
 * callback receives the hour, the minute and the AM flag as separate values.
 */
package com.velrivik.base.entity;

import android.content.DialogInterface;

public class DialogTimerPickerData {

    public String title;
    public int selectedHour = 0;
    public int selectedMin = 0;
    public boolean isAM = true;
    public int timeMin = -1;
    public boolean is24Hour = true;

    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;

    public DialogInterface.OnDismissListener dismissListener;
    public OnConfirmListener confirmListener;
    public int titleColor = -1;
    public int titleSize = -1;


    public interface OnConfirmListener {
        void onConfirm(int hour, int min, boolean isAM);
    }

}
