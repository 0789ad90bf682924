/*
 * Builds MainActivity through its full lifecycle with a stream URL in its intent and checks the
 * screen's wiring without playback. The controller is found in the layout, it and its video view
 * point at each other, and the media request holds the URL. Unlike TestStream.open, this test
 * fires no surface callbacks, and the controller stays in its idle state.
 */
package com.garlavo.media.nfl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.impl.CommonVideoController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void createsPlayerScreenWithItsController() {
        String url = "http://127.0.0.1:1/channel.m3u8";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra(MainActivity.EXTRA_URL, url)).setup().get();
        CommonVideoController controller = activity.findViewById(R.id.d_video_controller);
        assertNotNull(controller.getVideoView());
        assertSame(controller, controller.getVideoView().getVideoController());
        assertEquals(url, controller.getMediaRequest().getDataSource());
        assertEquals(VideoController.CONTROLLER_STATE_IDLE, controller.getControllerState());
    }
}
