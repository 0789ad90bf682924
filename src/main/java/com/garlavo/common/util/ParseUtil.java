/*
 * Lenient parsing of numbers and flags from config and feed text that never throws to the caller.
 */
package com.garlavo.common.util;

/**
 * Reads numbers and flags from text, with a default for missing or unreadable text.
 */
public final class ParseUtil {

    private ParseUtil() {
    }

    /**
     * True only for "true" in any case, after trimming.
     */
    public static boolean parseBoolean(String value) {
        // So "yes", "1" and null all give false.
        return value != null && Boolean.parseBoolean(value.trim());
    }

    public static int parseInt(String value, int defaultValue) {
        try {
            // Null makes trim throw, and text out of range such as "3000000000" fails to parse;
            // both land in the catch and give defaultValue.
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static long parseLong(String value, long defaultValue) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }
}
