/*
 * Sends analytics calls to Tealium through one TealiumTagger per tracker. initialize must run
 * first: it reads the tealium config keys, the account and the application context into static
 * fields shared by all trackers, and builds the static variable map handed to each tagger. A
 * tracker created before initialize, or while tealiumEnabled is false, has no tagger, and every
 * tracking method on it does nothing. The tracking methods turn a parameter object's type code
 * into a call name and variables, add per-call user, connection and orientation values, and pass
 * them to track, which holds the latest call while paused and replays it on onResume.
 */
package com.garlavo.android.nfl.library.analytic.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import com.garlavo.android.nfl.library.analytic.AnalyticsTracker;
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
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.Log;
import com.garlavo.common.util.DeviceUtil;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.config.ConfigManager;
import com.tealium.mobile.android.TealiumTagger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class TealiumTracker implements AnalyticsTracker {

    private static final String TAG = "Tealium";

    /**
     * Compile-time switch; logging also needs Log.isLog() to be true at runtime.
     */
    private static final boolean LOGGING = true;

    /**
     * Config value used as the first segment of every page_name, as in "<app>:network".
     */
    private static String sApplicationNameValue;

    /**
     * Config value sent as video_playername with each video call.
     */
    private static String sPlayerNameValue;

    /**
     * Set true by initialize even when Tealium is disabled; the constructor needs both this and
     * sEnabled to build a tagger.
     */
    private static boolean sInitialized;

    private static boolean sEnabled;

    private static String sTealiumAccount;

    private static String sTealiumProfile;

    private static String sTealiumEnvironment;

    /**
     * Built once by initialize and passed to every tagger at construction, so account or device
     * changes are not picked up until initialize runs again.
     */
    private static HashMap<String, String> sStaticVariables;

    private static BaseAccount sAccount;

    /**
     * Weak reference, so the statics do not keep the context alive; generateVariables omits
     * connection and orientation once it is cleared.
     */
    private static WeakReference<Context> sApplicationContextReference;

    /**
     * Null when disabled; enabled() tests this, and every sending path checks it first.
     */
    private final TealiumTagger mTealiumTagger;

    /**
     * True after onPause or onDestroy until onResume; while set, track stores the call instead of
     * sending it.
     */
    private boolean mPaused;

    /**
     * Holds at most one deferred call; a second call while paused replaces the first, so only the
     * last one is replayed.
     */
    private Call mCall;

    /**
     * Reads the static config at construction, so a tracker built before initialize stays disabled
     * for its whole life even if initialize runs later.
     */
    public TealiumTracker(Activity activity) {
        if (sInitialized && sEnabled) {
            String tealiumAccount = sTealiumAccount;
            String tealiumProfile = sTealiumProfile;
            String tealiumTarget = sTealiumEnvironment;
            mTealiumTagger = new TealiumTagger(activity, sTealiumAccount, sTealiumProfile, sTealiumEnvironment, sStaticVariables);
            if (LOGGING) {
                if (Log.isLog()) {
                    Log.i(TAG, "tealiumAccount = " + tealiumAccount);
                    Log.i(TAG, "tealiumProfile = " + tealiumProfile);
                    Log.i(TAG, "tealiumTarget = " + tealiumTarget);
                }
            }
        } else {
            mTealiumTagger = null;
        }
        mPaused = false;
    }

    /**
     * Also records the current account for user_id and country. Running it again overwrites all
     * static state but leaves existing trackers' taggers as they are.
     */
    public static void initialize(Application application) {
        CustomData data = CustomData.getCurrentInstance();
        BaseAccount account = data.getAccount();
        sInitialized = true;
        // sEnabled only affects trackers constructed after this point.
        sEnabled = ParseUtil.parseBoolean(getString("tealiumEnabled"));

        String tealiumAccount = getString("tealiumAccount");
        String tealiumProfile = getString("tealiumProfile");
        String tealiumTarget = getString("tealiumTarget");
        sTealiumAccount = tealiumAccount;
        sTealiumProfile = tealiumProfile;
        sTealiumEnvironment = tealiumTarget;

        sPlayerNameValue = getString("analytics_player_name");
        sApplicationNameValue = getString("analytics_application_name");
        sAccount = account;

        Context context = application.getApplicationContext();
        sApplicationContextReference = new WeakReference<Context>(context);
        sStaticVariables = generateStaticVariables(context, account);
    }

    /**
     * Sets the paused flag, so calls made until onResume are deferred, then pauses the tagger.
     */
    @Override
    public void onPause() {
        mPaused = true;
        if (mTealiumTagger != null) {
            mTealiumTagger.onPause();
        }
    }

    /**
     * Clears the paused flag before replaying, so track sends instead of deferring again. mCall is
     * only ever set through an enabled path, so the tagger is non-null whenever a call is
     * replayed.
     */
    @Override
    public void onResume() {
        mPaused = false;
        if (mTealiumTagger != null) {
            mTealiumTagger.onResume();
        }
        if (mCall != null) {
            track(mCall.name, mCall.type, mCall.variables);
            mCall = null;
        }
    }

    /**
     * Marks the tracker paused, so any later track call is stored rather than sent to the
     * destroyed tagger, and drops any pending call so nothing is replayed.
     */
    @Override
    public void onDestroy() {
        mPaused = true;
        mCall = null;
        if (mTealiumTagger != null) {
            mTealiumTagger.onDestroy();
        }
    }

    @Override
    public void trackWelcomePage() {
        // NOOP
    }

    @Override
    public void trackMainPage(MainParams analyticsParams) {
        // NOOP
    }

    @Override
    public void trackSchedulePage(ScheduleParams analyticsParams) {
        // NOOP
    }

    @Override
    public void trackGamePage(GameParams analyticsParams) {
        // NOOP
    }

    @Override
    public void trackGamePreviewPage(GameParams analyticsParams) {
        // NOOP
    }

    @Override
    public void trackNetworkPage() {
        // NOOP
    }

    @Override
    public void trackRedzonePage() {
        // NOOP
    }

    /**
     * Maps type to a link call: 1 and 2 always send video_start and video_end, and 9 and 10 send
     * nothing. 7 and 8 send only for live video, 4 to 6 only for non-live video, and any other
     * type is dropped. Type 5 on non-live video sends video_50 with event17, while the same type
     * on live video sends nothing.
     */
    @Override
    public void trackVideo(VideoParams videoParams) {
        if (enabled()) {
            String name;
            String event;
            switch (videoParams.type) {
                case 1:
                    name = "video_start";
                    event = "event6";
                    break;
                case 2:
                    name = "video_end";
                    event = "event7";
                    break;
                case 9:
                case 10:
                    return;
                default:
                    if (videoParams.isLive) {
                        switch (videoParams.type) {
                            case 7:
                                name = "video_live_1";
                                event = "event21";
                                break;
                            case 8:
                                name = "video_live_5";
                                event = "event21";
                                break;
                            default:
                                return;
                        }
                    } else {
                        switch (videoParams.type) {
                            case 4:
                                name = "video_25";
                                event = "event16";
                                break;
                            case 5:
                                name = "video_50";
                                event = "event17";
                                break;
                            case 6:
                                name = "video_75";
                                event = "event18";
                                break;
                            default:
                                return;
                        }
                    }
                    break;
            }
            HashMap<String, String> variables = generateVariables();
            variables.put("event", event);
            // video_id takes videoParams.name.
            variables.put("video_id", videoParams.name);
            variables.put("video_playername", sPlayerNameValue);
            trackLink(name, variables);
        }
    }

    /**
     * Types 6 and 8 share event and action and differ only in name, and 7 is the subscribe click;
     * any other type sends nothing. These go out as views, not links.
     */
    @Override
    public void trackSubscription(SubscriptionParams subscriptionParams) {
        if (enabled()) {
            String event;
            String action;
            String name;
            switch (subscriptionParams.type) {
                case 6:
                    event = "event11,event37";
                    action = "login";
                    name = "login_clicked";
                    break;
                case 7:
                    event = "event37";
                    action = "Subscribe";
                    name = "subscribe_clicked";
                    break;
                case 8:
                    event = "event11,event37";
                    action = "login";
                    name = "login_success";
                    break;
                default:
                    return;
            }
            HashMap<String, String> variables = generateVariables();
            variables.put("event", event);
            variables.put("page_and_action", action);
            trackView(name, variables);
        }
    }

    /**
     * Sends a view named settings_clicked, except type 6, which becomes scores_clicked; unknown
     * types send nothing. page_name joins the application name, "settings" and the page type with
     * colons, so type 1 gives "<app>:settings:Privacy Policy".
     */
    @Override
    public void trackSettings(SettingsParams settingsParams) {
        if (enabled()) {
            String name = "settings_clicked";
            String pageType;
            switch (settingsParams.type) {
                case 0:
                    pageType = "Terms & Conditions";
                    break;
                case 1:
                    pageType = "Privacy Policy";
                    break;
                case 4:
                    pageType = "My Account";
                    break;
                case 6:
                    pageType = "Score";
                    name = "scores_clicked";
                    break;
                case 7:
                    pageType = "Favorite Teams";
                    break;
                default:
                    return;
            }
            HashMap<String, String> variables = generateVariables();
            variables.put("event", "event1");
            String pageName = sApplicationNameValue + ':' + "settings" + ':' + pageType;
            variables.put("page_name", pageName);
            trackView(name, variables);
        }
    }

    /**
     * Sends only when videoType or pageType is set. page_name joins the application name, "games",
     * the week and the matchup, so week 3 with away team A and home team B gives "<app>:games:3:A
     * vs B".
     */
    @Override
    public void trackGame(GameParams gameParams) {
        if (enabled()) {
            HashMap<String, String> variables = generateVariables();
            variables.put("event", "event1");
            if (gameParams.videoType != null || gameParams.pageType != null) {
                String pageName;
                pageName = sApplicationNameValue + ':' + "games" + ':' + gameParams.week + ':' + gameParams.awayTeam + " vs " + gameParams.homeTeam;
                variables.put("page_name", pageName);
                trackView("games_clicked", variables);
            }
        }
    }

    @Override
    public void trackGameSelected(GameSelectedParams analyticsParams) {
        // NOOP
    }

    @Override
    public void trackGameWeek(GameWeekParams gameWeekParams) {
        // NOOP
    }

    /**
     * Only type 1 sends; every other type is ignored.
     */
    @Override
    public void trackNetwork(NetworkParams networkParams) {
        if (enabled()) {
            switch (networkParams.type) {
                case 1:
                    HashMap<String, String> variables = generateVariables();
                    variables.put("event", "event1");
                    String pageName = sApplicationNameValue + ':' + "network";
                    variables.put("page_name", pageName);
                    trackView("network_clicked", variables);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends on every call; isLive picks "live " or "archive " before the season, so season S gives
     * "<app>:redzone:live S" or "<app>:redzone:archive S".
     */
    @Override
    public void trackRedZone(RedZoneParams redZoneParams) {
        if (enabled()) {
            HashMap<String, String> variables = generateVariables();
            variables.put("event", "event1");
            String pageName;
            if (redZoneParams.isLive) {
                pageName = sApplicationNameValue + ':' + "redzone" + ':' + "live " + redZoneParams.season;
            } else {
                pageName = sApplicationNameValue + ':' + "redzone" + ':' + "archive " + redZoneParams.season;
            }
            variables.put("page_name", pageName);
            trackView("redzone_clicked", variables);
        }
    }

    /**
     * Sends nothing for orientation changes.
     */
    @Override
    public void trackOrientation(OrientationParams orientationParams) {
    }

    /**
     * True only when this tracker got a tagger at construction.
     */
    private final boolean enabled() {
        return mTealiumTagger != null;
    }

    private void trackView(String name, Map<String, String> variables) {
        track(name, "view", variables);
    }

    private void trackLink(String name, Map<String, String> variables) {
        track(name, "link", variables);
    }

    /**
     * While paused, it keeps the call in mCall and returns, replacing any call already held.
     * Otherwise it adds call_type to the caller's map, changing that map in place, and sends
     * through trackItemClicked for both view and link types; the type reaches Tealium only through
     * call_type.
     */
    private void track(String name, String type, Map<String, String> variables) {
        if (mPaused) {
            // Deferred until the next onResume()
            mCall = new Call(name, type, variables);
            return;
        }
        if (variables != null) {
            variables.put("call_type", type);
        }
        mTealiumTagger.trackItemClicked(name, variables);
        if (LOGGING) {
            if (Log.isLog()) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Tealium track ");
                stringBuilder.append(type);
                stringBuilder.append(" - ");
                stringBuilder.append(name);
                stringBuilder.append(": \n(\n");
                // Variables from this class's tracking methods are never null, because
                // generateVariables always returns a new map.
                for (Map.Entry<String, String> entry : variables.entrySet()) {
                    stringBuilder.append("    \"");
                    stringBuilder.append(entry.getKey());
                    stringBuilder.append(" = ");
                    stringBuilder.append(entry.getValue());
                    stringBuilder.append("\",\n");
                }
                stringBuilder.append(")\n");
                Log.i(TAG, stringBuilder.toString());
            }
        }
    }

    /**
     * Reads a tealium or analytics setting from ConfigManager by key.
     */
    private final static String getString(final String key) {
        return ConfigManager.getValue(key, true);
    }

    /**
     * A null country, or US in any letter case, counts as domestic; any other country, such as CA,
     * counts as international. app_id joins the app name and version with a space.
     */
    private final static HashMap<String, String> generateStaticVariables(final Context context, final BaseAccount account) {
        HashMap<String, String> variables = new HashMap<String, String>();
        String appName = context.getString(R.string.APP_NAME);
        String appVersion = DeviceUtil.getAppVersionName(context);
        String osVersion = Build.VERSION.RELEASE;
        variables.put("app_id", appName + ' ' + appVersion);
        variables.put("app_name", appName);
        variables.put("app_version", appVersion);
        variables.put("device", DeviceUtil.getDeviceType());
        variables.put("device_resolution", generateDeviceResolution(context));
        variables.put("os_version", osVersion);
        variables.put("platform", "Android");
        variables.put("platform+version", "Android " + osVersion);
        variables.put("uuid", DeviceUtil.getDeviceId(context));
        String country = account.getCountry();
        if (country == null || country.equalsIgnoreCase("US")) {
            variables.put("domestic_international", "domestic");
        } else {
            variables.put("domestic_international", "international");
        }
        return variables;
    }

    /**
     * Width by height in pixels, such as 1080x1920, or null when no display metrics are available.
     */
    private final static String generateDeviceResolution(final Context context) {
        String resolution = null;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (dm != null) {
            resolution = dm.widthPixels + "x" + dm.heightPixels;
        }
        return resolution;
    }

    /**
     * Builds a fresh map on each call, so callers can add their own keys without them showing up
     * in other calls. user_id is always present; connection_type and orientation are added only
     * while the application context is still reachable.
     */
    private final static HashMap<String, String> generateVariables() {
        HashMap<String, String> variables = new HashMap<String, String>();
        variables.put("user_id", getUsername());
        WeakReference<Context> reference = sApplicationContextReference;
        if (reference != null) {
            Context context = reference.get();
            if (context != null) {
                variables.put("connection_type", generateConnectionType(context));
                variables.put("orientation", generateOrientation(context));
            }
        }
        return variables;
    }

    /**
     * Returns "Unknown" if DeviceUtil throws.
     */
    private final static String generateConnectionType(final Context context) {
        String connectionType = "Unknown";
        try {
            connectionType = DeviceUtil.getNetworkType(context);
        } catch (Exception e) {
            // NOOP
        }
        return connectionType;
    }

    /**
     * Any failure reading the configuration, and every orientation other than landscape, is
     * reported as Portrait.
     */
    private final static String generateOrientation(final Context context) {
        boolean landscape = false;
        try {
            int orientation = context.getResources().getConfiguration().orientation;
            landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        } catch (Exception e) {
            // NOOP
        }
        return landscape ? "Landscape" : "Portrait";
    }

    /**
     * Returns an empty string instead of null when there is no account or it has no username, so
     * user_id is never null.
     */
    private final static String getUsername() {
        String username = null;
        BaseAccount account = sAccount;
        if (account != null) {
            username = account.getUserName();
        }
        if (username == null) {
            username = "";
        }
        return username;
    }

    /**
     * Snapshot of a deferred track call, replayed by onResume; the map is stored by reference, not
     * copied.
     */
    private static class Call {
        final String name;
        final String type;
        final Map<String, String> variables;

        public Call(String name, String type, Map<String, String> variables) {
            this.name = name;
            this.type = type;
            this.variables = variables;
        }
    }
}
