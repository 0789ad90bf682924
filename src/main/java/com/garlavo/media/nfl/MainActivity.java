/*
 * Plays one stream on launch: once the layout is inflated, the URL from the launching intent, or a
 * fallback when none is given, is wrapped in a MediaRequest and opened on the layout's video
 * controller.
 */
package com.garlavo.media.nfl;

import android.app.Activity;
import android.os.Bundle;

import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.impl.CommonVideoController;

public class MainActivity extends Activity {

    /**
     * The stream to open; without it the given test stream is opened.
     */
    public static final String EXTRA_URL = "url";

    private static final String DEFAULT_URL = "http://172.16.0.188:8300/nlds/cc/ccchannel_ipad.m3u8";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_activity_videoplayer);
        // Must follow setContentView, as the controller lookup needs the inflated layout.
        initComponent();
    }
    
    private void initComponent() {
        CommonVideoController controller = (CommonVideoController) findViewById(R.id.d_video_controller);
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url == null) {
            url = DEFAULT_URL;
        }
        MediaRequest request = new MediaRequest(url);
        controller.openMedia(request);
    }
}
