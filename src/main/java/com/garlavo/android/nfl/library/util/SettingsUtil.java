/*
 * Keeps a handful of app settings in one preferences file, and some getters also write:
 * getLocation deletes a stored location once it is no longer from the current calendar day, and
 * getFavoriteTeams rewrites the stored list when it reaches the cap. A location is always stored
 * or removed together with its write timestamp, so the two keys stay paired. Absent values are
 * represented by removing the key rather than storing a marker, and getters map a missing key to
 * null, -1, false or an empty set. Favorite teams are kept as one separator-joined string that is
 * split and validated against NFLTeamsManager on every read.
 */
package com.garlavo.android.nfl.library.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.garlavo.android.nfl.library.NFLTeamsManager;
import com.garlavo.common.util.StringUtil;

import java.util.Calendar;
import java.util.LinkedHashSet;

/**
 * Stores user settings in the private "garlavo_settings" preferences file; every write is
 * committed synchronously.
 */
public class SettingsUtil {

    /**
     * Team IDs are joined with this on write and split on it on read, so an ID containing a comma
     * would come back as two entries.
     */
    public static final  String FAVORITE_TEAMS_SEPARATOR = ",";
    /**
     * Enforced only when reading in getFavoriteTeams; setFavoriteTeams stores however many it is
     * given.
     */
    public static final  int    MAX_FAVORITE_TEAMS       = 5;
    private static final String KEY_DISPLAY_SCORES       = "display_scores";
    private static final String KEY_PROMPT_PLAYOFF_TIME  = "promptPlayoffTime";
    private static final String KEY_FAVORITE_TEAMS       = "favoriteTeams";
    private static final String KEY_LOCATION             = "location";
    private static final String KEY_LOCATION_TIME        = "locationTime";
    private static final String KEY_SAMPLE_TIME          = "sampleTime";

    public static void setLocation(final Context context, final String location) {
        // A blank location clears the timestamp too, so getLocation finds no time and returns
        // null.
        if (StringUtil.isBlankSpace(location)) {
            SharedPreferences.Editor editor = getSharedPreferences(context).edit();
            editor.remove(KEY_LOCATION);
            editor.remove(KEY_LOCATION_TIME);
            editor.commit();
        } else {
            SharedPreferences.Editor editor = getSharedPreferences(context).edit();
            editor.putString(KEY_LOCATION, location);
            // Wall-clock time of this write; getLocation accepts the location only while this
            // falls on today's calendar day.
            editor.putLong(KEY_LOCATION_TIME, System.currentTimeMillis());
            editor.commit();
        }
    }

    /**
     * Only return not nullable location which update in today.
     *
     * @param context context
     * @return null means location is unavailable({@link #setLocation(android.content.Context,
     * java.lang.String)} pass nullable location, or last location is earlier than today).
     */
    public static String getLocation(final Context context) {
        String location = null;
        SharedPreferences sp = getSharedPreferences(context);
        // -1 marks a timestamp that was never written or was cleared.
        long locationTime = sp.getLong(KEY_LOCATION_TIME, -1);

        boolean isValid = false;
        if (locationTime >= 0) {
            // Year and day-of-year are compared in the default time zone, so a location saved at
            // 23:59 is already stale at 00:01 the next day.
            Calendar c1 = Calendar.getInstance();
            int year1 = c1.get(Calendar.YEAR);
            int day1 = c1.get(Calendar.DAY_OF_YEAR);
            // c1 is reused, so today's fields must be read before it is moved to the stored time.
            c1.setTimeInMillis(locationTime);
            int day2 = c1.get(Calendar.DAY_OF_YEAR);
            int year2 = c1.get(Calendar.YEAR);
            if (year1 == year2 && day1 == day2)
                isValid = true;
        }

        if (isValid) {
            location = sp.getString(KEY_LOCATION, null);
            if (StringUtil.isBlankSpace(location))
                isValid = false;
        }

        // Stale or blank entries are removed here, so a later setLocation is needed before this
        // returns a value again.
        if (!isValid) {
            SharedPreferences.Editor editor = getSharedPreferences(context).edit();
            editor.remove(KEY_LOCATION);
            editor.remove(KEY_LOCATION_TIME);
            editor.commit();
            location = null;
        }

        return location;
    }

