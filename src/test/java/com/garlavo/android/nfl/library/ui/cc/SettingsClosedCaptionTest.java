/*
 * Drives the closed-caption settings on the phone activity and on the tablet dialog against a stub
 * server started in each test. It then reads the saved style from Configuraion.CC and the player's
 * caption Paint. Two @Before methods run first: one makes Robolectric's spinner notify its
 * listener as a device would, and the other clears the Configuraion singleton. Each test opens the
 * main screen and the player, changes grid values through pick, and compares what was saved with
 * what the caption drawer paints. stopServer clears the system property and stops the server.
 */
package com.garlavo.android.nfl.library.ui.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.garlavo.android.nfl.AppTestSupport;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.media.control.VideoClosedCaptionDrawer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

import stub.server.StubServer;

/**
 * The closed-caption style from settings (ClosedCaptionActivity on the phone, the dialog
 * on the tablet): each control changes the preview; OK saves and the open player's captions take
 * the style, Close keeps the saved one, Reset goes back to the defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsClosedCaptionTest {

    /**
     * Started inside each test, since the variant is chosen there, and stopped in stopServer.
     */
    private StubServer server;

    @Before
    public void spinnerAsOnADevice() {
        // a device tells the font spinner's listener of setSelection on the next layout, not at once
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @Before
    public void forgetCaptionStyle() throws Exception {
        // the app's singleton, made once per process; the sandbox outlives a test
        Field field = Configuraion.class.getDeclaredField("sConfiguraion");
        field.setAccessible(true);
        field.set(null, null);
    }

    @After
    public void stopServer() {
        // System properties are process-wide, so the real spinner selection is switched off again
        // for other test classes.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        server.stop();
    }

    @Test
    public void basenamePhoneActivity() throws Exception {
        server = AppTestSupport.startServer("basename");
        FragmentActivity main = (FragmentActivity) AppTestSupport.launchToMain();
        // The player must be open so that the caption drawer, and its paint, exist before
        // captionPaint reads them.
        openPlayedGame(main);
        Paint captions = captionPaint(main);
        // The saved color before any change, used to show that Close saves nothing.
        int savedColor = Configuraion.CC.getInstance(main).color;

        // Close: nothing is saved
        Activity cc = openCaptionSettings(main);
        // pick chooses a color other than the saved one, so a save on Close would show.
        pick(cc.getWindow().getDecorView(), R.id.cc_text_color_grid, savedColor);
        cc.findViewById(R.id.cc_closed).performClick();
        assertTrue(cc.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(cc).getResultCode());
        assertEquals(savedColor, Configuraion.CC.getInstance(main).color);

        // OK: every control is saved, then the player's captions take the style
        cc = openCaptionSettings(main);
        View root = cc.getWindow().getDecorView();
        TextView preview = (TextView) root.findViewById(R.id.cc_preview_text);
        // The preview's text color follows the grid at once, before OK.
        int color = pick(root, R.id.cc_text_color_grid, savedColor);
        assertEquals(color, preview.getCurrentTextColor());
        // Each grid is passed its current saved value, so pick changes every control.
        int background = pick(root, R.id.cc_text_background_grid, Configuraion.CC.getInstance(main).background);
        // size is cast to int for pick, and the saved size is compared back the same way.
        int size = pick(root, R.id.cc_text_size_grid, (int) Configuraion.CC.getInstance(main).size);
        int edge = pick(root, R.id.cc_text_edge_grid, Configuraion.CC.getInstance(main).edgeStyle);
        Spinner font = (Spinner) root.findViewById(R.id.cc_sp_font);
        // Position 4 is the font expected to save as "MONOSPACE"; with real spinner selection the
        // listener fires on a later layout, hence the wait on the preview typeface.
        font.setSelection(4);
        SeekBar opacity = (SeekBar) root.findViewById(R.id.cc_opacity_bar);
        opacity.setProgress(opacity.getMax() / 2);
        // setProgress does not call onStopTrackingTouch as a lifted finger would, so the listener
        // is called directly.
        Shadows.shadowOf(opacity).getOnSeekBarChangeListener().onStopTrackingTouch(opacity);
        AppTestSupport.idleUntil(() -> preview.getTypeface() == ClosedCaptionFontManager.getInatance().getTypeface().get(4).typeface);
        assertTrue(cc.findViewById(R.id.cc_ok).getGlobalVisibleRect(new Rect())); // below the settings, on screen
        cc.findViewById(R.id.cc_ok).performClick();
        assertTrue(cc.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(cc).getResultCode());

        Configuraion.CC saved = Configuraion.CC.getInstance(main);
        assertEquals(color, saved.color);
        assertEquals(background, saved.background);
        assertEquals(size, (int) saved.size);
        assertEquals(edge, saved.edgeStyle);
        assertEquals("MONOSPACE", saved.typeface);
        // Half of maxOpacity, within 1, since halving an odd maximum rounds.
        assertEquals(saved.maxOpacity / 2, saved.opacity, 1);
        // Robolectric does not route the result to main by itself; the captions are checked only
        // after it is delivered with the starting intent.
        Shadows.shadowOf(main).receiveResult(ccIntent, Activity.RESULT_OK, null);
        // The paint color combines the saved opacity with the chosen color through argb.
        assertEquals(Configuraion.CC.argb(saved.opacity, color), captions.getColor());
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void basenameTabletDialog() throws Exception {
        server = AppTestSupport.startServer("basename");
        FragmentActivity main = (FragmentActivity) AppTestSupport.launchToMain();
        // No game is opened on the tablet; the wait only makes sure the drawer exists for
        // captionPaint.
        AppTestSupport.idleUntil(() -> find(main.getWindow().getDecorView(), VideoClosedCaptionDrawer.class) != null);
        Paint captions = captionPaint(main);
        // Read before any change, so its values are the defaults that Reset must restore.
        Configuraion.CC defaults = Configuraion.CC.getInstance(main);

        View dialog = openCaptionDialog(main);
        pick(dialog, R.id.cc_text_color_grid, defaults.color);
        // The dialog's OK updates the paint directly, with no activity result involved.
        dialog.findViewById(R.id.cc_ok).performClick();
        Configuraion.CC saved = Configuraion.CC.getInstance(main);
        assertNotEquals(defaults.color, saved.color);
        assertEquals(Configuraion.CC.argb(saved.opacity, saved.color), captions.getColor());

        dialog = openCaptionDialog(main);
        // Reset alone, without OK, restores both the saved color and the paint.
        dialog.findViewById(R.id.cc_reset).performClick();
        assertEquals(defaults.color, Configuraion.CC.getInstance(main).color);
        // After reset, the paint matches defaults.getColor() rather than argb of opacity and
        // color.
        assertEquals(defaults.getColor(), captions.getColor());
    }

    /**
     * Set by openCaptionSettings, so the result can be delivered with the intent that started the
     * activity.
     */
    private Intent ccIntent;

    /** Settings, then their closed-caption row: the phone starts ClosedCaptionActivity. */
    private Activity openCaptionSettings(Activity main) {
        main.findViewById(R.id.settings).performClick();
        // The settings menu is a popup window; the closed-caption row is found in the latest one.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.settings_closed_caption).performClick();
        // Robolectric records the start without running the activity, so the activity is built
        // from the recorded intent.
        ccIntent = AppTestSupport.started(ClosedCaptionActivity.class);
        return Robolectric.buildActivity(ClosedCaptionActivity.class, ccIntent).setup().get();
    }

    /** Settings, then their closed-caption row: the tablet shows the dialog over the main screen. */
    private static View openCaptionDialog(FragmentActivity main) {
        main.findViewById(R.id.settings).performClick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.settings_closed_caption).performClick();
        // A one-element array lets the lambda store the fragment it finds, since locals captured
        // by a lambda must be effectively final.
        DialogFragment[] dialog = new DialogFragment[1];
        // Waits for the fragment, for its dialog to show, and for the color grid to be inflated in
        // its view.
        AppTestSupport.idleUntil(() -> (dialog[0] = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("ClosedCaptionSettingsFragment")) != null && dialog[0].getDialog().isShowing()
                && dialog[0].getView().findViewById(R.id.cc_text_color_grid) != null);
        return dialog[0].getView();
    }

    /** Taps the first choice of the grid other than the current value; returns the chosen value. */
    private static int pick(View root, int gridId, int current) {
        GridView grid = (GridView) root.findViewById(gridId);
        // Returns on the first value unlike current; if every value equals current, the loop ends
        // and the AssertionError follows.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            int value = (Integer) grid.getAdapter().getItem(i);
            if (value != current) {
                // wide enough for a finger on each of its choices
                assertTrue(grid.getWidth() >= grid.getNumColumns() * 12 * root.getResources().getDisplayMetrics().density);
                // A null view is passed; the click listener gets the position, and an id equal to
                // it.
                grid.performItemClick(null, i, i);
                return value;
            }
        }
        throw new AssertionError("one choice only");
    }

    /** Taps a played game in the games list, which opens its details and player. */
    public static void openPlayedGame(Activity main) {
        View root = main.getWindow().getDecorView();
        // The first AdapterView under the root is taken as the games list; its adapter must be a
        // HeaderViewListAdapter.
        AppTestSupport.idleUntil(() -> find(root, AdapterView.class) != null);
        AdapterView<?> list = find(root, AdapterView.class);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // Clicks the first final game; if no game is final, nothing is clicked.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Game && ((Game) adapter.getItem(i)).getS() == Game.S_FINAL) {
                list.performItemClick(null, i, i);
                break;
            }
        }
        AppTestSupport.idleUntil(() -> find(root, VideoClosedCaptionDrawer.class) != null);
    }

    /** The paint the player's caption drawer draws its text with. */
    private static Paint captionPaint(Activity main) throws Exception {
        // mTextPaint is private, so it is read through reflection from the first
        // VideoClosedCaptionDrawer in the window.
        Field paint = VideoClosedCaptionDrawer.class.getDeclaredField("mTextPaint");
        paint.setAccessible(true);
        return (Paint) paint.get(find(main.getWindow().getDecorView(), VideoClosedCaptionDrawer.class));
    }

    private static <T> T find(View root, Class<T> type) {
        // The first match below root is returned, or null when there is none.
        List<View> found = AppTestSupport.views(root, type::isInstance);
        return found.isEmpty() ? null : type.cast(found.get(0));
    }
}
