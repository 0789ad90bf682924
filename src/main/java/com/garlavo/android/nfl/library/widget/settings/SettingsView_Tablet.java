/*
 * Implements the tablet settings panel: the same page switching, scores preference, link handling
 * and tracking as the phone panel. It adds a pass-provider account page and a separate sign-out
 * when NFLAdobePassConfigration.isUsingAdobepass() is true. onFinishInflate wires every row to
 * onClick. initialize loads the account and passes the tracker to the favorite-teams page, and it
 * must run before account or sign-out rows are used. The provider name and logo are pushed in
 * through the notify methods at any time, cached in fields, and reapplied whenever the provider
 * account page is shown. mDoneText acts as the title on the main page and as an enabled Done
 * button on sub-pages.
 */
package com.garlavo.android.nfl.library.widget.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerLogout;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.NFLAccountManager;
import com.garlavo.android.nfl.library.adobepass.NFLAdobePassAccount;
import com.garlavo.android.nfl.library.adobepass.NFLAdobePassConfigration;
import com.garlavo.android.nfl.library.analytic.AnalyticsTracker;
import com.garlavo.android.nfl.library.analytic.param.SettingsParams;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.account.AdobeAccount;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.util.DeviceUtil;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

public class SettingsView_Tablet extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    private AnalyticsTracker mAnalyticsTracker;
    private EventsListener mEventsListener;
    private OnRequestClosedCaption mOnClosedCaptionRequest;
    private BaseAccount mAccount;

    private Button mBackButton;
    private TextView mDoneText;

    private View mMainPage;
    private View mAccountPage;
    private View mAdobeAccountPage;
    private View mFavoriteTeamPage;

    private ImageView mAdobeProviderLogo;
    private TextView mAdobeProviderName;

    private TextView mUsername;
    private TextView mSubscription;
    private CheckBox mScoresToggle;

    /**
     * True only while resetScores sets the checkbox from code, so that write is not stored again
     * or broadcast.
     */
    private boolean mBlockChecked;

    /**
     * Kept as fields so that reset can hide the favorite-team and scores rows when the pass
     * configuration is in use.
     */
    private View mFavoriteTeamItemView;
    private View mScoresItemView;

    public SettingsView_Tablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Child views exist only after inflation, so the lookups happen here; reset at the end
        // puts the panel on the main page.
        super.onFinishInflate();
        mMainPage = findViewById(R.id.setting_page_main);
        mAccountPage = findViewById(R.id.setting_page_my_account);
        mAdobeAccountPage = findViewById(R.id.setting_page_adobe_account);
        mFavoriteTeamPage = findViewById(R.id.setting_page_favorite_teams);

        mBackButton = (Button) findViewById(R.id.settings_back);
        mDoneText = (TextView) findViewById(R.id.settings_done);
        mUsername = (TextView) findViewById(R.id.settings_username);
        mSubscription = (TextView) findViewById(R.id.settings_subscription);
        mScoresToggle = (CheckBox) findViewById(R.id.settings_scores_toggle);
        mAdobeProviderLogo = (ImageView) findViewById(R.id.settings_provider_logo);
        mAdobeProviderName = (TextView) findViewById(R.id.settings_provider_name);

        findViewById(R.id.settings_my_account).setOnClickListener(this);
        findViewById(R.id.settings_my_account).setOnClickListener(this);
        findViewById(R.id.settings_terms_conditions).setOnClickListener(this);
        findViewById(R.id.settings_privacy_policy).setOnClickListener(this);
        findViewById(R.id.settings_sign_out).setOnClickListener(this);
        findViewById(R.id.settings_adobe_sign_out).setOnClickListener(this);

        findViewById(R.id.settings_closed_caption).setOnClickListener(this);

        mFavoriteTeamItemView = (View) findViewById(R.id.settings_favorite_teams);
        mFavoriteTeamItemView.setOnClickListener(this);
        mScoresItemView = (View) findViewById(R.id.settings_scores);
        mScoresItemView.setOnClickListener(this);

        mDoneText.setOnClickListener(this);
        mBackButton.setOnClickListener(this);

        mScoresToggle.setOnCheckedChangeListener(this);
        reset();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.settings_adobe_sign_out:
                    // A progress dialog that cannot be cancelled blocks the panel while the logout
                    // request runs.
                    final ProgressDialog logoutDialog = ProgressDialog.show(getContext(),
                        "Info", "Logging out, please wait...");
                logoutDialog.setCancelable(false);
                // Both callbacks dismiss the dialog and run adobeLogout, so local account state is
                // cleared even when the remote logout fails. Only success records event 5.
                NFLAdobePassAccount.getInstance().logout(new AdobeListenerLogout() {
                    @Override
                    public void onSuccess() {
                        logoutDialog.dismiss();
                        adobeLogout();
                        trackEvent(5);
                    }

                    @Override
                    public void onFailed(AdobeFailedSupporter.AdobeError error) {
                        logoutDialog.dismiss();
                        adobeLogout();
                    }
                });
                break;
            case R.id.settings_scores:{
                // Flipping the checkbox fires onCheckedChanged, which stores and broadcasts the
                // new value because mBlockChecked is false here. Event 6 carries that new state.
                boolean isEnabled = !mScoresToggle.isChecked();
                mScoresToggle.setChecked(isEnabled);
                trackEvent(6, isEnabled);
                break;
            }
            case R.id.settings_sign_out:{
                Context context = getContext();
                // The account is cleared before the broadcast, so receivers see the signed-out
                // state. Event 5 is tracked before dismiss.
                NFLAccountManager.clearAccount();
                context.sendBroadcast(new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));
                trackEvent(5);
                dismiss();
                break;
            }
            case R.id.settings_done:{
                // mDoneText is disabled on the main page, so this tap only arrives from a
                // sub-page, where it reads as Done.
                dismiss();
                break;
            }
            case R.id.settings_closed_caption:{
                // Unlike the phone panel, the settings stay open while the closed-caption listener
                // is called.
                if(mOnClosedCaptionRequest != null){
                    mOnClosedCaptionRequest.onRequestClosedCaptionSettings();
                }
                break;
            }
            case R.id.settings_privacy_policy:{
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
                // With the pass configuration, the account row goes straight to the provider
                // account page and the user-name check below is skipped. The break here leaves the
                // whole switch.
                if(NFLAdobePassConfigration.isUsingAdobepass()){
                    checkAuthorizationSuccess();
                    break;
                }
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
            case R.id.settings_back:{
                if(mMainPage.getVisibility() != View.VISIBLE){
                    reset();
                }
                break;
            }
        }
    }

    /**
     * Notifies the account receivers and closes the settings.
     */
    protected void checkAuthorizationFailed() {
        getContext().sendBroadcast(new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));
        dismiss();

    }

    /**
     * Shows the Adobe account page after a successful authorization check.
     */
    protected void checkAuthorizationSuccess() {
        showAdobeAccount();
        trackEvent(4);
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

    /**
     * The favorite-teams page view is cast to FavoriteTeamsView_Tablet and given the same tracker,
     * so the layout must use that type for it. mAccount is set before initVersion reads its
     * country.
     */
    public void initialize(AnalyticsTracker tracker) {
        mAccount = CustomData.getCurrentInstance().getAccount();
        mAnalyticsTracker = tracker;
        ((FavoriteTeamsView_Tablet)mFavoriteTeamPage).initialize(tracker);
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

    /**
     * The provider page and the favorite-team and scores rows are hidden only under the pass
     * configuration; otherwise they keep their inflated visibility.
     */
    public void reset() {
        mMainPage.setVisibility(View.VISIBLE);
        mAccountPage.setVisibility(View.GONE);
        if (NFLAdobePassConfigration.isUsingAdobepass()) {
            mAdobeAccountPage.setVisibility(View.GONE);
            mFavoriteTeamItemView.setVisibility(View.GONE);
            mScoresItemView.setVisibility(View.GONE);
        }
        mFavoriteTeamPage.setVisibility(View.GONE);
        mBackButton.setVisibility(View.GONE);

        // On the main page mDoneText shows the main title and is disabled, so it cannot dismiss.
        // Each sub-page method switches it to SETTINGS_DONE and enables it.
        mDoneText.setEnabled(false);
        mDoneText.setText(R.string.SETTINGS_TITLE_MAIN);
        resetScores();
    }

    private void showAccount() {
        mMainPage.setVisibility(View.GONE);
        mAccountPage.setVisibility(View.VISIBLE);
        mFavoriteTeamPage.setVisibility(View.GONE);
        mBackButton.setVisibility(View.VISIBLE);
        mDoneText.setText(R.string.SETTINGS_DONE);
        mDoneText.setEnabled(true);
        // The user name is shown after a leading space, or just a space when it is null.
        setTextWithSpace(mUsername, mAccount.getUserName());
        mSubscription.setText(mAccount.hasSubscription() ? R.string.SETTINGS_ACCOUNT_SUBSCRIPTION_OK : R.string.SETTINGS_ACCOUNT_SUBSCRIPTION_NO);
    }

    /**
     * The name is cached so showAdobeAccount can apply it later; setName also updates the label at
     * once if it exists.
     */
    public void notifyAdobeNameChanged(String name) {
        mAdobeName = name;

        setName();
    }

    private void setName() {
        // The label lookup returns null when the layout has no such view, so the cached value is
        // kept and applied only when the view is present.
        if (mAdobeProviderName != null) {
            mAdobeProviderName.setText(mAdobeName);
        }
    }

    /**
     * Applies the cached bitmap; until notifyAdobeLogoChanged runs it is null, which leaves the
     * logo empty.
     */
    private void setLogo() {
        if (mAdobeProviderLogo != null) {
            mAdobeProviderLogo.setImageBitmap(mAdobeLogo);
        }
    }

    public void notifyAdobeLogoChanged(Bitmap bitmap) {
        mAdobeLogo = bitmap;
        setLogo();
    }

    /**
     * Both stay null until the matching notify method is called, and they outlive page switches so
     * the provider page can be refilled.
     */
    private Bitmap mAdobeLogo;
    private String mAdobeName;

    /**
     * Reapplies the cached name and logo each time, so values pushed while the page was hidden
     * show up on entry.
     */
    private void showAdobeAccount() {
        mMainPage.setVisibility(View.GONE);
        mAdobeAccountPage.setVisibility(View.VISIBLE);
        mFavoriteTeamPage.setVisibility(View.GONE);
        mBackButton.setVisibility(View.VISIBLE);
        mDoneText.setText(R.string.SETTINGS_DONE);
        mDoneText.setEnabled(true);
        setName();
        setLogo();
    }

    private void showFavoriteTeams() {
        mMainPage.setVisibility(View.GONE);
        mAccountPage.setVisibility(View.GONE);
        mFavoriteTeamPage.setVisibility(View.VISIBLE);
        mBackButton.setVisibility(View.VISIBLE);
        mDoneText.setText(R.string.SETTINGS_DONE);
        mDoneText.setEnabled(true);
    }

    public void resetScores() {
        // keep the change listener from storing the value while it is being restored
        mBlockChecked = true;
        mScoresToggle.setChecked(SettingsUtil.getDisplayScores(getContext()));
        mBlockChecked = false;
    }

    /**
     * Opens the URL stored under keyURL in ConfigManager with an ACTION_VIEW intent, swallows any
     * exception such as no handling activity, and dismisses the panel either way.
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
     * Writes one space and then the text when it is non-null; for example, "fan" becomes " fan".
     */
    private void setTextWithSpace(TextView tv, String text){
        tv.setText(" ");
        if(text != null){
            tv.append(text);
        }
    }

    /**
     * Produces "<SETTINGS_VERSION> <versionName>" plus " (country)" when the account country is
     * not blank. Any exception leaves the line partly written or as inflated.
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
            // The line is shown only for a non-null id; a null id or an exception falls through to
            // hiding it.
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
     * Does nothing until initialize supplies a tracker.
     */
    private void trackEvent(int param) {
        if(mAnalyticsTracker != null){
            mAnalyticsTracker.trackSettings(new SettingsParams(param));
        }
    }

    /**
     * Also attaches the new scores toggle state to the event.
     */
    private void trackEvent(int param, boolean scores){
        if(mAnalyticsTracker != null){
            SettingsParams data = new SettingsParams(param);
            data.displayScore = scores;
            mAnalyticsTracker.trackSettings(data);
        }
    }

    /**
     * Dismissing goes only through this listener; without one, sign-out and link rows leave the
     * panel open.
     */
    public interface EventsListener{
        public void onRequestDismissSettings();
    }

    public interface OnRequestClosedCaption{
        public void onRequestClosedCaptionSettings();
    }

    /**
     * Reached only from the pass sign-out callbacks, and it casts mAccount to AdobeAccount, so the
     * current account must be that type. It resets the permission to 0, clears the stored account,
     * notifies pass receivers and then account receivers, and dismisses the panel.
     */
    private void adobeLogout() {
        ((AdobeAccount)mAccount).setPermission(0);
        NFLAccountManager.clearAccount();
        getContext().sendBroadcast(new Intent(Extras.key(K.ADOBE_PASS_RECEIVER.ACTION)));
        getContext().sendBroadcast(new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));
        dismiss();
    }
}
