/*
 * Each instance tracks a running maximum, and reset is called when the proxy restarts its count.
 */
package com.garlavo.media.core;

/**
 * The platform player's position within one playback of the proxy, which starts again at 0 after
 * each proxy seek (reset): it never goes back, so that a position read early after a resume or a
 * buffer refill does not jump backwards. A negative raw position stays unknown.
 */
public class RealPlayerPosition
{
    private long mLast = -1;

    public long getPlayerPosition(long raw)
    {
        if (raw >= 0)
        {
            // Example: raw values 5000 then 4800 both give 5000.
            mLast = Math.max(mLast, raw);
            return mLast;
        }
        // Negative raw values pass through and leave the maximum as it was.
        return raw;
    }

    public void reset()
    {
        mLast = -1;
    }
}
