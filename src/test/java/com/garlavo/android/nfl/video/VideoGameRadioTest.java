/*
 * Checks the radio offered for an audio game in the basename variant, in both layouts, through one
 * shared scenario. The test taps the game, waits for the play button, and starts the radio. The
 * radio plays on AudioService's global player, not on the screen's video controller. It must use
 * the first audio type's feed, and it must stop when the screen turns off.
 */
package com.garlavo.android.nfl.video;

import static com.garlavo.android.nfl.video.VideoGameTest.tapGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.garlavo.android.nfl.AppTestSupport;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.media.control.AudioService;
import com.garlavo.media.control.MediaControl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The game radio in place of a blacked-out game's video (basename). */
@RunWith(RobolectricTestRunner.class)
public class VideoGameRadioTest {

    @After
    public void stopServer() {
        VideoGameTest.server.stop();
    }

    /** On a phone on the game's details page, on a tablet beside the games list. */
    private static void blackedOutLiveGameOffersItsRadio() throws Exception {
        Activity main = VideoGameTest.start("basename", "season", "season1");
        Game game = tapGame(main, Game::isAudioGame);
        // The play button appears after the game's details load, so the test waits for it to be
        // shown.
        AppTestSupport.idleUntil(() -> main.findViewById(R.id.play) != null && main.findViewById(R.id.play).isShown());
        // The blockout overlay must stay hidden while the radio is offered.
        assertFalse(main.findViewById(R.id.audio_blockout).isShown());

        main.findViewById(R.id.play).performClick();
        // The radio is checked through the global player because it plays outside the screen's
        // video controller.
        MediaControl radio = AudioService.getGlobalPlayer();
        AppTestSupport.idleUntil(radio::isPlaying);
        // The expected URL takes the feed of the game's first audio type.
        String feed = game.getGameExtras().getAudioTypes().get(0).getFeed();
        assertEquals(VideoGameTest.server.getBaseUrl() + "/streams/game/" + game.getId() + "/liveradio/" + feed
                + "/master.m3u8", radio.getMediaRequest().getDataSource());

        // the screen going off stops it
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // idleUntil lets the broadcast reach its receivers, then waits for the player to stop.
        AppTestSupport.idleUntil(() -> !radio.isPlaying());
    }

    @Test
    public void phoneOffersTheRadio() throws Exception {
        blackedOutLiveGameOffersItsRadio();
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void tabletOffersTheRadio() throws Exception {
        blackedOutLiveGameOffersItsRadio();
    }
}
