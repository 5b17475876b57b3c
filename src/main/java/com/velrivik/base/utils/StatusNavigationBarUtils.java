package com.velrivik.base.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Status bar text colour.
 */
public class StatusNavigationBarUtils {

    /** light true: dark icons and text on a light status bar; false: light ones on a dark bar. */
    public static void setLightStatusBar(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
