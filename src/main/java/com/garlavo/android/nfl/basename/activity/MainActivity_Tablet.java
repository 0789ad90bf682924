/*
 * Runs the tablet home screen. It builds a row of radio-button tabs from the configured "main" tab
 * group, and checking a tab swaps a newly created fragment for that tab's default page into the
 * fragments container. The activity implements the event listeners of the main and games
 * fragments, and those callbacks drive the preview panel, the free-game view, the settings popup
 * and the tab selection. The selected tab's tag lives in mCurrentTab, is saved across recreation,
 * and is restored before the tabs are rebuilt. Back presses, key presses and closed-caption
 * changes go on to whichever fragment is current.
 */
package com.garlavo.android.nfl.basename.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.adobepass.NFLAdobePassConfigration;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.WeeklyGames;
import com.garlavo.android.nfl.library.fragment.NFLRotatableFragment_Tablet;
import com.garlavo.android.nfl.library.fragment.component.GamesFragment_Tablet;
import com.garlavo.android.nfl.library.fragment.component.MainFragment_Tablet;
import com.garlavo.android.nfl.library.ui.cc.ClosedCaptionDialogFragment;
import com.garlavo.android.nfl.library.ui.cc.Configuraion;
import com.garlavo.android.nfl.library.util.AppiRaterUtil;
import com.garlavo.android.nfl.library.util.NFLMessageUtil;
import com.garlavo.android.nfl.library.util.NLQosTrackerUtil;
import com.garlavo.android.nfl.library.util.OrientationUtil;
import com.garlavo.android.nfl.library.util.PregameUtil;
import com.garlavo.android.nfl.library.widget.game.FreeGameView;
import com.garlavo.android.nfl.library.widget.preview.PreviewPanelView_Tablet;
import com.garlavo.android.nfl.library.widget.settings.SettingsPopup_Tablet;
import com.garlavo.android.nfl.library.widget.settings.SettingsView_Tablet;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.android.tracker.qos.NLQosTracker;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.Page;
import com.garlavo.framework.application.config.Tab;
import com.garlavo.media.control.AudioService;

import java.util.ArrayList;

/**
 * Main tablet screen: hosts the configured tab pages, the settings popup and the help entry.
 */
public class MainActivity_Tablet extends NFLActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, PopupWindow.OnDismissListener, MainFragment_Tablet.EventsListener, GamesFragment_Tablet.EventsListener, SettingsView_Tablet.OnRequestClosedCaption {

    /**
     * Config tab group read by both initializeTabs and resetTabs; resetTabs indexes this list by
     * child position, so both must see the same list in the same order.
     */
    private static final String TABS_GROUP = "main";

    /**
     * Tag for the main fragment, which is added without a container view.
     */
    private static final String TAG_MAIN_FRAGMENT = "TAG_MAIN_FRAGMENT";

    private static final int REQUEST_CODE_HELP = 1;

    /**
     * Of the request codes, only this one is checked in onActivityResult, where a cancelled result
     * finishes the activity.
     */
    private static final int REQUEST_CODE_ACCOUNT = 2;

    private static final int REQUEST_CODE_FREEGAMES = 3;

    private SettingsPopup_Tablet mSettingsPopup;

    private RadioGroup mTabs;

    private View mTabsContainer;

    private CheckBox mHelp;

    private CheckBox mSettings;

    /**
     * Fragment for the checked tab, replaced on every tab check; null until the first tab is
     * checked, hence the null checks before each forwarded call.
     */
    private NFLRotatableFragment_Tablet mCurrentFragment;

    /**
     * Page tag of the selected tab, saved in onSaveInstanceState; resetTab uses it to decide which
     * visible tab to check again.
     */
    private String mCurrentTab;

    /**
     * True only while onPageChanged's tabs.check call runs; onCheckedChanged reads it to open the
     * new fragment in fullscreen.
     */
    private boolean mSwitchingFullscreenPlayer;

