/*
 * Bundles the settings for a connection progress dialog and defines five int status codes, 1 to 5,
 * that are passed as plain ints to ConnectStatusListener.onStatusChange.
 */
package com.velrivik.base.entity;

import android.content.DialogInterface;

import androidx.annotation.DrawableRes;

public class DialogConnectingProgressData {
    // 控制属性
    public boolean cancelable = true;
    /**
     * Defaults to false, while DialogCommonData and DialogOptionSelectedData default this flag to
     * true.
     */
    public boolean canceledOnTouchOutside = false;
    public int countDownTime = 120;

    // 布局控制
    @DrawableRes
    public int leftImage = -1;

    // 监听器回调
    public DialogInterface.OnDismissListener dismissListener;
    public ConnectStatusListener statusListener;

    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_CONNECTED = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_RETRY = 4;
    public static final int STATUS_CANCEL = 5;

    /**
     * 状态变化监听接口
     */
    public interface ConnectStatusListener {
        void onStatusChange(int status);
    }
}
