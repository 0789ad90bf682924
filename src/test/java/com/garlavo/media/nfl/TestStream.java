/*
 * Serves a one-minute HLS playlist from a local JDK HttpServer and registers its URL with
 * ShadowMediaPlayer, so the shadow player knows its length. open() launches MainActivity on a
 * served path and fires the surface callbacks by hand. idleUntil pumps the main looper until a
 * condition holds, and close stops the server. Only /stream.m3u8 is served and registered; any
 * other path is neither, which the error test relies on.
 */
package com.garlavo.media.nfl;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * A one-minute HLS stream served on this machine (six 10 s segments), known to Robolectric's
 * MediaPlayer, and the player screen opened on a URL of it.
 */
final class TestStream implements AutoCloseable {
    /**
     * Length in ms. The playlist has DURATION / 10000 = 6 segments of 10 s each.
     */
    static final int DURATION = 60000;

    private final HttpServer mServer;

    TestStream() throws Exception {
        // Port 0 lets the system choose; url() reads the bound port back.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        mServer.createContext("/stream.m3u8", exchange -> {
            StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n");
            // Writes segment0.ts to segment5.ts, each with a 10.0 s EXTINF line. Only the playlist
            // itself is served.
            for (int i = 0; i < DURATION / 10000; i++) {
                playlist.append("#EXTINF:10.0,\nsegment").append(i).append(".ts\n");
            }
            // EXT-X-ENDLIST marks the playlist as complete, so it plays as a fixed-length stream
            // rather than a live one.
            byte[] body = playlist.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
        // Registered under the same URL that open builds, so the shadow player reports DURATION
        // for that path only.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url("/stream.m3u8")),
                new ShadowMediaPlayer.MediaInfo(DURATION, 0));
    }

    String url(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    /**
     * Starts the screen on the URL and gives it the surface the system would create.
     */
    MainActivity open(String path) {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra(MainActivity.EXTRA_URL, url(path));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Searches the video view's subtree depth first for its SurfaceView.
        SurfaceView surface = find(activity.findViewById(R.id.d_video_view), SurfaceView.class);
        ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf(surface).getFakeSurfaceHolder();
        // The callbacks are copied to an array first, so a callback that changes the holder's list
        // does not disturb the loop.
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
        return activity;
    }

    /**
     * Runs the main looper until the condition holds, for at most 10 s.
     */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of an idle and a 10 ms sleep. The sleep lets the server and other
        // threads post work for the next idle.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition met on the last idle still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("Condition not reached.");
        }
    }

    /**
     * Pre-order depth-first search that returns the first view of the type, or null when the
     * subtree has none.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public void close() {
        mServer.stop(0);
    }
}
