/*
 * Runs onUpdate repeatedly on the main looper and reschedules it by the delay it returns. The
 * mUpdating flag is the state shared between the public calls and the runnable, telling the
 * runnable whether to post again.
 */
package com.garlavo.media.control.assist;

import android.os.Handler;
import android.os.Looper;

/**
 * A loop on the main thread: onUpdate runs at once after startUpdate and then again after the
 * delay it returns, until it returns a negative delay or stopUpdate is called. Starting a running
 * timer does nothing.
 */
public abstract class HandlerTimer
{
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean mUpdating;

    private final Runnable mUpdate = new Runnable()
    {
        @Override
        public void run()
        {
            final long next = onUpdate();
            // mUpdating is checked after onUpdate, so a stopUpdate made from inside onUpdate ends
            // the loop even though nothing was pending to remove.
            if (mUpdating && next >= 0)
            {
                mHandler.postDelayed(mUpdate, next);
            }
            else
            {
                mUpdating = false;
            }
        }
    };

    /**
     * Returns the delay in ms until the next update, or -1 to stop.
     */
    protected abstract long onUpdate();

    public void startUpdate()
    {
        if (!mUpdating)
        {
            mUpdating = true;
            mHandler.post(mUpdate);
        }
    }

    public void stopUpdate()
    {
        mUpdating = false;
        mHandler.removeCallbacks(mUpdate);
    }

    public boolean isUpdating()
    {
        return mUpdating;
    }

    /**
     * The smaller interval of the two, where -1 stands for none chosen yet.
     */
    protected static long chooseInterval(long current, long candidate)
    {
        // Example: chooseInterval(-1, 500) gives 500, then chooseInterval(500, 200) gives 200.
        return current == -1 ? candidate : Math.min(current, candidate);
    }
}
