/*
 * Drives the games gallery and a game's screens on the main activity through abstract @Test
 * methods; subclasses supply the variant, and the qualifiers they run under make tablet() true or
 * false. start launches the app and stores it in the field main, which every view helper searches,
 * so start must run before any of them. Time moves only through later and refreshes, which advance
 * the main looper's clock; refreshes also sleeps real time so that requests can answer. Views are
 * looked up by id and visibility over the whole decor view, because phone and tablet layouts use
 * different ids for the same control.
 */
package com.garlavo.android.nfl.library.fragment.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlavo.android.nfl.AppTestSupport;
import com.garlavo.android.nfl.library.NFLTeamsManager;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.android.nfl.library.widget.ThreeCardsGallery;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.android.nfl.video.VideoGameTest;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.media.control.impl.CommonVideoController;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Predicate;

import stub.server.StubServer;

/**
 * The games pages and a game's screens as the app joins them, on the stand-in server; each subclass runs
 * them for one variant ("shaw" or "basename") on a phone or a tablet (its qualifiers).
 */
public abstract class GamesScreens {

    /**
     * Assigned in start; every test reaches start, directly or through subscribersWeekWithFirst.
     */
    private StubServer server;
    /**
     * Set by start and read by every helper that searches the screen.
     */
    protected Activity main;

    protected abstract String variant();

    protected boolean tablet() {
        // Read from resources, so it follows the running qualifiers; any value other than 0 counts
        // as a tablet.
        return RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.current_device_type) != 0;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the stand-in and the app to its main screen, with a user (name, password) signed in if given. */
    protected Activity start(String... userAndPassword) throws Exception {
        server = AppTestSupport.startServer(variant());
        // Only the first two arguments are used; a name without a password would throw
        // ArrayIndexOutOfBoundsException.
        if (userAndPassword.length > 0) {
            AppTestSupport.signIn(userAndPassword[0], userAndPassword[1]);
        }
        main = AppTestSupport.launchToMain();
        // Guards against launching the wrong variant: the main class name contains "Shaw" exactly
        // when the variant is "shaw".
        assertEquals(variant().equals("shaw"), main.getClass().getSimpleName().contains("Shaw"));
        return main;
    }

    // ------------------------------------------------------------------ 1. the week's games

