package com.adobe.adobepass.accessenabler.utils;

/**
 * Stand-in for the Adobe Pass library's log helper: writes to the Android log.
 */
public final class Log {

    private Log() {
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, String.valueOf(message));
    }
}
