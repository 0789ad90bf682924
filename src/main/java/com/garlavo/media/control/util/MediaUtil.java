package com.garlavo.media.control.util;

import android.content.Context;
import android.content.Intent;

import java.net.URI;

public class MediaUtil
{
    /**
     * Asks other players to pause, as the system does when headphones are unplugged.
     */
    public static void pauseAudio(Context context)
    {
        context.sendBroadcast(new Intent(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }

    /**
     * True when the path ends with ".m3u8".
     */
    public static boolean isM3u8DataSource(URI uri)
    {
        final String path = uri.getPath();
        return path != null && path.toLowerCase().endsWith(".m3u8");
    }
}
