/*
 * Checks that playback refuses what the signed-in account may not watch. A "team" account is
 * refused a final game without GB and is shown a message pointing at a sign-up form. It can play a
 * GB game that is under way, until the server reports video unavailable. A "shaw" account gets a
 * geo blackout message for a blocked game and a refusal for a final game, and a team account is
 * refused Red Zone. messageShown reads the message the app opens next, passing over message id 1.
 */
package com.garlavo.android.nfl.video;

import static com.garlavo.android.nfl.video.VideoGameTest.awaitPlaying;
import static com.garlavo.android.nfl.video.VideoGameTest.controller;
import static com.garlavo.android.nfl.video.VideoGameTest.message;
import static com.garlavo.android.nfl.video.VideoGameTest.tapGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.garlavo.android.nfl.AppTestSupport;
import com.garlavo.android.nfl.basename.activity.MessageActivity;
import com.garlavo.android.nfl.basename.activity.RedzoneVideoActivity;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.util.NFLMessageUtil;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.media.control.impl.CommonVideoController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The permission checks on playback stay in force. */
@RunWith(RobolectricTestRunner.class)
public class VideoPermissionTest {

    @After
    public void stopServer() {
        VideoGameTest.server.stop();
    }

    /** The app message the app shows next, after the app-open one (the stand-in's message 1). */
    private static NFLMessageUtil.MessageInfo messageShown() {
        NFLMessageUtil.MessageInfo shown;
        do {
            // Reads the message stored in the extras of the MessageActivity intent the app
            // started.
            shown = (NFLMessageUtil.MessageInfo) AppTestSupport.started(MessageActivity.class)
                    .getSerializableExtra(Extras.key(K.MESSAGE.MESSAGE));
        } while (shown.getId() == 1);
        return shown;
    }

    private static boolean hasTeam(Game game, String team) {
        // The given team is compared first, so a missing team id on a game does not throw.
        return team.equals(game.getHomeTeam().getId()) || team.equals(game.getAwayTeam().getId());
    }

    @Test
    public void teamPassPlaysItsTeamRefusesOthersAndTheAvailabilityBlockStopsIt() throws Exception {
        Activity main = VideoGameTest.start("basename", "team", "team1");
        // A final game without GB is outside the team account's access.
        tapGame(main, g -> g.getS() == Game.S_FINAL && !hasTeam(g, "GB"));
        AppTestSupport.idleUntil(() -> main.getString(R.string.VIDEO_NO_SUBSCRIPTION_GAME).equals(message(main)));
        // the app message of the no-access-to-a-game trigger
        assertEquals("registerform:SEASON_PLUS", messageShown().getLink());
        // The refusal message replaces playback, so the player must not be playing.
        assertFalse(controller(main).isPlaying());

        main.onBackPressed();
        tapGame(main, g -> g.getS() != Game.S_FINAL && hasTeam(g, "GB"));
        CommonVideoController controller = controller(main);
        awaitPlaying(controller);

        // the app's availability poll finds video switched off
        VideoGameTest.server.setVideoAvailable(false);
        // Advancing the clock 300 s gives the app's availability poll time to run after the
        // switch.
        ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS);
        AppTestSupport.idleUntil(() -> !controller.isPlaying());
    }
    @Test
    public void shawGeoCheckBlacksOutAGameAndAFinalGameIsRefused() throws Exception {
        Activity main = VideoGameTest.start("shaw", "shawgo", "shawgo1");
        // A game under way that the geo check reports as blocked, which should show the blackout
        // message.
        tapGame(main, g -> g.getS() != Game.S_FINAL && g.getTime() < System.currentTimeMillis() && VideoGameTest.geoBlocked(g));
        AppTestSupport.idleUntil(() -> main.getString(R.string.VIDEO_GEO_BLACKOUT).equals(message(main)));
        main.onBackPressed();
        tapGame(main, g -> g.getS() == Game.S_FINAL);
        AppTestSupport.idleUntil(() -> main.getString(R.string.VIDEO_NO_SUBSCRIPTION_GAME).equals(message(main)));
        assertFalse(controller(main).isPlaying());
    }
    @Test
    public void teamPassIsRefusedRedZoneWithItsMessage() throws Exception {
        Activity main = VideoGameTest.start("basename", "team", "team1");
        VideoGameTest.tab(main, "RedzonePage");
        // Opening the Red Zone page with this account shows app message id 3.
        assertEquals(3, messageShown().getId());
        AppTestSupport.idleUntil(() -> main.findViewById(R.id.redzone_WatchLive) != null
                && main.findViewById(R.id.redzone_WatchLive).getTag() != null);
        main.findViewById(R.id.redzone_WatchLive).performClick();
        Activity video = VideoGameTest.started(RedzoneVideoActivity.class);
        // The refusal shows inside the Red Zone player activity, so the message is read from that
        // activity and not from main.
        AppTestSupport.idleUntil(() -> video.getString(R.string.VIDEO_NO_SUBSCRIPTION_CONTENT).equals(message(video)));
    }
}
