/*
 * Sends library log calls to one MediaLogger held in a static field and drops them when no logger
 * is set or the logger reports itself disabled. Each time the logger changes, it tells
 * MediaPlayerManager whether to debug.
 */
package com.garlavo.media.control;

/**
 * Logging facade of the player library. Nothing is logged until a logger is set, and then only
 * while that logger is enabled.
 */
public class MediaLog
{
    private static MediaLogger sLogger;

    public static void setLogger(MediaLogger logger)
    {
        sLogger = logger;
        // Debugging is pushed to MediaPlayerManager only here, so if the logger's isEnabled()
        // changes later, MediaPlayerManager does not see it until setLogger is called again.
        MediaPlayerManager.setDebugging(isDebugging());
    }

    public static boolean isLoggingEnabled()
    {
        // Reads the field once, so the null check and isEnabled() use the same logger.
        final MediaLogger logger = sLogger;
        return logger != null && logger.isEnabled();
    }

    /**
     * Debugging raises the native player's log level.
     */
    public static boolean isDebugging()
    {
        return isLoggingEnabled();
    }

    public static void d(String tag, CharSequence msg)
    {
        if (isLoggingEnabled())
        {
            sLogger.d(tag, msg);
        }
    }

    public static void i(String tag, CharSequence msg)
    {
        if (isLoggingEnabled())
        {
            sLogger.i(tag, msg);
        }
    }

    public static void e(String tag, CharSequence msg)
    {
        if (isLoggingEnabled())
        {
            sLogger.e(tag, msg);
        }
    }

    public interface MediaLogger
    {
        boolean isEnabled();

        void i(String tag, CharSequence msg);

        void e(String tag, CharSequence msg);

        void d(String tag, CharSequence msg);
    }
}
