package com.garlavo.android.nfl.basename.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garlavo.android.nfl.AppTestSupport;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.account.AdobeAccount;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import stub.server.StubServer;

/** The TV-provider login kept from an earlier run: SplashFragment's token check, MainFragment_Tablet's re-check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-land")
public class AdobeStartUpTest {

    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startUpTokenCheckSignsInAndTheRecheckSignsOutWhenTheSubscriptionLapses() throws Exception {
        server = AppTestSupport.startServer("basename,adobepass");
        AdobeSignInTest.signedIn().finish();

        // the next launch: the red zone token validates at start-up, and the main screen opens signed in
        Activity main = AppTestSupport.launchToMain();
        AdobeAccount account = (AdobeAccount) CustomData.getCurrentInstance().getAccount();
        assertEquals("Cable Co A", account.getUserName());
        assertEquals("SEASON_PLUS", account.getSubscription());
        assertEquals(BaseAccount.CHECK_PERMISSION_SUCCESS, account.checkMediaPermission(2, true)); // red zone
        View logo = main.findViewById(R.id.provider_logo);
        AppTestSupport.idleUntil(() -> logo.getVisibility() == View.VISIBLE);
        for (Intent started; (started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals(AdobeLoginActivity_Tablet.class.getName(), started.getComponent().getClassName());
        }

        // the provider drops the subscription: the re-check on the next Adobe Pass broadcast opens the account gate
        server.getAdobePassService().addAccount("cablecoa", "fan", "fan1");
        main.sendBroadcast(new Intent(Extras.key(K.ADOBE_PASS_RECEIVER.ACTION)));
        AdobeSignInTest.accountGate();
        assertEquals(View.INVISIBLE, logo.getVisibility());
    }
}
