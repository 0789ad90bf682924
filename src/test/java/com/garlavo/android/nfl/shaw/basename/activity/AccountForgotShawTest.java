/*
 * Goes from the Shaw main screen through the account page to the sign-in screen and its
 * forgot-password form, then sends three addresses. A malformed address is refused on the field
 * with no dialog. An unregistered one is answered by an alert. A registered one leads back to the
 * sign-in form with a toast. shown reports which fragment fills the container, and send fills and
 * submits the form.
 */
package com.garlavo.android.nfl.shaw.basename.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.garlavo.android.nfl.AppTestSupport;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.android.nfl.shaw.library.fragment.AccountForgotFragment_Shaw;
import com.garlavo.android.nfl.shaw.library.fragment.AccountSignInFragment_Shaw;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** Shaw forgot password from the sign-in screen: an unregistered, then a registered e-mail. */
@RunWith(RobolectricTestRunner.class)
public class AccountForgotShawTest {

    /**
     * Assigned at the start of the test, so stopServer can stop it afterwards.
     */
    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    private static Fragment shown(Activity activity) {
        // The sign-in activity shows its forms as fragments in fragments_container. The cast
        // requires it to be a FragmentActivity.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragments_container);
    }

    private static void send(Activity signIn, String email) {
        ((EditText) signIn.findViewById(R.id.shaw_account_forget_username)).setText(email);
        signIn.findViewById(R.id.shaw_account_forget_submit).performClick();
    }

    @Test
    public void forgotPasswordSendsToRegisteredAddressesOnly() throws Exception {
        server = AppTestSupport.startServer("shaw");
        AppTestSupport.launchToMain();
        // The activity started after launch is the account page, and its sign-in button starts the
        // sign-in activity.
        AppTestSupport.startNext().findViewById(R.id.account_panel_sign_in).performClick();
        Activity signIn = AppTestSupport.startNext();
        signIn.findViewById(R.id.shaw_account_forgot).performClick();
        // The forgot form replaces the sign-in form after the click, so the test waits for that
        // fragment before using its fields.
        AppTestSupport.idleUntil(() -> shown(signIn) instanceof AccountForgotFragment_Shaw);

        send(signIn, "not an address");
        assertEquals(signIn.getString(R.string.ACCOUNT_SEND_EMAIL_NOT_VALID),
                ((EditText) signIn.findViewById(R.id.shaw_account_forget_username)).getError().toString());
        // No dialog means the malformed address was stopped on the field and produced no answer.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        send(signIn, "nobody@example.com");
        String title = signIn.getString(R.string.ALERT_DIALOG_TITLE_ALERT);
        // Matches the alert title as well, so only the alert answering this request ends the wait.
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals(signIn.getString(R.string.ACCOUNT_SEND_EMAIL_FAILED_NOT_REGISTERED),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Dismissed so the form can be reached again for the last address.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        send(signIn, "shawgo@example.com");
        // A registered address returns the screen to the sign-in fragment, and its success is
        // announced in a toast.
        AppTestSupport.idleUntil(() -> shown(signIn) instanceof AccountSignInFragment_Shaw);
        assertEquals(signIn.getString(R.string.ACCOUNT_SEND_EMAIL_SUCCESS), ShadowToast.getTextOfLatestToast());
    }
}
