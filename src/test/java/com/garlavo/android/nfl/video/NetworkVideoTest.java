/*
 * Drives the Network page in a phone layout and a tablet layout under Robolectric, against the
 * StubServer that VideoGameTest.start launches and the @After hook stops. On the phone, each day
 * row expands and collapses its listings in place, and the watch button plays the channel inline.
 * On the tablet, a day chosen from the side list fills the video panel with that day's listings,
 * and the live view plays the channel. Back there leaves full screen before it closes the
 * activity. Both tests expect the same live channel URL, built from the server's base URL.
 */
package com.garlavo.android.nfl.video;

import static com.garlavo.android.nfl.video.VideoGameTest.awaitPlaying;
import static com.garlavo.android.nfl.video.VideoGameTest.controller;
import static com.garlavo.android.nfl.video.VideoGameTest.stream;
import static com.garlavo.android.nfl.video.VideoGameTest.tab;
import static com.garlavo.android.nfl.video.VideoGameTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.android.nfl.AppTestSupport;
import com.garlavo.android.nfl.library.bean.NetworkEpgs;
import com.garlavo.android.nfl.shaw.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Network channel live and its schedule by day. */
@RunWith(RobolectricTestRunner.class)
public class NetworkVideoTest {

    @After
    public void stopServer() {
        // The server is a static field that every start call replaces, so this stops the server of
        // the test that just ran.
        VideoGameTest.server.stop();
    }

    @Test
    public void phoneWatchesTheChannelAndOpensADayOfItsSchedule() throws Exception {
        Activity main = VideoGameTest.start("basename", "season", "season1");
        tab(main, "NetworkPage");
        // The schedule arrives asynchronously, so the test waits until the scroller both exists
        // and is shown before it reads the day list.
        AppTestSupport.idleUntil(() -> main.findViewById(R.id.nl_scroller) != null && main.findViewById(R.id.nl_scroller).isShown());
        ViewGroup days = main.findViewById(R.id.nl_container);
        assertTrue(days.getChildCount() > 1);
        ViewGroup firstDay = (ViewGroup) days.getChildAt(0);
        int shown = views(firstDay, TextView.class).size();
        // Counting shown TextViews before and after each tap proves the toggle: the first tap adds
        // text views, and the second tap must return to exactly the starting count.
        firstDay.performClick();
        assertTrue(views(firstDay, TextView.class).size() > shown);
        firstDay.performClick();
        assertEquals(shown, views(firstDay, TextView.class).size());

        main.findViewById(R.id.nl_watch).performClick();
        // The player is looked up again after the tap, and on the phone it plays in place, which
        // is why full screen is expected to be off.
        awaitPlaying(controller(main));
        assertEquals(VideoGameTest.server.getBaseUrl() + "/streams/channel/1/live/master.m3u8", stream(controller(main)));
        assertFalse(controller(main).isFullScreen());
    }
    @Test
    @Config(qualifiers = "sw720dp-land")
    public void tabletWatchesTheChannelBesideTheScheduleOfTheChosenDay() throws Exception {
        Activity main = VideoGameTest.start("basename", "season", "season1");
        tab(main, "NetworkPage");
        // The test needs more than one child because it takes the child at index 1 as the day to
        // choose.
        AppTestSupport.idleUntil(() -> main.findViewById(R.id.network_content) != null
                && ((ViewGroup) main.findViewById(R.id.network_content)).getChildCount() > 1);
        TextView day = (TextView) ((ViewGroup) main.findViewById(R.id.network_content)).getChildAt(1);
        day.performClick();
        // The day view's tag carries its Epgs4Day, and the first programme of that day must show
        // up in the video panel. contentEquals compares a String with the CharSequence a TextView
        // returns.
        NetworkEpgs.Epg show = ((NetworkEpgs.Epgs4Day) day.getTag()).getEpgs().get(0);
        boolean listed = false;
        for (TextView text : views(main.findViewById(R.id.network_video), TextView.class)) {
            listed |= show.getT().contentEquals(text.getText());
        }
        assertTrue(listed);

        main.findViewById(R.id.network_live_view).performClick();
        awaitPlaying(controller(main));
        assertEquals(VideoGameTest.server.getBaseUrl() + "/streams/channel/1/live/master.m3u8", stream(controller(main)));

        // back leaves the full screen first, then the app
        main.findViewById(com.garlavo.media.R.id.m_full_screen).performClick();
        // The first back press only leaves full screen, and the activity must not be finishing
        // yet.
        main.onBackPressed();
        assertFalse(controller(main).isFullScreen());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
