/*
 * Launch-screen base that, once the activity exists, tells the NFLApplication the app launched,
 * then records a launch duration from the arguments, a start time and the device id. Subclasses
 * report server config, custom data and completed initialisation to the application through the
 * notify methods. They can ask getRemainingDuration how much of the launch time is left.
 */
package com.garlavo.android.nfl.library.fragment;

import android.os.Bundle;
import android.os.SystemClock;

import com.garlavo.android.nfl.library.application.NFLApplication;
import com.garlavo.common.util.DeviceUtil;
import com.garlavo.framework.application.BaseCustomData;

import java.util.HashMap;

public abstract class NFLLauncherFragment extends NFLLooperFragment {
    public static final String EXTRA_LAUNCHER_DURATION = "com.garlavo.android.nfl.library.fragment.LauncherFragment.EXTRA_LAUNCHER_DURATION";

    /**
     * With this default of -1, getRemainingDuration is 0 from the start, because elapsed time is
     * never negative.
     */
    private static final int DEFAULT_SPLASH_DURATION = -1;

    private String mDeviceId;
    private int mLauncherDuration;
    private long mStartTimeMillis;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getHostApplication().notifyApplicationLaunched();

        mLauncherDuration = readLauncherDuration(getArguments());
        mStartTimeMillis = SystemClock.uptimeMillis();
        mDeviceId = DeviceUtil.getDeviceId(getActivity());
    }

    public final NFLApplication getHostApplication() {
        return (NFLApplication) getActivity().getApplication();
    }

    public final String getDeviceId() {
        return mDeviceId;
    }

    protected final void notifyServerConfigLoaded(final HashMap<String, String> config) {
        getHostApplication().notifyServerConfigLoaded(config);
    }

    protected final void notifyCustomDataCreated(final BaseCustomData customData) {
        getHostApplication().notifyCustomDataCreated(customData);
    }

    protected final void notifyInitialized() {
        getHostApplication().notifyInitialized();
    }

    /**
     * Example: a duration of 3000 with 1200 ms elapsed gives 3000 - 1200 = 1800; past 3000 ms the
     * result clamps to 0. Uptime stops during deep sleep.
     */
    protected final int getRemainingDuration() {
        return Math.max((int) (mStartTimeMillis - SystemClock.uptimeMillis() + mLauncherDuration),
                0);
    }

    private static final int readLauncherDuration(final Bundle extras) {
        return extras != null ? extras.getInt(EXTRA_LAUNCHER_DURATION, DEFAULT_SPLASH_DURATION)
                : DEFAULT_SPLASH_DURATION;
    }
}
