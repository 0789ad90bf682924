package com.garlavo.android.adobepass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import com.adobe.adobepass.service.AdobePassService;
import com.garlavo.android.adobepass.bean.NLMvpd;
import com.garlavo.android.adobepass.componet.AdobePassWebViewClient;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerGetAuthorization;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerGetProvider;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerInit;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerLogout;
import com.garlavo.android.adobepass.interfaces.listener.ValidateMVPDTokenListener;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter.AdobeError;
import com.garlavo.android.nfl.library.adobepass.NFLAdobePassAccount;
import com.garlavo.android.nfl.library.adobepass.NFLAdobePassConfigration;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.parser.reflect.XMLAutoFill;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdobePassFlowTest {

    private HttpServer mServer;
    private String mService;
    /**
     * Events in arrival order; next reads them by their 1-based position.
     */
    private final List<String> mEvents = new ArrayList<String>();
    private WebView mWebView;
    /**
     * One client shared by the recorder and the test, so the test can hand it the URL where the
     * login page ends.
     */
    private final AdobePassWebViewClient mClient = new AdobePassWebViewClient();
    /**
     * Set by the provider-dialog callback, so the test can pick a provider as the user would.
     */
    private AdobeListenerGetAuthorization.ProviderDialogSupport mDialog;
    /**
     * The token of the last granted authorization, which is later sent to validation.
     */
    private String mToken;

    /** Every listener at once: each call is written down. */
    private class Recorder implements AdobeListenerInit, AdobeListenerLogout, AdobeListenerGetAuthorization, ValidateMVPDTokenListener, AdobeListenerGetProvider {
        public void onSuccess() { mEvents.add("success"); }
        public void onFailed(AdobeError error) { mEvents.add("failed " + error.getDescription()); }
        public WebView displayWebView() { mEvents.add("webView"); return mWebView; }
        public void displayProviderDialog(ArrayList<NLMvpd> list, ProviderDialogSupport support) {
            mEvents.add("providers " + list.get(0).getName() + " " + list.size());
            mDialog = support;
        }
        public void onLoginSuccess() { mEvents.add("login"); }
        public void onLoginFailed(AdobeError error) { mEvents.add("loginFailed " + error.getDescription()); }
        public AdobePassWebViewClient getWebViewClient() { return mClient; }
        public void onCheckAuthorizationStart() { mEvents.add("check"); }
        public void onCheckAuthorizationSuccess(String token, String resourceId) { mToken = token; mEvents.add("authorized " + resourceId); }
        public void onCheckAuthorizationFailed(AdobeError error) { mEvents.add("refused " + error.getDescription()); }
        public void onValidateTokenSuccess(String response) { mEvents.add("valid " + response); }
        public void onValidateTokenFailed(AdobeError error, String response) { mEvents.add("invalid " + response); }
        public void selectedProvider(NLMvpd mvpd) { mEvents.add("selected " + mvpd.getId()); }
    }

    @Before
    public void setUp() throws Exception {
        AdobePassService service = new AdobePassService("NFL");
        service.addProvider("cable", "Cable Co");
        service.addProvider("other", "Not offered by the app");
        service.addAccount("cable", "fan", "secret", "nflnetwork");
        // Port 0 takes a free loopback port, and the real port is read back to build the service
        // URL.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        mServer.createContext("/adobepass", service);
        mServer.start();
        mService = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/adobepass";
        // The flow loads its login page into this view, and signIn reads the URL the shadow
        // recorded.
        mWebView = new WebView(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    /**
     * Runs the main looper in 10 ms steps, up to 500 times, until count events have arrived, then
     * returns the count-th; if they never come, get throws IndexOutOfBoundsException.
     */
    private String next(int count) throws InterruptedException {
        for (int i = 0; i < 500 && mEvents.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return mEvents.get(count - 1);
    }

    /** The user signs in on the provider's login page; the page ends at this URL. */
    private String signIn(String user, String password) throws Exception {
        // Posts the form to the page last loaded into the WebView, as the browser would submit it.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(mWebView).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the 302's Location is the URL where the page would end,
        // which the test then passes to the WebView client.
        page.setInstanceFollowRedirects(false);
        page.setDoOutput(true);
        try (OutputStream out = page.getOutputStream()) {
            out.write(("user=" + user + "&password=" + password).getBytes("UTF-8"));
        }
        assertEquals(302, page.getResponseCode());
        return page.getHeaderField("Location");
    }

    @Test
    public void signInAuthorizesEntitledResourcesAndRefusesOthers() throws Exception {
        NFLAdobePassConfigration config = new NFLAdobePassConfigration("NFL", "local-store", R.raw.adobepass);
        config.setServiceUrl(mService);
        config.setLocValidateTokenServer(mService + "/validate");
        config.setResourcesIdNetworkredzone("nflredzone");
        config.setResourcesIdNetwork("nflnetwork");
        NLMvpd[] offered = {new NLMvpd()};
        XMLAutoFill.fill(offered[0], DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream("<mvpd id=\"cable\" name=\"Cable\"/>".getBytes("UTF-8"))).getDocumentElement());
        config.setMvpdWhiteList(offered);
        Recorder recorder = new Recorder();
        NFLAdobePassAccount account = NFLAdobePassAccount.initAdobepass(RuntimeEnvironment.getApplication(), config, recorder);
        // Initialisation reports success as the first event.
        assertEquals("success", next(1));
        account.reset(null);

        // interactive: provider list, login page, then the red zone check, which the package lacks
        account.getAuthorization("nflredzone", recorder);
        assertEquals("providers Cable 1", next(2));
        // Picking the provider sets the configuration's current MVPD id before the login page
        // opens.
        mDialog.setProvider(offered[0]);
        assertEquals("cable", config.getCurrentMvpdId());
        assertEquals("webView", next(3));
        // The WebView client takes the end URL, and a wrong password ends in loginFailed with the
        // service's message.
        assertTrue(mClient.shouldOverrideUrlLoading(mWebView, signIn("fan", "wrong")));
        assertEquals("loginFailed Invalid user name or password", next(4));
        assertFalse(account.isLogin());

        account.getAuthorization("nflredzone", recorder);
        // Events 5 and 6 are the provider list and the login page again; only their arrival is
        // awaited.
        next(5);
        mDialog.setProvider(offered[0]);
        next(6);
        assertTrue(mClient.shouldOverrideUrlLoading(mWebView, signIn("fan", "secret")));
        assertEquals("login", next(7));
        assertEquals("check", next(8));
        // The login succeeds, but the account grants no red zone, so the check that follows the
        // login refuses it.
        assertEquals("refused User not authorized for nflredzone", next(9));
        // Authentication survives a refused authorization.
        assertTrue(account.isLogin());

        // the silent checks, as at start-up: the network is granted and its token validates
        account.checkIsAuthZ(new NFLAdobePassAccount.NFLAdobeListenerCheckIsAuthZ() {
            public void onSuccess() { mEvents.add("authZ"); }
            public void onFailed(AdobeError error) { mEvents.add("no authZ"); }
        });
        assertEquals("authZ", next(10));
        account.checkAuthorization("nflnetwork", recorder);
        // Granting nflnetwork also stores the token in mToken for validation.
        assertEquals("authorized nflnetwork", next(11));
        account.getSelectedProvider(recorder);
        assertEquals("selected cable", next(12));
        account.validateToken(mToken, null, recorder);
        assertEquals("valid nflnetwork", next(13));
        account.validateToken("forged", null, recorder);
        assertEquals("invalid Invalid media token", next(14));

        account.logout(recorder);
        // Logout reports success, and afterwards authorization fails as unauthenticated rather
        // than as unauthorized.
        assertEquals("success", next(15));
        assertFalse(account.isLogin());
        account.checkAuthorization("nflnetwork", recorder);
        assertEquals("refused User not authenticated", next(16));
    }
}
