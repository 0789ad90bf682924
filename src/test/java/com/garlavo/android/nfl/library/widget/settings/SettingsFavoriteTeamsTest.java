/*
 * Picks a team from the games lists on the main screen, makes it a favourite through the settings
 * popup, and waits until every list holding its games starts with one of them. It then fills the
 * favourites up to five and checks that a sixth pick raises an alert mentioning 5 and leaves the
 * stored favourites unchanged, with the first pick still first. Both tests run chooseFavorites,
 * once under tablet qualifiers. Game lists are read straight from the adapters of every
 * AdapterView in the window, and rows are tapped by climbing from their label up to the list.
 */
package com.garlavo.android.nfl.library.widget.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.garlavo.android.nfl.AppTestSupport;
import com.garlavo.android.nfl.library.NFLTeamsManager;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.android.nfl.shaw.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

/**
 * Favourite teams from the settings page (phone and tablet): saved, announced, the open
 * games lists put the favourite's games first, and a sixth team is refused with an alert.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFavoriteTeamsTest {

    /**
     * Assigned in chooseFavorites, so stopServer has a server to stop after either test.
     */
    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void basenamePhone() throws Exception {
        chooseFavorites();
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void basenameTablet() throws Exception {
        chooseFavorites();
    }

    private void chooseFavorites() throws Exception {
        server = AppTestSupport.startServer("basename");
        Activity main = AppTestSupport.launchToMain();
        View root = main.getWindow().getDecorView();
        // The games lists fill asynchronously, so the test waits until at least one adapter holds
        // games.
        AppTestSupport.idleUntil(() -> !gameLists(root).isEmpty());
        // the home team of the last game of a list: not first until it is a favourite
        Game[] games = gameLists(root).stream().filter(g -> g.length > 1).findFirst().get();
        // The home team's id is used as the abbreviation both for the lookup in NFLTeamsManager
        // and for matching games in plays.
        String favorite = games[games.length - 1].getHomeTeam().getId();
        // Before choosing, the team's games must not all lead their lists, so the wait after
        // choosing proves that the favourite caused the change.
        assertFalse(favoriteGamesFirst(root, favorite));

        main.findViewById(R.id.settings).performClick();
        View settings = SettingsScoresTest.popupContent();
        settings.findViewById(R.id.settings_favorite_teams).performClick();
        assertTrue(settings.findViewById(R.id.setting_page_favorite_teams).isShown());
        NFLTeamsManager teams = NFLTeamsManager.getInstance();
        tapTeam(settings, teams.getNFLTeamByAbbr(favorite).name);
        // Waits until every shown list that holds the favourite's games starts with one of them.
        AppTestSupport.idleUntil(() -> favoriteGamesFirst(root, favorite));

        List<String> others = new ArrayList<>();
        for (NFLTeamsManager.NFLTeam team : teams.getAllNFLTeams()) {
            // Only normal teams other than the first pick are counted, in the order getAllNFLTeams
            // gives them.
            if (team.isNormal && !team.abbr.equals(favorite)) {
                others.add(team.name);
            }
        }
        // Four more picks plus the first make five favourites, the count asserted next.
        for (int i = 0; i < 4; i++) {
            tapTeam(settings, others.get(i));
        }
        assertEquals(5, SettingsUtil.getFavoriteTeams(main).size());
        // The fifth name in others is the sixth pick overall. It must raise an alert whose message
        // contains "5", and it must not be stored.
        tapTeam(settings, others.get(4));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertTrue(((TextView) alert.findViewById(android.R.id.message)).getText().toString().contains("5"));
        assertEquals(5, SettingsUtil.getFavoriteTeams(main).size());
        // The first element the stored favourites yield must be the first team chosen, so their
        // order is the order of choosing.
        assertEquals(favorite, SettingsUtil.getFavoriteTeams(main).iterator().next());
    }

    /** Taps the team's row in the favourite teams page (either list on the tablet). */
    private static void tapTeam(View settings, String name) {
        // Finds the first TextView with id text whose label equals the name. get(0) fails the test
        // if the team is not listed.
        View row = AppTestSupport.views(settings, v -> v.getId() == R.id.text && name.equals(((TextView) v).getText().toString())).get(0);
        // Climbs until the parent is one of the two lists, the favourites list or the add list.
        // The click then lands on the list's own row view rather than on its label.
        while (((View) row.getParent()).getId() != R.id.favorite_teams && ((View) row.getParent()).getId() != R.id.add_favorite_teams) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** Each shown list that has a game of the team starts with it (and some list has one). */
    private static boolean favoriteGamesFirst(View root, String abbr) {
        // Stays false unless some list holds a game of the team, so a team absent from every list
        // does not count as first.
        boolean found = false;
        for (Game[] games : gameLists(root)) {
            for (Game game : games) {
                if (plays(game, abbr)) {
                    found = true;
                    // For a list [A-B, C-FAV, FAV-D], the game at index 1 plays FAV but the game
                    // at index 0 does not, so the method returns false.
                    if (!plays(games[0], abbr)) {
                        return false;
                    }
                }
            }
        }
        return found;
    }

    private static boolean plays(Game game, String abbr) {
        return abbr.equals(game.getHomeTeam().getId()) || abbr.equals(game.getAwayTeam().getId());
    }

    /** The games of every list of games under the view, in their shown order. */
    private static List<Game[]> gameLists(View root) {
        List<Game[]> lists = new ArrayList<>();
        for (View view : AppTestSupport.views(root, v -> v instanceof AdapterView)) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            // Lists with header or footer views wrap their adapter, so it is unwrapped to reach
            // the games themselves.
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            // Empty adapters, and adapters whose first item is not a Game, are skipped.
            if (adapter != null && adapter.getCount() > 0 && adapter.getItem(0) instanceof Game) {
                Game[] games = new Game[adapter.getCount()];
                for (int i = 0; i < games.length; i++) {
                    games[i] = (Game) adapter.getItem(i);
                }
                lists.add(games);
            }
        }
        return lists;
    }
}
