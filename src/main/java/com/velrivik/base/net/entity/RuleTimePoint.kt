/*
 * Holds one timer entry of a scene as a Parcelable data class and orders entries by hour and
 * minute, so lists of them can be sorted by time of day.
 */
package com.velrivik.base.net.entity

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class RuleTimePoint(
    var timerId: String,
    var familyId: String?,
    var sceneId: String,
    var time: String,
    var sort: Int,
    var enable: Int,
    var repeatDay: String,
    var timingType: Int,
    var command: String,
    var hour: Int = 0,
    var min: Int = 0,
    var showTime: String = "",
    var showRepeat: String = ""
) : Parcelable, Comparable<RuleTimePoint> {
    override fun compareTo(other: RuleTimePoint): Int {
        // The hour decides first, and the minute counts only when the hours match: 9:05 against
        // 8:50 gives 1, and 8:50 against 8:55 gives -1.
        return if (hour > other.hour || (hour >= other.hour && min > other.min)) {
            1
        } else if (hour == other.hour && min == other.min) {
            0
        } else {
            -1
        }
    }
}
