/*
 * Base activity that gives each screen an analytics tracker and forwards lifecycle events to it.
 * The tracker is created in onCreate after the base setup and exposed through the final
 * getAnalyticsTracker, so subclasses cannot replace it. onPause, onResume and onDestroy each call
 * super first and then relay to the tracker when one exists.
 */
package com.garlavo.android.nfl.basename.activity;

import android.os.Bundle;

import com.garlavo.android.nfl.library.analytic.AnalyticsActivity;
import com.garlavo.android.nfl.library.analytic.AnalyticsTracker;
import com.garlavo.android.nfl.library.analytic.AnalyticsTrackerProvider;
import com.garlavo.framework.activity.BaseActivity;

public class NFLActivity extends BaseActivity implements AnalyticsActivity
{
    private AnalyticsTracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mTracker = AnalyticsTrackerProvider.newAnalyticsTracker(this);
    }

    @Override
    public final AnalyticsTracker getAnalyticsTracker()
    {
        return mTracker;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (mTracker != null)
            mTracker.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (mTracker != null)
            mTracker.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mTracker != null)
            mTracker.onDestroy();
    }

}
