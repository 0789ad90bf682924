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
import com.garlavo.common.application.extra.Extras;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 14: Red Zone live and its archived weeks by season. */
@RunWith(RobolectricTestRunner.class)
public class RedzoneVideoTest {

    private static final long DAY = 24 * 3600 * 1000L;

    @After
    public void stopServer() {
        VideoGameTest.server.stop();
    }

    @Test
    public void phoneWatchesRedZoneLiveAndAnArchivedWeekOfLastSeason() throws Exception {
        Activity main = VideoGameTest.start("basename", "season", "season1");
        tab(main, "RedzonePage");
        AppTestSupport.idleUntil(() -> main.findViewById(R.id.redzone_WatchLive) != null
                && main.findViewById(R.id.redzone_WatchLive).isEnabled());
        main.findViewById(R.id.redzone_WatchLive).performClick();
        Activity live = started(RedzoneVideoActivity.class);
        awaitPlaying(controller(live));
        assertEquals(VideoGameTest.server.getBaseUrl() + "/streams/channel/2/live/master.m3u8", stream(controller(live)));
        live.finish();

        // the first season tab is last season's
        TextView lastSeason = (TextView) ((ViewGroup) main.findViewById(R.id.redzone_TabsGroup)).getChildAt(0);
        lastSeason.performClick();
        tap(main, RedZoneWeeks.RedZoneWeek.class, w -> w.getWeekTime().getTime() < System.currentTimeMillis() - 200 * DAY);
        Activity archive = started(RedzoneVideoActivity.class);
        assertEquals(lastSeason.getText().toString(), archive.getIntent().getStringExtra(Extras.key(K.REDZONE_VIDEO.SEASON)));
        awaitPlaying(controller(archive));
        assertTrue(stream(controller(archive)).startsWith(VideoGameTest.server.getBaseUrl() + "/streams/channel/2/archive/"));
    }
}
