/*
 * Covers the Red Zone page for the "basename" and "shaw" variants on phone and tablet. The two
 * private scenarios take the variant, the credentials and whether to go back a season, and the
 * @Test methods only pick those values. On a phone, live and an archived week each open a separate
 * player activity, taken with VideoGameTest.started. On a tablet, both play in the page's own
 * controller, chosen by tapping items in the weeks list. Every check builds the expected stream
 * URL from the server's base URL.
 */
package com.garlavo.android.nfl.video;

import static com.garlavo.android.nfl.video.VideoGameTest.awaitPlaying;
import static com.garlavo.android.nfl.video.VideoGameTest.controller;
import static com.garlavo.android.nfl.video.VideoGameTest.started;
import static com.garlavo.android.nfl.video.VideoGameTest.stream;
import static com.garlavo.android.nfl.video.VideoGameTest.tab;
import static com.garlavo.android.nfl.video.VideoGameTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.android.nfl.AppTestSupport;
import com.garlavo.android.nfl.basename.activity.RedzoneVideoActivity;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.bean.RedZoneWeeks;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.android.nfl.shaw.basename.activity.RedzoneVideoActivity_Shaw;
import com.garlavo.common.application.extra.Extras;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Red Zone live and its archived weeks by season. */
@RunWith(RobolectricTestRunner.class)
public class RedzoneVideoTest {

    /**
     * One day in milliseconds. The L suffix makes the product a long, which matters because 200 *
     * DAY = 17,280,000,000 does not fit in an int.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @After
    public void stopServer() {
        VideoGameTest.server.stop();
    }

    /**
     * On a phone the weeks' page opens the full-screen player activity: live, then an archived week
     * of the first season tab (last season's where the page has the earlier seasons; Shaw's keeps to
     * this one).
     */
    private static void phoneWatchesRedZoneLiveAndAnArchivedWeek(String variant, String user, String password,
            Class<? extends Activity> player, boolean lastSeason) throws Exception {
        Activity main = VideoGameTest.start(variant, user, password);
        tab(main, "RedzonePage");
        // A button that exists but has no tag yet is not clicked; the test waits until the tag is
        // set.
        AppTestSupport.idleUntil(() -> main.findViewById(R.id.redzone_WatchLive) != null
                && main.findViewById(R.id.redzone_WatchLive).getTag() != null);
        main.findViewById(R.id.redzone_WatchLive).performClick();
        // Builds and resumes the player activity the app asked to start.
        Activity live = started(player);
        awaitPlaying(controller(live));
        assertEquals(VideoGameTest.server.getBaseUrl() + "/streams/channel/2/live/master.m3u8", stream(controller(live)));
        // The live player is closed so that the next started call, for the archived week, yields a
        // new player.
        live.finish();

        TextView season = (TextView) ((ViewGroup) main.findViewById(R.id.redzone_TabsGroup)).getChildAt(0);
        season.performClick();
        // The cutoff leaves out the current week. With lastSeason the week must be more than 200
        // days old; otherwise anything older than one day will do.
        long before = System.currentTimeMillis() - (lastSeason ? 200 * DAY : DAY);
        tap(main, RedZoneWeeks.RedZoneWeek.class, w -> w.getWeekTime() != null && w.getWeekTime().getTime() < before);
        Activity archive = started(player);
        // The tapped season tab's text must reach the player as the season extra.
        assertEquals(season.getText().toString(), archive.getIntent().getStringExtra(Extras.key(K.REDZONE_VIDEO.SEASON)));
        awaitPlaying(controller(archive));
        assertTrue(stream(controller(archive)).startsWith(VideoGameTest.server.getBaseUrl() + "/streams/channel/2/archive/"));
        // played to its end, the week closes its player
        ShadowLooper.idleMainLooper(controller(archive).getDuration() + 5000, TimeUnit.MILLISECONDS);
        assertTrue(archive.isFinishing());
    }

    @Test
    public void phoneWatchesRedZone() throws Exception {
        phoneWatchesRedZoneLiveAndAnArchivedWeek("basename", "season", "season1", RedzoneVideoActivity.class, true);
    }

    @Test
    public void shawPhoneWatchesRedZone() throws Exception {
        phoneWatchesRedZoneLiveAndAnArchivedWeek("shaw", "shawrz", "shawrz1", RedzoneVideoActivity_Shaw.class, false);
    }

    /**
     * On a tablet the weeks' panel and the player share the page: live, then an archived week (of
     * last season where the panel has the earlier seasons; Shaw's keeps to this one).
     */
    private static void tabletWatchesRedZoneLiveAndAnArchivedWeek(String variant, String user, String password,
            boolean lastSeason) throws Exception {
        Activity main = VideoGameTest.start(variant, user, password);
        tab(main, "RedzonePage");
        // On a tablet there is no separate watch button, so live is chosen by tapping the list
        // item whose week reports isLive.
        tap(main, RedZoneWeeks.RedZoneWeek.class, RedZoneWeeks.RedZoneWeek::isLive);
        awaitPlaying(controller(main));
        assertEquals(VideoGameTest.server.getBaseUrl() + "/streams/channel/2/live/master.m3u8", stream(controller(main)));

        if (lastSeason) {
            // Moves the panel to the earlier season before the archived week is chosen.
            main.findViewById(R.id.redzone_left_btn).performClick();
        }
        long before = System.currentTimeMillis() - (lastSeason ? 200 * DAY : DAY);
        tap(main, RedZoneWeeks.RedZoneWeek.class, w -> w.getWeekTime() != null && w.getWeekTime().getTime() < before);
        // The controller is still playing live at this point, so awaitPlaying alone would return
        // at once. The test first waits for the stream to switch to an archive URL.
        AppTestSupport.idleUntil(() -> stream(controller(main)).contains("/archive/"));
        awaitPlaying(controller(main));
        assertTrue(stream(controller(main)).startsWith(VideoGameTest.server.getBaseUrl() + "/streams/channel/2/archive/"));
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void tabletWatchesRedZone() throws Exception {
        tabletWatchesRedZoneLiveAndAnArchivedWeek("basename", "season", "season1", true);
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void shawTabletWatchesRedZone() throws Exception {
        tabletWatchesRedZoneLiveAndAnArchivedWeek("shaw", "shawrz", "shawrz1", false);
    }
}
