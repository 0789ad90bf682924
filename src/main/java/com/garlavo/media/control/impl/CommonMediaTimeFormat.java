/*
 * Renders player times for a controller, with positions and durations sharing one formatter so
 * that both read alike.
 */
package com.garlavo.media.control.impl;

import com.garlavo.media.control.VideoController;

import java.util.Locale;

/**
 * Times as m:ss, or h:mm:ss when hours are asked for or reached; negative positions (live offsets)
 * keep their sign.
 */
public class CommonMediaTimeFormat implements VideoController.MediaTimeFormat
{
    public CommonMediaTimeFormat()
    {
    }

    @Override
    public CharSequence formatNone()
    {
        return "--:--";
    }

    @Override
    public CharSequence formatPosition(long positionMillis, boolean showHours)
    {
        return format(positionMillis, showHours);
    }

    @Override
    public CharSequence formatDuration(long durationMillis, boolean showHours)
    {
        return format(durationMillis, showHours);
    }

    private static String format(long millis, boolean showHours)
    {
        final String sign = millis < 0 ? "-" : "";
        // Seconds are truncated toward zero after the sign is taken, so -1500 ms gives "-0:01".
        final long seconds = Math.abs(millis) / 1000;
        final long hours = seconds / 3600;
        if (showHours || hours > 0)
        {
            // Example: -3725000 ms is 3725 s, which is 1 hour, 2 minutes and 5 seconds, so
            // "-1:02:05"; minutes wrap at 60 here because the hours take the rest.
            return String.format(Locale.US, "%s%d:%02d:%02d", sign, hours, seconds / 60 % 60, seconds % 60);
        }
        // Example: 125000 ms gives "2:05"; minutes here always stay below 60, since any full hour
        // takes the branch above.
        return String.format(Locale.US, "%s%d:%02d", sign, seconds / 60, seconds % 60);
    }
}
