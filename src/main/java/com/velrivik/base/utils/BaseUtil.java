package com.velrivik.base.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text conversions.
 */
public class BaseUtil {

    /**
     * Re-writes a date text from one pattern to another, e.g. "2023-05-21" from "yyyy-MM-dd" to
     * "MM/dd" gives "05/21". Text that doesn't parse is returned as it is.
     */
    public static String formatDateStr(String date, String fromPattern, String toPattern, Locale fromLocale, Locale toLocale) {
        if (date == null) {
            return "";
        }
        try {
            Date parsed = new SimpleDateFormat(fromPattern, fromLocale).parse(date);
            return new SimpleDateFormat(toPattern, toLocale).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    /** A time in milliseconds as text of the pattern. */
    public static String formatTime2Str(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** A "yyyy-MM-dd" date (a birthday), or null when it is empty or doesn't parse. */
    public static Date strToDate(String date) {
        if (date == null || date.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
