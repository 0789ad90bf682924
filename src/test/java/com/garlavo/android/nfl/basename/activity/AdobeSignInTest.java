package com.garlavo.android.nfl.basename.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlavo.android.nfl.AppTestSupport;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.account.AdobeAccount;
import com.garlavo.android.nfl.shaw.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import stub.server.StubServer;

/** TV-provider sign-in on the basename tablet: the account gate's provider list, login page, authorization and token check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-land")
public class AdobeSignInTest {

    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** The account gate that the main screen opens without a TV-provider login: AdobeLoginActivity_Tablet. */
    static Activity accountGate() {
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
    static void logIn(Activity login, String provider, String user, String password) throws IOException {
        LinearLayout providers = login.findViewById(R.id.page_adobepass_layProviderList);
        AppTestSupport.idleUntil(() -> providers.getChildCount() > 0);
        for (int i = 0; i < providers.getChildCount(); i++) {
            if (provider.equals(((TextView) providers.getChildAt(i)).getText().toString())) {
                providers.getChildAt(i).performClick();
            }
        }
        WebView webView = login.findViewById(R.id.page_adobepass_WebView);
        ShadowWebView page = shadowOf(webView);
        AppTestSupport.idleUntil(() -> page.getLastLoadedUrl() != null);
        HttpURLConnection form = (HttpURLConnection) new URL(page.getLastLoadedUrl()).openConnection();
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        try (OutputStream out = form.getOutputStream()) {
            out.write(("user=" + user + "&password=" + password).getBytes("UTF-8"));
        }
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, form.getHeaderField("Location")));
    }

    /** From the launch to the main screen signed in with Cable Co A; the gate's result goes back to the main screen. */
    static Activity signedIn() throws IOException {
        Activity main = AppTestSupport.launchToMain();
        Activity login = accountGate();
        logIn(login, "Cable Co A", "fan", "fan1");
        AppTestSupport.idleUntil(login::isFinishing);
        shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
        // back on the main screen, its app message (MessageActivity) is not part of these flows
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    /** The settings popup's TV-provider account page, opened from its "My account" row. */
    static View settingsAccountPage(Activity main) {
        ((CheckBox) main.findViewById(R.id.settings)).setChecked(true);
        PopupWindow settings = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        settings.getContentView().findViewById(R.id.settings_my_account).performClick();
        return settings.getContentView();
    }

    @Test
    public void providerLoginAuthorizesAndShowsTheProvider() throws Exception {
        server = AppTestSupport.startServer("basename,adobepass");
        Activity main = AppTestSupport.launchToMain();
        Activity login = accountGate();
        LinearLayout providers = login.findViewById(R.id.page_adobepass_layProviderList);
        AppTestSupport.idleUntil(() -> providers.getChildCount() == 2);
        assertEquals("Satellite Co B", ((TextView) providers.getChildAt(1)).getText().toString());
        login.findViewById(R.id.page_adobepass_doNotSeeProvider).performClick();
        assertTrue(shadowOf((WebView) login.findViewById(R.id.page_adobepass_WebView)).getLastLoadedUrl().endsWith("/web/otherprovider"));
        login.onBackPressed(); // from the page back to the provider list

        logIn(login, "Cable Co A", "fan", "fan1");
        AppTestSupport.idleUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("You have logged in successfully", ShadowToast.getTextOfLatestToast());
        AdobeAccount account = (AdobeAccount) CustomData.getCurrentInstance().getAccount();
        assertEquals("Cable Co A", account.getUserName());
        assertEquals("SEASON_PLUS", account.getSubscription());
        assertTrue(account.hasPermission());

        // the main screen re-checks on the sign-in's broadcast: the provider's logo in the header, its name in settings
        shadowOf(main).receiveResult(login.getIntent(), Activity.RESULT_OK, null);
        View logo = main.findViewById(R.id.provider_logo);
        AppTestSupport.idleUntil(() -> logo.getVisibility() == View.VISIBLE);
        View settings = settingsAccountPage(main);
        assertEquals("Signed in with Cable Co A", ((TextView) settings.findViewById(R.id.settings_provider_name)).getText().toString());
        assertNotNull(((ImageView) settings.findViewById(R.id.settings_provider_logo)).getDrawable());
    }
}
