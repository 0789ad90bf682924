package com.garlavo.media.nfl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;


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
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CommonVideoController controller = activity.findViewById(R.id.d_video_controller);
        assertNotNull(controller.getVideoView());
        assertSame(controller, controller.getVideoView().getVideoController());
        assertEquals("http://172.16.0.188:8300/nlds/cc/ccchannel_ipad.m3u8", controller.getMediaRequest().getDataSource());
        assertEquals(VideoController.CONTROLLER_STATE_IDLE, controller.getControllerState());
    }
}
