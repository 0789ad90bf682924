package com.garlavo.android.nfl.shaw.library.analytic.impl;

import android.app.Activity;
import android.content.Context;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.adobe.adms.mediameasurement.ADMS_MediaMeasurement;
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
import com.garlavo.common.util.DateUtil;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * Omniture (Adobe ADMS) analytics tracker.
 */
public class OmnitureTracker_Shaw implements AnalyticsTracker
{
    private final Context mContext;

    /**
     * Static and shared by all instances; set by initialize and passed as the player name when a
     * video is opened.
     */
    private static String sMediaPlayerName;

    /**
     * Read by enabled(); when false, every tracking method does nothing.
     */
    private static boolean ENABLED = true;

    /**
     * Weekday format ("EEE"), created in initialize and used by setupDate.
     */
    private static DateFormat sDayFormat;

    /**
     * Hour format ("h a"), created in initialize and used by setupDate.
     */
    private static DateFormat sHourFormat;

    public OmnitureTracker_Shaw(Activity context)
    {
        mContext = context;
    }

    @Override
    public void onResume()
    {
        // Starts lifecycle measurement for this screen; it is paired with stopActivity in onPause.
        if (enabled())
        {
            ADMS_Measurement measurement = measurement();
            measurement.startActivity(mContext);
        }
    }

    @Override
    public void onPause()
    {
        if (enabled())
        {
            ADMS_Measurement measurement = measurement();
            measurement.stopActivity();
        }
    }

    @Override
    public void onDestroy()
    {

    }

    @Override
    public void trackWelcomePage()
    {
        if (enabled())
        {
            ADMS_Measurement measurement = measurement();
            measurement.setAppState("Welcome Screen");
            measurement.track();
            // Clearing after each hit keeps variables set for this page from being sent again with
            // the next hit on the shared instance.
            measurement.clearVars();
        }
    }

    @Override
    public void trackMainPage(MainParams analyticsParams)
    {
        if (enabled())
        {
            ADMS_Measurement measurement = measurement();
            measurement.setAppState("Main");
            measurement.setChannel("NFL Sunday Ticket");

            measurement.setEvar(1, "NFL Sunday Ticket");

            // Builds the week label with no space, e.g. week 5 gives "Week5", and sends it as both
            // prop1 and eVar4.
            String week = "Week" + analyticsParams.week;
            measurement.setProp(1, week);
            measurement.setEvar(4, week);

            setupDate(measurement);
            measurement.track();
            measurement.clearVars();
        }
    }

    @Override
    public void trackGamePage(GameParams params)
    {

    }

    @Override
    public void trackGamePreviewPage(GameParams params)
    {

    }

    @Override
    public void trackNetworkPage()
    {

    }

    @Override
    public void trackRedzonePage()
    {

    }

    @Override
    public void trackSchedulePage(ScheduleParams analyticsParams)
    {
        if (enabled())
        {
            ADMS_Measurement measurement = measurement();
            measurement.setAppState("Schedule");
            measurement.setChannel("NFL Sunday Ticket");

            measurement.setEvar(1, "NFL Sunday Ticket");

            String week = "Week" + analyticsParams.week;
            measurement.setProp(1, week);
            measurement.setEvar(4, week);

            setupDate(measurement);
            measurement.track();
            measurement.clearVars();
        }
    }

    @Override
    public void trackVideo(VideoParams videoParams)
    {
        if (enabled())
        {
            boolean open = false;
            boolean close = false;
            boolean play = false;
            boolean stop = false;
            // Maps event type codes to media actions: 1 opens, 2 or 3 closes, 12 or 13 plays, 14
            // or 15 stops; any other code returns before the media singleton is touched.
            switch (videoParams.type)
            {
                case 1:
                    open = true;
                    break;
                case 2:
                case 3:
                    close = true;
                    break;
                case 12:
                case 13:
                    play = true;
                    break;
                case 14:
                case 15:
                    stop = true;
                    break;
                default:
                    return;
            }

            boolean isLive = videoParams.isLive;
            ADMS_MediaMeasurement mediaMeasurement = mediaMeasurement(isLive);

            String name = videoParams.name;
            if (open)
            {
                // Durations arrive in milliseconds and are sent in whole seconds, e.g. 95500 gives
                // 95; live streams report 0 because they have no fixed length.
                int duration = isLive ? 0 : videoParams.duration / 1000;

                String player = sMediaPlayerName;
                mediaMeasurement.open(name, duration, player);
                // Playback is reported as starting at offset 0 right after open.
                mediaMeasurement.play(name, 0);
            }
            else
            {
                // The offset is converted from milliseconds to whole seconds the same way, e.g.
                // 61999 gives 61.
                int videoOffset = (int) (videoParams.videoOffset / 1000);
                if (close)
                {
                    // A close first stops the media at the current offset and then closes it.
                    mediaMeasurement.stop(name, videoOffset);
                    mediaMeasurement.close(name);
                }
                else if (play)
                    mediaMeasurement.play(name, videoOffset);
                else if (stop)
                    mediaMeasurement.stop(name, videoOffset);
            }

        }
    }

