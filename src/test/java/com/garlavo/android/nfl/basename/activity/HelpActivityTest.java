/*
 * Checks that each variant's help entry point opens its own help activity. Each test starts the
 * server with the basename or shaw profile and expects the help class that matches that profile,
 * with sw720dp-land selecting the tablet classes. openAndTapToClose turns the started intent into
 * a running activity, checks that its background image is set, and taps its container to close it.
 */
package com.garlavo.android.nfl.basename.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;

import com.garlavo.android.nfl.AppTestSupport;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.android.nfl.shaw.basename.activity.HelpActivity_Shaw;
import com.garlavo.android.nfl.shaw.basename.activity.HelpActivity_Shaw_Tablet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import stub.server.StubServer;

/**
 * The help page opens from its button on each variant that has one and closes on a tap.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    /**
     * Assigned by each test when it starts its own server.
     */
    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void basenameTabletHelpButton() throws Exception {
        server = AppTestSupport.startServer("basename");
        Activity main = AppTestSupport.launchToMain();
        main.findViewById(R.id.help).performClick();
        openAndTapToClose(HelpActivity_Tablet.class);
    }

    @Test
    public void shawPhoneSettingsHelpRow() throws Exception {
        server = AppTestSupport.startServer("shaw");
        Activity main = AppTestSupport.launchToMain();
        // On the shaw phone, help sits in the settings popup, so settings is clicked and the
        // popup's help row is used.
        main.findViewById(R.id.settings).performClick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.settings_help).performClick();
        openAndTapToClose(HelpActivity_Shaw.class);
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void shawTabletHelpButton() throws Exception {
        server = AppTestSupport.startServer("shaw");
        Activity main = AppTestSupport.launchToMain();
        // getGlobalVisibleRect returns true only if part of the button is on screen.
        assertTrue(main.findViewById(R.id.help).getGlobalVisibleRect(new Rect())); // in the header, on screen
        main.findViewById(R.id.help).performClick();
        openAndTapToClose(HelpActivity_Shaw_Tablet.class);
    }

    /** The help activity the main screen started opens, shows its image and finishes on a tap. */
    private static void openAndTapToClose(Class<? extends Activity> help) {
        Intent intent = AppTestSupport.started(help);
        // The intent the main screen started is built into an activity by hand and taken through
        // its lifecycle with setup.
        Activity page = Robolectric.buildActivity(help, intent).setup().get();
        assertTrue(page.findViewById(R.id.background).getBackground() != null);
        page.findViewById(R.id.container).performClick();
        // A tap on the container must finish the page.
        assertTrue(page.isFinishing());
    }
}
