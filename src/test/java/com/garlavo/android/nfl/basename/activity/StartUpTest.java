/*
 * Drives the app's start-up under Robolectric against a StubServer, from the splash screen through
 * the start-up dialogs to the variant's main activity. It then checks the tabs, the account
 * screen, the exit confirmation and the 300-second polls. Each test starts its own server by
 * variant name ("shaw" or "basename") and the @After method stops whichever server the field holds
 * at the end. Phone or tablet is decided at run time from DeviceTypeHelper, so StartUpTabletTest
 * reuses every test under its own qualifiers, and the expected activity classes and back-exit
 * checks switch on it. answerDialog, opened and messageShown consume the dialogs and started
 * intents in the order the app produces them.
 */
package com.garlavo.android.nfl.basename.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.nfl.AppScreens;
import com.garlavo.android.nfl.AppTestSupport;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.util.DeviceTypeHelper;
import com.garlavo.android.nfl.library.util.NFLMessageUtil;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.android.nfl.shaw.basename.activity.AccountActivity_Shaw;
import com.garlavo.android.nfl.shaw.basename.activity.MainActivity_Shaw;
import com.garlavo.android.nfl.shaw.basename.activity.MainActivity_Shaw_Tablet;
import com.garlavo.android.nfl.video.VideoGameTest;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.framework.application.config.ConfigManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stub.server.StubServer;