    @Override
    public void trackSubscription(SubscriptionParams subscriptionParams)
    {
        if (enabled())
        {
            // Type 2 records a plain "Sign In" view; types 8 and 9 record the same state with
            // event1 plus event2 for type 8 or event3 for type 9; any other type sends nothing.
            switch (subscriptionParams.type)
            {
                case 2:
                {
                    ADMS_Measurement measurement = measurement();
                    measurement.setAppState("Sign In");
                    setupDate(measurement);
                    measurement.track();
                    measurement.clearVars();
                }
                    break;
                case 8:
                case 9:
                    ADMS_Measurement measurement = measurement();
                    measurement.setAppState("Sign In");
                    String report = subscriptionParams.type == 8 ? "event1,event2" : "event1,event3";
                    measurement.setEvents(report);
                    setupDate(measurement);
                    measurement.track();
                    measurement.clearVars();
                    break;
            }
        }
    }

    @Override
    public void trackSettings(SettingsParams settingsParams)
    {
        if (enabled())
        {
            // Only type 6, the scores display setting, is reported; other types send nothing.
            switch (settingsParams.type)
            {
                case 6://Scores
                {
                    ADMS_Measurement measurement = measurement();

                    String events;
                    String name;
                    if (settingsParams.displayScore)
                    {
                        events = "event5";
                        name = "Scores turned ON";
                    }
                    else
                    {
                        events = "event4";
                        name = "Scores turned OFF";
                    }

                    measurement.setEvents(events);
                    // Sent as a custom link ("o") instead of a page view; the events are listed in
                    // linkTrackEvents as well so that the link hit carries them.
                    measurement.setLinkTrackEvents(events);
                    measurement.trackLink(null, "o", name, null, null);
                    measurement.clearVars();
                }
                    break;
            }
        }
    }

    @Override
    public void trackGame(GameParams gameParams)
    {

    }


    @Override
    public void trackGameSelected(GameSelectedParams gameSelectedParams)
    {
        if (enabled())
        {
            ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();

            // Builds the state from both teams and the detail view, e.g. abbr "AWY" team "Away",
            // abbr "HOM" team "Home" and gameType 3 give "AWY Away vs HOM Home: Game Stats"; types
            // other than 1 to 3 add no suffix.
            StringBuilder builder = new StringBuilder(gameSelectedParams.awayTeam.abbr);
            builder.append(' ');
            builder.append(gameSelectedParams.awayTeam.team);
            builder.append(" vs ");
            builder.append(gameSelectedParams.homeTeam.abbr);
            builder.append(' ');
            builder.append(gameSelectedParams.homeTeam.team);
            String state;
            switch (gameSelectedParams.gameType)
            {
                case 1:
                    state = ": Play by Play";
                    break;
                case 2:
                    state = ": Scoring Summary";
                    break;
                case 3:
                    state = ": Game Stats";
                    break;
                default:
                    state = "";
                    break;
            }
            builder.append(state);
            state = builder.toString();
            measurement.setAppState(state);
            measurement.setChannel("NFL Sunday Ticket");

            measurement.setEvar(1, "NFL Sunday Ticket");

            String week = "Week" + gameSelectedParams.week;
            measurement.setProp(1, week);
            measurement.setEvar(4, week);

            setupDate(measurement);
            measurement.track();
            measurement.clearVars();
        }
    }

    @Override
    public void trackGameWeek(GameWeekParams gameWeekParams)
    {

    }

    @Override
    public void trackNetwork(NetworkParams networkParams)
    {

    }

