/*
 * Two kinds of calls feed one map: the track setters only record values into mState, while the
 * event methods snapshot the config, the stream params and that map into a URL and queue it on a
 * single background thread. The periodic update runs on that same thread, so reports leave one at
 * a time in queue order, and mState has its own lock because player calls and update ticks touch
 * it from different threads. The schedule handle is guarded by the tracker's monitor; stop,
 * release and reset cancel whatever startTrack scheduled.
 */
package com.garlavo.android.tracker.qos;

import android.util.Log;

import com.garlavo.android.tracker.qos.bean.QosConfig;
import com.garlavo.android.tracker.qos.bean.QosParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Quality-of-service reporting. The endpoint is configured once for the process
 * ({@link #configureAppMeasurement}); each playback then gets its own tracker, which keeps the
 * player's latest state and reports it to the QoS server: on open, start, bitrate switch, error,
 * completion, release and reset, and every update interval between {@link #startTrack()} and
 * {@link #stopTrack()}. Each report is a GET of the server URL with the event, the site, product and
 * app type, the stream's {@link QosParams} and the player state as query parameters.
 */
public class NLQosTracker {

    private static final String TAG = "NLQosTracker";

    /**
     * Shared by every tracker and read once into a local per call, so a concurrent reconfigure
     * cannot change it partway through a report.
     */
    private static volatile QosConfig sConfig;

    /**
     * One daemon thread for all trackers: reports and update ticks run in order, and the thread
     * does not keep the process alive.
     */
    private static final ScheduledExecutorService sExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, TAG);
        thread.setDaemon(true);
        return thread;
    });

    /**
     * True for any non-null config, even one whose server URL is blank and would make send drop
     * every report.
     */
    public static boolean hasAppMeasurement() {
        return sConfig != null;
    }

    /**
     * Applies to existing trackers too; passing null silences them, though their update schedules
     * keep ticking and returning early.
     */
    public static void configureAppMeasurement(QosConfig config) {
        sConfig = config;
    }

    private final QosParams mParams;
    /**
     * Insertion order carries into the query string, and replacing a value keeps the key's first
     * position.
     */
    private final Map<String, String> mState = new LinkedHashMap<String, String>();
    private ScheduledFuture<?> mUpdates;

    public NLQosTracker(QosParams params) {
        mParams = params;
    }

    public void trackOpen() {
        send("open");
    }

    /**
     * Only recorded; it goes out with the next event, as do the other state setters.
     */
    public void trackStartupTime(long startupTime) {
        state("startupTime", String.valueOf(startupTime));
    }

    public void trackStreamType(boolean live) {
        state("streamType", live ? "live" : "vod");
    }

    public void trackWindowMode(boolean fullScreen) {
        state("windowMode", fullScreen ? "fullscreen" : "window");
    }

    /**
     * Records the mode only; call it before trackBitrateSwitched(int) so the report sent there
     * carries it.
     */
    public void trackBitrateSwitched(boolean manually) {
        state("bitrateSwitch", manually ? "manual" : "auto");
    }

    public void trackBitrateSwitched(int kbps) {
        state("bitrate", String.valueOf(kbps));
        send("bitrateSwitched");
    }

    public void trackPlayerUpdate(long position, int duration, int kbps, long bytesLoaded, int droppedFrames, boolean fullScreen) {
        // One lock for the whole set, so a report never sees half of an update.
        synchronized (mState) {
            mState.put("position", String.valueOf(position));
            mState.put("duration", String.valueOf(duration));
            mState.put("bitrate", String.valueOf(kbps));
            mState.put("bytesLoaded", String.valueOf(bytesLoaded));
            mState.put("droppedFrames", String.valueOf(droppedFrames));
            mState.put("windowMode", fullScreen ? "fullscreen" : "window");
        }
    }

    public void trackCodecInformationReady(Map<String, String> codecInformation) {
        if (codecInformation != null) {
            synchronized (mState) {
                for (Map.Entry<String, String> entry : codecInformation.entrySet()) {
                    // The prefix keeps codec keys from replacing other state; entries with null
                    // values are kept but later skipped by encode.
                    mState.put("codec." + entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /** Sends the state reported so far and then sends it again every update interval. */
    public synchronized void startTrack() {
        // Sent on every call, while the schedule below is created only once.
        send("start");
        QosConfig config = sConfig;
        // A config missing at this moment means no updates even if one is set later; an interval
        // of 0 or less turns updates off.
        if (mUpdates == null && config != null && config.getUpdateInterval() > 0) {
            long interval = config.getUpdateInterval();
            // Milliseconds; the first update comes one interval after start, and a changed
            // interval applies only to a new schedule.
            mUpdates = sExecutor.scheduleAtFixedRate(() -> send("update"), interval, interval, TimeUnit.MILLISECONDS);
        }
    }

    public void stopTrack() {
        // Cancelled before the final report so that no later tick is scheduled; cancel(false) lets
        // a tick already running finish.
        cancelUpdates();
        send("stop");
    }

    public void trackRelease() {
        cancelUpdates();
        send("release");
    }

    public void trackReset() {
        cancelUpdates();
        send("reset");
    }

    public void trackError(int what, String message) {
        synchronized (mState) {
            // The error stays in the state and so goes out with every later report as well; a null
            // message is omitted from the query.
            mState.put("errorCode", String.valueOf(what));
            mState.put("errorMessage", message);
        }
        send("error");
    }

    public void trackCompletion() {
        send("completion");
    }

    private synchronized void cancelUpdates() {
        if (mUpdates != null) {
            mUpdates.cancel(false);
            mUpdates = null;
        }
    }

    private void state(String name, String value) {
        synchronized (mState) {
            mState.put(name, value);
        }
    }

    /** Queues one report; nothing is sent while no server is configured. */
    private void send(String event) {
        final QosConfig config = sConfig;
        // A null or blank URL drops the report before anything is built or queued.
        if (config == null || config.getServerUrl() == null || config.getServerUrl().trim().length() == 0) {
            return;
        }
        // Keys added later replace earlier ones with the same name, so stream params override the
        // fixed fields and the player state overrides both.
        Map<String, String> query = new LinkedHashMap<String, String>();
        query.put("event", event);
        query.put("siteID", config.getSiteID());
        query.put("productID", config.getProductID());
        query.put("appType", config.getAppType());
        query.put("app", config.getPackageName());
        if (mParams != null) {
            query.putAll(mParams.getParams());
        }
        synchronized (mState) {
            // Copied under the lock on the calling thread, so later changes do not reach this
            // queued report.
            query.putAll(mState);
        }
        // Joins with & when the URL already has a query, so a URL ending in ?k=v gets &event=...
        // appended.
        final String url = config.getServerUrl() + (config.getServerUrl().contains("?") ? "&" : "?") + encode(query);
        sExecutor.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    // Only the status code is read, which is enough to complete the request; the
                    // body is ignored.
                    int code = connection.getResponseCode();
                    if (config.isDebug()) {
                        Log.i(TAG, code + " " + url);
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                // Failures are logged only in debug mode and never retried.
                if (config.isDebug()) {
                    Log.w(TAG, "Report failed: " + url, e);
                }
            }
        });
    }

    private static String encode(Map<String, String> query) {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : query.entrySet()) {
                // Entries with a null value are left out entirely, key included; the event entry
                // keeps the result from ever being empty.
                if (entry.getValue() != null) {
                    if (builder.length() > 0) {
                        builder.append('&');
                    }
                    // Form encoding, so a space becomes + and & or = inside a value cannot split
                    // the query.
                    builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this only turns a checked
            // exception into an unchecked one.
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }
}
