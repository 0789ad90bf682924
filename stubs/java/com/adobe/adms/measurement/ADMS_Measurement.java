/*
 * Hits are kept in memory only: track and trackLink copy the current variables plus account,
 * server and activity flag into a list, and trackLink drops its contextData and variables tables,
 * which AppMeasurement would send with the link hit.
 */
package com.adobe.adms.measurement;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Adobe's AppMeasurement SDK (not served by the registries): one shared instance that
 * collects the variables set on it and, on track() or trackLink(), records them as one hit in
 * {@link #getSentHits()} instead of sending it to the tracking server.
 */
public class ADMS_Measurement {

    private static ADMS_Measurement sInstance;

    private final List<Map<String, String>> mSent = new ArrayList<Map<String, String>>();
    private final Map<String, String> mVars = new HashMap<String, String>();
    private String mAccount;
    private String mServer;
    private boolean mDebugLogging;
    private boolean mActivityStarted;

    public static synchronized ADMS_Measurement sharedInstance() {
        if (sInstance == null) {
            sInstance = new ADMS_Measurement();
        }
        return sInstance;
    }

    public static ADMS_Measurement sharedInstance(Context context) {
        return sharedInstance();
    }

    public void configureMeasurement(String account, String server) {
        mAccount = account;
        mServer = server;
    }

    public void setDebugLogging(boolean debugLogging) {
        mDebugLogging = debugLogging;
    }

    public void startActivity(Context context) {
        mActivityStarted = true;
    }

    public void stopActivity() {
        mActivityStarted = false;
    }

    public void setAppState(String state) {
        mVars.put("pageName", state);
    }

    public void setChannel(String channel) {
        mVars.put("channel", channel);
    }

    public void setEvar(int index, String value) {
        mVars.put("eVar" + index, value);
    }

    public void setProp(int index, String value) {
        mVars.put("prop" + index, value);
    }

    public void setEvents(String events) {
        mVars.put("events", events);
    }

    public void setLinkTrackEvents(String events) {
        mVars.put("linkTrackEvents", events);
    }

    public void clearVars() {
        mVars.clear();
    }

    public void track() {
        record(null);
    }

    public void trackLink(String url, String type, String name, Hashtable<String, Object> contextData, Hashtable<String, Object> variables) {
        Map<String, String> link = new HashMap<String, String>();
        link.put("linkType", type);
        link.put("linkName", name);
        if (url != null) {
            link.put("linkURL", url);
        }
        record(link);
    }

    private void record(Map<String, String> extra) {
        Map<String, String> hit = new HashMap<String, String>(mVars);
        if (extra != null) {
            hit.putAll(extra);
        }
        hit.put("account", mAccount);
        hit.put("server", mServer);
        hit.put("activityStarted", String.valueOf(mActivityStarted));
        synchronized (mSent) {
            mSent.add(hit);
        }
        if (mDebugLogging) {
            android.util.Log.i("ADMS_Measurement", String.valueOf(hit));
        }
    }

    /** The hits recorded so far, oldest first. */
    public List<Map<String, String>> getSentHits() {
        synchronized (mSent) {
            return new ArrayList<Map<String, String>>(mSent);
        }
    }
}
