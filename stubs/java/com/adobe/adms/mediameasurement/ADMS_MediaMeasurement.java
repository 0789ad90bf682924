/*
 * Calls are only logged as strings, and the settings fields are never read, so none of the
 * milestone or timed tracking the media library performs happens.
 */
package com.adobe.adms.mediameasurement;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Stand-in for Adobe's media-measurement SDK (not served by the registries): one shared instance
 * whose settings are public fields; each open/play/stop/close it is sent is recorded in
 * {@link #getSentEvents()} ("open name length player", "play name offset", ...).
 */
public class ADMS_MediaMeasurement {

    private static ADMS_MediaMeasurement sInstance;

    public Hashtable<String, Object> contextDataMapping;
    public String trackMilestones;
    public boolean segmentByMilestones;
    public int trackSeconds;

    private final List<String> mSent = new ArrayList<String>();

    public static synchronized ADMS_MediaMeasurement sharedInstance() {
        if (sInstance == null) {
            sInstance = new ADMS_MediaMeasurement();
        }
        return sInstance;
    }

    public void open(String name, double length, String playerName) {
        record("open " + name + " " + (int) length + " " + playerName);
    }

    public void play(String name, double offset) {
        record("play " + name + " " + (int) offset);
    }

    public void stop(String name, double offset) {
        record("stop " + name + " " + (int) offset);
    }

    public void close(String name) {
        record("close " + name);
    }

    private void record(String event) {
        synchronized (mSent) {
            mSent.add(event);
        }
    }

    /** The events recorded so far, oldest first. */
    public List<String> getSentEvents() {
        synchronized (mSent) {
            return new ArrayList<String>(mSent);
        }
    }
}
