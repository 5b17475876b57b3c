/*
 * Converts between hour/minute values, minutes-since-midnight counts and display strings, and
 * turns weekly repeat settings and month numbers into localized labels. Most time conversions load
 * the value into a fresh Calendar for the current date and then read a field back or format it
 * with an English-locale SimpleDateFormat, so AM/PM markers stay in English whatever the device
 * locale. minutesToTime instead builds its string by arithmetic. Repeat settings arrive in three
 * forms: an Int bitmask read by getRepeatString, a comma-separated list of day numbers, and a
 * bitmask that getRepeatStr reads in a different bit order. The object keeps no state, and its
 * methods can be called in any order.
 */
package com.velrivik.base.utils

import android.content.Context
import android.util.Log
import com.velrivik.base.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.jvm.JvmStatic

/**
 * 时间工具类
 */
object TimeUtils {

    /**
     * Fills a Calendar for today with the given hour and minute and formats it. For example, 13
     * and 5 give "13:05" in 24-hour mode and "01:05 PM" otherwise. Seconds and the date are left
     * as they are, because the patterns show only hours, minutes and the marker.
     */
    fun hourAndMinToTime(hour: Int, min: Int, is24Hour: Boolean): String {
        val sdf = if (is24Hour) {
            SimpleDateFormat("HH:mm", Locale.ENGLISH)
        } else {
            SimpleDateFormat("hh:mm a", Locale.ENGLISH)
        }
        val instance = Calendar.getInstance()
        instance[Calendar.HOUR_OF_DAY] = hour
        instance[Calendar.MINUTE] = min
        return sdf.format(instance.time)
    }

    /**
     * 将12小时制的时间转换为24小时制
     * @param hour 12小时制的小时
     * @param isAM 是否是上午
     * @return 24小时制的小时
     */
    @JvmStatic
    fun halfDayHourToHour(hour: Int, isAM: Boolean): Int {
        val instance = Calendar.getInstance()
        instance[Calendar.HOUR] = hour
        instance[Calendar.AM_PM] = if (isAM) Calendar.AM else Calendar.PM
        // Setting HOUR and AM_PM last makes Calendar resolve the hour from them rather than from
        // HOUR_OF_DAY. Calendar is lenient by default, so HOUR 12 with AM resolves to HOUR_OF_DAY
        // 12, and HOUR 12 with PM rolls to 0 of the next day. The 0↔12 swap corrects both cases:
        // 12 AM gives 0, 12 PM gives 12, and 3 PM gives 15.
        return when (instance[Calendar.HOUR_OF_DAY]) {
            0 -> 12
            12 -> 0
            else -> instance[Calendar.HOUR_OF_DAY]
        }
    }

    /**
     * 将传过来的分钟转换为上午或下午
     * @param minutes 时间的分钟数
     * @return true为上午，false为下午
     */
    @JvmStatic
    fun minutesToAmOrPm(minutes: Int): Boolean {
        // Splits minutes since midnight into hour and minute. For example, 750 becomes 12:30,
        // which Calendar reports as PM, so the result is false. Counts of 1440 or more roll into
        // the next day under lenient Calendar.
        val hour = minutes / 60
        val minute = minutes % 60
        val instance = Calendar.getInstance()
        instance[Calendar.HOUR_OF_DAY] = hour
        instance[Calendar.MINUTE] = minute
        return instance[Calendar.AM_PM] == Calendar.AM
    }

    /**
     * 将传过来的分钟转换为12小时制的小时
     * @param minutes 分钟数
     * @return 12小时制的小时
     */
    @JvmStatic
    fun minutesToHalfHour(minutes: Int): Int {
        val hour = minutes / 60
        val minute = minutes % 60
        val instance = Calendar.getInstance()
        instance[Calendar.HOUR_OF_DAY] = hour
        instance[Calendar.MINUTE] = minute
        // The "hh" pattern yields 01 to 12, so 0 minutes (midnight) gives 12 and 810 (13:30) gives
        // 1.
        return SimpleDateFormat("hh",Locale.ENGLISH).format(instance.time).toInt()
    }

