/*
 * A process-wide singleton around AudioManager that converts between the music stream's integer
 * steps and a share from 0 to 1. createInstance must be called before getInstance, which otherwise
 * returns null.
 */
package com.garlavo.media.control.assist;

import android.content.Context;
import android.media.AudioManager;

/**
 * The music stream's volume as a share from 0 to 1.
 */
public class MediaVolumeManager
{
    private static MediaVolumeManager sInstance;

    private final AudioManager mAudioManager;

    private MediaVolumeManager(Context context)
    {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized void createInstance(Context context)
    {
        if (sInstance == null)
        {
            // The application context is kept so that the singleton holds no activity.
            sInstance = new MediaVolumeManager(context.getApplicationContext());
        }
    }

    public static MediaVolumeManager getInstance()
    {
        return sInstance;
    }

    public float getVolumePercent()
    {
        final int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A max of 0 gives 0 instead of dividing by zero.
        return max > 0 ? (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / max : 0f;
    }

    /**
     * showUi shows the system volume panel.
     */
    public void setVolumePercent(float percent, boolean showUi)
    {
        final int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Inputs outside 0 to 1 are clamped first. Example: 0.5 with max 15 gives 7.5, which
        // rounds to 8.
        final int volume = Math.round(Math.min(Math.max(percent, 0f), 1f) * max);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, showUi ? AudioManager.FLAG_SHOW_UI : 0);
    }
}
