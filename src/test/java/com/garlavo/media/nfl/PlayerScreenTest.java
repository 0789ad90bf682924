/*
 * Plays the playlist served by TestStream in MainActivity under Robolectric's MediaPlayer shadow.
 * It drives the controller and its buttons: play and pause, seek and forward, full screen, the
 * control bar's hide delay and the error panel. setUp gives each test its own server and tearDown
 * stops it. play() opens the screen and pumps the main looper until the controller reports
 * playing, so every later check starts while the stream is playing. click idles the main looper
 * after the click, so posted UI work has run before the assertions.
 */
package com.garlavo.media.nfl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garlavo.media.control.impl.CommonVideoController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    /**
     * Set fresh for each test by setUp, play or the error test.
     */
    private TestStream mStream;

    private MainActivity mActivity;

    private CommonVideoController mController;

    @Before
    public void setUp() throws Exception {
        mStream = new TestStream();
    }

    @After
    public void tearDown() {
        mStream.close();
    }

    private void play() throws Exception {
        mActivity = mStream.open("/stream.m3u8");
        mController = mActivity.findViewById(R.id.d_video_controller);
        TestStream.idleUntil(() -> mController.isPlaying());
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void streamPlaysAndPositionAdvances() throws Exception {
        play();
        assertTrue(mController.isInPlaybackState());
        // Equals the 60000 ms registered with the shadow player for the stream URL.
        assertEquals(TestStream.DURATION, mController.getDuration());
        long start = mController.getCurrentPosition();
        // Advancing the looper clock by 2 s moves the shadow player's position by at least 2000
        // ms.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(mController.getCurrentPosition() >= start + 2000);
    }

    @Test
    public void playButtonPausesAndResumes() throws Exception {
        play();
        CompoundButton button = mActivity.findViewById(com.garlavo.media.R.id.m_play);
        // The play button's checked state mirrors playback: checked while playing, unchecked once
        // paused.
        assertTrue(button.isChecked());
        click(com.garlavo.media.R.id.m_play);
        assertFalse(mController.isPlaying());
        assertFalse(button.isChecked());
        long paused = mController.getCurrentPosition();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The position stays the same through 2 s of looper time while paused.
        assertEquals(paused, mController.getCurrentPosition());
        click(com.garlavo.media.R.id.m_play);
        assertTrue(mController.isPlaying());
        assertTrue(button.isChecked());
    }

    @Test
    public void seekMovesThePosition() throws Exception {
        play();
        // Dropping the seek bar at half of 60000 ms targets 30000 ms, which is what the next wait
        // looks for.
        mController.finishSeekGroupDragging(0.5f);
        TestStream.idleUntil(() -> mController.isPlaying() && mController.getCurrentPosition() >= 30000);
        click(com.garlavo.media.R.id.m_forward);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The two checks bound the forward jump from about 30000 ms: the position reaches 40000
        // but stays under 45000.
        TestStream.idleUntil(() -> mController.isPlaying() && mController.getCurrentPosition() >= 40000);
        assertTrue(mController.getCurrentPosition() < 45000);
    }

    @Test
    public void fullScreenButtonSwitchesFullScreenOnAndOff() throws Exception {
        play();
        click(com.garlavo.media.R.id.m_full_screen);
        assertTrue(mController.isFullScreen());
        assertTrue(((CompoundButton) mActivity.findViewById(com.garlavo.media.R.id.m_full_screen)).isChecked());
        click(com.garlavo.media.R.id.m_full_screen);
        assertFalse(mController.isFullScreen());
    }

    @Test
    public void controlBarsShowAndHideAfterTheDelay() throws Exception {
        play();
        View bar = mActivity.findViewById(com.garlavo.media.R.id.m_bottom_bar_panel);
        mController.hideControlBar();
        assertEquals(View.GONE, bar.getVisibility());
        mController.showControlBar();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Once shown, the bar hides itself within 4 s of looper time.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void failingStreamShowsTheError() throws Exception {
        // Only /stream.m3u8 is served and registered with the shadow player, so this path drives
        // the controller into its error state.
        mActivity = mStream.open("/missing.m3u8");
        mController = mActivity.findViewById(R.id.d_video_controller);
        TestStream.idleUntil(() -> mController.isInErrorState());
        assertEquals(View.VISIBLE, mActivity.findViewById(com.garlavo.media.R.id.m_error_panel).getVisibility());
        // The loading panel is hidden once the error panel shows.
        assertEquals(View.GONE, mActivity.findViewById(com.garlavo.media.R.id.m_loading_panel).getVisibility());
        assertEquals(mActivity.getString(com.garlavo.media.R.string.M_ERROR),
                ((TextView) mActivity.findViewById(com.garlavo.media.R.id.m_error_text)).getText().toString());
    }
}
