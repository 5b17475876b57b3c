package com.dravanex.qnble.utils;

import android.util.Log;

/**
 * The scale code's log. logAndWrite is for the steps worth keeping; the app keeps no log file of its own, so both go
 * to the system log.
 */
public class QNLogUtils {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logAndWrite(String tag, String msg) {
        Log.i(tag, msg);
    }
}
