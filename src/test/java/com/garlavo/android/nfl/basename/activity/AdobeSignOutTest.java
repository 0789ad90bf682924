package com.garlavo.android.nfl.basename.activity;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import com.garlavo.android.nfl.AppTestSupport;
import com.garlavo.android.nfl.library.adobepass.NFLAdobePassAccount;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.shaw.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.server.StubServer;

/** Adobe sign-out from the TV-provider page of SettingsView_Tablet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-land")
public class AdobeSignOutTest {

    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void settingsSignOutEndsTheProviderLoginAndOpensTheAccountGate() throws Exception {
        server = AppTestSupport.startServer("basename,adobepass");
        Activity main = AdobeSignInTest.signedIn();
        View logo = main.findViewById(R.id.provider_logo);
        AppTestSupport.idleUntil(() -> logo.getVisibility() == View.VISIBLE);

        AdobeSignInTest.settingsAccountPage(main).findViewById(R.id.settings_adobe_sign_out).performClick();
        AdobeSignInTest.accountGate();
        assertFalse(NFLAdobePassAccount.getInstance().isLogin());
        assertFalse(CustomData.getCurrentInstance().getAccount().hasPermission());
        AppTestSupport.idleUntil(() -> logo.getVisibility() == View.INVISIBLE);
    }
}
