/*
 * Submits the Shaw sign-in form with bad and good credentials against the stub server. submit
 * fills the form and presses Sign in. assertAlert waits for the error alert, checks its message,
 * presses its button and clears the recorded dialogs, so the next wait only sees a new one. The
 * phone test reaches the form through the account page, then passes each finished activity's
 * result back with AccountSignInTest.deliverResult, innermost first. The tablet test starts the
 * form from the account panel on the main screen.
 */
package com.garlavo.android.nfl.shaw.basename.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.garlavo.android.nfl.AppTestSupport;
import com.garlavo.android.nfl.basename.activity.AccountSignInTest;
import com.garlavo.android.nfl.library.NFLAccountManager;
import com.garlavo.android.nfl.shaw.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.StubServer;

/** Shaw sign-in with user name and password, from the account page (phone) and the account panel (tablet). */
@RunWith(RobolectricTestRunner.class)
public class AccountSignInShawTest {

    /**
     * Assigned at the start of each test, so stopServer can stop it afterwards.
     */
    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Fills the form and presses Sign in; returns the user name field. */
    static EditText submit(Activity signIn, String user, String password) {
        EditText name = signIn.findViewById(R.id.shaw_account_username);
        name.setText(user);
        ((EditText) signIn.findViewById(R.id.shaw_account_password)).setText(password);
        signIn.findViewById(R.id.shaw_account_signin).performClick();
        // Returned so callers can read the error left on the user name field by the form's own
        // checks.
        return name;
    }

    /** Waits for the alert the sign-in ends with, checks its message and presses its button. */
    private static void assertAlert(Activity signIn, int message) {
        String title = signIn.getString(R.string.ALERT_DIALOG_TITLE_ALERT);
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(signIn.getString(message), shadowOf(alert).getMessage().toString());
        // Pressing the positive button must close the alert while the sign-in screen stays open
        // for another try.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleUntil(() -> !alert.isShowing());
        // Clears the latest recorded dialog, so the next assertAlert cannot match this closed one.
        ShadowAlertDialog.reset();
        assertFalse(signIn.isFinishing());
    }

    @Test
    public void phoneFormChecksItsFieldsAndTheFeedsCodes() throws Exception {
        server = AppTestSupport.startServer("shaw");
        Activity main = AppTestSupport.launchToMain();
        Activity account = AppTestSupport.startNext();
        account.findViewById(R.id.account_panel_sign_in).performClick();
        Activity signIn = AppTestSupport.startNext();
        assertEquals(AccountSignInActivity_Shaw.class, signIn.getClass());

        EditText name = submit(signIn, "abc", "secret");
        // A 3-character name is refused, as the message requires more than 3.
        assertEquals("The user name needs more than 3 characters.", name.getError().toString());
        // A valid name with a password of one space clears the name error but marks the password
        // as missing, and no alert follows.
        submit(signIn, "shawrz", " ");
        assertNull(name.getError());
        assertEquals(signIn.getString(R.string.ACCOUNT_REQUIRED_FIELDS_PASSWORD),
                ((EditText) signIn.findViewById(R.id.shaw_account_password)).getError().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        submit(signIn, "shawrz", "wrong");
        // A wrong password must end in the sign-in failed alert.
        assertAlert(signIn, R.string.ACCOUNT_SIGNIN_FAILED);
        submit(signIn, "season", "season1"); // no provider subscription: noproductaccess
        assertAlert(signIn, R.string.ACCOUNT_POPUP_SIGN_IN_ERROR_NO_SUBSCRIPTION);
        // Neither failed attempt may leave a user signed in.
        assertFalse(NFLAccountManager.isSignedIn());

        submit(signIn, "shawrz", "shawrz1");
        // A successful sign-in finishes the sign-in screen.
        AppTestSupport.idleUntil(signIn::isFinishing);
        // Passing the result back to the account page must leave the SHAWGO_RZ subscription stored
        // and make the account page finish.
        AccountSignInTest.deliverResult(account, signIn);
        assertEquals("SHAWGO_RZ", NFLAccountManager.getAccount().getSubscription());
        assertTrue(account.isFinishing());
        // The main screen receives the account page's result and must stay open.
        AccountSignInTest.deliverResult(main, account);
        assertFalse(main.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void tabletSignsInFromTheAccountPanelWhichThenCloses() throws Exception {
        server = AppTestSupport.startServer("shaw");
        Activity main = AppTestSupport.launchToMain();
        // Without a user, the tablet main screen shows the account panel, and the test waits for
        // it before tapping sign-in.
        AppTestSupport.idleUntil(() -> main.findViewById(R.id.account_panel).isShown());
        main.findViewById(R.id.account_panel_sign_in).performClick();
        Activity signIn = AppTestSupport.startNext();
        assertEquals(AccountSignInActivity_Shaw_Tablet.class, signIn.getClass());
        submit(signIn, "shawrz", "shawrz1");
        AppTestSupport.idleUntil(signIn::isFinishing);
        // The tablet sign-in screen must finish with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        AccountSignInTest.deliverResult(main, signIn);
        assertEquals("shawrz", NFLAccountManager.getAccount().getUserName());
        // Once main receives the result, the account panel is hidden and the signed-in user is
        // "shawrz".
        assertFalse(main.findViewById(R.id.account_panel).isShown());
    }
}
