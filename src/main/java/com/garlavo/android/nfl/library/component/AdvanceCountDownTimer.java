/*
 * Counts down a fixed duration on a Handler, measuring real elapsed time with
 * AnimationUtils.currentAnimationTimeMillis rather than counting ticks, and reports progress
 * through onTick and completion through onFinish. start posts the first message, and each handled
 * message subtracts the elapsed time and posts the next one; cancel removes the pending message
 * and restores the full duration.
 */
package com.garlavo.android.nfl.library.component;

import android.os.Handler;
import android.os.Message;
import android.view.animation.AnimationUtils;

public abstract class AdvanceCountDownTimer
{
    private final long mTotalTime;
    private final long mCountdownInterval;
    private long mRemainTime;
    private long mLastTimeMillis;
    private final CountDownHandler mCountDownHandler;

    public AdvanceCountDownTimer(long millisInFuture, long countDownInterval)
    {
        mTotalTime = millisInFuture;
        mCountdownInterval = countDownInterval;
        mCountDownHandler = new CountDownHandler();
        mRemainTime = millisInFuture;
    }

    public abstract void onTick(long remainTime, int percent);

    public abstract void onFinish();

    public final void cancel()
    {
        mCountDownHandler.removeMessages(1);
        // Restoring mTotalTime is what lets a finished or cancelled timer run again; without
        // cancel, start on a finished timer calls onFinish at once.
        mRemainTime = mTotalTime;
    }

    public final synchronized AdvanceCountDownTimer start()
    {
        if (mRemainTime <= 0)
            onFinish();
        else if (!mCountDownHandler.hasMessages(1))
        {
            mLastTimeMillis = AnimationUtils.currentAnimationTimeMillis();
            mCountDownHandler.sendEmptyMessage(1);
        }

        return this;
    }

    private class CountDownHandler extends Handler
    {
        private static final int MSG_RUN = 1;

        @Override
        public void handleMessage(Message msg)
        {
            synchronized (AdvanceCountDownTimer.this)
            {
                if (msg.what == MSG_RUN)
                {
                    long lastTimeMillis = mLastTimeMillis;
                    mLastTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                    mRemainTime -= mLastTimeMillis - lastTimeMillis;

                    if (mRemainTime <= 0)
                        AdvanceCountDownTimer.this.onFinish();
                    else
                    {
                        // Percent is elapsed over total: total 10000 and remaining 2500 gives
                        // 100.0 * 7500 / 10000 = 75. The next delay is capped at the remaining
                        // time so onFinish is not late.
                        AdvanceCountDownTimer.this.onTick(mRemainTime, (int) (100.0 * (mTotalTime - mRemainTime) / mTotalTime));
                        sendMessageDelayed(obtainMessage(MSG_RUN), Math.min(mCountdownInterval, mRemainTime));
                    }
                }
            }
        }
    }
}
