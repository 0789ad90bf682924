/*
 * Runs the tablet main screen: a row of tabs built from config, a settings button, a guide button,
 * a help checkbox, and account and preview panels around one swappable content fragment. onCreate
 * registers two broadcast receivers, builds the views, adds a main fragment with no container that
 * reports events back through the listener methods, then rebuilds the tabs and applies the
 * orientation layout. Checking a tab or pressing settings goes through switchTab, which records
 * the fragment in mCurrentFragment so back presses, guide popups and schedule updates reach it.
 * Both receivers are unregistered in onDestroy.
 */
package com.garlavo.android.nfl.shaw.basename.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garlavo.android.nfl.basename.activity.NFLActivity;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.NFLAccountManager;
import com.garlavo.android.nfl.library.analytic.AnalyticsTracker;
import com.garlavo.android.nfl.library.analytic.param.MainParams;
import com.garlavo.android.nfl.library.analytic.param.SettingsParams;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.Seasons;
import com.garlavo.android.nfl.library.bean.WeeklyGames;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.fragment.NFLRotatableFragment_Tablet;
import com.garlavo.android.nfl.library.fragment.component.MainFragment_Tablet;
import com.garlavo.android.nfl.library.util.AppiRaterUtil;
import com.garlavo.android.nfl.library.util.NFLMessageUtil;
import com.garlavo.android.nfl.library.util.NLQosTrackerUtil;
import com.garlavo.android.nfl.library.util.OrientationUtil;
import com.garlavo.android.nfl.library.util.PregameUtil;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.android.nfl.library.widget.settings.SettingsPopup_Tablet;
import com.garlavo.android.nfl.library.widget.settings.SettingsView_Tablet;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.android.nfl.shaw.basename.widget.AccountPanelView_Tablet;
import com.garlavo.android.nfl.shaw.library.fragment.GamesFragment_Shaw_Tablet;
import com.garlavo.android.nfl.shaw.library.fragment.RedzoneFragment_Shaw_Tablet;
import com.garlavo.android.nfl.shaw.library.fragment.SettingsFragment_Shaw_Tablet;
import com.garlavo.android.nfl.shaw.library.widget.preview.PreviewPanelView_Shaw_Tablet;
import com.garlavo.android.tracker.qos.NLQosTracker;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.Tab;

import java.util.ArrayList;

