package com.garlavo.android.nfl.video;

import static com.garlavo.android.nfl.video.VideoGameTest.awaitPlaying;
import static com.garlavo.android.nfl.video.VideoGameTest.controller;
import static com.garlavo.android.nfl.video.VideoGameTest.message;
import static com.garlavo.android.nfl.video.VideoGameTest.tapGame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garlavo.android.nfl.AppTestSupport;
import com.garlavo.android.nfl.basename.activity.MessageActivity;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.media.control.impl.CommonVideoController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Issue 10 item 7: the permission checks on playback stay in force. */
@RunWith(RobolectricTestRunner.class)
public class VideoPermissionTest {

    @After
    public void stopServer() {
        VideoGameTest.server.stop();
    }

    private static boolean hasTeam(Game game, String team) {
        return team.equals(game.getHomeTeam().getId()) || team.equals(game.getAwayTeam().getId());
    }

    @Test
    public void teamPassPlaysItsTeamRefusesOthersAndTheAvailabilityBlockStopsIt() throws Exception {
        Activity main = VideoGameTest.start("basename", "team", "team1");
        tapGame(main, g -> g.getS() == 2 && !hasTeam(g, "GB"));
        AppTestSupport.idleUntil(() -> main.getString(R.string.VIDEO_NO_SUBSCRIPTION_GAME).equals(message(main)));
        assertTrue(AppTestSupport.started(MessageActivity.class) != null);
        assertFalse(controller(main).isPlaying());

        main.onBackPressed();
        tapGame(main, g -> g.getS() != 2 && hasTeam(g, "GB"));
        CommonVideoController controller = controller(main);
        awaitPlaying(controller);

        // the app's availability poll finds video switched off
        VideoGameTest.server.setVideoAvailable(false);
        ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS);
        AppTestSupport.idleUntil(() -> !controller.isPlaying());
    }
    @Test
    public void shawGeoCheckBlacksOutAGameAndAFinalGameIsRefused() throws Exception {
        Activity main = VideoGameTest.start("shaw", "shawgo", "shawgo1");
        tapGame(main, g -> g.getS() != 2 && g.getTime() < System.currentTimeMillis() && VideoGameTest.geoBlocked(g));
        AppTestSupport.idleUntil(() -> main.getString(R.string.VIDEO_GEO_BLACKOUT).equals(message(main)));
        main.onBackPressed();
        tapGame(main, g -> g.getS() == 2);
        AppTestSupport.idleUntil(() -> main.getString(R.string.VIDEO_NO_SUBSCRIPTION_GAME).equals(message(main)));
        assertFalse(controller(main).isPlaying());
    }
}
