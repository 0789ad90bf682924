/*
 * Drives the account-page web sign-in end to end on the phone and tablet layouts, against a
 * StubServer started with the basename profile. signInFromTheGate goes through four steps in
 * order: it launches to the main screen, takes the account page it starts, clicks sign-in, and
 * takes the sign-in activity. webLogin then plays the login page by posting its form, copying its
 * cookie into CookieManager and calling the app's JavaScript bridge. deliverResult hands each
 * finished activity's result back to its caller by hand, and the other tests in this package reuse
 * it.
 */
package com.garlavo.android.nfl.basename.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.garlavo.android.nfl.AppTestSupport;
import com.garlavo.android.nfl.library.NFLAccountManager;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.framework.application.config.ConfigManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stub.server.StubServer;

/** Basename web sign-in from the account page, on a phone and on a tablet. */
@RunWith(RobolectricTestRunner.class)
public class AccountSignInTest {

    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Plays the login page: posts the form, hands its cookies to the WebView and calls the app's interface. */
    public static void webLogin(Activity signIn, String user, String password) throws Exception {
        WebView web = signIn.findViewById(R.id.webView);
        // The address the sign-in activity asked its WebView to load; the test requests it itself
        // and reads the response as the page would.
        String url = shadowOf(web).getLastLoadedUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The body is built by plain concatenation, for example team and team1 give
            // username=team&password=team1.
            out.write(("username=" + user + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        String page = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Only the first Set-Cookie header is read, and it is stored under the page address, where
        // a real page load would have left it.
        String cookie = c.getHeaderField("Set-Cookie");
        if (cookie != null) {
            CookieManager.getInstance().setCookie(url, cookie);
        }
        // The bridge name is read from config, and the bridge is called only if the returned page
        // contains a call of the form name.login(.
        String name = ConfigManager.getValue("signInInterfaceName");
        if (page.contains(name + ".login(")) {
            Object bridge = shadowOf(web).getJavascriptInterface(name);
            Method login = bridge.getClass().getMethod("login", String.class);
            // Page script can only reach methods annotated @JavascriptInterface, so the test fails
            // if the app's login method would be unreachable from a real page.
            assertTrue(login.isAnnotationPresent(JavascriptInterface.class));
            login.setAccessible(true);
            login.invoke(bridge, "success");
        }
    }

    /** Hands a finished activity's result to the activity that started it for a result, as the system does. */
    public static void deliverResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        // The condition is already true, so the call only lets the looper run the caller's queued
        // work from the result before the caller asserts.
        AppTestSupport.idleUntil(() -> true);
    }

    /**
     * Returns the sign-in activity so each test can check which class its layout chose;
     * signInButton is that layout's id for the account page's sign-in button.
     */
    private Activity signInFromTheGate(int signInButton) throws Exception {
        server = AppTestSupport.startServer("basename");
        Activity main = AppTestSupport.launchToMain();
        Activity account = AppTestSupport.startNext();
        account.findViewById(signInButton).performClick();
        Activity signIn = AppTestSupport.startNext();
        webLogin(signIn, "team", "team1");
        // The sign-in activity finishes some time after the bridge call, so its result code is
        // read only once it is finishing.
        AppTestSupport.idleUntil(signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        deliverResult(account, signIn);
        // The team/team1 login is expected to come back as user team on the TEAM subscription,
        // with an expiry later than now.
        BaseAccount user = NFLAccountManager.getAccount();
        assertEquals("team", user.getUserName());
        assertEquals("TEAM", user.getSubscription());
        assertTrue(user.getExpiration().getTime() > System.currentTimeMillis());
        // The account page must close itself with RESULT_OK on the sign-in result, and the main
        // screen must stay open after it gets that result.
        assertTrue(account.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        deliverResult(main, account);
        assertFalse(main.isFinishing());
        return signIn;
    }

    @Test
    public void phoneSignsInThroughTheLoginPage() throws Exception {
        assertEquals(AccountSignInActivity.class, signInFromTheGate(R.id.account_SignInBtn).getClass());
    }

    /**
     * The sw720dp-land qualifier selects the tablet resources, so the same walk uses the tablet's
     * sign_in button and must end in AccountSignInActivity_Tablet.
     */
    @Test
    @Config(qualifiers = "sw720dp-land")
    public void tabletSignsInThroughTheLoginPage() throws Exception {
        assertEquals(AccountSignInActivity_Tablet.class, signInFromTheGate(R.id.sign_in).getClass());
    }
}
