/*
 * Runs the main screen: it builds a row of tab buttons from the configured "main" tab group, and
 * checking a tab clears the fragment back stack and shows that tab's configured page in the
 * fragments container. Game selections push preview or details fragments on top, hiding the one
 * below, and back presses go first to the visible fragment, then pop the stack, then ask before
 * exiting. A settings checkbox opens a popup over an overlay, and the popup's dismissal unchecks
 * the box. Preview and free-game callbacks switch between two banner panels. The current tab
 * survives recreation through the saved state, and free-game arguments wait in a field until the
 * next tab check hands them to the new page fragment.
 */
package com.garlavo.android.nfl.shaw.basename.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.garlavo.android.nfl.basename.activity.FreeGameActivity;
import com.garlavo.android.nfl.basename.activity.NFLActivity;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.NFLAccountManager;
import com.garlavo.android.nfl.library.analytic.AnalyticsTracker;
import com.garlavo.android.nfl.library.analytic.param.MainParams;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.RedZoneWeeks;
import com.garlavo.android.nfl.library.bean.Seasons;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.fragment.NFLFragment;
import com.garlavo.android.nfl.library.fragment.component.MainFragment;
import com.garlavo.android.nfl.library.util.AppiRaterUtil;
import com.garlavo.android.nfl.library.util.DeviceTypeHelper;
import com.garlavo.android.nfl.shaw.library.util.NFLDialogManager;
import com.garlavo.android.nfl.library.util.NFLMessageUtil;
import com.garlavo.android.nfl.library.util.NLQosTrackerUtil;
import com.garlavo.android.nfl.library.widget.game.FreeGameView;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.android.nfl.shaw.library.fragment.AccountSignoutDialogFragment;
import com.garlavo.android.nfl.shaw.library.fragment.GameDetailsFragment_Shaw;
import com.garlavo.android.nfl.shaw.library.fragment.GamePreviewFragment_Shaw;
import com.garlavo.android.nfl.shaw.library.fragment.GamesFragment_Shaw;
import com.garlavo.android.nfl.shaw.library.fragment.RedzoneFragment_Shaw;
import com.garlavo.android.nfl.shaw.library.widget.preview.PreviewPanelView_Shaw;
import com.garlavo.android.nfl.shaw.library.widget.settings.SettingsPopup_Shaw;
import com.garlavo.android.tracker.qos.NLQosTracker;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.Tab;

import java.util.ArrayList;

/**
 * Receives callbacks from its tab buttons, the settings checkbox and popup, a headless
 * MainFragment, the games, redzone and preview fragments, and the sign-out dialog.
 */
