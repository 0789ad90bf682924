/*
 * Every write goes through log(tag, level, msg), which filters by the static level and picks the
 * android.util.Log method; d, w, exception and the tagless log only fill in the tag and level.
 */
package com.garlavo.media.core;

import android.util.Log;

/**
 * Logger of the core player library. Levels are the DataType.LogLevel_* bits; a message is
 * written when its level shares a bit with the level set.
 */
public class NLog
{
    private static final String TAG = "NeuPlayer";

    /**
     * Static, so setLevel applies to every caller at once.
     */
    private static int sLevel = DataType.LogLevel_All;

    public static void setLevel(int level)
    {
        sLevel = level;
    }

    public static void d(String tag, String msg)
    {
        log(tag, DataType.LogLevel_Debug, msg);
    }

    public static void w(String tag, String msg)
    {
        log(tag, DataType.LogLevel_Warning, msg);
    }

    public static void log(int level, String msg)
    {
        log(TAG, level, msg);
    }

    public static void log(String tag, int level, String msg)
    {
        // Example: with the level set to LogLevel_Error alone, a warning shares no bit with it and
        // is dropped.
        if ((level & sLevel) == 0)
        {
            return;
        }
        // A level with several bits is written at its most severe one: error before warning before
        // debug.
        if ((level & DataType.LogLevel_Error) != 0)
        {
            Log.e(tag, msg);
        }
        else if ((level & DataType.LogLevel_Warning) != 0)
        {
            Log.w(tag, msg);
        }
        else
        {
            Log.d(tag, msg);
        }
    }

    public static void exception(Throwable e)
    {
        log(TAG, DataType.LogLevel_Error, Log.getStackTraceString(e));
    }
}
