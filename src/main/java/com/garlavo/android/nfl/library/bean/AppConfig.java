/*
 * Collects a parsed app configuration into grouped nested holders and flattens them into string
 * settings. merge first passes the special elements to mergeSpecial, then replaces each missing
 * group with an empty holder and writes its fields under fixed keys into the supplied map. As a
 * result, most keys get an entry even when the source omitted the group. Poll intervals are turned
 * from seconds into milliseconds on the way. The team list is kept out of the map and read through
 * getTeamExt.
 */
package com.garlavo.android.nfl.library.bean;

import com.garlavo.android.nfl.library.parser.AdvanceConfigParser;

import java.io.Serializable;
import java.util.HashMap;

public final class AppConfig extends AdvanceConfigParser.AdvanceConfig {

    private AppConfig_PollInterval pollInterval;

    private Appconfig_Geo geo;

    private AppConfig_App app;

    private AppConfig_Qos qos;

    private AppConfig_DisableVideo disableVideo;

    private AppConfig_RateApp rateApp;

    private AppConfig_ExternalURL externalURL;

    private AppConfig_Upsell upsells;

    private AppConfig_TeamExt teamExt;

    /**
     * Element names handed to the base class; merge passes the collected special elements to
     * mergeSpecial before its own writes.
     */
    @Override
    protected String[] getSpecialElements() {
        return new String[]{"appURL", "geo", "messages"};
    }

    @Override
    protected void merge(HashMap<String, String> map,
                         HashMap<String, HashMap<String, String>> specialElement) {
        // Runs before the puts below, so any key it writes that is also written below ends up with
        // the value set in this method.
        mergeSpecial(map, specialElement);
        // A missing group is replaced by an empty holder whose fields are all null, so the reads
        // below never dereference null; the holder is kept on the field, so a later merge reuses
        // it.
        if (pollInterval == null) {
            pollInterval = new AppConfig_PollInterval();
        }
        // Example: schedule "10" becomes "10000"; "0", "-5", "abc" or a missing value become null.
        // The fields are overwritten with the converted text, so a second merge would convert
        // again and turn "10000" into "10000000".
        pollInterval.schedule = convertPollInterval(pollInterval.schedule);
        pollInterval.games = convertPollInterval(pollInterval.games);
        // refreshFrequency is left untouched when the schedule is missing or not a positive
        // number.
        if (pollInterval.schedule != null) {
            map.put("refreshFrequency", pollInterval.schedule);
        }
        // Games falls back to the converted schedule; if both are missing, refreshGamesFrequency
        // is written as a null entry.
        if (pollInterval.games != null) {
            map.put("refreshGamesFrequency", pollInterval.games);
        } else {
            map.put("refreshGamesFrequency", pollInterval.schedule);
        }
        // Unlike the two intervals, this value is stored as given, without the
        // seconds-to-milliseconds conversion, and a missing one falls back to the fixed text
        // 300000.
        if (pollInterval.disableVideo != null) {
            map.put("disableVideo", pollInterval.disableVideo);
        } else {
            map.put("disableVideo", "300000");
        }

        if (geo == null) {
            geo = new Appconfig_Geo();
        }
        // Fields of an empty holder are written as null entries, which replaces any earlier value
        // under these keys; the same holds for the app, qos, video, URL and upsell keys.
        map.put("invalidCountriesFGOW", geo.invalidCountriesFGOW);
        map.put("validCountriesFGOW", geo.validCountriesFGOW);

        if (app == null) {
            app = new AppConfig_App();
        }
        map.put("isValid", app.enable);
        map.put("invalidTitle", app.invalidTitle);
        map.put("invalidMessage", app.invalidMsg);
        map.put("invalidLink", app.invalidLink);

        if (qos == null) {
            qos = new AppConfig_Qos();
        }
        map.put("qosEnable", qos.enable);
        map.put("qosServer", qos.server);
        map.put("qosSiteID", qos.siteID);
        // These two keys are written only when present, so an earlier value under them survives a
        // missing element.
        if (qos.productID != null) {
            map.put("qosProductID", qos.productID);
        }
        if (qos.periodTime != null) {
            map.put("qosPeriodTime", qos.periodTime);
        }

        if (disableVideo == null) {
            disableVideo = new AppConfig_DisableVideo();
        }
        map.put("disableVideoMsg", disableVideo.disableVideoMsg);
        map.put("locServer_AppAvail", disableVideo.locServer_AppAvail);

        if (rateApp == null) {
            rateApp = new AppConfig_RateApp();
        }
        // String.valueOf turns the primitive defaults into "false" and "0", and turns a null link
        // into the text "null" rather than a null entry.
        map.put("rateApp_enable", String.valueOf(rateApp.enable));
        map.put("rateApp_appOpens", String.valueOf(rateApp.appOpens));
        map.put("rateApp_daysUsed", String.valueOf(rateApp.daysUsed));
        map.put("rateApp_maxCrashes", String.valueOf(rateApp.maxCrashes));
        map.put("rateApp_appLink_phone", String.valueOf(rateApp.appLink_phone));
        map.put("rateApp_appLink_tablet", String.valueOf(rateApp.appLink_tablet));

        if (externalURL == null) {
            externalURL = new AppConfig_ExternalURL();
        }
        map.put("tosURL", externalURL.tos);
        map.put("privacyURL", externalURL.privacy);
        map.put("faqURL", externalURL.faq);

        if (upsells == null) {
            upsells = new AppConfig_Upsell();
        }
        map.put("triggerRules_phone", upsells.triggerRules_phone);
        map.put("triggerRules_tablet", upsells.triggerRules_tablet);
        map.put("webView_fgow_phone", upsells.webView_fgow_phone);
        map.put("webView_fgow_tablet", upsells.webView_fgow_tablet);
        map.put("webView_message_phone", upsells.webView_message_phone);
        map.put("webView_message_tablet", upsells.webView_message_tablet);

    }

