/*
 * Starts a free preview against a stub server for the basename and shaw variants, on phone and on
 * sw720dp-land tablet, and checks how it ends. previewFromTheAccountPage drives the shared start:
 * the account page the app opens, its preview button, and the result handed back to main, then
 * checks that permission is granted and the countdown panel shows. Tests then advance the main
 * looper's clock past part or all of the window, or click Subscribe, and expect the account page
 * to start again. One test checks instead that the preview button is disabled for a client country
 * outside the valid ones.
 */
package com.garlavo.android.nfl.library.widget.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.nfl.AppTestSupport;
import com.garlavo.android.nfl.basename.activity.AccountActivity;
import com.garlavo.android.nfl.basename.activity.AccountActivity_Tablet;
import com.garlavo.android.nfl.basename.activity.AccountSignInTest;
import com.garlavo.android.nfl.library.NFLAccountManager;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.android.nfl.shaw.basename.activity.AccountActivity_Shaw;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stub.server.StubServer;

/**
 * Free preview: the sampleTime window (120 s at the stand-in) from the account page or the
 * shaw start-preview dialog, the countdown panel, and the account page again at its end or on Subscribe.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPreviewTest {

    /**
     * Started by each test or by its helper, and stopped after it.
     */
    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the preview from the account page the app opens at start; returns the main screen with its panel up. */
    private Activity previewFromTheAccountPage(String variant, Class<? extends Activity> page, int previewButton, int panel) throws Exception {
        server = AppTestSupport.startServer(variant);
        Activity main = AppTestSupport.launchToMain();
        Activity account = AppTestSupport.startNext();
        assertEquals(page, account.getClass());
        account.findViewById(previewButton).performClick();
        // The page finishes itself after the click; the wait lets that happen before its result is
        // passed on.
        AppTestSupport.idleUntil(account::isFinishing);
        // main learns of the preview only once the account page's result is delivered to it.
        AccountSignInTest.deliverResult(main, account);
        assertFalse(main.isFinishing());
        assertTrue(NFLAccountManager.getAccount().hasPermission());
        // The panel shows once the preview runs; the calling test then moves the clock.
        AppTestSupport.idleUntil(() -> main.findViewById(panel).isShown());
        return main;
    }

    private static String remaining(Activity main, int text) {
        return ((TextView) main.findViewById(text)).getText().toString();
    }

    @Test
    public void phoneSubscribeOnThePanelOpensTheAccountPageAgain() throws Exception {
        Activity main = previewFromTheAccountPage("basename", AccountActivity.class, R.id.account_PreviewBtn, R.id.previewPanelView);
        // After 30 of 120 seconds, 90 s remain, which reads as 01:30, hence the 01: prefix; the
        // text itself is the failure message.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertTrue(remaining(main, R.id.previewRemainingTime), remaining(main, R.id.previewRemainingTime).startsWith("01:"));
        main.findViewById(R.id.previewSubscribleBtn).performClick();
        // Subscribe starts the account page again and ends the preview's permission.
        AppTestSupport.started(AccountActivity.class);
        assertFalse(NFLAccountManager.getAccount().hasPermission());
    }

    @Test
    public void phonePreviewIsOffAndLooksItOutsideTheValidCountries() throws Exception {
        server = AppTestSupport.startServer("basename");
        // A country outside the valid ones makes the account page disable its preview button.
        server.setClientCountry("GB");
        AppTestSupport.launchToMain();
        View preview = AppTestSupport.startNext().findViewById(R.id.account_PreviewBtn);
        assertFalse(preview.isEnabled());
        // The drawable for the disabled state; forcing the enabled state must pick a different
        // one, which shows the button looks off.
        Drawable off = preview.getBackground().getCurrent();
        preview.getBackground().setState(new int[] {android.R.attr.state_enabled});
        assertNotSame(off, preview.getBackground().getCurrent());
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void tabletPanelOpensTheAccountPageWhenTheTimeIsUp() throws Exception {
        Activity main = previewFromTheAccountPage("basename", AccountActivity_Tablet.class, R.id.preview, R.id.preview_panel);
        // 121 s is one second past the 120 s window, so the panel's timer has run out.
        ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
        AppTestSupport.started(AccountActivity_Tablet.class);
        assertFalse(NFLAccountManager.getAccount().hasPermission());
    }

    @Test
    public void shawPhoneSubscribeOnThePanelOpensTheAccountPageAgain() throws Exception {
        Activity main = previewFromTheAccountPage("shaw", AccountActivity_Shaw.class, R.id.account_panel_preview, R.id.previewPanelView);
        // No clock advance is needed; Subscribe works as soon as the panel shows.
        main.findViewById(R.id.previewSubscribleBtn).performClick();
        AppTestSupport.started(AccountActivity_Shaw.class);
    }

    /** The first shown list with rows under the view. */
    private static ListView shownList(View root) {
        // Depth-first: a shown ListView with child rows wins before its children are searched; a
        // ListView without rows is searched further as a ViewGroup.
        if (root instanceof ListView && root.isShown() && ((ListView) root).getChildCount() > 0) {
            return (ListView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            ListView found = shownList(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void shawTabletGameTapOffersThePreviewWhichEndsOnTheAccountPanel() throws Exception {
        server = AppTestSupport.startServer("shaw");
        Activity main = AppTestSupport.launchToMain();
        View accountPanel = main.findViewById(R.id.account_panel);
        // Waits for both the account panel and a games list with rows, since the item click needs
        // a row view.
        AppTestSupport.idleUntil(() -> accountPanel.isShown() && shownList(main.findViewById(R.id.fragments_container)) != null);
        ListView games = shownList(main.findViewById(R.id.fragments_container));
        // The first row after the headers is the first game.
        int at = games.getHeaderViewsCount();
        games.performItemClick(games.getChildAt(at), at, games.getItemIdAtPosition(at));
        // The game tap offers the preview in an alert dialog, and its positive button starts it.
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleUntil(() -> main.findViewById(R.id.preview_panel).isShown());
        // The preview panel takes the account panel's place while the preview runs.
        assertFalse(accountPanel.isShown());
        // Past the 120 s window, the account panel returns and permission is gone.
        ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
        AppTestSupport.idleUntil(accountPanel::isShown);
        assertFalse(NFLAccountManager.getAccount().hasPermission());
    }
}
