/*
 * Exercises the free game under Robolectric. freeGameFromTheAccountPage walks from the launch
 * through the account page to FreeGameActivity, fetches that page's HTML itself and feeds its
 * first link to the app's WebViewClient. It then passes each result back with
 * AccountSignInTest.deliverResult. The phone and tablet tests share that walk and differ in the
 * button id and in how they find the opened game: on the phone from a visible fragment's
 * arguments, on the tablet from GamesFragment_Tablet's mGame field. The playoff test signs in
 * first so the main screen raises the upsell dialog.
 */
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
import com.garlavo.android.nfl.library.fragment.component.GamesFragment_Tablet;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.connection.HttpDataService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.StubServer;

/**
 * The free game: the account page's free-game button, FreeGameActivity's page link
 * selecting a game, the FreeGameView panel and the Games tab opening that game; and the playoff
 * upsell opening the packages.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeGameTest {

    /**
     * Each test assigns it by starting its own server, and stopServer relies on that having
     * happened.
     */
    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * From the account page the app opens at start, taps the free-game page's first game link (the
     * WebView hands it to the app's client) and returns the main screen with the FreeGameView up,
     * and the link's game id.
     */
    private Activity freeGameFromTheAccountPage(int button, String[] game) throws Exception {
        server = AppTestSupport.startServer("basename");
        Activity main = AppTestSupport.launchToMain();
        Activity account = AppTestSupport.startNext();
        account.findViewById(button).performClick();
        Activity freeGames = AppTestSupport.startNext();
        assertEquals(FreeGameActivity.class, freeGames.getClass());

        WebView web = freeGames.findViewById(R.id.web_view);
        // The WebView loads nothing here, so the page is fetched over HTTP to read its links.
        String page = HttpDataService.getRemoteData(shadowOf(web).getLastLoadedUrl());
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(link.find());
        // game is a one-element out parameter. The decoded link is split on '#' and the third
        // piece is the id: a link decoding to app#free#1234 gives 1234, and one with fewer than
        // two '#' throws.
        game[0] = java.net.URLDecoder.decode(link.group(1), "UTF-8").split("#")[2];
        // The raw, still-encoded link is passed to the client, which picks the game and finishes
        // the free-game page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        AppTestSupport.idleUntil(freeGames::isFinishing);
        AccountSignInTest.deliverResult(account, freeGames);
        assertTrue(account.isFinishing());
        AccountSignInTest.deliverResult(main, account);
        assertFalse(main.isFinishing());

        View panel = main.findViewById(R.id.custom_view_freegame_container);
        // The panel shows only after the main screen has processed the account page's result, so
        // the test polls until it is shown.
        AppTestSupport.idleUntil(panel::isShown);
        assertTrue(NFLAccountManager.getAccount().isWatchingFreeGame());
        return main;
    }

    @Test
    public void phonePageLinkSelectsTheFreeGameWhichTheGamesTabOpens() throws Exception {
        String[] game = new String[1];
        Activity main = freeGameFromTheAccountPage(R.id.account_watch_more, game);
        // The game fragment appears asynchronously, so the test polls until one with a game
        // argument is visible.
        AppTestSupport.idleUntil(() -> openedGame(main) != null);
        // Ids are compared after trimming, so whitespace around the fragment's game id does not
        // break the match.
        assertEquals(game[0], openedGame(main).getId().trim());

        main.findViewById(R.id.watch_more).performClick();
        // The main screen's watch_more button must launch FreeGameActivity again.
        AppTestSupport.started(FreeGameActivity.class);
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void tabletPageLinkSelectsTheFreeGameWhichTheGamesTabOpens() throws Exception {
        String[] game = new String[1];
        Activity main = freeGameFromTheAccountPage(R.id.watch_free_game, game);
        Fragment games = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragments_container);
        assertTrue(games instanceof GamesFragment_Tablet);
        // The tablet shows games in a single GamesFragment_Tablet, so the test reads its mGame
        // field by reflection and polls until it holds the linked game.
        AppTestSupport.idleUntil(() -> ReflectionHelpers.getField(games, "mGame") != null
                && game[0].equals(((Game) ReflectionHelpers.getField(games, "mGame")).getId().trim()));
    }

    /** The game of the game screen the main screen shows, or null. */
    private static Game openedGame(Activity main) {
        // Keeps the last visible fragment whose arguments carry a game; null entries in the
        // fragment list are skipped.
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
        // Waits for the alert titled with the playoff prompt and ignores others; String.valueOf
        // turns a null title into text, so equals cannot throw.
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The account activity is built from the intent the dialog's button started, and setup
        // runs its lifecycle so it can open the packages itself.
        Robolectric.buildActivity(AccountActivity.class, AppTestSupport.started(AccountActivity.class)).setup();
        AppTestSupport.started(AccountPackagesActivity.class); // the account page opens the packages at once
    }
}
