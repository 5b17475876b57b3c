package com.velrivik.tsmart.utils;

import android.util.Log;

/**
 * The cloud SDK's log: commLog for what it does, debugLog for details. Quiet unless TSmartApi was
 * initialised with debug on.
 */
public class MyLogger {
    private static boolean sDebug;
    private static final MyLogger COMM = new MyLogger("TSmart");
    private static final MyLogger DEBUG = new MyLogger("TSmartDebug");
    private final String tag;

    private MyLogger(String tag) {
        this.tag = tag;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static MyLogger commLog() {
        return COMM;
    }

    public static MyLogger debugLog() {
        return DEBUG;
    }

    public void i(String message) {
        if (sDebug) {
            Log.i(tag, message);
        }
    }

    public void d(String message) {
        if (sDebug) {
            Log.d(tag, message);
        }
    }
}
