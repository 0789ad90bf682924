/*
 * Plays a final game, then switches to its condensed tab and its coach tab, in the phone layout
 * and in the tablet layout. The coach tab auto-plays the first play-by-play clip; a tapped row
 * plays its own clip, and a clip that ends hands on to the next row. Finally the test opens a game
 * that is already under way and checks that the condensed tab is absent there.
 */
package com.garlavo.android.nfl.video;

import static com.garlavo.android.nfl.video.VideoGameTest.awaitPlaying;
import static com.garlavo.android.nfl.video.VideoGameTest.controller;
import static com.garlavo.android.nfl.video.VideoGameTest.rows;
import static com.garlavo.android.nfl.video.VideoGameTest.stream;
import static com.garlavo.android.nfl.video.VideoGameTest.tapGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.garlavo.android.nfl.AppTestSupport;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.game.pbp.Row;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.media.control.impl.CommonVideoController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** Jobs 9 and 10: the condensed game and coach film clips on the game details screen. */
@RunWith(RobolectricTestRunner.class)
public class VideoCondensedCoachTest {

    @After
    public void stopServer() {
        VideoGameTest.server.stop();
    }

    /**
     * The expected path suffix comes from the row's Row id: id 42 gives "/coach/42/master.m3u8".
     * Callers compare with endsWith, so the server's base URL is not needed.
     */
    private static String clip(View row) {
        return "/coach/" + ((Row) row.getTag()).getId() + "/master.m3u8";
    }

    /** On a phone the game opens on its details page, on a tablet beside the games list. */
    private static void condensedGameAndCoachClipsFollowThePlayByPlay(boolean phone) throws Exception {
        Activity main = VideoGameTest.start("basename", "season", "season1");
        Game game = tapGame(main, g -> g.getS() == Game.S_FINAL);
        CommonVideoController controller = controller(main);
        awaitPlaying(controller);

        main.findViewById(R.id.tabs_video_condensed).performClick();
        // Switching tabs replaces the stream, so the test waits for playback again before it reads
        // the URL.
        awaitPlaying(controller);
        assertEquals(VideoGameTest.server.getBaseUrl() + "/streams/game/" + game.getId() + "/condensed/master.m3u8",
                stream(controller));

        main.findViewById(R.id.tabs_video_coach).performClick();
        awaitPlaying(controller);
        View content = main.findViewById(R.id.contnet_container);
        List<View> clips = rows(content);
        // Before any row is tapped, the coach tab plays the first row's clip.
        assertTrue(stream(controller).endsWith(clip(clips.get(0))));
        clips.get(2).performClick();
        awaitPlaying(controller);
        assertTrue(stream(controller).endsWith(clip(clips.get(2))));
        // the clip plays to its end, and the next one follows
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        // The test waits for the stream to leave row 2's clip before checking that row 3's clip
        // plays.
        AppTestSupport.idleUntil(() -> !stream(controller).endsWith(clip(clips.get(2))));
        awaitPlaying(controller);
        assertTrue(stream(controller).endsWith(clip(clips.get(3))));

        // a live game has no condensed game (nor any other video tab)
        if (phone) {
            main.onBackPressed();
            // On a phone the details page must be gone, with no video tabs shown, before the games
            // list can be tapped.
            AppTestSupport.idleUntil(() -> main.findViewById(R.id.tabs_video) == null);
        }
        // A game is taken as under way when it is not final, its start time has passed, and it is
        // not blocked.
        tapGame(main, g -> g.getS() != Game.S_FINAL && g.getTime() < System.currentTimeMillis() && !g.isBlocked());
        awaitPlaying(controller(main));
        assertFalse(main.findViewById(R.id.tabs_video_condensed).isShown());
    }

    @Test
    public void phoneCondensedGameAndCoachClips() throws Exception {
        condensedGameAndCoachClipsFollowThePlayByPlay(true);
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void tabletCondensedGameAndCoachClips() throws Exception {
        condensedGameAndCoachClipsFollowThePlayByPlay(false);
    }
}
