/*
 * Picks the analytics implementation at runtime: OmnitureTracker_Shaw when VersionUtil.isShaw() is
 * true, otherwise TealiumTracker. Each call builds a new tracker bound to the given activity, and
 * nothing is cached.
 */
package com.garlavo.android.nfl.library.analytic;

import android.app.Activity;

import com.garlavo.android.nfl.library.analytic.impl.TealiumTracker;
import com.garlavo.android.nfl.library.util.VersionUtil;
import com.garlavo.android.nfl.shaw.library.analytic.impl.OmnitureTracker_Shaw;

public final class AnalyticsTrackerProvider {

    private AnalyticsTrackerProvider() {
    }

    public static AnalyticsTracker newAnalyticsTracker(Activity activity) {
        AnalyticsTracker tracker;
        if (VersionUtil.isShaw()) {
            tracker = new OmnitureTracker_Shaw(activity);
        } else {
            tracker = new TealiumTracker(activity);
        }
        return tracker;
    }
}
