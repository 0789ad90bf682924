/*
 * Covers TV-provider sign-in on the tablet layout against a StubServer started with the basename
 * and adobepass profiles; some tests change the server's provider service or client country
 * partway through. The helpers build on each other. accountGate takes the login activity the main
 * screen started and drops its duplicate start. logIn picks a provider row and plays its page,
 * posting the form and handing the redirect to the app's WebViewClient. signedIn joins the two and
 * returns the gate's result to the main screen. errorShown waits for a new error alert, and
 * settingsAccountPage opens the settings popup's account page.
 */
package com.garlavo.android.nfl.basename.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garlavo.android.nfl.AppTestSupport;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.adobepass.NFLAdobePassAccount;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.account.AdobeAccount;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import stub.server.StubServer;

/**
 * TV-provider (Adobe Pass) sign-in on the basename tablet, through the stand-in's Adobe Pass
 * service: start-up token check and re-check, the account gate's provider list, login page,
 * authorization and token check, its refusals, and the sign-out in settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-land")
public class AdobePassTabletTest {

    /**
     * Replaced before each test and stopped after it, so each test begins with a server in its
     * starting state.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppTestSupport.startServer("basename,adobepass");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The account gate that the main screen opens without a TV-provider login: AdobeLoginActivity_Tablet. */
    private static Activity accountGate() {
        // The first activity the main screen started must be the gate; any other class fails here.
        Activity login = AppTestSupport.startNext();
        assertEquals(AdobeLoginActivity_Tablet.class, login.getClass());
        // the main screen asks twice (no permission, failed authorization check): one gate is enough
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return login;
    }

    /**
     * Picks the provider and logs in on its page as the user would: the page's form is sent, and the
     * address it redirects to goes to the WebViewClient that the app set on its WebView (under
     * Robolectric the WebView loads nothing).
     */
    private static void logIn(Activity login, String provider, String user, String password) throws IOException {
        LinearLayout providers = login.findViewById(R.id.page_adobepass_layProviderList);
        // Provider rows fill in after an asynchronous load, so the list is polled until it holds
        // at least one row.
        AppTestSupport.idleUntil(() -> providers.getChildCount() > 0);
        for (int i = 0; i < providers.getChildCount(); i++) {
            // Rows are matched by their visible text, and every row whose text matches is clicked.
            if (provider.equals(((TextView) providers.getChildAt(i)).getText().toString())) {
                providers.getChildAt(i).performClick();
            }
        }
        WebView webView = login.findViewById(R.id.page_adobepass_WebView);
        ShadowWebView page = shadowOf(webView);
        // Clicking a row makes the app load the provider's page, so the test waits until an
        // address has been loaded.
        AppTestSupport.idleUntil(() -> page.getLastLoadedUrl() != null);
        HttpURLConnection form = (HttpURLConnection) new URL(page.getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the Location header (the address the real page would go
        // to next) can be given to the app.
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        try (OutputStream out = form.getOutputStream()) {
            out.write(("user=" + user + "&password=" + password).getBytes("UTF-8"));
        }
        // getHeaderField sends the form and reads the response. The client must return true,
        // meaning the app handles the redirect itself instead of letting the WebView load it.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, form.getHeaderField("Location")));
    }

    /** From the launch to the main screen signed in with Cable Co A; the gate's result goes back to the main screen. */
    private static Activity signedIn() throws IOException {
        Activity main = AppTestSupport.launchToMain();
        Activity login = accountGate();
        logIn(login, "Cable Co A", "fan", "fan1");
        AppTestSupport.idleUntil(login::isFinishing);
        // The result intent is passed as null, so the main screen has only the result code to act
        // on.
        shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
        // back on the main screen, its app message (MessageActivity) is not part of these flows
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    /** The settings popup's TV-provider account page, opened from its "My account" row. */
    private static View settingsAccountPage(Activity main) {
        ((CheckBox) main.findViewById(R.id.settings)).setChecked(true);
        // Checking the settings box is what opens the popup, so the most recent popup window is
        // taken to be the settings one.
        PopupWindow settings = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        settings.getContentView().findViewById(R.id.settings_my_account).performClick();
        return settings.getContentView();
    }

    /** The message of the next error dialog after the one given (the progress dialogs aside). */
    private static String errorShown(AlertDialog before) {
        // Polls until the latest alert differs from the given one and is not a ProgressDialog,
        // which is an AlertDialog subclass and would otherwise match; passing null accepts the
        // first such error dialog.
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void startUpTokenCheckSignsInAndTheRecheckSignsOutWhenTheSubscriptionLapses() throws Exception {
        // The first sign-in is finished so that the next launchToMain starts the app again and
        // must find the login already in place.
        signedIn().finish();

        // the next launch: the red zone token validates at start-up, and the main screen opens signed in
        Activity main = AppTestSupport.launchToMain();
        AdobeAccount account = (AdobeAccount) CustomData.getCurrentInstance().getAccount();
        assertEquals("Cable Co A", account.getUserName());
        assertEquals("SEASON_PLUS", account.getSubscription());
        assertEquals(BaseAccount.CHECK_PERMISSION_SUCCESS, account.checkMediaPermission(2, true)); // red zone
        View logo = main.findViewById(R.id.provider_logo);
        AppTestSupport.idleUntil(() -> logo.getVisibility() == View.VISIBLE);
        // Drains every activity started since the launch and fails on any gate start, which shows
        // the start-up check needed no new login.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals(AdobeLoginActivity_Tablet.class.getName(), started.getComponent().getClassName());
        }

        // the provider drops the subscription: the re-check on the next Adobe Pass broadcast opens the account gate
        server.getAdobePassService().addAccount("cablecoa", "fan", "fan1");
        // The action is built with Extras.key, the same way the app names it, so it matches the
        // action the main screen listens for.
        main.sendBroadcast(new Intent(Extras.key(K.ADOBE_PASS_RECEIVER.ACTION)));
        accountGate();
        // accountGate has already checked that the gate reopened; the header logo must now be
        // INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, logo.getVisibility());
    }

    @Test
    public void providerLoginAuthorizesAndShowsTheProvider() throws Exception {
        Activity main = AppTestSupport.launchToMain();
        Activity login = accountGate();
        LinearLayout providers = login.findViewById(R.id.page_adobepass_layProviderList);
        // Exactly two providers are expected, with the satellite provider in the second row.
        AppTestSupport.idleUntil(() -> providers.getChildCount() == 2);
        assertEquals("Satellite Co B", ((TextView) providers.getChildAt(1)).getText().toString());
        login.findViewById(R.id.page_adobepass_doNotSeeProvider).performClick();
        // The link for a provider that is not listed loads a page in the same WebView, whose
        // address ends in /web/otherprovider.
        assertTrue(shadowOf((WebView) login.findViewById(R.id.page_adobepass_WebView)).getLastLoadedUrl().endsWith("/web/otherprovider"));
        login.onBackPressed(); // from the page back to the provider list

        logIn(login, "Cable Co A", "fan", "fan1");
        AppTestSupport.idleUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The success toast is checked before the stored account is read.
        assertEquals("You have logged in successfully", ShadowToast.getTextOfLatestToast());
        AdobeAccount account = (AdobeAccount) CustomData.getCurrentInstance().getAccount();
        assertEquals("Cable Co A", account.getUserName());
        assertEquals("SEASON_PLUS", account.getSubscription());
        assertTrue(account.hasPermission());

        // the main screen re-checks on the sign-in's broadcast: the provider's logo in the header, its name and logo in settings
        shadowOf(main).receiveResult(login.getIntent(), Activity.RESULT_OK, null);
        // The logo shows only after the main screen's re-check completes, so it is polled.
        View logo = main.findViewById(R.id.provider_logo);
        AppTestSupport.idleUntil(() -> logo.getVisibility() == View.VISIBLE);
        View settings = settingsAccountPage(main);
        assertEquals("Signed in with Cable Co A", ((TextView) settings.findViewById(R.id.settings_provider_name)).getText().toString());
        assertNotNull(((ImageView) settings.findViewById(R.id.settings_provider_logo)).getDrawable());
    }

    @Test
    public void failedProviderLoginAndRefusedAuthorizationShowTheirErrors() throws Exception {
        AppTestSupport.launchToMain();
        Activity login = accountGate();

        logIn(login, "Cable Co A", "fan", "wrong");
        // The failure dialog is kept so it can serve as the marker for the second error and so its
        // OK button can be pressed.
        AlertDialog loginFailed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sign-in failed. Please try again.", errorShown(null));

        // OK starts over at the provider list; a subscriber entitled to neither resource is refused both
        loginFailed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        logIn(login, "Satellite Co B", "lapsed", "lapsed1");
        // The refusal message names the resource that was checked, nflnetwork.
        assertEquals("Authorization Failed User Not authorized for nflnetwork", errorShown(loginFailed));
        // A refused authorization leaves the account without permission and keeps the gate open
        // for another try.
        assertFalse(CustomData.getCurrentInstance().getAccount().hasPermission());
        assertFalse(login.isFinishing());
    }

    @Test
    public void blockedLocationShowsItsPanel() throws Exception {
        // With GB reported as the client's country, the gate must show its blocked-location panel,
        // which is child 2 of the flipper, and hide the link for an unlisted provider.
        server.setClientCountry("GB");
        AppTestSupport.launchToMain();
        Activity login = accountGate();

        assertEquals(2, ((ViewFlipper) login.findViewById(R.id.page_adobepass_mainPanel)).getDisplayedChild());
        assertEquals(View.GONE, login.findViewById(R.id.page_adobepass_doNotSeeProvider).getVisibility());
        login.onBackPressed();
        // Leaving the blocked panel with back finishes the gate with RESULT_OK, not a cancelled
        // result.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void settingsSignOutEndsTheProviderLoginAndOpensTheAccountGate() throws Exception {
        Activity main = signedIn();
        View logo = main.findViewById(R.id.provider_logo);
        AppTestSupport.idleUntil(() -> logo.getVisibility() == View.VISIBLE);

        // Sign-out must reopen the gate (accountGate checks this) and clear both the provider
        // login and the account's permission.
        settingsAccountPage(main).findViewById(R.id.settings_adobe_sign_out).performClick();
        accountGate();
        assertFalse(NFLAdobePassAccount.getInstance().isLogin());
        assertFalse(CustomData.getCurrentInstance().getAccount().hasPermission());
        // The header logo is updated asynchronously after sign-out, so its visibility is polled.
        AppTestSupport.idleUntil(() -> logo.getVisibility() == View.INVISIBLE);
    }
}