    public static void setSampleTime(final Context context, final Long time) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        // Null or negative clears the key, because getSampleTime treats any negative stored value
        // as absent.
        if (time != null && time >= 0)
            editor.putLong(KEY_SAMPLE_TIME, time);
        else
            editor.remove(KEY_SAMPLE_TIME);
        editor.commit();
    }

    public static Long getSampleTime(final Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        Long time = null;
        try {
            long t = sp.getLong(KEY_SAMPLE_TIME, -1);
            if (t >= 0)
                time = t;
        } catch (Exception e) {//if catch a exception should clear KEY_SAMPLE_TIME
            sp.edit().remove(KEY_SAMPLE_TIME).commit();
        }
        return time;
    }

    public static void setDisplayScores(final Context context, final boolean display) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(KEY_DISPLAY_SCORES, display);
        editor.commit();
    }

    public static boolean getDisplayScores(final Context context) {
        // False until setDisplayScores has been called.
        return getSharedPreferences(context).getBoolean(KEY_DISPLAY_SCORES, false);
    }

    public static long getPromptPlayoffTime(final Context context) {
        // -1 when no prompt time has been stored.
        return getSharedPreferences(context).getLong(KEY_PROMPT_PLAYOFF_TIME, -1);
    }

    public static void setPromptPlayoffTime(final Context context, final long time) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putLong(KEY_PROMPT_PLAYOFF_TIME, time);
        editor.commit();
    }

    public static void setFavoriteTeams(final Context context, final LinkedHashSet<String> teams) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        // Null or empty removes the key, so getFavoriteTeams then returns an empty set.
        if (teams != null && !teams.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String vid : teams)
                sb.append(vid).append(FAVORITE_TEAMS_SEPARATOR);
            // Removes the trailing separator: {"x","y"} builds "x,y," and is stored as "x,y". The
            // builder is non-empty here because the set has at least one element.
            int len = sb.length();
            sb.delete(len - 1, len);
            editor.putString(KEY_FAVORITE_TEAMS, sb.toString());
        } else
            editor.remove(KEY_FAVORITE_TEAMS);
        editor.commit();
    }

    public static LinkedHashSet<String> getFavoriteTeams(final Context context) {
        LinkedHashSet<String> teams = new LinkedHashSet<String>();
        SharedPreferences sp = getSharedPreferences(context);
        String teamsStr = sp.getString(KEY_FAVORITE_TEAMS, null);
        NFLTeamsManager teamsManager = NFLTeamsManager.getInstance();
        if (teamsStr != null) {
            // Empty pieces, such as those produced by ",," are skipped by the blank check below.
            String[] teamIDs = teamsStr.split(FAVORITE_TEAMS_SEPARATOR);
            int count = 0;
            for (String vid : teamIDs) {
                // Only IDs the teams manager accepts are kept. count rises before add, so a
                // repeated ID counts toward the cap even though the set keeps it only once.
                if (!StringUtil.isBlankSpace(vid) && teamsManager.isNormalTeam(vid)) {
                    count++;
                    teams.add(vid);
                    if (count == MAX_FAVORITE_TEAMS) {
                        // On reaching the cap, the first five valid IDs are written back, dropping
                        // any later entries from storage.
                        setFavoriteTeams(context, teams);
                        break;
                    }
                }
            }
        }
        return teams;
    }

    /**
     * Every setting in this class lives in this one private file.
     */
    private static SharedPreferences getSharedPreferences(final Context context) {
        return context.getSharedPreferences("garlavo_settings", Context.MODE_PRIVATE);
    }
}
