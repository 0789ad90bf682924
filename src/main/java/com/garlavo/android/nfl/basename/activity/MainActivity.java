/*
 * Hosts the app's main screen: a row of tab radio buttons built from the "main" tab group in
 * ConfigManager, a fragment container whose root page is swapped when a tab is checked, and
 * overlay panels for previews and free games. Fragments report events through the listener
 * interfaces, and the activity reacts by showing or hiding panels, pushing game fragments above
 * the tab page, or starting account, free game, Redzone video and closed caption activities.
 * mFreeGameBundle is shared state: onShowFreeGame stores it, onResume checks the games tab when it
 * is set, and the next tab switch hands it to the new page and clears it. initComponents must run
 * before initializeTabs, and resetTabs assumes the tab buttons are in the same order as
 * ConfigManager.getTabs returns them.
 */
package com.garlavo.android.nfl.basename.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.bean.RedZoneWeeks;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.fragment.NFLFragment;
import com.garlavo.android.nfl.library.fragment.component.GameDetailsFragment;
import com.garlavo.android.nfl.library.fragment.component.GamePreviewFragment;
import com.garlavo.android.nfl.library.fragment.component.GamesFragment;
import com.garlavo.android.nfl.library.fragment.component.MainFragment;
import com.garlavo.android.nfl.library.fragment.component.RedzoneFragment;
import com.garlavo.android.nfl.library.ui.cc.ClosedCaptionActivity;
import com.garlavo.android.nfl.library.ui.cc.Configuraion;
import com.garlavo.android.nfl.library.util.AppiRaterUtil;
import com.garlavo.android.nfl.library.util.DeviceTypeHelper;
import com.garlavo.android.nfl.shaw.library.util.NFLDialogManager;
import com.garlavo.android.nfl.library.util.NFLMessageUtil;
import com.garlavo.android.nfl.library.util.NLQosTrackerUtil;
import com.garlavo.android.nfl.library.widget.game.FreeGameView;
import com.garlavo.android.nfl.library.widget.preview.PreviewPanelView;
import com.garlavo.android.nfl.library.widget.settings.SettingsPopup;
import com.garlavo.android.nfl.library.widget.settings.SettingsView;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.android.tracker.qos.NLQosTracker;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.Tab;
import com.garlavo.media.control.AudioService;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends NFLActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, PopupWindow.OnDismissListener,
                                                         MainFragment.EventsListener, GamesFragment.EventsListener, RedzoneFragment.EventsListener, GamePreviewFragment.EventsListener,
                                                         SettingsView.OnRequestClosedCaption {

    /**
     * Tab group key for ConfigManager.getTabs; initializeTabs, resetTabs and onResume all read
     * this group so that child index i of mTabs matches list index i.
     */
    private static final String TABS_GROUP = "main";
    /**
     * Tag for the MainFragment that initComponents adds without a container view.
     */
    private static final String TAG_MAIN_FRAGMENT = "TAG_MAIN_FRAGMENT";

    /**
     * A cancelled result for this request finishes the activity in onActivityResult.
     */
    private static final int REQUEST_CODE_ACCOUNT = 1;
    private static final int REQUEST_CODE_FREEGAMES = 3;
    private static final int REQUEST_CODE_SET_CLOSED_CAPTION = 101;

    private PreviewPanelView mPreviewPanelView;
    private FreeGameView mFreegamePanelView;

    private View mOverlay;
    private CheckBox mSettings;
    private RadioGroup mTabs;

    private SettingsPopup mSettingsPopup;
    /**
     * Page name (tab tag) of the selected tab; saved in onSaveInstanceState and set to null by
     * resetTabs when no visible tab is selected.
     */
    private String mCurrentTab;

    /**
     * True from onShowAccountPage until the next onActivityResult; onStart passes its negation to
     * showNFLMessage.
     */
    private boolean isShowingAccount = false;

    /**
     * Arguments for the next tab page, set by onShowFreeGame and consumed once by
     * onCheckedChanged.
     */
    private Bundle mFreeGameBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceTypeHelper.setRequestOritationPortrait(this);

        setContentView(R.layout.page_main);
        // On recreation the fragment manager restores MainFragment itself, so it is added only on
        // a fresh start.
        initComponents(savedInstanceState == null);
        // Restores the tab saved in onSaveInstanceState, or falls back to the configured default
        // inside initializeTabs.
        initializeTabs(savedInstanceState != null ? savedInstanceState.getString(Extras.key(K.TAB_BACKUP.CURRENT_TAB)) : null);

        // App measurement is configured once per process; later onCreate calls skip it.
        if (!NLQosTracker.hasAppMeasurement()) {
            NLQosTracker.configureAppMeasurement(NLQosTrackerUtil.createConfig(this));
        }
            // Started here and stopped in onDestroy.
            AudioService.startService(getApplicationContext(), true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppiRaterUtil.onAppRatingEvents(this, 1);
        AppiRaterUtil.showAppRatingPrompt(this);
        NFLMessageUtil.showNFLMessage(this, 0, !isShowingAccount);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A pending free game bundle moves the user to the games tab. Clearing first makes that
        // tab go from unchecked to checked even if it was already selected, so onCheckedChanged
        // runs and passes the bundle on.
        if (mFreeGameBundle != null){
            mTabs.clearCheck();
            ArrayList<Tab> tabs = ConfigManager.getTabs(TABS_GROUP);
            int index = 0;
            for (Tab tab : tabs) {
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
        // Every result clears the account flag, including free game and closed caption results,
        // and each result except a cancelled account request shows the NFL message immediately.
        isShowingAccount = false;
        if (requestCode == REQUEST_CODE_ACCOUNT && resultCode == RESULT_CANCELED) {
            finish();
        } else {
            NFLMessageUtil.showNFLMessageImmediately(this);
        }

        switch (requestCode) {
            case REQUEST_CODE_SET_CLOSED_CAPTION:
                if (resultCode == RESULT_OK) {
                    List<Fragment> fragments = getSupportFragmentManager().getFragments();
                    if (fragments != null) {
                        // Read once and passed to every NFLFragment.
                        Configuraion.CC cc = Configuraion.CC.getInstance(this);
                        for (Fragment fragment : fragments) {
                            // Only NFLFragments are told about the change. Null entries and other
                            // fragment types are skipped.
                            if (fragment instanceof NFLFragment) {
                                ((NFLFragment) fragment).onClosedCaptionChanged(cc);
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stopped before super.onDestroy, mirroring the start in onCreate.
        AudioService.stopService(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        NFLFragment topFragment = getCurrentFragment(fm);
        // The top fragment gets the first chance; if it consumes back, nothing else happens.
        if (topFragment == null || !topFragment.onBackPressed()) {
            int count = fm.getBackStackEntryCount();
            // Entry 0 is the tab page added by onCheckedChanged, so with one entry the user is on
            // a tab root and is asked to exit. With a tab page plus game details (count 2), one
            // pop returns to the tab page.
            if (count > 1) {
                fm.popBackStackImmediate();
            } else {
                NFLDialogManager.showConfirmExitDialog(this, null);
            }
        }
    }

    /**
     * Click handler for the tab buttons. Clicking the already-checked tab fires no checked change,
     * so this pops everything from entry 1 inclusive; a stack of [tab, details, preview] becomes
     * [tab].
     */
    @Override
    public void onClick(View view) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 1) {
            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(1);
            fm.popBackStackImmediate(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closes the settings popup when the configuration changes instead of keeping it shown.
        mSettingsPopup.hide();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(Extras.key(K.TAB_BACKUP.CURRENT_TAB), mCurrentTab);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecks are ignored; closing the settings popup is handled in onDismiss.
        if (isChecked) {
            if (buttonView == mSettings) {
                mOverlay.setVisibility(View.VISIBLE);
                mSettingsPopup.show(buttonView);
            } else {
                FragmentManager fm = getSupportFragmentManager();
                // Clears the whole back stack, including the old tab page at entry 0, so the new
                // page becomes the sole entry 0.
                if (fm.getBackStackEntryCount() > 0) {
                    FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(0);
                    fm.popBackStackImmediate(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }

                // Tag is the page name assigned in initializeTabs.
                String page = (String) buttonView.getTag();
                mCurrentTab = page;
                // Args are null unless a free game bundle was pending; the bundle is cleared so
                // later tab switches do not reuse it.
                Bundle args = mFreeGameBundle;
                mFreeGameBundle = null;
                FragmentTransaction ft = fm.beginTransaction();
                NFLFragment fragment = (NFLFragment) ConfigManager.getPage(page).createFragment(null);
                fragment.setArguments(args);
                ft.replace(R.id.fragments_container, fragment);
                // This entry is the root that onBackPressed and onClick stop at.
                ft.addToBackStack(null);
                ft.commit();
            }
        }
    }

    @Override
    public void onDismiss() {
        mOverlay.setVisibility(View.GONE);
        // Unchecking fires onCheckedChanged with false, which does nothing.
        mSettings.setChecked(false);
    }

    @Override
    public void onCountryChanged(String country) {
        resetTabs(country);
    }


    @Override
    public void onPreviewDisabled() {
        // findViewById returns null when a view is absent from the layout, so each panel is
        // null-checked before use.
        if (mFreegamePanelView != null) {
            mFreegamePanelView.hide();
        }
        if (mPreviewPanelView != null) {
            mPreviewPanelView.hide();
        }
    }

    @Override
    public void onPreviewStopped() {
        if (mFreegamePanelView != null) {
            mFreegamePanelView.hide();
        }
        if (mPreviewPanelView != null) {
            mPreviewPanelView.show();
            mPreviewPanelView.stopCountdown();
        }
    }

    @Override
    public void onPreviewStarted(long startTime, long duration) {
        if (mFreegamePanelView != null) {
            mFreegamePanelView.hide();
        }
        if (mPreviewPanelView != null) {
            mPreviewPanelView.show();
            // The free game panel is hidden while the preview panel runs its countdown.
            mPreviewPanelView.startCountdown(startTime, duration);
        }
    }

    @Override
    public void onScoreChanged(boolean isEnableScore) {
        // The flag is not used; the popup's scores are reset either way.
        if (mSettingsPopup != null) {
            mSettingsPopup.resetScores();
        }
    }

    @Override
    public void onShowAccountPage(Bundle bundle) {
        isShowingAccount = true;
        if (mFreegamePanelView != null) {
            mFreegamePanelView.hide();
        }
        if (mPreviewPanelView != null) {
            mPreviewPanelView.hide();
        }
        Intent intent = new Intent(this, AccountActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Reuses an existing account activity on top or clears activities above it, rather than
        // stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_CODE_ACCOUNT);
    }


    @Override
    public void onShowFreeGame(Bundle bundle) {
        if (mFreegamePanelView != null) {
            mFreegamePanelView.show();
            // The notification broadcast is sent only when the free game panel exists.
            sendBroadcast(new Intent(Extras.key(K.FREEGAME.ACTION_NOTIFICATION)));
        }
        if (mPreviewPanelView != null) {
            mPreviewPanelView.hide();
            mPreviewPanelView.stopCountdown();
        }
        // Stored for the next tab switch; onResume triggers that switch.
        mFreeGameBundle = bundle;
    }

    @Override
    public void onShowFreeGamePage() {
        Intent intent = new Intent(this, FreeGameActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_CODE_FREEGAMES);
    }

    @Override
    public void onOpenRedzoneVideo(String season, RedZoneWeeks.RedZoneWeek week) {
        Bundle args = new Bundle();
        args.putString(Extras.key(K.REDZONE_VIDEO.SEASON), season);
        args.putSerializable(Extras.key(K.REDZONE_VIDEO.WEEK), week);

        Intent intent = new Intent(this, RedzoneVideoActivity.class);
        intent.putExtras(args);
        startActivity(intent);
    }

    @Override
    public void onGameSelected(Game game, String season, String week, boolean isUpcoming) {
        startGameFragment(game, season, week, isUpcoming);
    }

    @Override
    public void onLiveVideoLoaded(Game game, String season, String week) {
        // Live video always opens details, never the preview fragment.
        startGameFragment(game, season, week, false);
    }

    @Override
    public void onRefreshGamesImmediately() {
        // Only the first GamesFragment found is refreshed.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof GamesFragment) {
                    ((GamesFragment)fragment).refreshImmediately();
                    break;
                }
            }
        }
    }

    /**
     * Assigns mTabs and the other views that initializeTabs and the callbacks use, so it must run
     * first.
     */
    private void initComponents(boolean addMainFragment) {
        mOverlay = findViewById(R.id.overlay);
        mSettings = (CheckBox) findViewById(R.id.settings);
        mTabs = (RadioGroup) findViewById(R.id.tabs);
        mPreviewPanelView = (PreviewPanelView) findViewById(R.id.previewPanelView);
        mFreegamePanelView = (FreeGameView) findViewById(R.id.custom_view_freegame_container);

        mSettingsPopup = new SettingsPopup(this);

        mSettings.setOnCheckedChangeListener(this);
        mSettingsPopup.setOnDismissListener(this);

        if (addMainFragment) {
            MainFragment fragment = new MainFragment();
            fragment.setArgumentsByActivity(this);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Added by tag without a container view, so it is not shown in fragments_container.
            ft.add(fragment, TAG_MAIN_FRAGMENT);
            ft.commit();

            // Runs the add at once so the fragment is attached before onCreate continues.
            fm.executePendingTransactions();
        }
    }

    /**
     * Builds one button per configured tab but checks none. In the shown code the selection is
     * made by resetTabs, which runs from onCountryChanged.
     */
    private void initializeTabs(String fromBackup) {
        mCurrentTab = fromBackup;
        if (mCurrentTab == null) {
            mCurrentTab = ConfigManager.getValue("defaultTab");
        }

        // Clearing before removal leaves no checked id pointing at a removed view.
        mTabs.clearCheck();
        mTabs.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);
        ArrayList<Tab> tabs = ConfigManager.getTabs(TABS_GROUP);
        for (Tab tab : tabs) {
            RadioButton v = (RadioButton) inflater.inflate(R.layout.item_main_tab, mTabs, false);
            String tag = tab.getDefaultPage();
            v.setTag(tag);
            v.setText(tab.getText());
            // The click listener drives onClick (return to tab root); the checked listener drives
            // onCheckedChanged (page switch).
            v.setOnClickListener(this);
            v.setOnCheckedChangeListener(this);
            mTabs.addView(v);
        }
    }

    /**
     * Hides tabs blacklisted for the country, then styles each visible tab by its position. For
     * tabs A, B, C with B hidden: A becomes prev; at C, A is styled left (no previous, has next)
     * and C becomes prev; after the loop C is styled right with zero margin.
     */
    private void resetTabs(String country) {
        View prev = null;
        View current = null;
        int margin = getResources().getDimensionPixelSize(R.dimen.main_tabs_tab_right_margin);
        boolean hasValid = false;
        ArrayList<Tab> tabs = ConfigManager.getTabs(TABS_GROUP);

        int count = mTabs.getChildCount();
        for (int i = 0; i < count; i++) {
            View tab = mTabs.getChildAt(i);
            // getOptions yields a config key whose value is the blacklist; contains is a substring
            // match on that string.
            String blacklistCountries = ConfigManager.getValue(tabs.get(i).getOptions());
            // A null country or a missing blacklist keeps the tab visible.
            boolean visible = country == null || blacklistCountries == null || !blacklistCountries.contains(country);
            if (visible) {
                tab.setVisibility(View.VISIBLE);
                if (prev != null) {
                    // Each visible tab is styled one step late, once it is known whether another
                    // visible tab follows it.
                    current = resetTab(prev, current, hasValid, true, margin);
                    hasValid = true;
                }
                prev = tab;
            }else{
                tab.setVisibility(View.GONE);
            }
        }

        if (prev == null) {
            // Thrown when every tab is hidden for this country.
            throw new IllegalStateException("No valid tabs.");
        }

        current = resetTab(prev ,current, hasValid, false, margin);

        // Checking the button fires onCheckedChanged, which loads that tab's page.
        if (current != null) {
            ((RadioButton)current).setChecked(true);
        }else{
            mCurrentTab = null;
        }
    }

    // The first tab becomes the candidate; later tabs replace it only if they match the current tab.
    private View resetTab(View tab, View current, boolean hasPrev, boolean hasNext, int margin) {
        // Left, middle and right backgrounds join visible tabs into one bar; a lone tab gets the
        // full background. Right and full tabs have no right margin since nothing follows them.
        int background;
        if (hasPrev) {
            if (hasNext) {
                background = R.drawable.main_tab_background_middle_state;
            } else {
                background = R.drawable.main_tab_background_right_state;
                margin = 0;
            }
        } else {
            if (hasNext) {
                background = R.drawable.main_tab_background_left_state;
            } else {
                background = R.drawable.nl_main_tab_background_full_state;
                margin = 0;
            }
        }

        RadioGroup.LayoutParams params = (RadioGroup.LayoutParams) tab.getLayoutParams();
        // Weight 1 makes visible tabs share the row width equally.
        params.weight = 1;
        params.rightMargin = margin;

        tab.setBackgroundResource(background);
        tab.setLayoutParams(params);

        if (current != null) {
            String tag = (String) tab.getTag();
            // When mCurrentTab is null, equals is false, so the earlier candidate is kept.
            if (!tag.equals(mCurrentTab)) {
                tab = current;
            }
        }

        return tab;
    }

    private static NFLFragment getCurrentFragment(FragmentManager fm) {
        // The cast assumes whatever sits in fragments_container is an NFLFragment.
        return (NFLFragment) fm.findFragmentById(R.id.fragments_container);
    }

    private void startGameFragment(Game game, String season, String week, boolean isUpcoming) {
        Bundle args = new Bundle();
        args.putSerializable(Extras.key(K.GAMES.GAME), game);
        args.putSerializable(Extras.key(K.GAMES.SEASON), season);
        args.putString(Extras.key(K.GAMES.WEEK), week);
        NFLFragment fragment;
        // Upcoming games open the preview fragment, all others the details fragment.
        if (isUpcoming) {
            fragment = new GamePreviewFragment();
        } else {
            fragment = new GameDetailsFragment();
        }
        fragment.setArguments(args);
        startFragment(fragment);
    }

    /**
     * Hides the top fragment and adds the new one instead of replacing it, so the tab page keeps
     * its state, and popping the entry shows it again.
     */
    private void startFragment(NFLFragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        NFLFragment topFragment = getCurrentFragment(fm);

        FragmentTransaction ft = fm.beginTransaction();
        if (topFragment != null) {
            ft.hide(topFragment);
        }
        ft.add(R.id.fragments_container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onRequestClosedCaptionSettings() {
        Intent intent = new Intent();
        intent.setClass(this, ClosedCaptionActivity.class);
        // The result is handled in onActivityResult, which tells NFLFragments about the new
        // caption settings.
        startActivityForResult(intent, REQUEST_CODE_SET_CLOSED_CAPTION);
    }
}
