/*
 * Builds java.text formatters and a Calendar fixed to America/New_York, so feed times are read and
 * shown in Eastern time whatever zone the device runs in. parse and format(Date, String) are a
 * matching pair in the feeds' zone, and format with display goes through the display zone, which
 * is the same zone today. Every call makes a new SimpleDateFormat, so no formatter is shared
 * between threads.
 */
package com.garlavo.common.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates of the feeds and of the screens. Both are in US Eastern time ("ET" in the display
 * patterns): the feeds give their times there, and the screens show them there, whatever the
 * device's own zone.
 */
public final class DateUtil {

    /**
     * A zone id, not a fixed offset, so daylight saving is followed: noon UTC reads as 07:00 or
     * 08:00 ET depending on the season.
     */
    private static final TimeZone EASTERN = TimeZone.getTimeZone("America/New_York");

    private DateUtil() {
    }

    /** The zone the feeds' times are in. */
    public static TimeZone getTimeZone() {
        return EASTERN;
    }

    /** The zone times are shown in. */
    public static TimeZone getFormatTimeZone() {
        return EASTERN;
    }

    public static Calendar getCurrCalendar() {
        // A calendar at the current instant, with its fields such as hour and day read in Eastern
        // time.
        return Calendar.getInstance(getTimeZone(), Locale.US);
    }

    /** A parser for feed or request values, in the feeds' zone. */
    public static DateFormat createDateParser(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(getTimeZone());
        return format;
    }

    /** A format for display, in the display zone. */
    public static DateFormat createDateFormater(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(getFormatTimeZone());
        return format;
    }

    /**
     * Reads text in the feeds' zone; null when it does not match the pattern.
     */
    public static Date parse(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            // The default parser is lenient and reads only as much of the text as the pattern
            // needs, so trailing characters are accepted; any failure, an invalid pattern
            // included, lands in the catch and gives null.
            return createDateParser(pattern).parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    /** Writes a date in the feeds' zone, so that it gives back what {@link #parse} read. */
    public static String format(Date date, String pattern) {
        return createDateParser(pattern).format(date);
    }

    /** Writes a date in the display zone when {@code display}, else as {@link #format(Date, String)}. */
    public static String format(Date date, String pattern, boolean display) {
        return display ? createDateFormater(pattern).format(date) : format(date, pattern);
    }
}