    /**
     * 将传过来的分钟转换为12小时制的时间
     * @param minutes 时间的分钟数
     * @return 12小时制的时间字符串：hh:mm a
     */
    @JvmStatic
    fun minutesToHalfDayTime(minutes: Int):String{
        val hour = minutes / 60
        val minute = minutes % 60
        val instance = Calendar.getInstance()
        instance[Calendar.HOUR_OF_DAY] = hour
        instance[Calendar.MINUTE] = minute
        // For example, 810 minutes formats as "01:30 PM", and the English locale keeps the marker
        // as AM/PM.
        return SimpleDateFormat("hh:mm a",Locale.ENGLISH).format(instance.time)
    }

    /**
     * 将传过来的分钟转换为24小时制的时间
     * @param minutes 时间的分钟数
     * @return 24小时制的时间字符串：00:00
     */
    @JvmStatic
    fun minutesToTime(minutes: Int):String {
        // Pads with zeros by hand instead of using Calendar, so hours are not wrapped: 65 gives
        // "01:05" and 1500 gives "25:00".
        val hour = minutes / 60
        val hourStr = if (hour < 10) "0$hour" else "$hour"
        val minute = minutes % 60
        val minStr = if (minute < 10) "0$minute" else "$minute"
        return "$hourStr:$minStr"
    }

    /**
     * 解析重复参数，计算出实际的描述，如周一、周二
     * @param context 上下文
     * @param repeat 重复参数
     */
    @JvmStatic
    fun getRepeatString(context: Context, repeat: Int): String {
        // Following the bit comments, bits 1 to 6 stand for Monday to Saturday and bit 0 for
        // Sunday. Names are joined with commas, and Sunday is appended last so the list starts
        // with Monday. For example, 0x0A (bits 1 and 3) gives the Monday and Wednesday strings
        // separated by a comma.
        var repeatStr = ""
        if (repeat and 0x02 == 0x02) { ////周一：00000010
            repeatStr += context.getString(R.string.mon)
        }
        if (repeat and 0x04 == 0x04) { ////周二：00000100
            if (repeatStr.isEmpty()) {
                repeatStr += context.getString(R.string.tue)
            } else {
                repeatStr += "," + context.getString(R.string.tue)
            }
        }
        if (repeat and 0x08 == 0x08) {   ////周三：00001000
            if (repeatStr.isEmpty()) {
                repeatStr += context.getString(R.string.wed)
            } else {
                repeatStr += "," + context.getString(R.string.wed)
            }
        }
        if (repeat and 0x10 == 0x10) { ////周四：00010000
            if (repeatStr.isEmpty()) {
                repeatStr += context.getString(R.string.thu)
            } else {
                repeatStr += "," + context.getString(R.string.thu)
            }
        }
        if (repeat and 0x20 == 0x20) { ////周五：00100000
            if (repeatStr.isEmpty()) {
                repeatStr += context.getString(R.string.fri)
            } else {
                repeatStr += "," + context.getString(R.string.fri)
            }
        }
        if (repeat and 0x40 == 0x40) { ////周六：01000000
            if (repeatStr.isEmpty()) {
                repeatStr += context.getString(R.string.sat)
            } else {
                repeatStr += "," + context.getString(R.string.sat)
            }
        }

        if (repeat and 0x01 == 0x01) { ////周日：00000001
            if (repeatStr.isEmpty()) {
                repeatStr += context.getString(R.string.sun)
            } else {
                repeatStr += "," + context.getString(R.string.sun)
            }
        }
        // Exact matches replace the built list: 0 gives the no-repeat resource, 0x3E (bits 1 to 5)
        // gives "Weekdays", 0x41 (bits 0 and 6) gives "Weekends", and 0x7F gives "Everyday". These
        // three labels are fixed English text, not resources. Any extra bit, such as 0x80, breaks
        // the match and falls back to the day list.
        repeatStr = when (repeat) {
            0x00 -> { ////额外功能里面，字段repeat，表示不重复
                context.getString(R.string.scene_no_repeat)
            }
            0x3E -> { ////周一到周五
                "Weekdays"
            }
            0x41 -> { ////周六和周日
                "Weekends"
            }
            0x7F -> { // 每天重复
                "Everyday"
            }
            else -> {
                repeatStr
            }
        }
        return repeatStr
    }

