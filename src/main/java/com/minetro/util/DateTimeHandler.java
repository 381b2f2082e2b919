/*
 * Converts date strings between patterns and between the device's time zone and UTC, and reads the
 * current time as a string or a Date. Each call builds its own SimpleDateFormat, so no formatter
 * is shared between calls or threads.
 */
package com.minetro.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time conversions; the server keeps its times in UTC.
 */
public class DateTimeHandler {

    public static String changeFormate(String date, String from, String to) throws ParseException {
        // Parses with English month and day names but formats with the device's locale, so named
        // fields come out localised.
        return new SimpleDateFormat(to, Locale.getDefault()).format(new SimpleDateFormat(from, Locale.ENGLISH).parse(date));
    }

    public static Date changeStringToDate(String date, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
    }

    public static String convertDateLocalToUTC(String date, String pattern) throws ParseException {
        return convert(date, pattern, TimeZone.getDefault(), TimeZone.getTimeZone("UTC"));
    }

    public static String convertDateUTCtoLocal(String date, String pattern) throws ParseException {
        return convert(date, pattern, TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
    }

    /**
     * Today, at the precision of the pattern.
     */
    public static Date getTodayDateTime(String pattern) throws ParseException {
        // Formatting and then parsing back drops whatever the pattern lacks. With "yyyy-MM-dd" the
        // result is today's local midnight.
        return changeStringToDate(getTodayDateTimeInString(pattern), pattern);
    }

    public static String getTodayDateTimeInString(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    private static String convert(String date, String pattern, TimeZone from, TimeZone to) throws ParseException {
        // Both sides use the same pattern. The parse reads the text as a time in the from zone,
        // and the format writes that instant in the to zone. So "10:00" with "HH:mm", from a UTC+7
        // device to UTC, gives "03:00".
        SimpleDateFormat in = new SimpleDateFormat(pattern, Locale.ENGLISH);
        in.setTimeZone(from);
        SimpleDateFormat out = new SimpleDateFormat(pattern, Locale.ENGLISH);
        out.setTimeZone(to);
        return out.format(in.parse(date));
    }
}
