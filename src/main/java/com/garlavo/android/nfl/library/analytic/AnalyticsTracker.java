/*
 * Defines the analytics contract for an activity's tracker: three lifecycle hooks that the owner
 * forwards, and page and event tracking methods, most of them taking a parameter object that
 * describes what happened. AnalyticsTrackerProvider chooses the implementation, so callers depend
 * only on this interface. An implementation may leave any method empty; TealiumTracker ignores the
 * page methods and defers events sent while paused until onResume.
 */
package com.garlavo.android.nfl.library.analytic;

import com.garlavo.android.nfl.library.analytic.param.GameParams;
import com.garlavo.android.nfl.library.analytic.param.GameSelectedParams;
import com.garlavo.android.nfl.library.analytic.param.GameWeekParams;
import com.garlavo.android.nfl.library.analytic.param.MainParams;
import com.garlavo.android.nfl.library.analytic.param.NetworkParams;
import com.garlavo.android.nfl.library.analytic.param.OrientationParams;
import com.garlavo.android.nfl.library.analytic.param.RedZoneParams;
import com.garlavo.android.nfl.library.analytic.param.ScheduleParams;
import com.garlavo.android.nfl.library.analytic.param.SettingsParams;
import com.garlavo.android.nfl.library.analytic.param.SubscriptionParams;
import com.garlavo.android.nfl.library.analytic.param.VideoParams;

public interface AnalyticsTracker {

    /**
     * Lifecycle hooks called from the owning activity; TealiumTracker uses onPause and onResume to
     * hold a call back and replay it.
     */
    void onPause();

    void onResume();

    void onDestroy();

    void trackWelcomePage();

    void trackMainPage(MainParams analyticsParams);

    void trackSchedulePage(ScheduleParams analyticsParams);

    void trackGamePage(GameParams gameParams);

    void trackGamePreviewPage(GameParams gameParams);

    void trackNetworkPage();

    void trackRedzonePage();

    void trackVideo(VideoParams videoParams);

    void trackSubscription(SubscriptionParams subscriptionParams);

    void trackSettings(SettingsParams settingsParams);

    void trackGame(GameParams gameParams);

    void trackGameSelected(GameSelectedParams gameSelectedParams);

    void trackGameWeek(GameWeekParams gameWeekParams);

    void trackNetwork(NetworkParams networkParams);

    void trackRedZone(RedZoneParams redZoneParams);

    void trackOrientation(OrientationParams orientationParams);
}
