package com.garlavo.android.nfl.basename.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ViewFlipper;

import com.garlavo.android.nfl.AppTestSupport;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.shaw.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.StubServer;

/** What AdobepassSignInFragment_Tablet shows when the provider, the authorization or the location says no. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-land")
public class AdobeRefusalsTest {

    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** The message of the next error dialog after the one given (the progress dialogs aside). */
    private static String errorShown(AlertDialog before) {
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void failedProviderLoginAndRefusedAuthorizationShowTheirErrors() throws Exception {
        server = AppTestSupport.startServer("basename,adobepass");
        AppTestSupport.launchToMain();
        Activity login = AdobeSignInTest.accountGate();

        AdobeSignInTest.logIn(login, "Cable Co A", "fan", "wrong");
        AlertDialog loginFailed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sign-in failed. Please try again.", errorShown(null));

        // OK starts over at the provider list; a subscriber entitled to neither resource is refused both
        loginFailed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AdobeSignInTest.logIn(login, "Satellite Co B", "lapsed", "lapsed1");
        assertEquals("Authorization Failed User Not authorized for nflnetwork", errorShown(loginFailed));
        assertFalse(CustomData.getCurrentInstance().getAccount().hasPermission());
        assertFalse(login.isFinishing());
    }

    @Test
    public void blockedLocationShowsItsPanel() throws Exception {
        server = AppTestSupport.startServer("basename,adobepass");
        server.setClientCountry("GB");
        AppTestSupport.launchToMain();
        Activity login = AdobeSignInTest.accountGate();

        assertEquals(2, ((ViewFlipper) login.findViewById(R.id.page_adobepass_mainPanel)).getDisplayedChild());
        assertEquals(View.GONE, login.findViewById(R.id.page_adobepass_doNotSeeProvider).getVisibility());
        login.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }
}
