/*
 * Null-tolerant blank checks over one string or many.
 */
package com.garlavo.common.util;

/**
 * Blank means null, empty or only white space.
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isBlankSpace(String value) {
        // trim drops every char up to U+0020, so "\t\n" counts as blank.
        return value == null || value.trim().length() == 0;
    }

    /**
     * True when every value is blank (and for no values at all).
     */
    public static boolean isAllBlankSpace(String... values) {
        // A null array counts as no values, so both null and an empty call give true.
        if (values != null) {
            for (String value : values) {
                if (!isBlankSpace(value)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True when any value is blank.
     */
    public static boolean hasBlankSpace(String... values) {
        // A null array gives true, but an empty call gives false: hasBlankSpace() is false where
        // isAllBlankSpace() is true.
        if (values == null) {
            return true;
        }
        for (String value : values) {
            if (isBlankSpace(value)) {
                return true;
            }
        }
        return false;
    }
}