/** Start-up from the launcher to the variant's main screen, on a phone (StartUpTabletTest: the same on a tablet). */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /**
     * Assigned by each test as its first step; startUpDialogsStopItOrLetItGoOn replaces it once,
     * stopping the first server itself, so stopServer only ever sees the last one.
     */
    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Asked on every call rather than cached, so the inherited tests follow whatever qualifiers
     * the running class sets.
     */
    private static boolean phone() {
        return DeviceTypeHelper.isPhone(RuntimeEnvironment.getApplication());
    }

    /** Clicks every tab of the config group "main" and checks that its page fills the screen. */
    private static void assertEveryTabShowsItsPage(Activity main) {
        // The tab strip may hold children that are not tabs, so count indexes only the real ones
        // and the n-th tagged child is matched with the n-th entry of the config group "main".
        ViewGroup tabs = main.findViewById(R.id.tabs);
        int count = 0;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            // Only a String tag marks a tab, because that tag is the page name later passed to
            // ConfigManager.getPage.
            if (!(tab.getTag() instanceof String)) {
                continue; // a spacer
            }
            String page = (String) tab.getTag();
            // On-screen order must equal config order; an extra tagged child beyond the config
            // list fails here with an IndexOutOfBoundsException from get(count++).
            assertEquals(ConfigManager.getTabs("main").get(count++).getDefaultPage(), page);
            tab.performClick();
            // A click alone only queues a fragment transaction, so the wait requires the page's
            // configured fragment class to be in fragments_container, resumed, and with a view
            // that is actually shown.
            AppTestSupport.idleUntil(() -> {
                Fragment shown = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragments_container);
                return shown != null && shown.getClass().getName().equals(ConfigManager.getPage(page).getClassName())
                        && shown.isResumed() && shown.getView() != null && shown.getView().isShown();
            });
        }
        // Catches config tabs that have no view: for example, four configured tabs and three
        // tagged children leave count at 3 and fail here.
        assertEquals(ConfigManager.getTabs("main").size(), count);
    }

    /** What RunApp (the README's start command) runs: each screen of the start saved as a picture of it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startCommandSavesEachScreenItReaches() throws Exception {
        // The "shaw" variant is used because the expected screen names below are the shaw
        // activities.
        server = AppTestSupport.startServer("shaw");
        List<File> screens = AppScreens.saveScreens("test");
        // A phone reaches three screens, ending on the separate account activity; a tablet stops
        // after its main screen.
        String[] expected = phone() ? new String[]{"SplashActivity", "MainActivity_Shaw", "AccountActivity_Shaw"}
                : new String[]{"SplashActivity", "MainActivity_Shaw_Tablet"};
        assertEquals(expected.length, screens.size());
        for (int i = 0; i < expected.length; i++) {
            // Files are checked in the order returned, so both the count and the sequence of
            // screens matter; the name must end in "-<activity>.png".
            assertTrue(screens.get(i).getName().endsWith("-" + expected[i] + ".png"));
            // Requiring more than 1000 bytes rejects an empty or near-empty picture file.
            assertTrue(screens.get(i).length() > 1000);
        }
    }

    /**
     * For basename, the account activity is opened after the main screen on both device types, but
     * the back-exit confirmation is checked only on the phone.
     */
    @Test
    public void basenameReachesItsMainScreenWithItsTabsAndTheAccountGate() throws Exception {
        server = AppTestSupport.startServer("basename");
        Activity main = AppTestSupport.launchToMain();
        assertEquals(phone() ? MainActivity.class : MainActivity_Tablet.class, main.getClass());
        assertEveryTabShowsItsPage(main);
        // opened() builds the account activity from the intent the app started for it, so this
        // also asserts that the app did start it.
        Activity account = opened(phone() ? AccountActivity.class : AccountActivity_Tablet.class);
        if (phone()) {
            // Account first, then main: the exit dialog of each root is answered in turn.
            assertBackAtTheRootConfirmsTheExit(account, main);
        }
    }

    /**
     * For shaw, the phone opens a separate account activity while the tablet shows the account
     * panel inside the main screen.
     */
    @Test
    public void shawReachesItsMainScreenWithItsTabsAndTheAccountGate() throws Exception {
        server = AppTestSupport.startServer("shaw");
        Activity main = AppTestSupport.launchToMain();
        assertEquals(phone() ? MainActivity_Shaw.class : MainActivity_Shaw_Tablet.class, main.getClass());
        assertEveryTabShowsItsPage(main);
        if (phone()) {
            opened(AccountActivity_Shaw.class);
        } else {
            assertTrue(main.findViewById(R.id.account_panel).isShown());
        }
    }

    /** Waits for the dialog with the message and clicks its button. */
    private static void answerDialog(CharSequence message, int button) {
        // A one-element array lets the lambda, which may capture only effectively final locals,
        // hand back the dialog it found.
        AlertDialog[] dialog = new AlertDialog[1];
        // The latest dialog must be showing and carry exactly this message, so a dialog still open
        // with another message keeps the wait going; this makes successive calls answer dialogs in
        // the order the app shows them.
        AppTestSupport.idleUntil(() -> (dialog[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && dialog[0].isShowing()
                && message.toString().equals(String.valueOf(shadowOf(dialog[0]).getMessage())));
        dialog[0].getButton(button).performClick();
        // Idling after the click runs the button's listener effects, such as finish() or the next
        // start, before the caller checks them.
        ShadowLooper.idleMainLooper();
    }

    private static void assertBackAtTheRootConfirmsTheExit(Activity... roots) {
        for (Activity root : roots) {
            // Each root gets its own back press and confirm; a root that does not ask, or does not
            // finish after the positive answer, fails the test.
            root.onBackPressed();
            answerDialog(string(R.string.ALERT_DIALOG_CONFIRM_EXIT), DialogInterface.BUTTON_POSITIVE);
            assertTrue(root.isFinishing());
        }
    }

    /** The activity of the class the app starts next (others passed over), set up. */
    private static Activity opened(Class<? extends Activity> cls) {
        // setup() takes the activity through create, start and resume, so the returned activity
        // has its views ready for finding and clicking.
        return Robolectric.buildActivity(cls, AppTestSupport.started(cls)).setup().get();
    }

    private static String string(int id) {
        // Expected dialog texts come from the application's own resources, so they match whatever
        // the app shows for that resource id.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void startUpDialogsStopItOrLetItGoOn() throws Exception {
        // the server unreachable on a first start: the "Exit" dialog ends the app
        server = AppTestSupport.startServer("shaw");
        // Stopping the server right after starting it makes the first launch find it unreachable.
        server.stop();
        SplashActivity splash = AppTestSupport.launch();
        answerDialog(string(R.string.APP_OFF_LINE_ERROR), DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());

        server = AppTestSupport.startServer("shaw");
        // a system alert, then a country outside the valid ones: each shows its message, then the start-up goes on
        server.setSysAlertMsg("Service maintenance tonight.");
        // Both conditions are set before the next launch, so both dialogs appear during one
        // start-up.
        server.setClientCountry("GB");
        AppTestSupport.launch();
        answerDialog("Service maintenance tonight.", DialogInterface.BUTTON_POSITIVE);
        // answerDialog matches exact messages, so the system alert must be answered before the
        // country message can be found.
        answerDialog("This service is not available in your country.", DialogInterface.BUTTON_POSITIVE);
        assertEquals(phone() ? MainActivity_Shaw.class : MainActivity_Shaw_Tablet.class, AppTestSupport.startNext().getClass());

        // the app not enabled in the config: the invalid-app dialog ends the app
        server.setAppEnabled(false);
        // The same server is reused, now reporting the app as not enabled, and a fresh launch is
        // made.
        splash = AppTestSupport.launch();
        answerDialog("This version is no longer supported.", DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void ratePromptBackAtTheRootAndBackgroundChecks() throws Exception {
        // The user is signed in before launch so the polls act on a session.
        server = AppTestSupport.startServer("shaw");
        AppTestSupport.signIn("shawgo", "shawgo1");
        // used for 8 days and opened 9 times: this opening reaches the config's rateApp_daysUsed (7) and _appOpens (10)
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the counters are stored before launchToMain reads
        // them.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putLong("reviewhelper.firstinstall", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8))
                .putInt("reviewhelper.appopen", 9).commit();
        Activity main = AppTestSupport.launchToMain();
        // The negative answer closes the rate prompt so that it cannot cover the dialogs that
        // follow.
        answerDialog(string(R.string.RATE_APP_MESSAGE), DialogInterface.BUTTON_NEGATIVE);
        // a player on screen (the Network page's)
        VideoGameTest.tab(main, "NetworkPage");
        ShadowLooper.idleMainLooper();

        // the video switched off and the session ended: both polls (every 300 s) act on the answers
        server.setVideoAvailable(false);
        // Both answers are changed before the clock moves, so the single 300-second step below
        // triggers both polls at once.
        server.endSessions();
        ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS);
        AppTestSupport.idleUntil(() -> CustomData.getCurrentInstance().isGameRewindIsBlock());
        // Any one broadcast carrying the block action with the block extra set to true is enough;
        // the loop ORs over every broadcast sent since start-up.
        boolean blockSent = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            blockSent |= Extras.key(K.BLOCK.ACTION).equals(sent.getAction()) && sent.getBooleanExtra(Extras.key(K.BLOCK.BLOCK), false);
        }
        assertTrue(blockSent);
        messageShown(9); // the video-disabled message (trigger 7)
        // The negative answer on the no-access dialog leads to the account page, checked per
        // device type below.
        answerDialog(string(R.string.ACCOUNT_ERROR_NO_ACCESS), DialogInterface.BUTTON_NEGATIVE);
        if (phone()) {
            // the account page opens; back at its root and at the main screen's root asks to confirm the exit
            assertBackAtTheRootConfirmsTheExit(opened(AccountActivity_Shaw.class), main);
        } else {
            AppTestSupport.idleUntil(() -> main.findViewById(R.id.account_panel).isShown());
        }
    }

    @Test
    public void sessionPollOpensTheAccountPageForAUserWhosePackageWasTakenAway() throws Exception {
        server = AppTestSupport.startServer("basename");
        AppTestSupport.signIn("season", "season1");
        AppTestSupport.launchToMain();
        // the user's package taken away: the poll (every 300 s) opens the account page
        server.endSubscription("season");
        // One 300-second step is one poll period, so exactly one poll runs against the ended
        // subscription.
        ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS);
        AppTestSupport.started(phone() ? AccountActivity.class : AccountActivity_Tablet.class);
    }

    @Test
    public void sessionPollShowsTheGeoMessageOutsideTheValidCountries() throws Exception {
        server = AppTestSupport.startServer("basename");
        AppTestSupport.signIn("season", "season1");
        AppTestSupport.launchToMain();
        // the client moved outside the valid countries: the poll shows the geo restriction message (trigger 5)
        server.setClientCountry("GB");
        // After one poll period, messageShown(8) waits for the message activity carrying that id.
        ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS);
        messageShown(8);
    }

    /** Waits for the app to show the message of that id (in a MessageActivity), passing over other screens it starts. */
    private static void messageShown(int id) {
        // Each check drains the queue of started activities, so intents without the message extra,
        // or with another id, are discarded and cannot be found by a later call.
        AppTestSupport.idleUntil(() -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                NFLMessageUtil.MessageInfo message = (NFLMessageUtil.MessageInfo) next.getSerializableExtra(Extras.key(K.MESSAGE.MESSAGE));
                if (message != null && message.getId() == id) {
                    return true;
                }
            }
            return false;
        });
    }
}
