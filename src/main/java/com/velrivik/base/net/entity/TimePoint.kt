/*
 * A parcelable timer entry that holds a scene, its action list and a display time, and sorts by
 * its hour and min fields alone.
 */
package com.velrivik.base.net.entity

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class TimePoint(
        var timerId: String,
        var familyId: String?,
        var sceneId: String,
        var time: String,
        var sort: Int,
        var actionList: ArrayList<Action>,
        var hour: Int = 0,
        var min: Int = 0,
        var showTime: String = ""
) : Parcelable, Comparable<TimePoint> {
    /**
     * Orders by hour, then min; equal times return 0.
     */
    override fun compareTo(other: TimePoint): Int {
        // && binds before ||, so for example 8:30 against 8:15 gives 1, while 7:50 against 8:10
        // falls through to -1.
        return if (hour > other.hour || hour >= other.hour && min > other.min) {
            1
        } else if (hour == other.hour && min == other.min) {
            // Both fields default to 0, so entries whose hour and min were never set compare equal
            // whatever their time string holds.
            0
        } else {
            -1
        }
    }
}
