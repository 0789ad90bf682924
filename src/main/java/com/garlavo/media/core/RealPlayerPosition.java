package com.garlavo.media.core;

/**
 * The platform player's position made usable after the player is rebuilt by a proxy seek: until
 * the new player's position has moved past 0 it is unknown (-1), so the seek target is reported
 * meanwhile.
 */
public class RealPlayerPosition
{
    private boolean mStarted;

    public long getPlayerPosition(long raw)
    {
        if (raw > 0)
        {
            mStarted = true;
        }
        return mStarted && raw >= 0 ? raw : -1;
    }

    public void reset()
    {
        mStarted = false;
    }
}
