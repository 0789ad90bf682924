/*
 * Lets an activity expose the AnalyticsTracker it uses.
 */
package com.garlavo.android.nfl.library.analytic;

public interface AnalyticsActivity {

    AnalyticsTracker getAnalyticsTracker();
}
