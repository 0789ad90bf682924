/*
 * Drives the settings popup of each variant against a stub server under Robolectric, and checks
 * the version and device id lines, the account page, and the terms and privacy links. Every test
 * calls start first, which starts the server into the field that stopServer stops afterwards, and
 * may sign a user in before the main screen launches. The settings button then opens a popup, and
 * its content view is handed to the assert helpers. Links are checked by draining the activities
 * started so far until the first view intent appears.
 */
package com.garlavo.android.nfl.library.widget.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.garlavo.android.nfl.AppTestSupport;
import com.garlavo.android.nfl.basename.activity.AccountActivity_Tablet;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.framework.application.config.ConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import stub.server.StubServer;

/**
 * My account (user name, subscription, or the account page without a user), terms,
 * privacy, version and device id in each variant's settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAccountTest {

    /**
     * Assigned by start, which every test calls before anything else, so stopServer finds the
     * server that test started.
     */
    private StubServer server;

    @Before
    public void deviceId() {
        // Runs before each test and before the app launches, so the device id line can be matched
        // by its ending " a1b2c3d4" in assertInfo.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void basenamePhoneSignedIn() throws Exception {
        // The "season" user is signed in before launch, so the account page has a user name and a
        // subscription to show.
        Activity main = start("basename", "season", "season1");
        View settings = openSettings(main);
        assertInfo(settings, "Version 1.0 (US)");
        // The account row opens its page inside the same popup, so assertAccount keeps searching
        // the view returned by openSettings.
        settings.findViewById(R.id.settings_my_account).performClick();
        assertAccount(settings, "season", R.string.SETTINGS_ACCOUNT_SUBSCRIPTION_OK);
        assertLinks(main, settings, R.id.settings_terms_conditions, R.id.settings_privacy_policy);
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void basenameTabletWithoutUser() throws Exception {
        Activity main = start("basename", null, null);
        // With no user signed in, the test expects the launch to have already started the tablet
        // account page.
        AppTestSupport.started(AccountActivity_Tablet.class);
        View settings = openSettings(main);
        assertInfo(settings, "Version 1.0 (US)");
        assertLinks(main, settings, R.id.settings_terms_conditions, R.id.settings_privacy_policy);
        // without a user the row ends the preview and brings the account page back
        openSettings(main).findViewById(R.id.settings_my_account).performClick();
        AppTestSupport.started(AccountActivity_Tablet.class);
    }

    @Test
    public void shawPhoneSignedIn() throws Exception {
        Activity main = start("shaw", "shawgo", "shawgo1");
        View settings = openSettings(main);
        assertInfo(settings, "Version 1.0 (CA)");
        settings.findViewById(R.id.settings_my_account).performClick();
        assertAccount(settings, "shawgo", R.string.SETTINGS_ACCOUNT_SUBSCRIPTION_OK);
        assertLinks(main, settings, R.id.settings_terms_conditions, R.id.settings_privacy_policy);
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void shawTabletSettingsPage() throws Exception {
        Activity main = start("shaw", "shawgo", "shawgo1");
        assertTrue(main.findViewById(R.id.settings).getGlobalVisibleRect(new Rect())); // in the header, on screen
        main.findViewById(R.id.settings).performClick();
        // The tablet settings page fills in after the click, so the test waits until the sign
        // state view exists before reading it.
        AppTestSupport.idleUntil(() -> main.findViewById(R.id.shaw_settings_sign_state) != null);
        assertEquals("You are signed in as shawgo",
                ((TextView) main.findViewById(R.id.shaw_settings_sign_state)).getText().toString());
        assertEquals(main.getString(R.string.SHAW_SIGN_OUT), ((TextView) main.findViewById(R.id.shaw_settings_sign_btn)).getText().toString());
        // On this layout the settings panel is not a popup, so the root view of the terms view
        // serves as the search root for the shared helpers.
        View panel = main.findViewById(R.id.terms_conditions).getRootView();
        assertInfo(panel, "Version 1.0 (CA)");
        // The Shaw tablet panel uses its own ids for the two links, so they are passed in rather
        // than fixed in assertLinks.
        assertLinks(main, panel, R.id.terms_conditions, R.id.privacy_policy);
    }

    /**
     * The server must run before any sign-in. A null user skips sign-in, so the app starts without
     * an account and the password is ignored.
     */
    private Activity start(String variant, String user, String password) throws Exception {
        server = AppTestSupport.startServer(variant);
        if (user != null) {
            AppTestSupport.signIn(user, password);
        }
        return AppTestSupport.launchToMain();
    }

    private static View openSettings(Activity main) {
        main.findViewById(R.id.settings).performClick();
        // Returns the content of the latest popup Robolectric recorded, which is the one the
        // settings click just showed.
        return SettingsScoresTest.popupContent();
    }

    /** The version (with the account's country) and the device id lines. */
    private static void assertInfo(View settings, String version) {
        assertEquals(version, ((TextView) settings.findViewById(R.id.setting_info_version)).getText().toString());
        TextView id = (TextView) settings.findViewById(R.id.setting_info_device_id);
        assertEquals(View.VISIBLE, id.getVisibility());
        // Only the ending is checked: the id follows a space after a label whose wording is not
        // tested.
        assertTrue(id.getText().toString().endsWith(" a1b2c3d4"));
    }

    private static void assertAccount(View settings, String user, int subscription) {
        assertTrue(settings.findViewById(R.id.setting_page_my_account).isShown());
        // The user name is shown with a leading space, so "season" must read as " season".
        assertEquals(" " + user, ((TextView) settings.findViewById(R.id.settings_username)).getText().toString());
        assertEquals(settings.getContext().getString(subscription),
                ((TextView) settings.findViewById(R.id.settings_subscription)).getText().toString());
    }

    /** Terms and privacy open the configured pages in the browser. */
    private static void assertLinks(Activity main, View settings, int terms, int privacy) {
        settings.findViewById(terms).performClick();
        // The click should have started a view intent whose data string equals the configured
        // tosURL.
        assertEquals(ConfigManager.getValue("tosURL"), nextView().getDataString());
        // A link click may close the popup, so a new one is opened to reach the privacy row. On
        // the tablet panel, which stays shown, the same view is reused.
        if (!settings.isShown()) {
            settings = openSettings(main);
        }
        settings.findViewById(privacy).performClick();
        assertEquals(ConfigManager.getValue("privacyURL"), nextView().getDataString());
    }

    private static Intent nextView() {
        Intent intent;
        // Pops started intents in order and discards those that are not ACTION_VIEW. Once the
        // queue is empty the call returns null, the loop ends, and the test fails with "no page
        // opened".
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("no page opened");
    }
}
