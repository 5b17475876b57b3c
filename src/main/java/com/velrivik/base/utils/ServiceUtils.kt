/*
 * Checks whether a service with the given class name is among those ActivityManager reports as
 * running, logging each compared name.
 */
package com.velrivik.base.utils

import android.app.ActivityManager
import android.content.Context
import android.util.Log

object ServiceUtils {
    fun isServiceRunning(mContext: Context, className: String?): Boolean {
        var isRunning = false
        val activityManager =
            mContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // At most 30 entries are requested, so a match beyond them reports false; a null className
        // never matches.
        val serviceList = activityManager.getRunningServices(30)
        if (serviceList.isEmpty()) {
            return false
        }
        for (i in serviceList.indices) {
            Log.i("ServiceLog", "${serviceList[i].service.className} $className")
            if (serviceList[i].service.className == className) {
                isRunning = true
                break
            }
        }
        return isRunning
    }
}