    /**
     * Reads a comma-separated list of day numbers. Per the branch comments, "1" is Sunday and "2"
     * to "7" are Monday to Saturday. Each label needs both the right members and the exact count,
     * so "2,3,4,5,6" gives "Weekdays" but "2,3,4,5,6,6" does not.
     */
    fun getRepeatString(context: Context, repeat: String): String {
        var repeatStr = ""
        val splitResult = repeat.split(",")
        repeatStr = when {
            repeat.isBlank() -> {//不重复
                context.getString(R.string.scene_no_repeat)
            }

            splitResult.containsAll(listOf("2", "3", "4", "5", "6")) && splitResult.size == 5 -> {//工作日
                "Weekdays"
            }

            splitResult.containsAll(listOf("1", "7")) && splitResult.size == 2 -> {//周末
                "Weekends"
            }

            splitResult.containsAll(listOf("1", "2", "3", "4", "5", "6", "7")) && splitResult.size == 7 -> {//每天
                "Everyday"
            }

            else -> {
                // This fallback tests the whole string for each digit rather than the split items.
                // It emits names in Monday-to-Saturday order with Sunday last, whatever the input
                // order, so "4,2" gives Monday then Wednesday.
                if (repeat.contains("2")) {////周一
                    repeatStr += context.getString(R.string.mon)
                }
                if (repeat.contains("3")) { ////周二
                    if (repeatStr.isEmpty()) {
                        repeatStr += context.getString(R.string.tue)
                    } else {
                        repeatStr += "," + context.getString(R.string.tue)
                    }
                }
                if (repeat.contains("4")) {   ////周三
                    if (repeatStr.isEmpty()) {
                        repeatStr += context.getString(R.string.wed)
                    } else {
                        repeatStr += "," + context.getString(R.string.wed)
                    }
                }
                if (repeat.contains("5")) { ////周四
                    if (repeatStr.isEmpty()) {
                        repeatStr += context.getString(R.string.thu)
                    } else {
                        repeatStr += "," + context.getString(R.string.thu)
                    }
                }
                if (repeat.contains("6")) { ////周五
                    if (repeatStr.isEmpty()) {
                        repeatStr += context.getString(R.string.fri)
                    } else {
                        repeatStr += "," + context.getString(R.string.fri)
                    }
                }
                if (repeat.contains("7")) { ////周六
                    if (repeatStr.isEmpty()) {
                        repeatStr += context.getString(R.string.sat)
                    } else {
                        repeatStr += "," + context.getString(R.string.sat)
                    }
                }
                if (repeat.contains("1")) { ////周日
                    if (repeatStr.isEmpty()) {
                        repeatStr += context.getString(R.string.sun)
                    } else {
                        repeatStr += "," + context.getString(R.string.sun)
                    }
                }
                repeatStr
            }
        }
        return repeatStr
    }