public class MainActivity_Shaw extends NFLActivity implements
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        PopupWindow.OnDismissListener,
        MainFragment.EventsListener,
        GamesFragment_Shaw.EventsListener,
        RedzoneFragment_Shaw.EventsListener,
        GamePreviewFragment_Shaw.EventsListener,
        SettingsPopup_Shaw.EventsListener, AccountSignoutDialogFragment.IAccountSignoutEventListener {
    /**
     * Group name passed to ConfigManager.getTabs; resetTabs and onResume match its list to mTabs
     * children by index, so the tab buttons must stay in config order.
     */
    private static final String TABS_GROUP = "main";
    private static final String TAG_MAIN_FRAGMENT = "TAG_MAIN_FRAGMENT";
    /**
     * Of these request codes, only REQUEST_CODE_ACCOUNT is tested in onActivityResult.
     */
    private static final int REQUEST_CODE_FREEGAMES = 3;
    private static final int REQUEST_CODE_ACCOUNT = 1;
    private static final int REQUEST_CODE_HELP = 4;
    private View mOverlay;
    private CheckBox mSettings;
    private RadioGroup mTabs;
    private SettingsPopup_Shaw mSettingsPopup;
    private PreviewPanelView_Shaw mPreviewPanelView;
    private FreeGameView mFreegamePanelView;
    private String mCurrentTab;
    /**
     * Arguments from onShowFreeGame, kept until the next tab check passes them to the new page
     * fragment and clears this field.
     */
    private Bundle mFreeGameBundle;

    /**
     * True while the account activity is open; cleared on any activity result and read in onStart
     * to decide the message call's flag.
     */
    private boolean isShowingAccount = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceTypeHelper.setRequestOritationPortrait(this);
        setContentView(R.layout.shaw_page_main);

        // The MainFragment is added only on a fresh start, because after recreation the fragment
        // manager restores it.
        initComponents(savedInstanceState == null);
        // Restores the tab saved in onSaveInstanceState; null makes initializeTabs use the
        // configured default.
        initializeTabs(savedInstanceState != null ? savedInstanceState.getString(Extras.key(K.TAB_BACKUP.CURRENT_TAB)) : null);

        // QoS measurement is set up once; later creations find it configured and skip this.
        if (!NLQosTracker.hasAppMeasurement()) {
            NLQosTracker.configureAppMeasurement(NLQosTrackerUtil.createConfig(this));
        }

        // Track the main page with the current default week.
        AnalyticsTracker nlTracker = getAnalyticsTracker();
        if (null != nlTracker) {
            MainParams params = new MainParams();
            // generateAnalyticsWeek returns "0" when the default week can't be read.
            params.week = generateAnalyticsWeek();
            nlTracker.trackMainPage(params);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // AppiRater: App's How Many Times Opened
        AppiRaterUtil.onAppRatingEvents(this, 1);
        // AppiRater: shows a Rating dialog if necessary
        AppiRaterUtil.showAppRatingPrompt(this);
        // Show Message
        NFLMessageUtil.showNFLMessage(this, 0, !isShowingAccount);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A pending free-game bundle makes the games page tab get checked, and that check runs
        // onCheckedChanged, which passes the bundle to the new fragment.
        if (null != mFreeGameBundle) {
            // Clearing first means check() still fires onCheckedChanged even when the games tab
            // was already selected.
            mTabs.clearCheck();
            int index = 0;
            for (Tab tab : ConfigManager.getTabs(TABS_GROUP)) {
                if (tab.getDefaultPage().equalsIgnoreCase("GamesPage")) {
                    mTabs.check(mTabs.getChildAt(index).getId());
                }

                index++;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isShowingAccount = false;

        // Result code 0 is Activity.RESULT_CANCELED, so backing out of the account screen closes
        // this activity too.
        if (REQUEST_CODE_ACCOUNT == requestCode && 0 == resultCode) {
            finish();
        } else {
            NFLMessageUtil.showNFLMessageImmediately(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();

        // check the current fragment can handle back press
        NFLFragment fragment = getCurrentFragment(fm);
        if (null != fragment && fragment.onBackPressed()) {
            return;
        }

        // Entry 0 is the tab's own page, so more than one entry means something sits above it;
        // with one entry or none, the exit dialog is shown.
        if (1 < fm.getBackStackEntryCount()) {
            fm.popBackStackImmediate();
        } else {
            // the back stack is already at the main page, so show the confirm dialog for exit.
            NFLDialogManager.showConfirmExitDialog(this, null);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicking a tab pops everything above the tab's first fragment.
        FragmentManager fm = getSupportFragmentManager();

        // Popping up to and including entry 1 leaves only the tab page. For example, stack [games,
        // details, preview] has count 3, so entry 1 (details) and everything above it are popped,
        // leaving [games].
        if (1 < fm.getBackStackEntryCount()) {
            int id = fm.getBackStackEntryAt(1).getId();
            fm.popBackStackImmediate(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popup is hidden on a configuration change rather than kept open over the new layout.
        mSettingsPopup.hide();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(Extras.key(K.TAB_BACKUP.CURRENT_TAB), mCurrentTab);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // The overlay stays visible until onDismiss hides it.
            if (buttonView == mSettings) {
                mOverlay.setVisibility(View.VISIBLE);
                mSettingsPopup.show(buttonView);
            } else {
                FragmentManager fm = getSupportFragmentManager();
                // Popping entry 0 inclusive empties the stack, removing the previous tab's page
                // and any game fragments above it.
                if (fm.getBackStackEntryCount() > 0) {
                    int id = fm.getBackStackEntryAt(0).getId();
                    fm.popBackStackImmediate(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }

                // The tag is the page name set on the button in initializeTabs.
                String defaultPage = (String) buttonView.getTag();
                mCurrentTab = defaultPage;

                // The bundle is handed over once; ordinary tab switches pass null arguments.
                Bundle bundle = mFreeGameBundle;
                mFreeGameBundle = null;

                FragmentTransaction transaction = fm.beginTransaction();
                final NFLFragment f = (NFLFragment) ConfigManager.getPage(defaultPage).createFragment(null);
                f.setArguments(bundle);
                transaction.replace(R.id.fragments_container, f);
                // Adding the tab page itself to the back stack is why onBackPressed treats a count
                // of one as the main page.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
    }

    @Override
    public void onDismiss() {
        mOverlay.setVisibility(View.GONE);
        // Unchecking calls onCheckedChanged again with false, which does nothing.
        mSettings.setChecked(false);
    }

    @Override
    public void onRequestShowHelp() {
        Intent intent = new Intent(this, HelpActivity_Shaw.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQUEST_CODE_HELP);
    }

    @Override
    public void onCountryChanged(String newCountry) {
        // Tab visibility and selection are recomputed for the new country.
        resetTabs(newCountry);
    }


    @Override
    public void onPreviewDisabled() {
        // Both panels are null-checked before use; findViewById returns null when a view is
        // missing from the layout.
        if (null != mFreegamePanelView) {
            mFreegamePanelView.hide();
        }

        if (null != mPreviewPanelView) {
            mPreviewPanelView.hide();
        }
    }

    @Override
    public void onPreviewStopped() {
        if (null != mFreegamePanelView) {
            mFreegamePanelView.hide();
        }

        if (null != mPreviewPanelView) {
            mPreviewPanelView.show();
            mPreviewPanelView.stopCountdown();
        }
    }

    @Override
    public void onPreviewStarted(long startDate, long expirationDate) {
        if (null != mFreegamePanelView) {
            mFreegamePanelView.hide();
        }

        if (null != mPreviewPanelView) {
            mPreviewPanelView.show();
            mPreviewPanelView.startCountdown(startDate, expirationDate);
        }
    }

    @Override
    public void onScoreChanged(boolean showScore) {
        if (mSettingsPopup != null) {
            mSettingsPopup.resetScores();
        }
    }

    @Override
    public void onShowAccountPage(Bundle arguments) {
        // Set before the launch so onStart, which runs when this activity is shown again, passes
        // false to showNFLMessage while the account flow is in progress.
        isShowingAccount = true;

        if (null != mFreegamePanelView) {
            mFreegamePanelView.hide();
        }

        if (null != mPreviewPanelView) {
            mPreviewPanelView.hide();
        }

        Intent intent = new Intent(this, AccountActivity_Shaw.class);

        if (null != arguments) {
            intent.putExtras(arguments);
        }

        // CLEAR_TOP with SINGLE_TOP reuses an account activity already on top of the task instead
        // of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQUEST_CODE_ACCOUNT);
    }

    @Override
    public void onShowFreeGame(Bundle arguments) {
        if (null != mFreegamePanelView) {
            mFreegamePanelView.show();

            // Send free game interval broadcast
            sendBroadcast(new Intent(Extras.key(K.FREEGAME.ACTION_NOTIFICATION)));
        }

        if (null != mPreviewPanelView) {
            mPreviewPanelView.hide();
            mPreviewPanelView.stopCountdown();
        }

        // Stored for onResume or the next tab check to consume.
        mFreeGameBundle = arguments;
    }

    @Override
    public void onShowFreeGamePage() {
        Intent intent = new Intent(this, FreeGameActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQUEST_CODE_FREEGAMES);
    }

    /**
     * Initialize the components
     */
    private void initComponents(boolean first) {
        mOverlay = findViewById(R.id.overlay);
        mSettings = (CheckBox) findViewById(R.id.settings);
        mTabs = (RadioGroup) findViewById(R.id.tabs);
        mPreviewPanelView = (PreviewPanelView_Shaw) findViewById(R.id.previewPanelView);
        mFreegamePanelView = (FreeGameView) findViewById(R.id.custom_view_freegame_container);
        mSettingsPopup = new SettingsPopup_Shaw(this, this);

        mSettings.setOnCheckedChangeListener(this);
        mSettingsPopup.setOnDismissListener(this);

        // MainFragment is added without a container as a headless fragment, and
        // executePendingTransactions attaches it right away instead of waiting for the next
        // message loop pass.
        if (first) {
            MainFragment main = new MainFragment();
            main.setArgumentsByActivity(this);
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().add(main, TAG_MAIN_FRAGMENT).commit();
            fragmentManager.executePendingTransactions();
        }
    }

    private void initializeTabs(final String currentPage) {
        mCurrentTab = currentPage;
        // Falls back to the configured "defaultTab" value.
        if (null == mCurrentTab) {
            // Fall back to the configured default tab when no current page is given.
            mCurrentTab = ConfigManager.getValue("defaultTab");
        }

        // Selection is cleared before the old buttons are removed, so no button left behind stays
        // checked.
        mTabs.clearCheck();
        mTabs.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);
        for (Tab tab : ConfigManager.getTabs(TABS_GROUP)) {
            // Inflating against mTabs gives the button RadioGroup layout params, which resetTab
            // casts; attachToRoot is false because addView attaches it below.
            RadioButton item = (RadioButton) inflater.inflate(R.layout.item_main_tab, mTabs, false);
            final String defaultPage = tab.getDefaultPage();
            item.setTag(defaultPage);
            item.setText(tab.getText());
            item.setOnClickListener(this);
            // Each button has both listeners, since onClick handles taps on the tab already
            // selected and onCheckedChanged handles switches.
            item.setOnCheckedChangeListener(this);

            mTabs.addView(item);
        }
    }

    /**
     * Hides tabs blacked out for the new country, styles the visible ones by position, and checks
     * either the tab for mCurrentTab or the first visible tab.
     */
    private void resetTabs(String newCountry) {
        final int margin = getResources().getDimensionPixelSize(R.dimen.main_tabs_tab_right_margin);
        final ArrayList<Tab> tabs = ConfigManager.getTabs(TABS_GROUP);
        boolean left = false;
        boolean right = false;
        View firstTab = null;
        View checkedTab = null;

        int count = mTabs.getChildCount();
        for (int i = 0; i < count; i++) {
            final View tab = mTabs.getChildAt(i);
            // tabs.get(i) assumes the buttons match the config list one for one, as built in
            // initializeTabs.
            final String blackoutCountry = ConfigManager.getValue(tabs.get(i).getOptions());
            // contains is a substring test on the configured value; a null country or no
            // configured value keeps the tab shown.
            boolean isTabShow = (newCountry == null || blackoutCountry == null || !blackoutCountry.contains(newCountry));
            if (!isTabShow) {
                tab.setVisibility(View.GONE);
            } else {
                tab.setVisibility(View.VISIBLE);

                // Each visible tab is styled only once the next visible one is found, so it gets a
                // right neighbour. For visible tabs A, B, C: A gets left=false, right=true (left
                // drawable), B gets both true (middle), and C, styled after the loop, gets
                // left=true, right=false (right drawable).
                if (null != firstTab) {
                    checkedTab = resetTab(firstTab, checkedTab, left, true, margin);
                    left = true;
                }

                firstTab = tab;
            }
        }

        if (null == firstTab) {
            // If every tab is hidden for the country, nothing could be selected, so this is
            // treated as an error.
            throw new IllegalStateException("No valid tabs.");
        } else {
            // The last visible tab has no right neighbour; if it is also the first, both flags are
            // false and it gets the full background.
            checkedTab = resetTab(firstTab, checkedTab, left, right, margin);
            if (null != checkedTab) {
                RadioButton tab = (RadioButton) checkedTab;
                // Checking the chosen button runs onCheckedChanged, which loads its page.
                tab.setChecked(true);
            } else {
                mCurrentTab = null;
            }
        }
    }

    /**
     * Chooses a drawable and right margin from the neighbour flags, then returns the candidate tab
     * to check.
     */
    private View resetTab(View tab, View checkedTab, boolean left, boolean right, int margin) {
        int drawableId;
        int rightMargin;
        if (left) {
            if (right) {
                drawableId = R.drawable.main_tab_background_middle_state;
                rightMargin = margin;
            } else {
                drawableId = R.drawable.main_tab_background_right_state;
                rightMargin = 0;
            }
        } else {
            if (right) {
                drawableId = R.drawable.main_tab_background_left_state;
                rightMargin = margin;
            } else {
                drawableId = R.drawable.nl_main_tab_background_full_state;
                rightMargin = 0;
            }
        }

        RadioGroup.LayoutParams params = (RadioGroup.LayoutParams) tab.getLayoutParams();
        // Weight 1 splits the row's width evenly among the visible tabs.
        params.weight = 1;
        params.rightMargin = rightMargin;

        tab.setBackgroundResource(drawableId);
        tab.setLayoutParams(params);

        // The first visible tab is the default; a later tab matching the current page replaces it.
        if (null != checkedTab) {
            String defaultPage = (String) tab.getTag();
            if (!defaultPage.equals(mCurrentTab)) {
                tab = checkedTab;
            }
        }

        return tab;
    }


    private void startGameFragment(Game game, String season, String week, boolean upcoming) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(Extras.key(K.GAMES.GAME), game);
        arguments.putSerializable(Extras.key(K.GAMES.SEASON), season);
        arguments.putString(Extras.key(K.GAMES.WEEK), week);

        NFLFragment fragment;
        // Upcoming games open the preview fragment, and others open the details fragment.
        if (upcoming) {
            fragment = new GamePreviewFragment_Shaw();
        } else {
            fragment = new GameDetailsFragment_Shaw();
        }

        fragment.setArguments(arguments);
        startFragment(fragment);
    }

    /**
     * The new fragment is added over the current one, and the current one is only hidden, so
     * popping the back stack reveals it with its view intact.
     */
    private void startFragment(NFLFragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        NFLFragment current = getCurrentFragment(fm);

        // add game fragment into the stack and hide current fragment
        FragmentTransaction ft = fm.beginTransaction();
        if (null != current) {
            ft.hide(current);
        }
        ft.add(R.id.fragments_container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Returns null when the container is empty; the cast requires the fragment to extend
     * NFLFragment.
     */
    private static NFLFragment getCurrentFragment(FragmentManager fm) {
        return (NFLFragment) fm.findFragmentById(R.id.fragments_container);
    }

    @Override
    public void onGameSelected(Game game, String season, String week, boolean upcoming) {
        startGameFragment(game, season, week, upcoming);
    }

    @Override
    public void onLiveVideoLoaded(Game game, String season, String week) {
        // Live video always opens the details fragment, never the preview.
        startGameFragment(game, season, week, false);
    }

    @Override
    public void onOpenRedzoneVideo(String season, RedZoneWeeks.RedZoneWeek item) {
        Bundle extras = new Bundle();
        extras.putString(Extras.key(K.REDZONE_VIDEO.SEASON), season);
        extras.putSerializable(Extras.key(K.REDZONE_VIDEO.WEEK), item);

        // Redzone video plays in its own activity, started without a request code.
        Intent play = new Intent(this, RedzoneVideoActivity_Shaw.class);
        play.putExtras(extras);
        startActivity(play);
    }

    @Override
    public void onRefreshGamesImmediately() {

    }

    /**
     * Reads the default season's default week from CustomData for analytics.
     */
    private String generateAnalyticsWeek() {
        String ret = "0";

        try {
            // generate season and week for analytics param.
            Seasons seasons = CustomData.getCurrentInstance().getSeasons();
            // Both lookups can throw on null data or a bad index, and any RuntimeException leaves
            // the result at "0".
            Seasons.Season season = seasons.getSeason()[seasons.getDefaultSeasonIndex()];
            Seasons.Season.Week week = season.getWeek()[season.getDefaultWeekIndex()];
            ret = week.getValue();
        } catch (RuntimeException e) {

        }

        return ret;
    }

    @Override
    public void onSignout() {
        // The sign-out outcome comes back through onSignoutCallBack.
        AccountSignoutDialogFragment.logout(getSupportFragmentManager());
    }

    @Override
    public void onSignoutCallBack(boolean success) {
        if (!success) {
            Toast.makeText(this, "Signout failed", Toast.LENGTH_SHORT).show();
        }

        // The local account is cleared and the broadcast sent even when sign-out failed; failure
        // only adds the toast.
        NFLAccountManager.clearAccount();
        sendBroadcast(new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));
    }
}
