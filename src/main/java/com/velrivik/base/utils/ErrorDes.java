/*
 * Turns a numeric error code into a user-facing message from the app's string resources, read
 * through a Context captured once from BaseApplication. Each listed code maps to a fixed resource,
 * and -2 chooses between two messages by current network availability. Any other code yields the
 * caller's text followed by the generic failure string. Two further helpers return fixed timeout
 * and no-network messages.
 */
package com.velrivik.base.utils;

import android.content.Context;

import com.velrivik.base.BaseApplication;
import com.velrivik.base.R;

public class ErrorDes {

    /**
     * Read once when the class is initialised. If BaseApplication.baseApp is still null at that
     * moment, this field stays null and every lookup below throws NullPointerException.
     */
    private static Context context = BaseApplication.baseApp;

    public static String getErrorDes(String errorCode, String str) {
        // Integer.valueOf throws NumberFormatException for null or non-numeric input such as
        // "abc", so callers must pass a decimal integer string; for example, "10003" becomes
        // 10003.
        int code = Integer.valueOf(errorCode);
        return getErrorDes(code, str);
    }

    public static String getErrorDes(int errorCode, String str) {
        String des;
        switch (errorCode) {
            case -2:
                // For -2 the message depends on whether the device has a usable network at the
                // moment of this call.
                if (NetWorkUtil.isNetworkAvailable(context)) {
                    des = context.getString(R.string.error_266);
                } else {
                    des = context.getString(R.string.error_259);
                }
                break;
            case -1:
                des = context.getString(R.string.error_1);
                break;
            case 1:
                des = context.getString(R.string.error_1);
                break;
            case 2:
                des = context.getString(R.string.error_2);
                break;
            case 50:
                des = context.getString(R.string.error_50);
                break;
            case 259:
                des = context.getString(R.string.error_259);
                break;
            case 260:
                des = context.getString(R.string.error_260);
                break;
            case 261:
                des = context.getString(R.string.error_261);
                break;
            case 262:
                des = context.getString(R.string.error_262);
                break;
            case 200303:
                des = context.getString(R.string.error_17);
                break;
            case 200302:
                des = context.getString(R.string.error_49);
                break;
            case 10000:
                des = context.getString(R.string.error_10000);
                break;
            case 10001:
                des = context.getString(R.string.error_10001);
                break;
            case 10002:
                des = context.getString(R.string.error_10002);
                break;
            case 10003:
                des = context.getString(R.string.error_10003);
                break;
            case 10004:
                des = context.getString(R.string.error_10004);
                break;
            case 10005:
                des = context.getString(R.string.error_10005);
                break;
            case 10006:
                des = context.getString(R.string.error_10006);
                break;
            case 10007:
                des = context.getString(R.string.error_10007);
                break;
            case 10008:
                des = context.getString(R.string.error_10008);
                break;
            default:
                // Unknown codes put str in front of the failure text, so a null str produces the
                // literal text "null" before it.
                des = str + context.getString(R.string.fail);
                break;
        }
        return des;
    }

    public static String connectTimeOut() {
        return context.getString(R.string.connect_time_out);
    }

    public static String getNoNetWork() {
        return context.getString(R.string.no_internet);
    }

}