    /**
     * 将重复参数转换为对应的描述
     * @param context 上下文
     * @param timerRepeat 重复参数
     */
    fun getRepeatStr(context: Context, timerRepeat: Int): String {
        // Left-pads the binary form and keeps the last eight characters, so 5 becomes "00000101"
        // and bits above bit 7 are dropped.
        var binaryStr = timerRepeat.toString(2)
        binaryStr = "00000000$binaryStr"
        binaryStr = binaryStr.takeLast(8)
        val buffer = StringBuffer()
        // Walks string indexes 7 down to 1, which is bit 0 up to bit 6. Here bit 0 is Monday and
        // bit 6 is Sunday, unlike getRepeatString(Int), and bit 7 (index 0) is never read. For
        // example, 5 sets bits 0 and 2 and gives Monday、Wednesday.
        for (index in 7 downTo 1) {
            Log.i("binaryLog", "index) == $index")
            Log.i("binaryLog", "binary.substring(index, index + 1) == ${binaryStr.substring(index, index + 1)}")
            if ((binaryStr.substring(index, index + 1)).toInt() == 1) {
                when (index) {
                    1 -> {
                        buffer.append(context.getString(R.string.sun))
                    }
                    2 -> {
                        buffer.append(context.getString(R.string.sat))
                    }
                    3 -> {
                        buffer.append(context.getString(R.string.fri))
                    }
                    4 -> {
                        buffer.append(context.getString(R.string.thu))
                    }
                    5 -> {
                        buffer.append(context.getString(R.string.wed))
                    }
                    6 -> {
                        buffer.append(context.getString(R.string.tue))
                    }
                    7 -> {
                        buffer.append(context.getString(R.string.mon))
                    }
                    else -> {}
                }
                buffer.append("、")
            }
        }
        if (buffer.isNotEmpty()) {
            // Removes the separator left after the last name. When no bit is read as set, the
            // buffer stays empty and an empty string is returned.
            buffer.deleteCharAt(buffer.lastIndexOf("、"))
        }
        return buffer.toString()
    }

    /**
     * 将重复参数转换为数组
     * @param timerRepeat 重复参数
     */
    fun getRepeatArray(timerRepeat: Int): ArrayList<Int> {
        var binaryRepeatDay = timerRepeat.toString(2)
        // 前面补0，补足8位
        binaryRepeatDay = "00000000$binaryRepeatDay"
        binaryRepeatDay = binaryRepeatDay.takeLast(8)
        val repeatDayList = ArrayList<Int>()
        // Uses the same eight-character padding as getRepeatStr, then scans from bit 7 down to bit
        // 0. Bits 1 to 6 map to 0 to 5 (bit 1 gives 0), and both bit 0 and bit 7 add 6. For
        // example, 0x41 gives [5, 6], 0x02 gives [0], and 0x81 gives [6, 6].
        var indexBinary = 0
        for (c in binaryRepeatDay) {
            if (indexBinary == 7) {
                if (c.toString().toInt() == 1) {
                    repeatDayList.add(6)
                }
            } else {
                if (c.toString().toInt() == 1) {
                    repeatDayList.add(6 - indexBinary)
                }
            }
            indexBinary++
        }
        return repeatDayList
    }

    /**
     * Months outside 1 to 12 give an empty string. Most names are cut to three characters, but
     * June, July and September are cut to four, so the resource text decides the final label.
     */
    fun monthToShortStr(context: Context, month: Int): String {
        return when (month) {
            1 -> {
                context.getString(R.string.january).take(3)
            }
            2 -> {
                context.getString(R.string.february).take(3)
            }
            3 -> {
                context.getString(R.string.march).take(3)
            }
            4 -> {
                context.getString(R.string.april).take(3)
            }
            5 -> {
                context.getString(R.string.may).take(3)
            }
            6 -> {
                context.getString(R.string.june).take(4)
            }
            7 -> {
                context.getString(R.string.july).take(4)
            }
            8 -> {
                context.getString(R.string.august).take(3)
            }
            9 -> {
                context.getString(R.string.september).take(4)
            }
            10 -> {
                context.getString(R.string.october).take(3)
            }
            11 -> {
                context.getString(R.string.november).take(3)
            }
            12 -> {
                context.getString(R.string.december).take(3)
            }
            else -> {
                ""
            }
        }
    }
}
