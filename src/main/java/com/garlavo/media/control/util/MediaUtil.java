/*
 * Static helpers for playback: taking audio focus before playing, and telling HLS playlists from
 * other sources by the URI path.
 */
package com.garlavo.media.control.util;

import android.content.Context;
import android.media.AudioManager;

import java.net.URI;

public class MediaUtil
{
    /**
     * Takes the audio focus, which asks other players to pause.
     */
    @SuppressWarnings("deprecation")
    public static void pauseAudio(Context context)
    {
        final AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // With a null listener, the app is not told when it later loses the focus again.
        manager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * True when the path ends with ".m3u8".
     */
    public static boolean isM3u8DataSource(URI uri)
    {
        final String path = uri.getPath();
        // getPath leaves out the query, so "/a/index.M3U8?t=1" matches; case is ignored.
        return path != null && path.toLowerCase().endsWith(".m3u8");
    }
}
