/*
 * Provides the shared fixture for the video tests and holds the game playback tests themselves.
 * start launches the StubServer for a variant and signs in. It then registers media info for the
 * server's stream URLs with ShadowMediaPlayer and launches the main screen. The other helpers find
 * shown views, tap list items, find the player and feed it the surface Robolectric never creates
 * on its own. Every lookup waits inside AppTestSupport.idleUntil, so tests can act before
 * asynchronous screens are filled. The static server is shared: each start replaces it, and each
 * test class's @After stops it.
 */
package com.garlavo.android.nfl.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.nfl.AppTestSupport;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.game.pbp.Row;
import com.garlavo.android.nfl.library.parser.CheckGeoParser;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.impl.CommonVideoController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import stub.server.StubServer;

/**
 * A game played from its details screen on the stream the stand-in's publish point gives;
 * also the helpers the other video tests share (the player's stream and surface, the screens' lists).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoGameTest {

    /**
     * Set by start and read by every video test for its base URL and its switches; it is null
     * until the first start.
     */
    static StubServer server;

    @After
    public void stopServer() {
        // Stops the server the most recent start created.
        server.stop();
    }

    /**
     * Starts the stand-in for the variant, signs the user in there and starts the app to its main
     * screen; the stand-in's streams are known to the player (an archive lasts its broadcast, a
     * clip half a minute).
     */
    static Activity start(String variant, String user, String password) throws Exception {
        // The order matters: the server comes first, then sign-in, then the media info provider,
        // and launch comes last so the provider is in place before any player prepares.
        server = AppTestSupport.startServer(variant);
        AppTestSupport.signIn(user, password);
        String streams = server.getBaseUrl() + "/streams/";
        // Only URLs under this server's /streams/ get media info. Archive URLs last 12,000,000 ms
        // and every other stream lasts 30,000 ms, with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String url = url(source);
            return url.startsWith(streams) ? new ShadowMediaPlayer.MediaInfo(url.contains("/archive/") ? 12000000 : 30000, 0) : null;
        });
        return AppTestSupport.launchToMain();
    }

    /** The URL a player was given (Robolectric's DataSource keeps it private). */
    private static String url(DataSource source) {
        try {
            // Reflection on Robolectric's private field; a rename there turns into an
            // AssertionError here.
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return String.valueOf(field.get(source));
        } catch (ReflectiveOperationException e) {
            // Wrapped so the lambda in start can call this without declaring the checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /** The shown views of a type under the root, in layout order. */
    static <T extends View> List<T> views(View root, Class<T> type) {
        // The walk is depth-first, with each parent before its children. Hidden subtrees add
        // nothing, because isShown is false for every descendant of a hidden view.
        List<T> found = new ArrayList<>();
        if (root.isShown() && type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Taps the first item of a type in the shown lists that matches, once the lists have it. */
    static <T> T tap(Activity activity, Class<T> type, Predicate<T> which) {
        // The list serves as a mutable result that the lambda can write to. Once it holds one
        // item, the loop condition stops further taps in this list and in every later list.
        List<T> tapped = new ArrayList<>();
        AppTestSupport.idleUntil(() -> {
            for (ListView list : views(activity.getWindow().getDecorView(), ListView.class)) {
                for (int i = 0; i < list.getCount() && tapped.isEmpty(); i++) {
                    Object item = list.getItemAtPosition(i);
                    if (type.isInstance(item) && which.test(type.cast(item))) {
                        tapped.add(type.cast(item));
                        // Fires the list's item click listener with the matched position and its
                        // id, as a user's tap would.
                        list.performItemClick(list, i, list.getItemIdAtPosition(i));
                    }
                }
            }
            return !tapped.isEmpty();
        });
        // Only reached after idleUntil sees a match, so the list holds exactly one item.
        return tapped.get(0);
    }

    static Game tapGame(Activity main, Predicate<Game> which) {
        return tap(main, Game.class, which);
    }

    /** Checks the main screen's tab of the page. */
    public static void tab(Activity main, String page) {
        ViewGroup tabs = main.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Tabs are matched by their tag. A page name with no matching tab does nothing and
            // raises no failure.
            if (page.equals(tabs.getChildAt(i).getTag())) {
                // A tab that is hidden or scrolled off screen fails here instead of being clicked.
                assertTrue(page + " tab on screen", tabs.getChildAt(i).getGlobalVisibleRect(new Rect()));
                tabs.getChildAt(i).performClick();
            }
        }
    }

    /** The activity of the class the app starts next, created, started and resumed. */
    static Activity started(Class<? extends Activity> type) {
        // The intent the app sent is passed in, so the new activity sees the extras the app gave
        // it.
        return Robolectric.buildActivity(type, AppTestSupport.started(type)).setup().get();
    }

    /** The shown player of the screen, once it is there. */
    public static CommonVideoController controller(Activity activity) {
        // A one-element array, because the lambda cannot assign a local. If several players are
        // shown, the last in layout order is returned.
        CommonVideoController[] found = new CommonVideoController[1];
        AppTestSupport.idleUntil(() -> {
            for (CommonVideoController controller : views(activity.getWindow().getDecorView(), CommonVideoController.class)) {
                found[0] = controller;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * A weak set, so surfaces of finished activities can be collected, and surfaceCreated is
     * delivered only once per surface.
     */
    private static final Set<SurfaceView> CREATED = Collections.newSetFromMap(new WeakHashMap<>());

    /** Gives the player the surface the system would create (once each), and waits until it plays. */
    public static void awaitPlaying(CommonVideoController controller) {
        AppTestSupport.idleUntil(() -> {
            for (SurfaceView surface : views(controller.getVideoView(), SurfaceView.class)) {
                if (CREATED.add(surface)) {
                    ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
                    // The callbacks are copied before calling them, so a callback that registers
                    // or unregisters during surfaceCreated does not disturb the iteration.
                    for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
                        callback.surfaceCreated(holder);
                    }
                }
            }
            // idleUntil keeps idling and rechecking until the controller reports playing.
            return controller.isPlaying();
        });
    }

    /** The stream the player was handed. */
    public static String stream(CommonVideoController controller) {
        // Returns an empty string when there is no request, so contains and endsWith checks fail
        // instead of throwing.
        return controller.getMediaRequest() == null ? "" : controller.getMediaRequest().getDataSource();
    }

    /** The text the player shows in place of a video. */
    static String message(Activity activity) {
        TextView text = activity.findViewById(com.garlavo.media.R.id.m_message_text);
        // Returns null while the text is hidden, so an equals check against an expected string
        // stays false until the message shows.
        return text.isShown() ? text.getText().toString() : null;
    }

    /** Play-by-play rows (tagged with their Row) under the root. */
    static List<View> rows(View root) {
        List<View> rows = new ArrayList<>();
        // Scans every shown view and keeps those tagged with a Row.
        for (View view : views(root, View.class)) {
            if (view.getTag() instanceof Row) {
                rows.add(view);
            }
        }
        return rows;
    }

    @Test
    public void archivedGamePlaysWithFullScreenRestartAndPlayByPlaySeek() throws Exception {
        Activity main = start("basename", "season", "season1");
        // A final game whose extras report status 3 is expected to play its archive stream.
        Game game = tapGame(main, g -> g.getS() == Game.S_FINAL && g.getGameExtras() != null && g.getGameExtras().getStatus() == 3);
        CommonVideoController controller = controller(main);
        awaitPlaying(controller);
        assertEquals(server.getBaseUrl() + "/streams/game/" + game.getId() + "/archive/master.m3u8", stream(controller));

        View fullScreen = main.findViewById(com.garlavo.media.R.id.m_full_screen);
        fullScreen.performClick();
        assertTrue(controller.isFullScreen());
        fullScreen.performClick();
        assertFalse(controller.isFullScreen());
        // Enters full screen a second time, so that back can be shown to leave it while staying on
        // the game's video tabs.
        fullScreen.performClick();
        main.onBackPressed();
        assertFalse(controller.isFullScreen());
        assertTrue(main.findViewById(R.id.tabs_video).isShown());

        MediaRequest before = controller.getMediaRequest();
        controller.restartMedia();
        awaitPlaying(controller);
        // A restart must hand the player a new request object, not reuse the old one.
        assertNotSame(before, controller.getMediaRequest());

        // Waits for at least four rows, because the test taps the one at index 3.
        AppTestSupport.idleUntil(() -> rows(main.findViewById(R.id.contnet_container)).size() > 3);
        View row = rows(main.findViewById(R.id.contnet_container)).get(3);
        row.performClick();
        int time = ((Row) row.getTag()).getArchiveTime();
        // Tapping a row seeks the archive to that row's time, and any position within 5 s of it is
        // accepted.
        AppTestSupport.idleUntil(() -> controller.isPlaying() && Math.abs(controller.getCurrentPosition() - time) < 5000);
    }
    /** Whether the stand-in's geo check blacks the game out here. */
    static boolean geoBlocked(Game game) {
        try {
            // A check that fails counts as blocked. Exceptions become an AssertionError so the
            // method can be used inside a Predicate.
            return !CheckGeoParser.checkLocation(game.getId(), false);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Shaw plays live games only, on the phone's details page and beside the tablet's games list. */
    private static Activity shawPlaysALiveGame() throws Exception {
        Activity main = start("shaw", "shawgo", "shawgo1");
        // Picks a game that is under way and that the geo check does not block.
        Game game = tapGame(main, g -> g.getS() != Game.S_FINAL && g.getTime() < System.currentTimeMillis() && !geoBlocked(g));
        CommonVideoController controller = controller(main);
        awaitPlaying(controller);
        assertEquals(server.getBaseUrl() + "/streams/game/" + game.getId() + "/live/master.m3u8", stream(controller));
        return main;
    }

    @Test
    public void shawPhonePlaysALiveGame() throws Exception {
        // Starts on the shaw phone layout, where the game plays on its details page.
        Activity main = shawPlaysALiveGame();
        // back in full screen leaves the full screen, not the game
        main.findViewById(com.garlavo.media.R.id.m_full_screen).performClick();
        assertTrue(controller(main).isFullScreen());
        main.onBackPressed();
        assertFalse(controller(main).isFullScreen());
        assertTrue(controller(main).isShown());
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void shawTabletPlaysALiveGame() throws Exception {
        shawPlaysALiveGame();
    }
}
