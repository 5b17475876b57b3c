/*
 * Writes info-level messages to Logcat under one fixed tag.
 */
package com.velrivik.base.utils;

import android.util.Log;

/**
 * The app's debug log.
 */
public class LogUtil {
    private static final String TAG = "LogUtil";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