    /**
     * merge creates no default for this group, so the result can be null.
     */
    public AppConfig_TeamExt getTeamExt() {
        return teamExt;
    }

    /**
     * Holds the raw interval texts in seconds until merge converts schedule and games in place.
     */
    public static final class AppConfig_PollInterval {
		/*
		 * <schedule>10</schedule> <games>10</games>
		 * <disableVideo>10</disableVideo>
		 */
        private String schedule;
        private String games;
        private String disableVideo;
    }

    public static final class Appconfig_Geo {
        private String invalidCountriesFGOW;
        private String validCountriesFGOW;
    }

    public static final class AppConfig_App {
        private String enable;
        private String invalidTitle;
        private String invalidMsg;
        private String invalidLink;
    }

    public static final class AppConfig_Qos {
        private String enable;
        private String server;
        private String siteID;
        private String productID;
        private String periodTime;
    }

    public static final class AppConfig_DisableVideo {
        private String disableVideoMsg;
        private String locServer_AppAvail;
    }

    /**
     * Primitive fields default to false and 0 when nothing sets them, and merge writes those
     * defaults as text.
     */
    public static final class AppConfig_RateApp {
        private boolean enable;
        private int appOpens;
        private int daysUsed;
        private int maxCrashes;
        private String appLink_phone;
        private String appLink_tablet;
    }

    public static final class AppConfig_ExternalURL {
        private String tos;
        private String privacy;
        private String faq;
    }

    public static final class AppConfig_Upsell {
        private String triggerRules_phone;
        private String triggerRules_tablet;
        private String webView_fgow_phone;
        private String webView_fgow_tablet;
        private String webView_message_phone;
        private String webView_message_tablet;
    }

    /**
     * Serializable together with its nested Team class, so the whole team array can be written by
     * Java serialization.
     */
    public static final class AppConfig_TeamExt implements Serializable {
        private static final long serialVersionUID = 7371447253657200555L;
        //        <team id="10043" language="en" abbr="C" cityName="Chicago" teamName="Cubries" external="false" />
        public Team[] team;

        public static final class Team implements Serializable {
            private static final long serialVersionUID = -6110214588054013659L;

            public String id;
            public String abbr;
            public String cityName;
            public String teamName;
            public boolean external;
        }
    }

    /** Converts an interval in seconds to milliseconds; null if missing or not positive. */
    private static final String convertPollInterval(String pollInterval) {
        if (pollInterval != null) {
            // Starts at -1 so an unparsable value falls through the positive check and yields
            // null.
            int val = -1;
            try {
                val = Integer.parseInt(pollInterval);
            } catch (NumberFormatException e) {
                // do nothing.
            }
            if (val > 0) {
                return String.valueOf((val * 1000));
            }
            return null;
        }
        return null;
    }

}
