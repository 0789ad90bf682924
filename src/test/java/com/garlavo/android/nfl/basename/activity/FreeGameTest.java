package com.garlavo.android.nfl.basename.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.garlavo.android.nfl.AppTestSupport;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.NFLAccountManager;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.connection.HttpDataService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.StubServer;

/**
 * The free game (job 28): the account page's free-game button, FreeGameActivity's page link
 * selecting a game, the FreeGameView panel and the Games tab opening that game; and the playoff
 * upsell (job 21) opening the packages.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeGameTest {

    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void pageLinkSelectsTheFreeGameWhichTheGamesTabOpens() throws Exception {
        server = AppTestSupport.startServer("basename");
        Activity main = AppTestSupport.launchToMain();
        Activity account = AppTestSupport.startNext();
        account.findViewById(R.id.account_watch_more).performClick();
        Activity freeGames = AppTestSupport.startNext();
        assertEquals(FreeGameActivity.class, freeGames.getClass());

        // a tap on the page's first game link, which the WebView hands to the app's client
        WebView web = freeGames.findViewById(R.id.web_view);
        String page = HttpDataService.getRemoteData(shadowOf(web).getLastLoadedUrl());
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(link.find());
        String[] parts = java.net.URLDecoder.decode(link.group(1), "UTF-8").split("#");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        AppTestSupport.idleUntil(freeGames::isFinishing);
        AccountSignInTest.deliverResult(account, freeGames);
        assertTrue(account.isFinishing());
        AccountSignInTest.deliverResult(main, account);
        assertFalse(main.isFinishing());

        View panel = main.findViewById(R.id.custom_view_freegame_container);
        AppTestSupport.idleUntil(panel::isShown);
        assertTrue(NFLAccountManager.getAccount().isWatchingFreeGame());
        AppTestSupport.idleUntil(() -> openedGame(main) != null);
        assertEquals(parts[2], openedGame(main).getId().trim());

        panel.findViewById(R.id.watch_more).performClick();
        AppTestSupport.started(FreeGameActivity.class);
    }

    /** The game of the game screen the main screen shows, or null. */
    private static Game openedGame(Activity main) {
        Fragment shown = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible() && f.getArguments() != null
                    && f.getArguments().getSerializable(Extras.key(K.GAMES.GAME)) != null) {
                shown = f;
            }
        }
        return shown == null ? null : (Game) shown.getArguments().getSerializable(Extras.key(K.GAMES.GAME));
    }

    @Test
    public void playoffUpsellOpensThePackages() throws Exception {
        server = AppTestSupport.startServer("basename");
        AppTestSupport.signIn("team", "team1");
        Activity main = AppTestSupport.launchToMain();
        String title = main.getString(R.string.PLAYOFF_ARE_YOU_READY);
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Robolectric.buildActivity(AccountActivity.class, AppTestSupport.started(AccountActivity.class)).setup();
        AppTestSupport.started(AccountPackagesActivity.class); // the account page opens the packages at once
    }
}
