/*
 * Checks that a recorded broadcast on the basename tablet shows its big plays bar in full screen.
 * The test waits for the bar's marks to load, enters full screen, and picks the big play tab. It
 * then expects the bar to take the seek bar's place, and expects back to leave full screen and
 * hide the bar. The marks are read through reflection because the bar keeps its adapter in a
 * private field.
 */
package com.garlavo.android.nfl.video;

import static com.garlavo.android.nfl.video.VideoGameTest.awaitPlaying;
import static com.garlavo.android.nfl.video.VideoGameTest.controller;
import static com.garlavo.android.nfl.video.VideoGameTest.stream;
import static com.garlavo.android.nfl.video.VideoGameTest.tapGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.garlavo.android.nfl.AppTestSupport;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.media.control.impl.CommonVideoController;
import com.garlavo.media.nfl.widget.BigPlayBar_Base;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** The big plays timeline of a non-live broadcast (the recording of a game that ended today) in full screen (basename tablet). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-land")
public class VideoBigPlaysTest {

    @After
    public void stopServer() {
        VideoGameTest.server.stop();
    }

    /** The marks the bar draws (its adapter is private to it). */
    private static BigPlayBar_Base.IMarksAdapter marks(BigPlayBar_Base bar) throws Exception {
        // The field is looked up by name, so renaming mMarksAdapter makes this throw
        // NoSuchFieldException and fails the test.
        Field field = BigPlayBar_Base.class.getDeclaredField("mMarksAdapter");
        field.setAccessible(true);
        return (BigPlayBar_Base.IMarksAdapter) field.get(bar);
    }

    @Test
    public void recordedBroadcastShowsItsBigPlaysInFullScreen() throws Exception {
        Activity main = VideoGameTest.start("basename", "season", "season1");
        // a game that ended today plays its recording (dvr), closed like an archive
        tapGame(main, g -> g.getS() == Game.S_FINAL && g.getGameExtras() != null && g.getGameExtras().getStatus() == 2);
        CommonVideoController controller = controller(main);
        awaitPlaying(controller);
        assertTrue(stream(controller).endsWith("/dvr/master.m3u8"));
        BigPlayBar_Base bar = main.findViewById(R.id.m_bigplay_bar);
        BigPlayBar_Base.IMarksAdapter marks = marks(bar);
        // The marks load after playback starts. The test waits until there is at least one mark
        // and the adapter reports itself enabled.
        AppTestSupport.idleUntil(() -> marks.getCount() > 0 && marks.isEnabled());

        main.findViewById(com.garlavo.media.R.id.m_full_screen).performClick();
        assertTrue(controller.isFullScreen());
        // The big play tab is only tapped after entering full screen, where the bar replaces the
        // seek bar.
        main.findViewById(R.id.top_tab_big_play).performClick();
        // (shown with the control bar) in place of the seek bar
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, main.findViewById(com.garlavo.media.R.id.m_seek_bar).getVisibility());
        // Back leaves full screen and hides the bar again.
        main.onBackPressed();
        assertFalse(controller.isFullScreen());
        assertEquals(View.GONE, bar.getVisibility());
    }
}
