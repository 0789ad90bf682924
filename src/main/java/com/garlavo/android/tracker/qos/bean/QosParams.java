/*
 * Collects named text values describing a stream, with typed setters that turn flags into fixed
 * words such as live or vod. Writes and reads are synchronized on the instance, so values can be
 * added on one thread while another takes a copy.
 */
package com.garlavo.android.tracker.qos.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stream's metadata for QoS reports, attached to a MediaRequest under {@link #KEY}. Every value
 * is sent with each report of the playback session.
 */
public class QosParams {

    public static final String KEY = "com.garlavo.android.tracker.qos.bean.QosParams";

    /**
     * Insertion order is kept; putting a name again replaces its value but leaves it at its first
     * position.
     */
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();

    public void putStreamURL(String url) {
        put("streamURL", url);
    }

    public void putStreamType(boolean live) {
        put("streamType", live ? "live" : "vod");
    }

    public void putStreamDescription(String description) {
        put("streamDescription", description);
    }

    public void putWindowMode(boolean fullScreen) {
        put("windowMode", fullScreen ? "fullscreen" : "window");
    }

    public void putGameID(String gameId) {
        put("gameID", gameId);
    }

    public void putGameDate(String gameDate) {
        put("gameDate", gameDate);
    }

    public void putAwayTeam(String team) {
        put("awayTeam", team);
    }

    public void putHomeTeam(String team) {
        put("homeTeam", team);
    }

    synchronized void put(String name, String value) {
        mParams.put(name, value);
    }

    /** A copy of the values put so far. */
    public synchronized Map<String, String> getParams() {
        return new LinkedHashMap<String, String>(mParams);
    }
}
