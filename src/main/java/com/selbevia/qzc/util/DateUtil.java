/*
 * Converts between the server's second-based timestamps and Java dates, and formats them. Every
 * formatting path ends in DateToString, which builds a new SimpleDateFormat with the China locale
 * on each call, so no formatter is shared between threads.
 */
package com.selbevia.qzc.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. The server's timestamps are Unix seconds (PHP style); Java's are milliseconds.
 */
public class DateUtil {

    /** Server seconds to Java milliseconds. */
    public static long timeStampPtoJ(long timeStamp) {
        // The multiplication is done in long, so large second values do not overflow int; for
        // example, 1234 becomes 1234000.
        return timeStamp * 1000;
    }

    /** Server timestamp (seconds) to a Date. */
    public static Date timeStampToDate(long timeStamp) {
        return new Date(timeStampPtoJ(timeStamp));
    }

    /** A Date to a server timestamp (seconds). */
    public static long dataTotimeStamp(Date date) {
        // Integer division drops the milliseconds, so a round trip through this method can lose up
        // to 999 ms.
        return date.getTime() / 1000;
    }

    public static String DateToString(Date date, String pattern) {
        // Formats in the device's default time zone. The fixed China locale only affects patterns
        // that print month or weekday names.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** Server timestamp (seconds) as "yyyy-MM-dd HH:mm". */
    public static String timeStampString(long timeStamp) {
        return DateToString(timeStampToDate(timeStamp), "yyyy-MM-dd HH:mm");
    }

    /**
     * Time of a message or notice for a list row: "HH:mm" today, "昨天 HH:mm" yesterday,
     * "M月d日 HH:mm" earlier this year and "yyyy年M月d日 HH:mm" before that.
     */
    public static String getTimestampString(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String pattern;
        // Year is compared first. On 1 January, a message from 31 December lands here rather than
        // in the yesterday case, because day 365 or 366 is compared with 0.
        if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            pattern = "yyyy年M月d日 HH:mm";
        } else if (then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            pattern = "HH:mm";
        } else if (then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) - 1) {
            pattern = "昨天 HH:mm";
        } else {
            pattern = "M月d日 HH:mm";
        }
        return DateToString(date, pattern);
    }
}
