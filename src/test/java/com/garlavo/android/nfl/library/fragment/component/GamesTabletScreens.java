/*
 * Adds tablet-only cases to those inherited from GamesScreens; each concrete subclass supplies
 * variant() and its tablet qualifiers, and the portrait test branches on whether variant() is
 * "shaw". That test opens and closes the games-list popup. For variants other than shaw, it then
 * walks the full-screen schedule bar from a started game to the Red Zone page and on to the
 * Network page. The private helpers read games from the bar's adapter, and turn team abbreviations
 * into names through NFLTeamsManager, so the loop can compare a game with the player's title.
 */
package com.garlavo.android.nfl.library.fragment.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.garlavo.android.nfl.AppTestSupport;
import com.garlavo.android.nfl.library.NFLTeamsManager;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.widget.NlListView;
import com.garlavo.android.nfl.shaw.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The games screens' tablet-only cases, run with those every device has. */
public abstract class GamesTabletScreens extends GamesScreens {

    /**
     * The position must be below the adapter's count, and the adapter must already be set, which
     * the idleUntil waits before each use make sure of.
     */
    private static Game game(NlListView bar, int position) {
        return (Game) bar.getAdapter().getItem(position);
    }

    /**
     * Turns a team abbreviation into its full name, which is the form the player title shows.
     */
    private static String nameOf(String team) {
        return NFLTeamsManager.getInstance().getNFLTeamByAbbr(team).name;
    }

    /** The player's title: the game it holds. */
    private String playerTitle() {
        // The title view's id comes from the media library's R rather than the app's; text(..., 0)
        // comes from GamesScreens.
        return text(main.findViewById(com.garlavo.media.nfl.R.id.m_title), 0);
    }

    @Test
    public void upcomingGameOpensItsLiveStreamOnceItsPregameShowStarts() throws Exception {
        // Runs the GamesScreens case of that name as a test of its own in every tablet subclass.
        upcomingGameOpensItsLiveStreamOnceTheStandInsPregameShowStarts();
    }

    @Test
    public void portraitPanelAndFullScreenScheduleBarJumps() throws Exception {
        // The "+" prefix changes only the orientation and keeps the subclass's sw720dp-land
        // qualifiers; it must be set before start() builds the screen.
        RuntimeEnvironment.setQualifiers("+port");
        start();
        // portrait: the page's panel (the games list) opens in a popup from the current tab or the guide button
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.tabs);
        // The shaw layout opens the panel from its guide button; other variants open it by
        // clicking the tab that is already checked.
        View toggle = variant().equals("shaw") ? main.findViewById(R.id.guide_button) : tabs.findViewById(tabs.getCheckedRadioButtonId());
        click(toggle);
        PopupWindow popup = latestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) firstView(popup.getContentView(), v -> v instanceof ListView && v.isShown());
        // Waits until the popup list holds a first game, so the panel has loaded before the second
        // click on the same toggle closes it.
        AppTestSupport.idleUntil(() -> game(list, 0) != null);
        click(toggle);
        assertFalse(popup.isShowing());
        if (variant().equals("shaw")) {
            return; // the shaw tablet's player has no schedule bar
        }
        // the full-screen player's schedule bar (none in window mode): another game of the week, then Red Zone, then Network
        assertTrue(shownView(R.id.schedule_games) == null);
        click(main.findViewById(com.garlavo.media.nfl.R.id.m_full_screen));
        NlListView bar = (NlListView) shownView(R.id.schedule_games);
        // More than one game is needed, since the loop below must find a game other than the one
        // playing.
        AppTestSupport.idleUntil(() -> bar.getAdapter() != null && bar.getAdapter().getCount() > 1);
        int other = 0; // a game that has started (upcoming ones can't be picked), not the one playing
        // Skips upcoming games and the game whose away team's name is in the title; e.g. if
        // position 0 is upcoming and position 1 is playing, other ends at 2. The feed must hold
        // such a game for the loop to stop inside the adapter.
        while (game(bar, other).getS() == Game.S_UPCOMING || playerTitle().contains(nameOf(game(bar, other).getAwayTeam().getId()))) {
            other++;
        }
        String away = nameOf(game(bar, other).getAwayTeam().getId());
        // Selecting the row first makes getSelectedView return that row's view for the click.
        bar.setSelection(other); // scrolled to it
        click(bar.getSelectedView());
        // The title starts with the chosen game's away team name once that game plays, which marks
        // the switch.
        AppTestSupport.idleUntil(() -> playerTitle().startsWith(away));
        click(shownView(R.id.schedule_redzone));
        // the page opens with its player in full screen, the bar on it
        AppTestSupport.idleUntil(() -> fragment(RedzoneFragment_Tablet.class) != null && shownView(R.id.schedule_network) != null);
        click(shownView(R.id.schedule_network));
        AppTestSupport.idleUntil(() -> fragment(NetworkFragment_Tablet.class) != null);
    }
}
