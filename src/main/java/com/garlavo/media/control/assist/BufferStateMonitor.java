/*
 * Turns a stream of playback positions into buffering start and end events. resume arms the
 * monitor and stamps the time. Each updatePosition either records movement, which ends any
 * buffering, or reports buffering once after the position has stood still for the threshold. pause
 * and release end buffering, and release also forgets the last position so that the next one fed
 * counts as movement.
 */
package com.garlavo.media.control.assist;

import android.os.SystemClock;

/**
 * Detects buffering from the positions it is fed while playback is resumed: the position standing
 * still for BUFFERING_THRESHOLD ms starts buffering, and a position that moves again ends it.
 * Start and end are reported with the milliseconds the position stood still.
 */
public abstract class BufferStateMonitor
{
    private static final long BUFFERING_THRESHOLD = 1000;

    private boolean mResumed;

    private boolean mBuffering;

    /**
     * -1 makes the first position fed after construction or release always count as movement.
     */
    private long mLastPosition = -1;

    private long mLastMoved;

    public abstract void onBufferStateChanged(boolean buffering, long elapseMs);

    public boolean isBuffering()
    {
        return mBuffering;
    }

    public void resume()
    {
        mResumed = true;
        // Without this stamp, a position left unchanged since before a pause would report
        // buffering at once after resume, because the old stamp is already past the threshold.
        mLastMoved = SystemClock.uptimeMillis();
    }

    public void pause()
    {
        mResumed = false;
        stopBuffering();
    }

    public void release()
    {
        pause();
        mLastPosition = -1;
    }

    public void updatePosition(long position)
    {
        if (!mResumed)
        {
            return;
        }
        final long now = SystemClock.uptimeMillis();
        if (position != mLastPosition)
        {
            mLastPosition = position;
            stopBuffering();
            mLastMoved = now;
        }
        else if (!mBuffering && now - mLastMoved >= BUFFERING_THRESHOLD)
        {
            mBuffering = true;
            onBufferStateChanged(true, now - mLastMoved);
        }
    }

    private void stopBuffering()
    {
        if (mBuffering)
        {
            mBuffering = false;
            onBufferStateChanged(false, SystemClock.uptimeMillis() - mLastMoved);
        }
    }
}
