package com.garlavo.common.application;

/**
 * android.util.Log behind one global switch: nothing is written while logging is off. It is on
 * where the tag "garlavo" is loggable at DEBUG ({@code adb shell setprop log.tag.garlavo DEBUG}).
 */
public final class Log {

    private static final String TAG_URL = "URL";

    private static final String TAG_SWITCH = "garlavo";

    private Log() {
    }

    public static boolean isLog() {
        return android.util.Log.isLoggable(TAG_SWITCH, android.util.Log.DEBUG);
    }

    public static void i(String tag, String msg) {
        if (isLog()) {
            android.util.Log.i(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (isLog()) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (isLog()) {
            android.util.Log.e(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (isLog()) {
            android.util.Log.w(tag, String.valueOf(msg));
        }
    }

    /**
     * Traces a URL or a request event under one fixed tag.
     */
    public static void url(String msg) {
        d(TAG_URL, msg);
    }
}
