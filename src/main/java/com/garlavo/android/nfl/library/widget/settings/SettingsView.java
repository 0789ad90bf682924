/*
 * Implements a settings panel that switches between a main page and account or favorite-team
 * sub-pages inside one inflated layout, and reports what the user does to the rest of the app.
 * onFinishInflate finds the child views and sends every clickable row to onClick. onClick then
 * swaps pages, flips the scores preference, signs out, or opens a configured URL. initialize must
 * run before the account row is tapped, because it loads mAccount and fills the version and
 * device-id lines. The view never hides itself: it asks its EventsListener to dismiss it, and it
 * announces account and scores changes through broadcasts.
 */
package com.garlavo.android.nfl.library.widget.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.NFLAccountManager;
import com.garlavo.android.nfl.library.analytic.AnalyticsTracker;
import com.garlavo.android.nfl.library.analytic.param.SettingsParams;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.util.DeviceUtil;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

public class SettingsView  extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    private AnalyticsTracker mAnalyticsTracker;
    private EventsListener mEventsListener;
    private OnRequestClosedCaption mOnClosedCaptionRequest;
    private BaseAccount mAccount;

    private Button mBackButton;
    private TextView mSettingsTitle;

    private View mMainPage;
    private View mAccountPage;
    private View mFavoriteTeamPage;

    private TextView mUsername;
    private TextView mSubscription;
    private CheckBox mScoresToggle;

    private Button mDoneButton;
    /**
     * True only while resetScores sets the checkbox from code, so that onCheckedChanged neither
     * stores nor broadcasts a value that was only read back from storage.
     */
    private boolean mBlockChecked;

    public SettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Runs once the XML children exist, so these findViewById lookups work here but would
        // return null from the constructor.
        super.onFinishInflate();
        mMainPage = findViewById(R.id.setting_page_main);
        mAccountPage = findViewById(R.id.setting_page_my_account);
        mFavoriteTeamPage = findViewById(R.id.setting_page_favorite_teams);

        mBackButton = (Button) findViewById(R.id.settings_back_btn);
        mSettingsTitle = (TextView) findViewById(R.id.settings_title);
        mUsername = (TextView) findViewById(R.id.settings_username);
        mSubscription = (TextView) findViewById(R.id.settings_subscription);
        mScoresToggle = (CheckBox) findViewById(R.id.settings_scores_toggle);
        mDoneButton = (Button) findViewById(R.id.settings_done_btn);

        findViewById(R.id.settings_my_account).setOnClickListener(this);
        findViewById(R.id.settings_scores).setOnClickListener(this);
        findViewById(R.id.settings_my_account).setOnClickListener(this);
        findViewById(R.id.settings_favorite_teams).setOnClickListener(this);
        findViewById(R.id.settings_terms_conditions).setOnClickListener(this);
        findViewById(R.id.settings_privacy_policy).setOnClickListener(this);
        findViewById(R.id.settings_sign_out).setOnClickListener(this);
        findViewById(R.id.settings_help).setOnClickListener(this);
        findViewById(R.id.settings_closed_caption).setOnClickListener(this);

        mSettingsTitle.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        mDoneButton.setOnClickListener(this);

        mScoresToggle.setOnCheckedChangeListener(this);
        // reset comes last because it needs the page views, back button and title assigned above;
        // it leaves the panel on the main page with the stored scores state.
        reset();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.settings_scores:{
                // Tapping the row flips the checkbox. For example, checked true becomes false, and
                // setChecked then fires onCheckedChanged, which stores and broadcasts false
                // because mBlockChecked is false at this point.
                boolean isEnabled = !mScoresToggle.isChecked();
                mScoresToggle.setChecked(isEnabled);
                trackEvent(6, isEnabled);
                break;
            }
            case R.id.settings_sign_out:{
                Context context = getContext();
                // The account is cleared before the broadcast, so anything reacting to
                // ACCOUNT_RECEIVER already sees the signed-out state.
                NFLAccountManager.clearAccount();
                context.sendBroadcast(new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));
                dismiss();
                break;
            }
            case R.id.settings_title:{
                dismiss();
                break;
            }
            case R.id.settings_done_btn:{
                dismiss();
                break;
            }
            case R.id.settings_closed_caption:{
                // The panel is dismissed first, then the closed-caption listener, if one is set,
                // is asked to open its own settings.
                dismiss();
                if(mOnClosedCaptionRequest != null){
                    mOnClosedCaptionRequest.onRequestClosedCaptionSettings();
                }
                break;
            }
            case R.id.settings_privacy_policy:{
                // openLink dismisses the panel itself, so the event is tracked after the panel is
                // already closing.
                openLink("privacyURL");
                trackEvent(1);
                break;
            }
            case R.id.settings_terms_conditions:{
                openLink("tosURL");
                trackEvent(0);
                break;
            }
            case R.id.settings_my_account:{
                // mAccount is set only in initialize, so that must have run first. A blank user
                // name counts as no signed-in user: the preview is ended and account receivers are
                // told instead of showing the account page. Both branches record event 4.
                if(StringUtil.isBlankSpace(mAccount.getUserName())){
                    mAccount.endPreview();
                    getContext().sendBroadcast(new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));
                    dismiss();
                    trackEvent(4);
                }else{
                    showAccount();
                    trackEvent(4);
                }
                break;
            }
            case R.id.settings_favorite_teams:{
                showFavoriteTeams();
                trackEvent(7);
                break;
            }
            case R.id.settings_back_btn:{
                // Back acts only from a sub-page; on the main page the button is hidden and the
                // tap is ignored.
                if(mMainPage.getVisibility() != View.VISIBLE){
                    reset();
                }
                break;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Skips storage while resetScores is restoring the toggle, so only user changes are saved
        // and broadcast.
        if(!mBlockChecked){
            Context context = getContext();
            SettingsUtil.setDisplayScores(context, isChecked);
            context.sendBroadcast(new Intent(Extras.key(K.SCORES_RECEIVER.ACTION)));
        }
    }

    public void initialize(AnalyticsTracker tracker) {
        // mAccount is assigned before initVersion, which reads the country from it.
        mAccount = CustomData.getCurrentInstance().getAccount();
        mAnalyticsTracker = tracker;
        Context context = getContext();
        initVersion(context);
        initDeviceId(context);
    }

    public void setEventsListener(EventsListener listener) {
        mEventsListener = listener;
    }

    public void setOnRequestClosedCaptionListener(OnRequestClosedCaption listener){
        mOnClosedCaptionRequest = listener;
    }

    public void reset() {
        mMainPage.setVisibility(View.VISIBLE);
        mAccountPage.setVisibility(View.GONE);
        mFavoriteTeamPage.setVisibility(View.GONE);
        mBackButton.setVisibility(View.GONE);

        // The title is disabled on the main page, so its click handler, which dismisses, does not
        // fire there. The sub-page methods enable it again.
        mSettingsTitle.setEnabled(false);
        mSettingsTitle.setText(R.string.SETTINGS_TITLE_MAIN);
        resetScores();
    }

    private void showAccount() {
        mMainPage.setVisibility(View.GONE);
        mAccountPage.setVisibility(View.VISIBLE);
        mFavoriteTeamPage.setVisibility(View.GONE);
        mBackButton.setVisibility(View.VISIBLE);
        mSettingsTitle.setEnabled(true);
        // The user name is shown after a leading space.
        setTextWithSpace(mUsername, mAccount.getUserName());
        mSubscription.setText(mAccount.hasSubscription() ? R.string.SETTINGS_ACCOUNT_SUBSCRIPTION_OK : R.string.SETTINGS_ACCOUNT_SUBSCRIPTION_NO);
    }

    private void showFavoriteTeams() {
        mMainPage.setVisibility(View.GONE);
        mAccountPage.setVisibility(View.GONE);
        mFavoriteTeamPage.setVisibility(View.VISIBLE);
        mBackButton.setVisibility(View.VISIBLE);
        mSettingsTitle.setEnabled(true);
    }

    public void resetScores() {
        // keep the change listener from storing the value while it is being restored
        mBlockChecked = true;
        mScoresToggle.setChecked(SettingsUtil.getDisplayScores(getContext()));
        mBlockChecked = false;
    }

    /**
     * Looks up the URL stored under keyURL in ConfigManager and opens it with an ACTION_VIEW
     * intent. Any exception, such as no activity able to handle the URL, is swallowed, and the
     * panel is dismissed in both cases.
     */
    private void openLink(String keyURL) {
        try{
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ConfigManager.getValue(keyURL))));
        }catch(Exception e){}
        dismiss();
    }

    private void dismiss() {
        if(mEventsListener != null){
            mEventsListener.onRequestDismissSettings();
        }
    }

    /**
     * Always writes one space first, then appends text only when it is non-null. For example,
     * "fan" becomes " fan", and null leaves just " ".
     */
    private void setTextWithSpace(TextView tv, String text){
        tv.setText(" ");
        if(text != null){
            tv.append(text);
        }
    }

    /**
     * Builds a line such as "<SETTINGS_VERSION> <versionName> (CA)", adding the country in
     * parentheses only when it is not blank. Any exception leaves the text partly written or as
     * inflated.
     */
    private void initVersion(Context context){
        TextView tv = (TextView) findViewById(R.id.setting_info_version);
        try{
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            tv.setText(context.getString(R.string.SETTINGS_VERSION) + " " + info.versionName);
            String country = mAccount.getCountry();
            if (!StringUtil.isBlankSpace(country)) {
                tv.append(" (");
                tv.append(country);
                tv.append(")");
            }
        }catch(Exception e){}
    }

    private void initDeviceId(Context context){
        TextView tv = (TextView) findViewById(R.id.setting_info_device_id);
        try{
            // The line is shown only when an id is returned. A null id or a thrown exception both
            // fall through to hiding it.
            String deviceId = DeviceUtil.getDeviceId(context);
            if(deviceId != null){
                tv.setText(R.string.SETTINGS_DEVICE_ID);
                tv.append(" ");
                tv.append(deviceId);
                tv.setVisibility(View.VISIBLE);
                return;
            }
        }catch(Exception e){
            //on failure the device id line is hidden below
        }
        tv.setVisibility(View.GONE);
    }

    /**
     * Does nothing when no tracker was passed to initialize.
     */
    private void trackEvent(int param) {
        if(mAnalyticsTracker != null){
            mAnalyticsTracker.trackSettings(new SettingsParams(param));
        }
    }

    /**
     * Same as the single-argument form, but also records the new scores toggle state on the event.
     */
    private void trackEvent(int param, boolean scores){
        if(mAnalyticsTracker != null){
            SettingsParams data = new SettingsParams(param);
            data.displayScore = scores;
            mAnalyticsTracker.trackSettings(data);
        }
    }

    /**
     * Dismissing goes only through this listener; without one, done, sign-out and link rows leave
     * the panel on screen.
     */
    public interface EventsListener{
        public void onRequestDismissSettings();
    }

    public interface OnRequestClosedCaption{
        public void onRequestClosedCaptionSettings();
    }
}