    /**
     * Data passed with the last onPageChanged, handed to setFullScreen when the fullscreen switch
     * happens.
     */
    private Object mGameObject;

    private PreviewPanelView_Tablet mPreviewPanelView;

    private FreeGameView mFreeGameView;

    /**
     * Arguments from onShowFreeGame; when non-null, the next tab fragment gets them and its
     * transaction uses commitAllowingStateLoss. It is cleared in onShowAccountPage.
     */
    private Bundle mFreeGameBundle;

    private ImageView mAdobeProviderLogo;

    /**
     * True from onShowAccountPage until onActivityResult; onStart passes its negation to the
     * message utility.
     */
    private boolean isShowingAccount = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_main_tablet);

        // initComponent must run first because initializeTabs uses mTabs and onOrientationChanged
        // uses mTabsContainer, both looked up there.
        initComponent(savedInstanceState == null);
        // On a fresh start this passes null, and initializeTabs falls back to the configured
        // "defaultTab".
        initializeTabs(savedInstanceState == null ? null : savedInstanceState.getString(Extras.key(K.TAB_BACKUP.CURRENT_TAB)));
        onOrientationChanged(getResources().getConfiguration());

        // The check is static, so measurement is configured once and later activity instances
        // reuse it.
        if (!NLQosTracker.hasAppMeasurement()) {
            NLQosTracker.configureAppMeasurement(NLQosTrackerUtil.createConfig(this));
        }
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
        // Unchecks help on return so the checkbox can be checked again; onCheckedChanged only acts
        // on a change to checked.
        mHelp.setChecked(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mHelp.setChecked(false);
        isShowingAccount = false;
        if (requestCode == REQUEST_CODE_ACCOUNT && resultCode == RESULT_CANCELED) {
            finish();
        } else {
            NFLMessageUtil.showNFLMessageImmediately(this);
        }
    }

    @Override
    public void onBackPressed() {
        // The current fragment gets the first chance to consume back; the default behaviour runs
        // only when there is none or it returns false.
        if (mCurrentFragment == null || !mCurrentFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Hides the settings popup before relayout, since the popup was anchored to the old
        // layout.
        mSettingsPopup.hide();
        onOrientationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(Extras.key(K.TAB_BACKUP.CURRENT_TAB), mCurrentTab);
    }

    @Override
    protected void onDestroy() {
        AudioService.stopService(getApplicationContext());
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // A CompoundButton updates its check state before calling the click listener. So this runs
        // for a re-tapped tab, and also for a newly selected tab right after onCheckedChanged has
        // installed its fragment.
        if (v instanceof RadioButton && ((RadioButton) v).isChecked()) {
            if (mCurrentFragment != null) {
                mCurrentFragment.togglePopup(v);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only transitions to checked are handled; the uncheck event for the previously selected
        // radio button is ignored.
        if (isChecked) {
            if (buttonView == mHelp) {
                Intent intent = new Intent(this, HelpActivity_Tablet.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, REQUEST_CODE_HELP);
            } else if (buttonView == mSettings) {
                mSettingsPopup.show(buttonView);
            } else {
                // The flag is true only while onPageChanged's synchronous tabs.check call runs,
                // which reaches this branch.
                boolean fullscreen = mSwitchingFullscreenPlayer;
                String tag = (String) buttonView.getTag();
                Bundle freeGameBundle = mFreeGameBundle;
                mCurrentTab = tag;
                // A new fragment is created on every tab check from the page config registered
                // under the tab's tag.
                mCurrentFragment = (NFLRotatableFragment_Tablet) ConfigManager.getPage(tag).createFragment(null);
                Bundle arguments = new Bundle();
                arguments.putBoolean(Extras.key(K.FULL_SCREEN_PLAYER.FULL_SCREEN), fullscreen);
                mCurrentFragment.setArguments(arguments);
                if (freeGameBundle != null) {
                    mCurrentFragment.setArguments(freeGameBundle);
                }
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction()
                        .replace(R.id.fragments_container, mCurrentFragment);
                // With a pending free-game bundle the transaction uses commitAllowingStateLoss,
                // which does not throw if state was already saved; otherwise a plain commit.
                if (freeGameBundle == null) {
                    transaction.commit();
                } else {
                    transaction.commitAllowingStateLoss();
                }

                // executePendingTransactions attaches the fragment right away so setFullScreen
                // runs on an added fragment.
                if (fullscreen) {
                    fragmentManager.executePendingTransactions();
                    mCurrentFragment.setFullScreen(true, mGameObject);
                }
            }
        }
    }

    @Override
    public void onDismiss() {
        // Unchecks settings when the popup closes, so the next check shows the popup again.
        mSettings.setChecked(false);
    }

    @Override
    public void onCountryChanged(String previousCountryCode) {
        // Re-evaluates tab visibility against the country code and re-checks a tab.
        resetTabs(previousCountryCode);
    }

    @Override
    public void onPreviewDisabled() {
        if (mPreviewPanelView != null) {
            mPreviewPanelView.hide();
        }
    }

    @Override
    public void onPreviewStarted(long duration, long elapsed) {
        // Starting a preview hides the free-game view and shows the panel with a countdown built
        // from the given duration and elapsed time.
        if (mFreeGameView != null) {
            mFreeGameView.hide();
        }
        if (mPreviewPanelView != null) {
            mPreviewPanelView.show();
            mPreviewPanelView.startCountdown(duration, elapsed);
        }
    }

    @Override
    public void onPreviewStopped() {
        // Stopping keeps the panel visible but halts its countdown.
        if (mFreeGameView != null) {
            mFreeGameView.hide();
        }
        if (mPreviewPanelView != null) {
            mPreviewPanelView.show();
            mPreviewPanelView.stopCountdown();
        }
    }

    @Override
    public void onScoreChanged(boolean showScore) {
        if (mSettingsPopup != null) {
            mSettingsPopup.resetScores();
        }
    }

    @Override
    public void onShowAccountPage(Bundle bundle) {
        // Clearing mFreeGameBundle stops later tab fragments from receiving free-game arguments.
        isShowingAccount = true;
        mFreeGameBundle = null;
        if (mFreeGameView != null) {
            mFreeGameView.hide();
        }
        if (mPreviewPanelView != null) {
            mPreviewPanelView.hide();
        }
        // The account activity class is resolved by reflection from the class name in the
        // "AccountPage" page config.
        Page page = ConfigManager.getPage("AccountPage");
        Class clazz = null;
        try {
            clazz = Class.forName(page.getClassName());
        } catch (Exception e) {
        }
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQUEST_CODE_ACCOUNT);
    }

    @Override
    public void onShowFreeGame(Bundle arguments) {
        if (mFreeGameView != null) {
            mFreeGameView.show();
            sendBroadcast(new Intent(Extras.key(K.FREEGAME.ACTION_NOTIFICATION)));
        }
        if (mPreviewPanelView != null) {
            mPreviewPanelView.hide();
            mPreviewPanelView.stopCountdown();
        }
        // Stored so the fragment created when the Games tab gets checked receives these arguments.
        mFreeGameBundle = arguments;
        // Finds the tab tagged "GamesPage" and checks it, which runs onCheckedChanged and builds
        // that page's fragment.
        if (mTabs != null) {
            View child = null;
            RadioGroup tabs = mTabs;
            int count = tabs.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = tabs.getChildAt(i);
                if ("GamesPage".equals(view.getTag())) {
                    child = view;
                    break;
                }
            }
            tabs.check(child.getId());
        }
    }

    @Override
    public void onShowFreeGamePage() {
        Intent intent = new Intent(this, FreeGameActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQUEST_CODE_FREEGAMES);
    }

    @Override
    public void onAdobePassNameChanged(String name) {
        if (mSettingsPopup != null) {
            mSettingsPopup.setAdobePassName(name);
        }
    }

    @Override
    public void onAdobePassImageChanged(Bitmap image) {
        if (mSettingsPopup != null) {
            mSettingsPopup.setAdobePassImage(image);
        }
        // With a bitmap the logo becomes visible; otherwise it is set INVISIBLE, so it keeps its
        // layout space.
        if (mAdobeProviderLogo != null && image != null) {
            mAdobeProviderLogo.setImageBitmap(image);
            mAdobeProviderLogo.setVisibility(View.VISIBLE);
        } else {
            mAdobeProviderLogo.setImageBitmap(image);
            mAdobeProviderLogo.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageChanged(int page, Object data) {
        RadioGroup tabs = mTabs;
        if (tabs == null) {
            return;
        }
        String tag = null;
        // Page numbers map to tags (1 to RedzonePage, 2 to NetworkPage, 3 to GamesPage); any other
        // number is ignored.
        switch (page) {
            case 1:
                tag = "RedzonePage";
                break;
            case 2:
                tag = "NetworkPage";
                break;
            case 3:
                tag = "GamesPage";
                break;
            default:
                return;
        }
        View child = null;
        int count = tabs.getChildCount();
        // child is reset to null after each miss, so it ends null when no tab carries the tag.
        for (int i = 0; i < count; i++) {
            child = tabs.getChildAt(i);
            if (tag.equals(child.getTag())) {
                break;
            }
            child = null;
        }
        if (child != null) {
            // Sets the flag and game data just for the synchronous check. For example, page 3 with
            // a game object checks GamesPage, and onCheckedChanged opens that fragment fullscreen
            // with the object. The finally block clears the flag even if the handler throws.
            mSwitchingFullscreenPlayer = true;
            mGameObject = data;
            try {
                tabs.check(child.getId());
            } finally {
                mSwitchingFullscreenPlayer = false;
            }
        }
    }

    @Override
    public void onFullScreenScheduleChanged(WeeklyGames weeklyGames) {
        // Stores the schedule in the shared CustomData instance, then forwards it with a null
        // redzone value so the fragment updates only the schedule, and broadcasts it.
        CustomData.getCurrentInstance().setWeeklyGames(weeklyGames);

        if (mCurrentFragment != null) {
            mCurrentFragment.setFullScreenScheduleChanged(weeklyGames, null);
        }
        PregameUtil.trySendBroadcast(this, weeklyGames);
    }

    @Override
    public void onFullScreenScheduleChanged(Boolean redzoneVisible) {
        // Counterpart of the schedule overload: it stores the redzone visibility and forwards it
        // with a null schedule.
        CustomData.getCurrentInstance().setRedZoneLive(redzoneVisible);

        if (mCurrentFragment != null) {
            mCurrentFragment.setFullScreenScheduleChanged(null, redzoneVisible);
        }
    }

    @Override
    public void onRefreshGamesImmediately() {
        // Only a games fragment supports an immediate refresh; for other tabs this does nothing.
        if (mCurrentFragment != null && mCurrentFragment instanceof GamesFragment_Tablet) {
            ((GamesFragment_Tablet) mCurrentFragment).refreshImmediately();
        }
    }

    /**
     * Listener for the closed-caption dialog. A restart request opens a new dialog that reuses
     * this listener, and each caption change is forwarded to the current fragment.
     */
    private ClosedCaptionDialogFragment.OnClosedCaptionChanged mOnClosedCaptionChanged = new ClosedCaptionDialogFragment.OnClosedCaptionChanged() {

        @Override
        public void onRequestClosedCaptionDismiss() {
        }

        @Override
        public void onRequestRestartClosedCaptionSetting() {
            ClosedCaptionDialogFragment closedCaptionDialogFragment = ClosedCaptionDialogFragment.newInstance();
            closedCaptionDialogFragment.setClosedCaptionListener(this);
            closedCaptionDialogFragment.show(getSupportFragmentManager());
        }

        @Override
        public void onClosedCaptionChanged(Configuraion.CC cc) {
            if (mCurrentFragment != null) {
                mCurrentFragment.onClosedCaptionChanged(cc);
            }
        }

    };

    @Override
    public void onRequestClosedCaptionSettings() {
        ClosedCaptionDialogFragment closedCaptionDialogFragment = ClosedCaptionDialogFragment.newInstance();
        closedCaptionDialogFragment.setClosedCaptionListener(mOnClosedCaptionChanged);
        closedCaptionDialogFragment.show(getSupportFragmentManager());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The activity's own key handling runs first; the fragment sees the key only when that
        // returns false.
        return super.onKeyDown(keyCode, event) || (mCurrentFragment != null && mCurrentFragment.onKeyDown(keyCode, event));
    }

    private void initComponent(boolean isFirstTime) {
        //#1. initialize the views.
        final ViewGroup root = (ViewGroup) findViewById(R.id.root);
        if (root != null) {
            // Asks the root view to recompute its transparent region for the window.
            root.requestTransparentRegion(root);
        }
        mTabsContainer = findViewById(R.id.tabs_container);
        mHelp = (CheckBox) findViewById(R.id.help);
        mSettings = (CheckBox) findViewById(R.id.settings);
        mTabs = (RadioGroup) findViewById(R.id.tabs);
        mPreviewPanelView = (PreviewPanelView_Tablet) findViewById(R.id.preview_panel);
        mFreeGameView = (FreeGameView) findViewById(R.id.custom_view_freegame_container);
        // In that configuration the free-game view is hidden and the field is nulled, so every
        // later null check skips it.
        if (NFLAdobePassConfigration.isUsingAdobepass()) {
            mFreeGameView.setVisibility(View.GONE);
            mFreeGameView = null;
        }
        mAdobeProviderLogo = (ImageView) findViewById(R.id.provider_logo);
        mSettingsPopup = new SettingsPopup_Tablet(this);
        mHelp.setOnCheckedChangeListener(this);
        mSettings.setOnCheckedChangeListener(this);
        mSettingsPopup.setOnDismissListener(this);

        //#2. initialize the fragment.
        if (isFirstTime) {
            // Added only on first creation; after recreation the fragment manager restores it, and
            // adding it again would create a duplicate.
            MainFragment_Tablet fragment = new MainFragment_Tablet();
            fragment.setArgumentsByActivity(this);
            getSupportFragmentManager().beginTransaction()
                    .add(fragment, TAG_MAIN_FRAGMENT)
                    .commit();
        }
    }

    /**
     * Rebuilds all tab buttons but checks none. In the shown code a tab is checked by resetTabs,
     * onShowFreeGame or onPageChanged.
     */
    private void initializeTabs(String tab) {
        mCurrentTab = tab;
        if (tab == null) {
            // Restored value when present, otherwise the configured default.
            mCurrentTab = ConfigManager.getValue("defaultTab");
        }

        //noinspection ConstantConditions
        mTabs.clearCheck();
        // Clears the check first so removing the views leaves no stale selection in the group.
        mTabs.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        ArrayList<Tab> tabs = ConfigManager.getTabs(TABS_GROUP);
        for (Tab tabItem : tabs) {
            RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.item_main_tab_tablet, mTabs, false);
            // Reuses the parameter variable for each tab's page tag; mCurrentTab has already been
            // set, so this does not change it.
            tab = tabItem.getDefaultPage();
            radioButton.setTag(tab);
            radioButton.setText(tabItem.getText());
            radioButton.setOnCheckedChangeListener(this);
            radioButton.setOnClickListener(this);
            mTabs.addView(radioButton);
        }
    }

    /**
     * Shows or hides each tab for the country code, restyles the visible ones by position, and
     * checks one. It assumes the children were built from the same tab list in the same order.
     */
    private void resetTabs(String previousCountryCode) {
        //noinspection ConstantConditions
        int margin = getResources().getDimensionPixelSize(R.dimen.main_tabs_tab_right_margin_tablet);

        ArrayList<Tab> tabs = ConfigManager.getTabs(TABS_GROUP);

        View last = null;
        View main = null;
        boolean hasFirst = false;
        int count = mTabs.getChildCount();
        for (int i = 0; i < count; i++) {
            View offspring = mTabs.getChildAt(i);
            // a tab is hidden when the country is listed in its blackout option
            String options = ConfigManager.getValue(tabs.get(i).getOptions());
            boolean show;
            // A null code shows every tab. Otherwise, a tab is hidden when its option value
            // contains the code; for example, a value of "AA,BB" hides the tab for "BB".
            if (previousCountryCode == null) {
                show = true;
            } else {
                if (options == null) {
                    show = true;
                } else {
                    show = !options.contains(previousCountryCode);
                }
            }
            if (!show) {
                offspring.setVisibility(View.GONE);
                continue;
            }
            offspring.setVisibility(View.VISIBLE);

            // A visible tab is styled only once the next visible tab is found, so it is known
            // whether one follows. With visible tabs A, B and C, A gets the left style, B the
            // middle one, and C the right one after the loop; a single visible tab gets the full
            // style.
            if (last != null) {
                main = resetTab(last, main, hasFirst, true, margin);
                hasFirst = true;
            }
            last = offspring;
        }

        // Throws when every tab is hidden.
        if (last == null) {
            throw new IllegalStateException("No valid tabs.");
        } else {
            main = resetTab(last, main, hasFirst, false, margin);
        }

        // main is the first visible tab, unless a later visible tab's tag equals mCurrentTab.
        // Checking it runs onCheckedChanged and loads its fragment.
        if (main != null) {
            ((RadioButton) main).setChecked(true);
        } else {
            mCurrentTab = null;
        }
    }

    /**
     * Picks the background and right margin from the tab's position. hasFirst means an earlier
     * visible tab was styled; hasLast means another visible tab follows, as resetTabs calls it.
     * Returns the tab to check.
     */
    private View resetTab(View offspring, View main, boolean hasFirst, boolean hasLast, int margin) {
        int backgroundId;
        int rightMargin;
        if (hasFirst) {
            if (hasLast) {
                backgroundId = R.drawable.main_tab_background_middle_state_tablet;
                rightMargin = margin;
            } else {
                backgroundId = R.drawable.main_tab_background_right_state_tablet;
                rightMargin = 0;
            }
        } else {
            if (hasLast) {
                backgroundId = R.drawable.main_tab_background_left_state_tablet;
                rightMargin = margin;
            } else {
                backgroundId = R.drawable.nl_main_tab_background_full_state;
                rightMargin = 0;
            }
        }
        RadioGroup.LayoutParams lp = (RadioGroup.LayoutParams) offspring.getLayoutParams();
        // Weight 1 gives the visible tabs equal widths; hidden tabs are GONE and take no space.
        lp.weight = 1;
        lp.rightMargin = rightMargin;
        offspring.setBackgroundResource(backgroundId);
        offspring.setLayoutParams(lp);

        // The first styled tab becomes main by default, and a later tab replaces it only when its
        // tag matches mCurrentTab.
        if (main != null) {
            String tag = (String) offspring.getTag();
            if (tag.equals(mCurrentTab)) {
                main = offspring;
            }
        } else {
            main = offspring;
        }
        return main;
    }

    private void onOrientationChanged(Configuration config) {
        boolean isLandscape = OrientationUtil.isLandscape(config);
        int resId = isLandscape ? R.dimen.nl_main_tabs_container_land_w_tablet :
                R.dimen.nl_main_tabs_container_port_w_tablet;
        int width = getResources().getDimensionPixelSize(resId);
        // The width is applied only when the dimension is positive and differs from the current
        // one, which avoids a needless layout pass.
        if (width > 0) {
            ViewGroup.LayoutParams lps = mTabsContainer.getLayoutParams();
            if (width != lps.width) {
                lps.width = width;
                mTabsContainer.setLayoutParams(lps);
            }
        }

        // Passes the orientation to the free-game view when that view is in use.
        if (mFreeGameView != null) mFreeGameView.onOrientationChanged(isLandscape);
    }
}
