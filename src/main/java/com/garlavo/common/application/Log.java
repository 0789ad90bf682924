/*
 * Wraps android.util.Log so that every call first checks one static flag and writes nothing while
 * it is false, which is its initial value.
 */
package com.garlavo.common.application;

/**
 * android.util.Log behind one global switch: nothing is written while logging is off.
 */
public final class Log {

    private static final String TAG_URL = "URL";

    /**
     * Volatile, so a change made by setLog on one thread is seen by logging calls on others.
     */
    private static volatile boolean sLog;

    private Log() {
    }

    public static boolean isLog() {
        return sLog;
    }

    /**
     * Turns all logging through this class on or off; it starts off.
     */
    public static void setLog(boolean log) {
        sLog = log;
    }

    public static void i(String tag, String msg) {
        if (sLog) {
            // String.valueOf turns a null message into the text "null" before it is passed on.
            android.util.Log.i(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (sLog) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (sLog) {
            android.util.Log.e(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (sLog) {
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
