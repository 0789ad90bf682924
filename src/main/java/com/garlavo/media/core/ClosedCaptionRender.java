/*
 * postSample may run on any thread because the queue is locked, while updatePosition and reset
 * drive onShowText from the caller's thread.
 */
package com.garlavo.media.core;

import java.util.LinkedList;

/**
 * A timed caption queue. Samples arrive from native threads with their dts; each position update
 * on the main thread shows the newest sample that is due.
 */
public abstract class ClosedCaptionRender
{
    private final LinkedList<Sample> mSamples = new LinkedList<Sample>();

    public void postSample(long dtsMs, String text)
    {
        synchronized (mSamples)
        {
            mSamples.add(new Sample(dtsMs, text));
        }
    }

    public void updatePosition(long position)
    {
        String due = null;
        synchronized (mSamples)
        {
            // Example: with samples at 1000, 2000 and 5000 and position 2500, the first two are
            // removed and only the 2000 text shows, while 5000 waits; samples are taken in arrival
            // order, so one posted after a later dts waits behind it.
            while (!mSamples.isEmpty() && mSamples.getFirst().dts <= position)
            {
                due = mSamples.removeFirst().text;
            }
        }
        // onShowText runs outside the lock, so a subclass's drawing never blocks the posting
        // threads.
        if (due != null)
        {
            onShowText(due);
        }
    }

    public void reset()
    {
        synchronized (mSamples)
        {
            mSamples.clear();
        }
        // Also clears the shown text, so no stale caption stays after a reset.
        onShowText(null);
    }

    /**
     * Called on the main thread with the text now due, or null to clear.
     */
    protected abstract void onShowText(String text);

    private static final class Sample
    {
        final long dts;
        final String text;

        Sample(long dts, String text)
        {
            this.dts = dts;
            this.text = text;
        }
    }
}
