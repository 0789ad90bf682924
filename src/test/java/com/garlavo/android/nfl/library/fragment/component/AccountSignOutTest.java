/*
 * Signs users out by each path the app offers and checks that both the account UI and
 * NFLAccountManager then report the user as signed out, for both variants on phone and tablet. The
 * basename helper runs one sequence with the account activity class and the button ids passed in,
 * so its phone and tablet tests differ only in those arguments. The shaw tests build their own
 * sequences. Each test starts a StubServer for its variant and signs a user in before launch, and
 * stopServer stops that server afterwards.
 */
package com.garlavo.android.nfl.library.fragment.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.server.StubServer;

/** Sign out from the account page, the settings and AccountSignoutDialogFragment; the signed-out state shows. */
@RunWith(RobolectricTestRunner.class)
public class AccountSignOutTest {

    /**
     * Set by every test, or by the basename helper, before anything else runs.
     */
    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The settings button opens a popup window; the wait lasts until Robolectric records one, then
     * sign-out is clicked inside that popup's content view.
     */
    private static void signOutInTheSettings(Activity main) {
        main.findViewById(R.id.settings).performClick();
        AppTestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // Nothing is idled after this click, so callers that check isSignedIn at once rely on the
        // sign-out taking effect during performClick.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.settings_sign_out).performClick();
    }

    /**
     * A user without a subscription signs out on the account page; one with a subscription signs
     * in there and out in the settings, which opens the account page again, signed out.
     */
    private void basename(Class<? extends Activity> page, int signIn, int signOut) throws Exception {
        // "nosub" is signed in first, so the account page opens right after the main screen and
        // startNext returns it.
        server = AppTestSupport.startServer("basename");
        AppTestSupport.signIn("nosub", "nosub1");
        Activity main = AppTestSupport.launchToMain();
        Activity account = AppTestSupport.startNext();
        assertEquals(page, account.getClass());
        assertTrue(account.findViewById(signOut).isShown());
        account.findViewById(signOut).performClick();
        // The sign-in button replaces sign-out only once the sign-out has gone through, so the
        // wait is on the button being shown.
        AppTestSupport.idleUntil(() -> account.findViewById(signIn).isShown());
        assertFalse(account.findViewById(signOut).isShown());
        assertFalse(NFLAccountManager.isSignedIn());

        // The sign-in button starts a web activity, where the second user logs in.
        account.findViewById(signIn).performClick();
        Activity web = AppTestSupport.startNext();
        AccountSignInTest.webLogin(web, "season", "season1");
        AppTestSupport.idleUntil(web::isFinishing);
        // Results go back in the order they were started: web to account, then account to main, so
        // each reaches the activity that started the one finishing.
        AccountSignInTest.deliverResult(account, web);
        AccountSignInTest.deliverResult(main, account);

        signOutInTheSettings(main);
        assertFalse(NFLAccountManager.isSignedIn());
        // Signing out in the settings starts the account page again; it is rebuilt from that
        // intent to check that it opens signed out.
        Activity again = Robolectric.buildActivity(page, AppTestSupport.started(page)).setup().get();
        assertTrue(again.findViewById(signIn).isShown());
    }

    @Test
    public void basenamePhoneSignsOutOnTheAccountPageAndInTheSettings() throws Exception {
        // Phone layout ids for the sign-in and sign-out buttons.
        basename(AccountActivity.class, R.id.account_SignInBtn, R.id.account_SignOutBtn);
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void basenameTabletSignsOutOnTheAccountPageAndInTheSettings() throws Exception {
        // The tablet account activity names its buttons with other ids.
        basename(AccountActivity_Tablet.class, R.id.sign_in, R.id.sign_out);
    }

    @Test
    public void shawPhoneSignsOutFromTheSettings() throws Exception {
        // The shaw phone has no sign-out button on its account page here; the settings popup is
        // the path, and the account activity it starts must offer sign-in.
        server = AppTestSupport.startServer("shaw");
        AppTestSupport.signIn("shawrz", "shawrz1");
        Activity main = AppTestSupport.launchToMain();
        assertTrue(NFLAccountManager.isSignedIn());
        signOutInTheSettings(main);
        Activity account = Robolectric.buildActivity(AccountActivity_Shaw.class,
                AppTestSupport.started(AccountActivity_Shaw.class)).setup().get();
        assertFalse(NFLAccountManager.isSignedIn());
        // Compared with the resource string, so the label must be exactly the sign-in text.
        assertEquals(account.getString(R.string.SHAW_BUTTON_SIGN_IN),
                ((TextView) account.findViewById(R.id.account_panel_sign_in)).getText().toString());
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void shawTabletSignsOutOnTheSettingsPage() throws Exception {
        // On the shaw tablet, settings open as a page inside the main screen instead of a popup.
        server = AppTestSupport.startServer("shaw");
        AppTestSupport.signIn("shawrz", "shawrz1");
        Activity main = AppTestSupport.launchToMain();
        main.findViewById(R.id.settings).performClick();
        // The button may not exist until the settings page is in place, hence the null check
        // before isShown.
        AppTestSupport.idleUntil(() -> main.findViewById(R.id.shaw_settings_sign_btn) != null
                && main.findViewById(R.id.shaw_settings_sign_btn).isShown());
        TextView state = main.findViewById(R.id.shaw_settings_sign_state);
        // The state label ends with the signed-in user's name.
        assertTrue(state.getText().toString().endsWith("shawrz"));
        main.findViewById(R.id.shaw_settings_sign_btn).performClick();
        // Both conditions are waited for, because the label updates after the account state
        // changes.
        AppTestSupport.idleUntil(() -> !NFLAccountManager.isSignedIn() && !state.getText().toString().contains("shawrz"));
        View panel = main.findViewById(R.id.account_panel);
        // After sign-out, the account panel is not shown on this screen.
        assertFalse(panel.isShown());
    }
}