    @Override
    public void trackRedZone(RedZoneParams redZoneParams)
    {
        // Only live RedZone views are reported; non-live ones send nothing.
        if (enabled() && redZoneParams.isLive)
        {
            ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();
            measurement.setAppState("Live Video");
            measurement.setChannel("RedZone");

            measurement.setEvar(1, "RedZone");

            // The week is sent only when the live RedZone stream is available; otherwise the hit
            // carries channel and eVar1 without a week.
            if (redZoneParams.isAvailable)
            {
                String week = "Week" + redZoneParams.week;
                measurement.setProp(1, week);
                measurement.setEvar(4, week);
            }

            setupDate(measurement);
            measurement.track();
            measurement.clearVars();
        }
    }

    @Override
    public void trackOrientation(OrientationParams orientationParams)
    {

    }

    private final boolean enabled()
    {
        return ENABLED;
    }

    private static final ADMS_Measurement measurement()
    {
        return ADMS_Measurement.sharedInstance();
    }

    /**
     * Returns the shared media singleton after overwriting its context data mapping on every call,
     * so the last live flag used decides the setup. Live setup also maps content type and segment
     * views and reports the 25, 50, 75 and 95 percent milestones as event30 to event33. On-demand
     * setup has no milestones. Both use trackSeconds 300.
     */
    private static final ADMS_MediaMeasurement mediaMeasurement(boolean liveStreaming)
    {
        ADMS_MediaMeasurement measurement = ADMS_MediaMeasurement.sharedInstance();
        if (liveStreaming)
        {
            Hashtable<String, Object> contextDataMapping = new Hashtable<String, Object>();
            contextDataMapping.put("a.media.name", "eVar9,prop9");
            contextDataMapping.put("a.media.segment", "eVar5");
            contextDataMapping.put("a.contentType", "eVar6");
            contextDataMapping.put("a.media.timePlayed", "event21");
            contextDataMapping.put("a.media.view", "event20");
            contextDataMapping.put("a.media.segmentView", "event23");
            contextDataMapping.put("a.media.complete", "event22");
            Hashtable<String, Object> milestones = new Hashtable<String, Object>();
            milestones.put("25", "event30");
            milestones.put("50", "event31");
            milestones.put("75", "event32");
            milestones.put("95", "event33");
            contextDataMapping.put("a.media.milestones", milestones);
            measurement.contextDataMapping = contextDataMapping;
            measurement.trackMilestones = "25,50,75,95";
            measurement.segmentByMilestones = false;
            measurement.trackSeconds = 300;
        }
        else
        {
            Hashtable<String, Object> contextDataMapping = new Hashtable<String, Object>();
            contextDataMapping.put("a.media.name", "eVar9,prop9");
            contextDataMapping.put("a.media.segment", "eVar5");
            contextDataMapping.put("a.media.timePlayed", "event21");
            contextDataMapping.put("a.media.view", "event20");
            contextDataMapping.put("a.media.complete", "event22");
            measurement.contextDataMapping = contextDataMapping;
            measurement.trackMilestones = "";
            measurement.segmentByMilestones = false;
            measurement.trackSeconds = 300;
        }
        return measurement;
    }


    public static final void initialize(Context context)
    {
        // Binds the shared instance to the context before it is configured; later calls reach it
        // through sharedInstance() without a context.
        ADMS_Measurement measurement = ADMS_Measurement.sharedInstance(context);
        String account = getString("omniture_account");
        String server = getString("omniture_tracking_server");
        measurement.configureMeasurement(account, server);
        // The "logging" config value is parsed as a boolean and turns ADMS debug output on or off.
        boolean debugLogging = getBoolean("logging");
        measurement.setDebugLogging(debugLogging);
        sMediaPlayerName = getString("omniture_player_name");
        sDayFormat = DateUtil.createDateParser("EEE");
        sHourFormat = DateUtil.createDateParser("h a");
    }

    /**
     * Reads the config value as text and parses it with ParseUtil.
     */
    private static final boolean getBoolean(String key)
    {
        return ParseUtil.parseBoolean(getString(key));
    }

    private static final String getString(String key)
    {
        return ConfigManager.getValue(key, true);
    }

    /**
     * Takes one timestamp for both values, so hour and weekday always come from the same moment;
     * e.g. 15:20 on a Sunday gives "3 PM" for prop2 and eVar2 and "Sun" for prop3 and eVar3 in an
     * English locale. Requires initialize to have set both formats.
     */
    private void setupDate(ADMS_Measurement measurement)
    {
        Date now = new Date();
        String value = sHourFormat.format(now);
        measurement.setProp(2, value);
        measurement.setEvar(2, value);
        value = sDayFormat.format(now);
        measurement.setProp(3, value);
        measurement.setEvar(3, value);
    }
}