    @Test
    public void weekShowsTeamsAndStatusFavouritesFirstRefreshedAndNoDataMessage() throws Exception {
        // Favourites are set before start, so the first load already puts a MIA game at the top.
        Context app = RuntimeEnvironment.getApplication();
        SettingsUtil.setFavoriteTeams(app, new LinkedHashSet<>(Arrays.asList("MIA")));
        start();
        ListView list = loadedList();
        assertTrue(plays(game(list, 0), "MIA"));
        // Both sides are upper-cased, so the city is compared regardless of the text style the row
        // uses.
        assertEquals(cityOf(game(list, 0).getAwayTeam().getId()).toUpperCase(), text(row(list, 0), R.id.awayTeamTxt).toUpperCase());
        // another favourite is seen at the next refresh of the list (shaw: its schedule's period)
        SettingsUtil.setFavoriteTeams(app, new LinkedHashSet<>(Arrays.asList("CAR")));
        // Each variant refreshes on its own config key; 1000 ms is added so the step passes the
        // refresh moment. For example, a period of 60000 advances the clock 61000 ms.
        later(Long.parseLong(ConfigManager.getValue(variant().equals("shaw") ? "refreshFrequency" : "refreshGamesFrequency")) + 1000);
        AppTestSupport.idleUntil(() -> plays(game(list, 0), "CAR"));
        // the CAR game is final: its status, and its scores only once the setting says so
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.awayScoreTxt).getVisibility());
        // Scores stay hidden until the setting is switched on, which is what the GONE check above
        // confirms first.
        toggleScores();
        AppTestSupport.idleUntil(() -> row(list, 0).findViewById(R.id.awayScoreTxt).getVisibility() == View.VISIBLE);
        View row = row(list, 0);
        assertEquals("FINAL", text(row, R.id.gamePeriodTxt).toUpperCase());
        assertTrue(text(row, R.id.awayScoreTxt).matches("\\d+"));
    }

    // ------------------------------------------------------------------ 2. another week or season

    @Test
    public void weekChooserAndArrowsMoveTheGalleryAndLoadThatWeek() throws Exception {
        // The first load is waited for, so that a late initial answer cannot overwrite the chosen
        // week.
        start();
        loadedList();
        chooseWeek("Preseason Week 1");
        assertEquals("Preseason Week 1", weekLabel());
        ListView list = loadedList();
        // The L suffix makes the multiplication long: 720 × 3600000 = 2,592,000,000, which would
        // overflow an int.
        long monthAgo = System.currentTimeMillis() - 30 * 24 * 3600000L;
        assertTrue(game(list, 0).getTime() < monthAgo); // that week's games, never the week before's
        // Phone and tablet layouts name the right arrow differently; null means the layout has
        // none.
        View right = firstView(main.getWindow().getDecorView(), v -> v.getId() == R.id.weekChooserBtn_R || v.getId() == R.id.week_chooer_right);
        if (right != null) { // the basename tablet has no arrows
            click(right);
            later(1000);
            assertEquals("Week 1", weekLabel());
            AppTestSupport.idleUntil(() -> game(currentList(), 0) != null && game(currentList(), 0).getTime() > monthAgo);
        }
        // the next round's games are not set yet: its feed has none
        chooseWeek("Divisional");
        // The card is captured once, so the wait watches the same card even if the gallery moves.
        View card = currentCard();
        AppTestSupport.idleUntil(() -> card.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertEquals(ConfigManager.getValue("noDataMessage"), text(card, R.id.error));
        if (right != null && !variant().equals("shaw")) { // the season before follows (shaw keeps the current one only)
            click(right);
            later(1000);
            assertEquals("Week 1", weekLabel());
            // 180 days is 15,552,000,000 ms; a first game older than that shows that the previous
            // season was loaded.
            long halfYearAgo = System.currentTimeMillis() - 180 * 24 * 3600000L;
            AppTestSupport.idleUntil(() -> game(currentList(), 0) != null && game(currentList(), 0).getTime() < halfYearAgo);
        }
    }

    // ------------------------------------------------------------------ 3. the countdown

    @Test
    public void upcomingGameCountsDownThenOpensItsVideoScreen() throws Exception {
        // a favourite's game is first: MIA plays hours from now (not yet in its pre-game show)
        SettingsUtil.setFavoriteTeams(RuntimeEnvironment.getApplication(), new LinkedHashSet<>(Arrays.asList("MIA")));
        // No user is signed in here, so tapping the game shows the countdown rather than a stream.
        start();
        ListView list = loadedList();
        Game game = game(list, 0);
        tap(list, 0);
        assertTrue(shownView(R.id.CDC_H_R) != null);
        // Passing 0 to text reads the found view itself.
        assertEquals(cityOf(game.getAwayTeam().getId()), text(shownView(R.id.teamCity_Left), 0));
        // The game's tabbed screen must not exist before kick-off.
        assertTrue(shownView(R.id.tabs_content) == null);
        // at zero the game's video screen opens
        later(game.getTime() - System.currentTimeMillis() + 5000);
        // Once the clock has moved past the game time plus 5 s, the countdown must be gone and the
        // game's tabs present.
        AppTestSupport.idleUntil(() -> shownView(R.id.tabs_content) != null && shownView(R.id.CDC_H_R) == null);
    }

    /**
     * A subscriber waits on the countdown of MIA's game, hours away, until the game's pre-game
     * show. The shaw phone's games carry no extras, so its countdown goes by the kick-off it was
     * opened with (the pre-game test shows that path).
     */
    protected void upcomingGameOpensItsLiveStreamOnceTheStandInsPregameShowStarts() throws Exception {
        ListView list = subscribersWeekWithFirst("MIA");
        Game game = game(list, 0);
        tap(list, 0);
        FragmentManager fm = ((FragmentActivity) main).getSupportFragmentManager();
        // The back-stack depth after the tap is the baseline for the stacking check below.
        int pages = fm.getBackStackEntryCount();
        // The longer of the two periods is used, so each step covers a refresh of either kind.
        long period = Math.max(Long.parseLong(ConfigManager.getValue("refreshFrequency")),
                Long.parseLong(ConfigManager.getValue("refreshGamesFrequency")));
        // Two refreshes without any change on the server must leave the countdown in place.
        refreshes(period, 2);
        assertTrue(shownView(R.id.CDC_H_R) != null);
        // the stand-in's kick-off follows: at the next refresh the game's screen opens and plays live
        server.startPregame(game.getId());
        later(period + 1000);
        CommonVideoController player = VideoGameTest.controller(main);
        VideoGameTest.awaitPlaying(player);
        // The expected live URL is built from the server's base URL and the game id.
        assertEquals(server.getBaseUrl() + "/streams/game/" + game.getId() + "/live/master.m3u8", VideoGameTest.stream(player));
        if (!tablet()) { // three refreshes later one game screen stands above the preview, and back leaves it
            // Three more refreshes must add no further game screens: the depth is the baseline
            // plus the one screen just opened, and back returns to the countdown.
            refreshes(period, 3);
            assertEquals(pages + 1, fm.getBackStackEntryCount());
            main.onBackPressed();
            idle();
            assertTrue(shownView(R.id.CDC_H_R) != null);
        }
    }

    @Test
    public void gameInItsPregameShowOpensItsLiveStream() throws Exception {
        // KC plays within the hour: in its pre-game show a subscriber's tap plays its live stream at once
        ListView list = subscribersWeekWithFirst("KC");
        Game game = game(list, 0);
        // The test depends on the server's KC game already being in its pre-game show; otherwise
        // the tap would not stream.
        assertTrue(game.isPregame());
        tap(list, 0);
        CommonVideoController player = VideoGameTest.controller(main);
        VideoGameTest.awaitPlaying(player);
        assertEquals(server.getBaseUrl() + "/streams/game/" + game.getId() + "/live/master.m3u8", VideoGameTest.stream(player));
        FragmentManager fm = ((FragmentActivity) main).getSupportFragmentManager();
        // The depth is measured after playback starts, so any page the countdown opened at
        // kick-off would show as a difference.
        int pages = fm.getBackStackEntryCount();
        // at kick-off a countdown left under the game's screen opens nothing more
        later(game.getTime() - System.currentTimeMillis() + 5000);
        // An unchanged depth means the countdown left underneath opened nothing at kick-off.
        assertEquals(pages, fm.getBackStackEntryCount());
    }

    /** Starts the app with a subscriber signed in and the team (a favourite) first in the week's list. */
    private ListView subscribersWeekWithFirst(String team) throws Exception {
        SettingsUtil.setFavoriteTeams(RuntimeEnvironment.getApplication(), new LinkedHashSet<>(Arrays.asList(team)));
        // Every media source reports a 30000 ms duration with a preparation delay of 0, so the
        // player can reach the playing state under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        boolean shaw = variant().equals("shaw");
        // Each variant has its own subscriber credentials on the server.
        start(shaw ? "shawgo" : "season", shaw ? "shawgo1" : "season1");
        return loadedList();
    }

    // ------------------------------------------------------------------ 4. a game's details

    @Test
    public void finalGameShowsPlayByPlayScoringAndStatsInTheSlidingPanel() throws Exception {
        // CAR played yesterday: its game is final and first
        SettingsUtil.setFavoriteTeams(RuntimeEnvironment.getApplication(), new LinkedHashSet<>(Arrays.asList("CAR")));
        // The CAR game is final, so the tap opens its details screen straight away.
        start();
        tap(loadedList(), 0);
        AppTestSupport.idleUntil(() -> shownView(R.id.tabs_content) != null);
        // Each tab is clicked and its content is waited for in turn, because the next tab's check
        // looks only for views that are shown.
        click(shownView(R.id.tab_play_by_play));
        AppTestSupport.idleUntil(() -> shownView(R.id.quarterDetailsTxt_Des) != null);
        click(shownView(R.id.tab_scoring_summary));
        AppTestSupport.idleUntil(() -> shownView(R.id.quarterDetailsTxt_Title) != null);
        assertTrue(text(shownView(R.id.quarterDetailsTxt_Title), 0).length() > 0);
        click(shownView(R.id.tab_stats));
        AppTestSupport.idleUntil(() -> shownView(R.id.comp_Video_Stats_AwayTeam_Content) != null);
        // The phone shows one team at a time, so choosing home hides away; both cases must end
        // with the home table shown.
        if (!tablet()) { // the phone shows one team at a time, the tablet both
            click(shownView(R.id.comp_Video_Stats_HomeTeam_Tabs));
            assertTrue(shownView(R.id.comp_Video_Stats_AwayTeam_Content) == null);
        }
        assertTrue(shownView(R.id.comp_Video_Stats_HomeTeam_Content) != null);
        // a refresh of the stats puts its table in place of the one shown
        refreshes(Long.parseLong(ConfigManager.getValue("condensedDuration")), 1);
        // Exactly one home-stats table must exist in the whole window, so a refresh that added a
        // second table instead of replacing the first fails.
        assertEquals(1, AppTestSupport.views(main.getWindow().getDecorView(), v -> v.getId() == R.id.comp_Video_Stats_HomeTeam_Content).size());
        // the arrow slides the panel over the player and back
        View bottom = shownView(R.id.bottom);
        // The panel's top before sliding is the reference for both moves.
        int top = bottom.getTop();
        click(shownView(R.id.arrow));
        // Two seconds of looper time let the slide finish before the position is read.
        later(2000);
        assertTrue(bottom.getTop() < top);
        click(shownView(R.id.arrow));
        later(2000);
        assertEquals(top, bottom.getTop());
    }

    // ------------------------------------------------------------------ helpers

    /** Taps the game at a position of a week's list (shown on screen). */
    protected static void tap(ListView list, int position) {
        // Adapter positions count the list's header views; with one header, game 0 is adapter
        // position 1.
        int at = position + list.getHeaderViewsCount();
        // The row view, the adapter position and the item id at that position are passed, as a
        // real tap would deliver them.
        list.performItemClick(row(list, position), at, list.getItemIdAtPosition(at));
        idle();
    }

    /** The view of that id shown on the main screen, or null. */
    protected View shownView(int id) {
        // Search is depth-first over the window and stops at the first match; isShown skips copies
        // of the id inside hidden cards or pages.
        return firstView(main.getWindow().getDecorView(), v -> v.getId() == id && v.isShown());
    }


    /** Opens the week chooser and picks the week of that label. */
    protected void chooseWeek(String label) {
        // Each layout uses a different id for the week chooser, so any of the three opens it.
        click(firstView(main.getWindow().getDecorView(), v -> v.getId() == R.id.weekChooserPanel_Btn
                || v.getId() == R.id.week_chooser_container || v.getId() == R.id.week_chooser));
        View popup = latestPopup();
        // Only shown TextViews whose text equals the label are matched, so hidden entries with the
        // same text are skipped.
        click(firstView(popup, v -> v instanceof TextView && label.equals(((TextView) v).getText().toString()) && v.isShown()));
        // One second of looper time lets the gallery move to the picked week.
        later(1000);
    }

    protected String weekLabel() {
        // Phone and tablet show the week label under different ids.
        return text(main.getWindow().getDecorView(), tablet() ? R.id.week_chooser_text_top : R.id.weekChooserTxt_Week);
    }


    /** Switches the scores setting on where this screen offers it. */
    protected void toggleScores() {
        if (tablet()) {
            // The tablet has the toggle on screen, under one of two ids depending on orientation.
            click(firstView(main.getWindow().getDecorView(), v -> v.getId() == R.id.scores_toggle || v.getId() == R.id.scores_toggle_land));
        } else {
            // The phone reaches the scores setting through the settings popup.
            click(R.id.settings);
            View popup = latestPopup();
            popup.findViewById(R.id.settings_scores).performClick();
        }
        idle();
    }

    /** The popup window shown last. */
    protected static PopupWindow latestPopupWindow() {
        // The shadow's field is read by reflection; it is null until a popup has been shown, and
        // latestPopup would then throw a NullPointerException.
        return ReflectionHelpers.getField(Shadows.shadowOf(RuntimeEnvironment.getApplication()), "latestPopupWindow");
    }

    protected static View latestPopup() {
        return latestPopupWindow().getContentView();
    }

    protected static String cityOf(String team) {
        // Looks the team up by its abbreviation; an unknown abbreviation depends on what
        // getNFLTeamByAbbr returns.
        return NFLTeamsManager.getInstance().getNFLTeamByAbbr(team).city;
    }

    protected void click(int id) {
        click(main.findViewById(id));
    }

    protected static void click(View v) {
        // Every click is followed by an idle, so its posted work runs before the next check.
        v.performClick();
        idle();
    }

    /** The text of the view of that id in the parent (0: the parent itself). */
    protected static String text(View parent, int id) {
        // Id 0 reads the parent itself; otherwise the view is looked up inside the parent and must
        // be a TextView.
        return ((TextView) (id == 0 ? parent : parent.findViewById(id))).getText().toString();
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Lets refresh periods pass, each with a real second for its requests to answer. */
    protected static void refreshes(long period, int count) throws InterruptedException {
        // Each round advances the looper by the period plus 1000 ms, then by 100 further slices of
        // 10 ms, each after 10 ms of real sleep. The looper thus moves period + 2000 ms while
        // about one real second passes; for example, a period of 5000 ms with count 2 moves it
        // 14000 ms.
        for (int i = 0; i < count; i++) {
            later(period + 1000);
            for (int ms = 0; ms < 1000; ms += 10) {
                Thread.sleep(10);
                later(10);
            }
        }
    }

    /** Lets the given time pass on the main looper's clock. */
    protected static void later(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    protected static boolean plays(Game game, String team) {
        return game != null && (team.equals(game.getHomeTeam().getId()) || team.equals(game.getAwayTeam().getId()));
    }

    /** The game at a position of a week's list (after its header, if any). */
    protected static Game game(ListView list, int position) {
        // Positions skip the header views; at the footer or beyond, null is returned.
        int at = position + list.getHeaderViewsCount();
        // For example, one header and no footers in a list holding only the header give at = 1 and
        // a count of 1, so the result is null, and an empty week reads as not loaded.
        return at < list.getCount() - list.getFooterViewsCount() ? (Game) list.getItemAtPosition(at) : null;
    }

    /** The row (shown) of the game at a position of a week's list. */
    protected static View row(ListView list, int position) {
        // Children are numbered from the first visible position, so a row scrolled off screen
        // gives null.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** The list of the week the games gallery shows, once its games are there. */
    protected ListView loadedList() {
        // A one-element array lets the lambda store the list it found while the wait runs.
        ListView[] list = new ListView[1];
        // The list counts as loaded only when it is visible and has both its first game and that
        // game's row view.
        AppTestSupport.idleUntil(() -> (list[0] = currentList()) != null && list[0].getVisibility() == View.VISIBLE
                && game(list[0], 0) != null && row(list[0], 0) != null);
        return list[0];
    }

    /** The current card (in place) of the games gallery. */
    protected View currentCard() {
        // Only the fragments container is searched, so a gallery elsewhere on the screen is
        // ignored.
        ThreeCardsGallery gallery = (ThreeCardsGallery) firstView(main.findViewById(R.id.fragments_container), v -> v instanceof ThreeCardsGallery);
        for (int i = 0; gallery != null && i < gallery.getChildCount(); i++) {
            View card = gallery.getChildAt(i);
            // The card in place is the visible one whose left edge equals the gallery's scroll
            // offset; during a slide no card matches and null is returned.
            if (card.getLeft() - gallery.getScrollX() == 0 && card.getVisibility() == View.VISIBLE) {
                return card;
            }
        }
        return null;
    }

    protected ListView currentList() {
        View card = currentCard();
        // Null when no card is in place, so callers can keep waiting.
        return card == null ? null : (ListView) card.findViewById(R.id.list);
    }

    protected static View firstView(View root, Predicate<View> test) {
        // Pre-order search: the root is tested before its children, and the children are tested in
        // index order.
        if (test.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = firstView(group.getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T fragment(Class<T> cls) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            // The isInstance check precedes the cast, and hidden fragments of the class are
            // skipped.
            if (cls.isInstance(f) && f.isVisible()) {
                return (T) f;
            }
        }
        return null;
    }
}
