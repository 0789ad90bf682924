/*
 * A process-wide singleton that registers one broadcast receiver for screen on and off at creation
 * and passes each broadcast on to its list of ScreenStateReceiver. mScreenOn is shared between the
 * broadcasts and isScreenOn(true), which overwrites it from PowerManager. createInstance must run
 * before getInstance returns anything but null.
 */
package com.garlavo.media.control.assist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the screen on and off broadcasts to its receivers and tells whether the screen is on.
 */
public class ScreenStateManager
{
    private static ScreenStateManager sInstance;

    private final Context mContext;

    private final List<ScreenStateReceiver> mReceivers = new ArrayList<ScreenStateReceiver>();

    private boolean mScreenOn = true;

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The filter admits only screen on and off, so any action other than screen on means
            // off.
            mScreenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
            // Iterating a copy lets a receiver register or unregister itself from inside its
            // callback without a ConcurrentModificationException.
            for (ScreenStateReceiver receiver : new ArrayList<ScreenStateReceiver>(mReceivers))
            {
                receiver.onScreenStateChanged(mScreenOn);
            }
        }
    };

    private ScreenStateManager(Context context)
    {
        mContext = context;
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // The receiver is registered on the application context and is not unregistered anywhere
        // here, so it stays registered as long as this instance does.
        context.registerReceiver(mBroadcastReceiver, filter);
        mScreenOn = isScreenOn(true);
    }

    public static synchronized void createInstance(Context context)
    {
        if (sInstance == null)
        {
            sInstance = new ScreenStateManager(context.getApplicationContext());
        }
    }

    public static ScreenStateManager getInstance()
    {
        return sInstance;
    }

    /**
     * refresh asks the system for the state; otherwise the state of the last broadcast is told.
     */
    public boolean isScreenOn(boolean refresh)
    {
        if (refresh)
        {
            final PowerManager manager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            // With no PowerManager the screen is taken as on.
            mScreenOn = manager == null || manager.isInteractive();
        }
        return mScreenOn;
    }

    public void registerScreenStateReceiver(ScreenStateReceiver receiver)
    {
        // Registering the same receiver twice is ignored, so each receiver gets one call per
        // broadcast.
        if (!mReceivers.contains(receiver))
        {
            mReceivers.add(receiver);
        }
    }

    public void unregisterScreenStateReceiver(ScreenStateReceiver receiver)
    {
        mReceivers.remove(receiver);
    }

    public interface ScreenStateReceiver
    {
        void onScreenStateChanged(boolean on);
    }
}
