/*
 * Builds a multi-line snapshot of a NeuPlayer's state for display; switching only toggles a flag,
 * and each call to getCurrentDeubgInfo reads the player anew, so callers poll it to refresh the
 * text.
 */
package com.garlavo.media.core;

import java.util.Locale;

/**
 * The debug overlay text of a player, while switched on.
 */
public class NLTrace
{
    private final NeuPlayer mPlayer;

    private boolean mOn;

    public NLTrace(NeuPlayer player)
    {
        mPlayer = player;
    }

    public void switchDebugInfoOn()
    {
        mOn = true;
    }

    public void switchDebugInfoOff()
    {
        mOn = false;
    }

    /**
     * Null while switched off.
     */
    public String getCurrentDeubgInfo()
    {
        if (!mOn)
        {
            return null;
        }
        final NeuPlayer player = mPlayer;
        // The seek range is read once, so its begin and end come from the same object.
        final DataType.SeekRange range = player.getSeekRange();
        // Positions and range bounds go through Util.TicksToString; "%%" prints a literal percent
        // sign after the buffered value.
        return String.format(Locale.US,
                "url: %s\nposition: %s / %s - %s\nlive: %b\nbitrate id: %d\nspeed: %d\nbytes loaded: %d\nbuffered: %d%%\ndropped frames: %d\nvideo: %d x %d",
                player.getStreamUrl(), Util.TicksToString(player.getCurrentPosition()),
                Util.TicksToString(range.beginTime), Util.TicksToString(range.endTime), player.isLive(),
                player.getBitrateId(), player.getDownloadSpeed(), player.getBytesLoaded(),
                player.getBufferingPercent(), player.getDropFrameCount(), player.getVideoWidth(),
                player.getVideoHeight());
    }
}
