/*
 * Tracks a click group with the mClicking flag and one pending finish runnable on the main looper.
 * Each onClick cancels the pending finish, opens a group if none is open, reports the click, and
 * then posts the finish again QUIET_DELAY ms later.
 */
package com.garlavo.media.control.assist;

import android.os.Handler;
import android.os.Looper;

/**
 * Groups quick clicks: the first click starts a group, each click is reported with its offset,
 * and the group finishes once no click came for QUIET_DELAY ms.
 */
public abstract class MultiClickDetector
{
    private static final long QUIET_DELAY = 600;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean mClicking;

    private final Runnable mFinish = new Runnable()
    {
        @Override
        public void run()
        {
            mClicking = false;
            onFinishMultiClick();
        }
    };

    public void onClick(int offset)
    {
        // Removing first keeps at most one finish pending, so the quiet period counts from the
        // latest click.
        mHandler.removeCallbacks(mFinish);
        if (!mClicking)
        {
            mClicking = true;
            onStartMultiClick();
        }
        onSingleClick(offset);
        mHandler.postDelayed(mFinish, QUIET_DELAY);
    }

    protected abstract void onStartMultiClick();

    protected abstract void onSingleClick(int offset);

    protected abstract void onFinishMultiClick();

    protected abstract void onCancelMultiClick();
}