public class MainActivity_Shaw_Tablet extends NFLActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        PopupWindow.OnDismissListener,
        MainFragment_Tablet.EventsListener,
        GamesFragment_Shaw_Tablet.OnPopupDismissedListener,
        RedzoneFragment_Shaw_Tablet.OnPopupDismissedListener,
        AccountPanelView_Tablet.OnSignInListener,
        SettingsFragment_Shaw_Tablet.OnSignInListener,
        SettingsView_Tablet.OnRequestClosedCaption {

    /**
     * Config group whose tabs are read by both initializeTabs and resetTabs.
     */
    private static final String TABS_GROUP = "main";
    /**
     * The main fragment is added under this tag only when there is no saved state, because the
     * fragment manager restores it on recreation.
     */
    private static final String TAG_MAIN_FRAGMENT = "TAG_MAIN_FRAGMENT";

    /**
     * onActivityResult unchecks the help box for every result, but only the sign-in request code
     * has its own handling.
     */
    private static final int REQUEST_CODE_HELP = 1;
    private static final int REQUEST_CODE_ACCOUNT_SIGN_IN = 400;

    /**
     * Set when the main fragment asks for the account page and cleared on any activity result;
     * onStart passes its negation to NFLMessageUtil.showNFLMessage.
     */
    private boolean isShowingAccount = false;
    private View mGuidepanel;
    private View mGuide;
    private View mSettings;

    private CheckBox mHelp;

    private RadioGroup mTabs;
    /**
     * Default page name of the selected tab; it is saved across recreation and decides which tab
     * resetTabs checks.
     */
    private String mCurrentTab;
    /**
     * Fragment currently in the content container, or null before the first switchTab.
     */
    private NFLRotatableFragment_Tablet mCurrentFragment;

    private PreviewPanelView_Shaw_Tablet mPreviewPanelView;
    private AccountPanelView_Tablet mAccountPanelView;

    private SettingsPopup_Tablet mSettingsPopup;
    /**
     * One holder per orientation; onOrientationChanged shows exactly one of them.
     */
    private ScoreHolder mScoreHolder_Land;
    private ScoreHolder mScoreHolder_Port;

    /**
     * Kept so onDestroy can unregister the same instances.
     */
    private BroadcastReceiver mAccountReceiver;
    private BroadcastReceiver mScoreReceiver;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before initComponent assigns the panel, so a broadcast arriving this early
        // finds a null field and is skipped.
        registerReceiver(mAccountReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mAccountPanelView != null) {
                    mAccountPanelView.onAccountChanged();
                }
            }
        }, new IntentFilter(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));

        // Each holder re-reads the stored setting. ScoreHolder itself sends this broadcast when
        // toggled, so both orientations stay in sync.
        registerReceiver(mScoreReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mScoreHolder_Land != null) {
                    mScoreHolder_Land.onScoreChanged(context);
                }
                if (mScoreHolder_Port != null) {
                    mScoreHolder_Port.onScoreChanged(context);
                }
            }
        }, new IntentFilter(Extras.key(K.SCORES_RECEIVER.ACTION)));

        setContentView(R.layout.shaw_page_main_tablet);

        // True only on a fresh start; initComponent adds the main fragment only in that case.
        final boolean isNew = savedInstanceState == null;
        initComponent(isNew);

        // Restores the tag written in onSaveInstanceState; null makes initializeTabs fall back to
        // the config default.
        final String currentTab = savedInstanceState != null ? savedInstanceState
                .getString(Extras.key(K.TAB_BACKUP.CURRENT_TAB)) : null;
        initializeTabs(currentTab);

        // Applies the layout for the starting orientation; later changes arrive through
        // onConfigurationChanged.
        onOrientationChanged(getResources().getConfiguration());

        // Measurement is configured only if no configuration exists yet.
        if (!NLQosTracker.hasAppMeasurement()) {
            NLQosTracker.configureAppMeasurement(NLQosTrackerUtil.createConfig(this));
        }

        final AnalyticsTracker tracker = getAnalyticsTracker();
        if (null != tracker) {
            final MainParams mainParams = new MainParams();
            // Week label is "0" when season data is unavailable.
            mainParams.week = generateAnalyticsWeek();

            tracker.trackMainPage(mainParams);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppiRaterUtil.onAppRatingEvents(this, 1);
        AppiRaterUtil.showAppRatingPrompt(this);
        // The flag is false while the account page is showing.
        NFLMessageUtil.showNFLMessage(this, 0, !isShowingAccount);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A CheckBox reports only state changes and onCheckedChanged acts only on checking, so the
        // box must be unchecked for the next tap to open help again.
        mHelp.setChecked(false);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        mHelp.setChecked(false);

        // Any returning activity ends the account-page state.
        isShowingAccount = false;
        switch (requestCode) {
            case REQUEST_CODE_ACCOUNT_SIGN_IN:
                boolean isSuccess = false;
                // Only RESULT_OK counts as success; a cancel or any other code is reported as a
                // failed sign-in.
                if (resultCode == Activity.RESULT_OK) {
                    isSuccess = true;
                }

                if (mAccountPanelView != null) {
                    mAccountPanelView.checkSignInResult(isSuccess);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The current fragment gets the first chance to consume back; default handling runs only
        // when there is no fragment or it declines.
        if (mCurrentFragment == null || !mCurrentFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onPopupDismissed() {
        // The guide popup closed, so the guide button returns to its unselected background.
        resetGuide(false);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The popup is hidden before the layout is rearranged for the new orientation.
        mSettingsPopup.hide();

        onOrientationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(Extras.key(K.TAB_BACKUP.CURRENT_TAB), mCurrentTab);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super, and nulled so a repeated call does not unregister twice.
        if (mAccountReceiver != null) {
            unregisterReceiver(mAccountReceiver);
            mAccountReceiver = null;
        }

        if (mScoreReceiver != null) {
            unregisterReceiver(mScoreReceiver);
            mScoreReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    public void onRequestSignIn() {
        final Intent intent = new Intent(this, AccountSignInActivity_Shaw_Tablet.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The outcome comes back through onActivityResult and is passed to the account panel.
        startActivityForResult(intent, REQUEST_CODE_ACCOUNT_SIGN_IN);
    }

    @Override
    public void onClick(final View v) {
        // Guide toggles the current fragment's popup and marks the button selected; the fragment's
        // onPopupDismissed callback clears it.
        if (v == mGuide) {
            if (mCurrentFragment != null) {
                mCurrentFragment.togglePopup(v);
                resetGuide(true);
            }
        } else if (v == mSettings) {
            // Clearing the tab check fires onCheckedChanged with false, which is ignored, so no
            // tab stays highlighted under the settings page.
            if (mTabs != null) {
                mTabs.clearCheck();
            }

            if (mAccountPanelView != null) {
                mAccountPanelView.hide();
            }

            resetSettings(true);
            // Settings gets a new fragment on each press rather than a config page.
            final SettingsFragment_Shaw_Tablet fragment = new SettingsFragment_Shaw_Tablet();
            switchTab(fragment);
        }
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Unchecking, whether from another tab being checked or from clearCheck, does nothing.
        if (isChecked) {
            if (buttonView == mHelp) {
                final Intent intent = new Intent(this, HelpActivity_Shaw_Tablet.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, REQUEST_CODE_HELP);
            } else {

                // The account panel is shown only when it is hidden and the current account lacks
                // permission.
                if (mAccountPanelView != null && !mAccountPanelView.isAccountShown()) {
                    final BaseAccount account = NFLAccountManager.getAccount();
                    if (!account.hasPermission()) {
                        mAccountPanelView.show();
                    }
                }

                resetSettings(false);
                // The tag is the tab's default page name set in initializeTabs, used as the config
                // page key that creates the fragment.
                final String tag = (String) buttonView.getTag();
                mCurrentTab = tag;
                final NFLRotatableFragment_Tablet fragment = (NFLRotatableFragment_Tablet) ConfigManager
                        .getPage(tag).createFragment(null);
                switchTab(fragment);
            }
        }
    }

    @Override
    public void onDismiss() {
        // Settings popup dismissal returns the settings header to its unselected look.
        resetSettings(false);
    }

    @Override
    public void onCountryChanged(final String countryCode) {
        // Do nothing
    }

    @Override
    public void onPreviewDisabled() {
        if (mPreviewPanelView != null) {
            mPreviewPanelView.hide();
        }
    }

    @Override
    public void onPreviewStarted(final long previewStartTime, final long previewStopTime) {
        // Preview start shows the countdown panel for the given window and hides the account
        // panel.
        if (mPreviewPanelView != null) {
            mPreviewPanelView.show();
            mPreviewPanelView.startCountdown(previewStartTime, previewStopTime);
        }

        if (mAccountPanelView != null) {
            mAccountPanelView.hide();
        }
    }

    @Override
    public void onPreviewStopped() {
        if (mPreviewPanelView != null) {
            // The panel stays visible when the preview stops; only the countdown ends.
            mPreviewPanelView.show();
            mPreviewPanelView.stopCountdown();
        }
    }

    @Override
    public void onScoreChanged(final boolean showScore) {
        if (mSettingsPopup != null) {
            mSettingsPopup.resetScores();
        }
    }

    @Override
    public void onShowAccountPage(final Bundle args) {
        // The preview panel is hidden, and the account panel is shown unless the settings fragment
        // is current.
        isShowingAccount = true;
        if (mPreviewPanelView != null) {
            mPreviewPanelView.hide();
        }

        if (!(mCurrentFragment instanceof SettingsFragment_Shaw_Tablet)
                && mAccountPanelView != null) {
            mAccountPanelView.show();
        }
    }

    @Override
    public void onShowFreeGamePage() {
        // Do nothing
    }

    @Override
    public void onShowFreeGame(final Bundle args) {
        // Do nothing
    }

    @Override
    public void onAdobePassNameChanged(final String name) {
        // Do nothing
    }

    @Override
    public void onAdobePassImageChanged(final Bitmap image) {
        // Do nothing
    }

    @Override
    public void onFullScreenScheduleChanged(final WeeklyGames weeklyGames) {
        // The schedule is stored in shared CustomData, forwarded to the current fragment with null
        // for the redzone argument, then broadcast.
        CustomData.getCurrentInstance().setWeeklyGames(weeklyGames);

        if (mCurrentFragment != null) {
            mCurrentFragment.setFullScreenScheduleChanged(weeklyGames, null);
        }

        PregameUtil.trySendBroadcast(this, weeklyGames);
    }

    @Override
    public void onFullScreenScheduleChanged(final Boolean hasRedzoneLive) {
        CustomData.getCurrentInstance().setRedZoneLive(hasRedzoneLive);

        if (mCurrentFragment != null) {
            // Redzone-only update, so the games argument is null.
            mCurrentFragment.setFullScreenScheduleChanged(null, hasRedzoneLive);
        }
    }

    @Override
    public void onRefreshGamesImmediately() {
        // Do nothing
    }

    @Override
    public void onRequestClosedCaptionSettings() {
        // Do nothing
    }

    private void initComponent(final boolean isNew) {
        final ViewGroup root = (ViewGroup) findViewById(R.id.root);
        if (root != null) {
            root.requestTransparentRegion(root);
        }

        mGuide = findViewById(R.id.guide_button);
        // Gives the guide button and settings header their unselected look from the start.
        resetGuide(false);

        mHelp = (CheckBox) findViewById(R.id.help);

        mSettings = findViewById(R.id.settings);
        resetSettings(false);

        mGuidepanel = findViewById(R.id.guide_panel);

        mTabs = (RadioGroup) findViewById(R.id.tabs);

        mPreviewPanelView = (PreviewPanelView_Shaw_Tablet) findViewById(R.id.preview_panel);
        mAccountPanelView = (AccountPanelView_Tablet) findViewById(R.id.account_panel);
        // Sign-in requests from the panel reach onRequestSignIn here.
        mAccountPanelView.setOnSignInListener(this);
        mAccountPanelView.setAnalyticsTracker(getAnalyticsTracker());

        mSettingsPopup = new SettingsPopup_Tablet(this);

        mHelp.setOnCheckedChangeListener(this);
        mSettings.setOnClickListener(this);
        mGuide.setOnClickListener(this);
        mSettingsPopup.setOnDismissListener(this);

        // Constructing each holder syncs its checkbox with the stored display-scores setting.
        mScoreHolder_Land = new ScoreHolder(this, R.id.score_label_land, R.id.scores_toggle_land);
        mScoreHolder_Port = new ScoreHolder(this, R.id.score_label_port, R.id.scores_toggle_port);

        // Added with a tag and no container id, so the fragment has no place in the layout and
        // reports to this activity through its EventsListener methods.
        if (isNew) {
            final MainFragment_Tablet main = new MainFragment_Tablet();
            main.setArgumentsByActivity(this);

            getSupportFragmentManager().beginTransaction()
                    .add(main, TAG_MAIN_FRAGMENT)
                    .commit();
        }
    }


    private void initializeTabs(final String checkTab) {
        mCurrentTab = checkTab;
        if (checkTab == null) {
            // With no saved tab, the config value "defaultTab" becomes the tab to select.
            mCurrentTab = ConfigManager.getValue("defaultTab");
        }

        // Children are rebuilt from nothing, so calling this again does not duplicate tabs.
        mTabs.clearCheck();
        mTabs.removeAllViews();
        final LayoutInflater inflater = LayoutInflater.from(this);

        final ArrayList<Tab> tabs = ConfigManager.getTabs(TABS_GROUP);
        // Each tab adds a RadioButton tagged with its default page name followed by a spacer, so
        // three tabs give six children alternating button, spacer.
        for (final Tab tab : tabs) {
            final RadioButton tabView = (RadioButton) inflater
                    .inflate(R.layout.shaw_item_main_tab_tablet, mTabs, false);
            final String tag = tab.getDefaultPage();
            tabView.setTag(tag);
            tabView.setText(tab.getText());
            tabView.setOnCheckedChangeListener(this);
            mTabs.addView(tabView);

            final View spaceView = inflater.inflate(R.layout.shaw_item_main_tab_space_tablet,
                    mTabs, false);
            mTabs.addView(spaceView);
        }
        // With redzone enabled every tab stays visible; checking the chosen tab fires
        // onCheckedChanged, which loads its fragment.
        resetTabs(true);
    }

    /**
     * Walks the tab children, hiding the Redzone tab when enabledRedzone is false; spacers copy
     * the visibility of the button before them. Example with visible tabs A, B, C and mCurrentTab
     * "B": enabledTab is A after B, becomes B after C, and stays B after the final call, so B is
     * checked; with no match the first visible tab A is checked.
     */
    private void resetTabs(final boolean enabledRedzone) {
        if (mTabs == null) {
            return;
        }

        final ArrayList<Tab> tabs = ConfigManager.getTabs(TABS_GROUP);
        if (tabs == null) {
            return;
        }

        // Holds the most recent visible button and the chosen button.
        View lastValidTab = null;
        View enabledTab = null;
        int index = 0;

        // Spacers take the visibility of the tab before them
        int visibility = View.VISIBLE;
        boolean isBlackout;
        final int childCount = mTabs.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View view = mTabs.getChildAt(i);
            if (!(view instanceof RadioButton)) {
                view.setVisibility(visibility);
            } else {
                isBlackout = false;

                if (!enabledRedzone) {
                    final String pageName = tabs.get(index).getDefaultPage();
                    final boolean isRedzone = "RedzonePage".equals(pageName);

                    if (isRedzone) {
                        isBlackout = true;
                    }
                }

                if (isBlackout) {
                    visibility = View.GONE;
                    view.setVisibility(visibility);
                } else {
                    visibility = View.VISIBLE;
                    view.setVisibility(visibility);

                    if (lastValidTab != null) {
                        enabledTab = resetTab(lastValidTab, enabledTab);
                    }

                    lastValidTab = view;
                    index++;
                }
            }
        }

        if (lastValidTab == null) {
            // Reached when the config list is empty or every tab is hidden.
            throw new IllegalStateException("No valid tabs.");
        }

        enabledTab = resetTab(lastValidTab, enabledTab);

        // While the settings fragment is current no tab is checked, so the settings page stays.
        if (!(mCurrentFragment instanceof SettingsFragment_Shaw_Tablet)) {
            if (enabledTab != null) {
                final RadioButton currentTab = (RadioButton) enabledTab;
                // Checking a button that was not already checked fires onCheckedChanged and
                // switches to its page.
                currentTab.setChecked(true);
            } else {
                mCurrentTab = null;
            }
        }
    }

    // Keeps the first tab unless a later one matches the current tab
    private View resetTab(final View lastValidTab, View enabledTab) {
        if (enabledTab == null || ((String) lastValidTab.getTag()).equals(mCurrentTab)) {
            enabledTab = lastValidTab;
        }
        return enabledTab;
    }

    private void onOrientationChanged(final Configuration configuration) {
        final Resources resources = getResources();
        // Landscape hides the guide panel, shows the landscape score toggle and shifts the account
        // panel right by the tab container width; portrait reverses this with no margin.
        final boolean isLandscape = OrientationUtil.isLandscape(configuration);

        int leftMargin = 0;
        if (isLandscape) {
            mGuidepanel.setVisibility(View.GONE);

            mScoreHolder_Land.show();
            mScoreHolder_Port.hide();

            leftMargin = resources
                    .getDimensionPixelSize(R.dimen.nl_main_tabs_container_land_w_tablet);

        } else {
            mGuidepanel.setVisibility(View.VISIBLE);

            mScoreHolder_Land.hide();
            mScoreHolder_Port.show();

            leftMargin = 0;
        }

        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mAccountPanelView
                .getLayoutParams();
        // Params are reassigned only when the margin really changes, so an unchanged orientation
        // triggers no new layout.
        if (leftMargin != params.leftMargin) {
            params.leftMargin = leftMargin;
            mAccountPanelView.setLayoutParams(params);
        }
    }

    private void switchTab(final NFLRotatableFragment_Tablet fragment) {
        // Set before the commit so callbacks arriving meanwhile already reach the new fragment.
        mCurrentFragment = fragment;

        // The fragment is not shown in full screen
        final Bundle args = new Bundle();
        args.putBoolean(Extras.key(K.FULL_SCREEN_PLAYER.FULL_SCREEN), false);
        mCurrentFragment.setArguments(args);

        final FragmentManager manager = getSupportFragmentManager();
        // Replace removes the previous content fragment from the container; the main fragment has
        // no container and is unaffected.
        final FragmentTransaction transaction = manager.beginTransaction()
                .replace(R.id.fragments_container, mCurrentFragment);
        transaction.commit();
    }

    private void resetGuide(final boolean isSelected) {
        if (mGuide != null) {
            final int background = isSelected ? R.drawable.shaw_main_guide_background_selected_tablet
                    : R.drawable.shaw_main_guide_background_tablet;
            mGuide.setBackgroundResource(background);
        }
    }

    /**
     * Selected gives the header the selected-tab background and pressed icon; otherwise the
     * background is cleared and the state-list icon is used.
     */
    private void resetSettings(final boolean isSelected) {
        final View parent = mSettings;
        if (parent != null) {
            final View tab = mSettings.findViewById(R.id.settings_icon);
            int resId;
            if (isSelected) {
                parent.setBackgroundResource(R.drawable.shaw_main_tab_background_selected_tablet);
                resId = R.drawable.shaw_main_header_settings_background_pressed_tablet;
            } else {
                parent.setBackgroundDrawable(null);
                resId = R.drawable.shaw_main_header_settings_background_state_tablet;
            }
            if (tab != null) {
                tab.setBackgroundResource(resId);
            }
        }
    }

    private String generateAnalyticsWeek() {
        String label = "0";
        try {
            // Reads the default season's default week; any RuntimeException from missing data or
            // an out-of-range index keeps the label "0".
            final Seasons seasons = CustomData.getCurrentInstance().getSeasons();
            final Seasons.Season season =
                    seasons.getSeason()[seasons.getDefaultSeasonIndex()];
            final Seasons.Season.Week week =
                    season.getWeek()[season.getDefaultWeekIndex()];

            label = week.getValue();
        } catch (RuntimeException e) {
            // Falls back to "0"
        }
        return label;
    }

    /**
     * Pairs a score label with its checkbox for one orientation and keeps the checkbox in step
     * with the stored display-scores setting.
     */
    private static class ScoreHolder implements CompoundButton.OnCheckedChangeListener {

        private final View mLabel;
        private final CheckBox mScore;
        private final AnalyticsTracker mAnalyticsTracker;

        /**
         * True while the checkbox is set from code, so onCheckedChanged ignores that change.
         */
        private boolean mBlockScoresChecked;

        public ScoreHolder(final MainActivity_Shaw_Tablet activity, final int labelId, final int scoreId) {
            mLabel = activity.findViewById(labelId);
            mScore = (CheckBox) activity.findViewById(scoreId);
            mAnalyticsTracker = activity.getAnalyticsTracker();
            mBlockScoresChecked = false;

            // Synced before the listener is attached, so the initial setChecked neither stores nor
            // broadcasts anything.
            onScoreChanged(activity);
            mScore.setOnCheckedChangeListener(this);
        }

        public void show() {
            mLabel.setVisibility(View.VISIBLE);
            mScore.setVisibility(View.VISIBLE);
        }

        public void hide() {
            mLabel.setVisibility(View.GONE);
            mScore.setVisibility(View.GONE);
        }

        public void onScoreChanged(final Context context) {
            // Example: a landscape toggle broadcasts, the receiver calls this on both holders, and
            // the flag stops their setChecked from broadcasting again.
            mBlockScoresChecked = true;

            boolean showScore = SettingsUtil.getDisplayScores(context);
            mScore.setChecked(showScore);

            mBlockScoresChecked = false;
        }

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // A user toggle stores the value, broadcasts it with the scores action and reports it
            // to analytics.
            if(!mBlockScoresChecked) {
                final Context context = mScore.getContext();
                SettingsUtil.setDisplayScores(context, isChecked);

                final Intent intent = new Intent(Extras.key(K.SCORES_RECEIVER.ACTION));
                intent.putExtra(Extras.key(K.SCORES_RECEIVER.SHOW_SCORE), isChecked);
                context.sendBroadcast(intent);

                if (mAnalyticsTracker != null) {
                    final SettingsParams params = new SettingsParams(6);
                    params.displayScore = isChecked;
                    mAnalyticsTracker.trackSettings(params);
                }
            }
        }
    }

}
