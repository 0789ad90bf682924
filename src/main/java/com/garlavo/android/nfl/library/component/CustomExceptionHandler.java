/*
 * Records an app rating event when an uncaught exception occurs, then hands the exception to the
 * handler that was the default when this one was built, or exits the process if there was none.
 */
package com.garlavo.android.nfl.library.component;

import android.content.Context;

import com.garlavo.android.nfl.library.util.AppiRaterUtil;

public final class CustomExceptionHandler implements Thread.UncaughtExceptionHandler
{
    private final Thread.UncaughtExceptionHandler mDefaultHanlder;
    private final Context mContext;

    public CustomExceptionHandler(Context context)
    {
        mContext = context;
        mDefaultHanlder = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        try
        {
            AppiRaterUtil.onAppRatingEvents(mContext, 2);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

        // Comparing with this keeps the handler from calling itself in a loop.
        if (mDefaultHanlder != null && mDefaultHanlder != this)
            mDefaultHanlder.uncaughtException(thread, ex);
        else
            System.exit(0);
    }
}
