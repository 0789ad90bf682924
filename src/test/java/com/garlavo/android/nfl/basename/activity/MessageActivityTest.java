/*
 * Tests in-app messages. The app's triggers start MessageActivity. open builds it from the started
 * intent, checks that it loaded the configured page, and fires onPageFinished so the app renders
 * the message by script. page plays the page's JavaScript callback by reflection.
 * NFLMessageUtil.showNFLMessage returns the message it shows or null, so its return values show
 * which feed rule applied. Both tests sign in with the season account before launching.
 */
package com.garlavo.android.nfl.basename.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.garlavo.android.nfl.AppTestSupport;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.util.NFLMessageUtil;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.framework.application.config.ConfigManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import stub.server.StubServer;

/**
 * The app's message triggers open MessageActivity on the message page, which the app fills
 * through renderMessageJS; the page's callbacks close it or act (packages, registerform with its
 * SKU, a link); the feed's rules decide whether a message shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    /**
     * Assigned by each test when it starts its own server.
     */
    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void appOpenAndRefusedGameMessagesActThroughThePage() throws Exception {
        server = AppTestSupport.startServer("basename");
        AppTestSupport.signIn("season", "season1");
        Activity main = AppTestSupport.launchToMain();

        // app open (trigger 0, once ever): the page gets the message, its button shows the packages
        MessageActivity message = open(AppTestSupport.started(MessageActivity.class));
        // After onPageFinished, the last load is a javascript: address calling renderMessageJS
        // with this message's fields.
        assertTrue(loaded(message).startsWith("javascript:renderMessageJS('1','1','Welcome!"));
        // The five-argument form carries an action and its value; packages must close the page and
        // open the account page with SHOW_PACKAGES set.
        page(message, "message1", false, "packages", "app", null);
        assertTrue(message.isFinishing());
        assertTrue(AppTestSupport.started(AccountActivity.class).getBooleanExtra(Extras.key(K.MESSAGE.SHOW_PACKAGES), false));
        // App-open shows only once, so asking again returns null.
        assertNull(NFLMessageUtil.showNFLMessage(main, NFLMessageUtil.TIGGER_APP_OPEN));

        // a refused game (trigger 2, every time): a link loads in the page, the form opens the purchase of its SKU
        assertNotNull(NFLMessageUtil.showNFLMessage(main, NFLMessageUtil.TIGGER_NO_ACCESS_GAME));
        message = open(AppTestSupport.started(MessageActivity.class));
        String link = ConfigManager.getValue("tosURL");
        // A url action loads its value in the same page and keeps the activity open.
        page(message, "message2", false, "url", "app", link);
        assertEquals(link, loaded(message));
        assertFalse(message.isFinishing());
        // registerform passes its value on as the SKU of the purchase to open.
        page(message, "message2", false, "registerform", "app", "SEASON_PLUS");
        assertTrue(message.isFinishing());
        Intent purchase = AppTestSupport.started(AccountActivity.class);
        assertTrue(purchase.getBooleanExtra(Extras.key(K.MESSAGE.SHOW_PURCHASE), false));
        assertEquals("SEASON_PLUS", purchase.getStringExtra(Extras.key(K.MESSAGE.SKU)));

        // again, and its "no thanks" closes it
        assertNotNull(NFLMessageUtil.showNFLMessage(main, NFLMessageUtil.TIGGER_NO_ACCESS_GAME));
        message = open(AppTestSupport.started(MessageActivity.class));
        // The two-argument form with true is the page's decline, which only closes the page.
        page(message, "message2", true);
        assertTrue(message.isFinishing());
    }

    @Test
    public void feedRulesDecideWhetherOneShows() throws Exception {
        server = AppTestSupport.startServer("basename");
        AppTestSupport.signIn("season", "season1");
        Activity main = AppTestSupport.launchToMain();
        int trigger = NFLMessageUtil.TIGGER_TRAIL_VIDEO_COMPLETE;
        // the feed's messages for it: 5 opted out, 6 past its time range, 7 once a day, 4 every time
        assertEquals(7, NFLMessageUtil.showNFLMessage(main, trigger).getId());
        // Once 7 has been opened, later requests return the every-time message 4, twice in a row.
        open(AppTestSupport.started(MessageActivity.class));
        assertEquals(4, NFLMessageUtil.showNFLMessage(main, trigger).getId());
        assertEquals(4, NFLMessageUtil.showNFLMessage(main, trigger).getId());
    }

    /** The message activity loads the message page; once loaded, the app renders the message in it. */
    private static MessageActivity open(Intent intent) {
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        // The config value webView_message_phone is the page address the activity must load first.
        String page = ConfigManager.getValue("webView_message_phone");
        assertEquals(page, loaded(message));
        ShadowWebView web = Shadows.shadowOf((WebView) message.findViewById(R.id.web_view));
        // Under Robolectric the WebView loads nothing, so onPageFinished is called by hand to make
        // the app render the message.
        web.getWebViewClient().onPageFinished((WebView) message.findViewById(R.id.web_view), page);
        return message;
    }

    private static String loaded(Activity message) {
        return Shadows.shadowOf((WebView) message.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /**
     * The page's call of AndroidFunction.androidMessagingCallback: the object the app added, through
     * a method a WebView lets pages call (annotated).
     */
    private static void page(Activity message, Object... args) throws Exception {
        Object bridge = Shadows.shadowOf((WebView) message.findViewById(R.id.web_view)).getJavascriptInterface("AndroidFunction");
        // Overloads are told apart by argument count; getMethods lists public methods, inherited
        // ones included.
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals("androidMessagingCallback") && method.getParameterCount() == args.length) {
                assertTrue(method.isAnnotationPresent(JavascriptInterface.class));
                method.setAccessible(true);
                // The varargs array is passed as the call's argument list.
                method.invoke(bridge, args);
                return;
            }
        }
        // No public androidMessagingCallback takes that many arguments.
        throw new AssertionError("no callback for the page");
    }
}
