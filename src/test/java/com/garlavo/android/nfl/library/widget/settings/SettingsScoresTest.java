/*
 * Turns the display of scores on or off through each variant's controls, then checks the stored
 * setting and the scores shown in the games rows. startWithGames starts the stub server, launches
 * the main screen, waits for game rows and checks that none shows a score yet. assertScores
 * compares the stored setting and waits until score text appears or disappears to match.
 * popupContent is also used by the other settings tests to reach the popup the settings button
 * shows.
 */
package com.garlavo.android.nfl.library.widget.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garlavo.android.nfl.AppTestSupport;
import com.garlavo.android.nfl.library.ui.cc.SettingsClosedCaptionTest;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.android.nfl.shaw.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import stub.server.StubServer;

/**
 * Scores on and off from each variant's toggles; the setting is saved, announced, and the
 * open games list redraws with or without the scores.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScoresTest {

    /**
     * Assigned in startWithGames, which every test calls first.
     */
    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void basenamePhoneSettingsRow() throws Exception {
        Activity main = startWithGames("basename");
        main.findViewById(R.id.settings).performClick();
        View settings = popupContent();
        // Clicking the row itself flips the setting. The checkbox in the row is only asserted
        // afterwards, to show that it follows.
        settings.findViewById(R.id.settings_scores).performClick();
        assertScores(main, true);
        assertTrue(((CheckBox) settings.findViewById(R.id.settings_scores_toggle)).isChecked());
        // Closes the popup before the game screen is opened.
        settings.findViewById(R.id.settings_done_btn).performClick();

        // an open game screen covers its score when they go off
        SettingsClosedCaptionTest.openPlayedGame(main);
        View scoreOff = main.findViewById(R.id.score_off);
        // Scores are on at this point, so the cover over the game's score is hidden.
        assertEquals(View.GONE, scoreOff.getVisibility());
        main.findViewById(R.id.settings).performClick();
        // A second click on the row flips the scores back off, and the open game screen must then
        // show its cover.
        popupContent().findViewById(R.id.settings_scores).performClick();
        assertFalse(SettingsUtil.getDisplayScores(main));
        AppTestSupport.idleUntil(() -> scoreOff.getVisibility() == View.VISIBLE);
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void basenameTabletSettingsRowAndGamesToggle() throws Exception {
        Activity main = startWithGames("basename");
        main.findViewById(R.id.settings).performClick();
        View settings = popupContent();
        settings.findViewById(R.id.settings_scores).performClick();
        assertScores(main, true);
        // The tablet games screen has its own toggle, which must already reflect the setting made
        // in the popup.
        CheckBox gamesToggle = (CheckBox) main.findViewById(R.id.scores_toggle);
        assertTrue(gamesToggle.isChecked());

        // Turning scores off from the games toggle must also uncheck the toggle in the still-open
        // settings popup.
        gamesToggle.performClick();
        assertScores(main, false);
        assertFalse(((CheckBox) settings.findViewById(R.id.settings_scores_toggle)).isChecked());
    }

    @Test
    public void shawPhoneSettingsRow() throws Exception {
        Activity main = startWithGames("shaw");
        main.findViewById(R.id.settings).performClick();
        popupContent().findViewById(R.id.settings_scores).performClick();
        assertScores(main, true);
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void shawTabletScoreToggles() throws Exception {
        Activity main = startWithGames("shaw");
        // The landscape and portrait toggles share the setting, so clicking one leaves the other
        // checked.
        main.findViewById(R.id.scores_toggle_land).performClick();
        assertScores(main, true);
        assertTrue(((CheckBox) main.findViewById(R.id.scores_toggle_port)).isChecked());
    }

    /** The variant's main screen with its games list shown, scores off (the default). */
    private Activity startWithGames(String variant) throws Exception {
        server = AppTestSupport.startServer(variant);
        Activity main = AppTestSupport.launchToMain();
        // Waits until game rows exist, whatever their score state, by counting score fields
        // without the shown filter.
        AppTestSupport.idleUntil(() -> scoreViews(main.getWindow().getDecorView(), false) > 0);
        // No score field shows text yet, which confirms that scores start off.
        assertEquals(0, scoreViews(main.getWindow().getDecorView(), true));
        return main;
    }

    static View popupContent() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The setting is stored and the open list shows scores of played games, or none. */
    private static void assertScores(Activity main, boolean on) {
        assertEquals(on, SettingsUtil.getDisplayScores(main));
        View root = main.getWindow().getDecorView();
        // Waits until whether any score is shown equals on. For example, on=false waits for the
        // count to reach 0.
        AppTestSupport.idleUntil(() -> (scoreViews(root, true) > 0) == on);
    }

    /** Score fields in the games rows; only those showing a score when shownOnly. */
    private static int scoreViews(View root, boolean shownOnly) {
        // Counts one awayScoreTxt per game row. With shownOnly, a field counts only if it is shown
        // on screen and its text is non-empty, so a hidden or blank score counts only when
        // shownOnly is false.
        return AppTestSupport.views(root, v -> v.getId() == R.id.awayScoreTxt
                && (!shownOnly || v.isShown() && ((TextView) v).getText().length() > 0)).size();
    }
}
