/*
 * Runs an app's launch sequence as a chain of handler messages: application config, account
 * config, device location, then seasons, countries, account and messages fetched in parallel, and,
 * when the isUsingAdobepass flag is on, an authorization and token check. Each fetch runs in
 * handleLooperMessage and hands its result to handleMainMessage, whose set-methods either show an
 * error or alert dialog or call a Callback that queues the next fetch. Steps share state through
 * ConfigManager params and the fields mAccountConfig, mLocationInformation, mLocationType and
 * mAdobeToken, so each step relies on the earlier ones having run. The chain ends in
 * notifyCompletion, which reports hasValidLocation() to the host activity, which must implement
 * EventsListener.
 */
package com.garlavo.android.nfl.library.fragment.component;

import android.app.Activity;
import android.app.ProgressDialog;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import com.garlavo.android.adobepass.bean.NLMvpd;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerCheckAuthorization;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerGetProvider;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerInit;
import com.garlavo.android.adobepass.interfaces.listener.ValidateMVPDTokenListener;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter;
import com.garlavo.android.nfl.library.NFLAccountManager;
import com.garlavo.android.nfl.library.NFLTeamsManager;
import com.garlavo.android.nfl.library.adobepass.NFLAdobePassAccount;
import com.garlavo.android.nfl.library.adobepass.NFLAdobePassConfigration;
import com.garlavo.android.nfl.library.analytic.AnalyticsTracker;
import com.garlavo.android.nfl.library.analytic.AnalyticsTrackerProvider;
import com.garlavo.android.nfl.library.bean.AppConfig;
import com.garlavo.android.nfl.library.bean.Countries;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.LocationInformation;
import com.garlavo.android.nfl.library.bean.Seasons;
import com.garlavo.android.nfl.library.bean.account.AccountConfig;
import com.garlavo.android.nfl.library.bean.account.AdobeAccount;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.bean.account.NFLAccount;
import com.garlavo.android.nfl.library.bean.account.NFLPackages;
import com.garlavo.android.nfl.library.bean.account.Subscription;
import com.garlavo.android.nfl.library.bean.messaging.AppMessages;
import com.garlavo.android.nfl.library.fragment.NFLFragment;
import com.garlavo.android.nfl.library.fragment.NFLLauncherFragment;
import com.garlavo.android.nfl.library.parser.AccountConfigParser;
import com.garlavo.android.nfl.library.parser.AdvanceConfigParser;
import com.garlavo.android.nfl.library.util.LocationUtil;
import com.garlavo.android.nfl.library.util.NFLMessageHelper;
import com.garlavo.android.nfl.library.util.VersionUtil;
import com.garlavo.android.nfl.library.util.WeeksUtil;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.android.nfl.shaw.library.bean.account.ShawAccount;
import com.garlavo.android.nfl.shaw.library.util.WeeksUtil_Shaw;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.util.DateUtil;
import com.garlavo.common.util.DialogHelper;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The host activity is captured in onAttach and the sequence starts in onActivityCreated; a
 * sequence that reaches notifyCompletion ends in one EventsListener.onCompletion call.
 */
public class SplashFragment extends NFLLauncherFragment {
    /**
     * Values of mLocationType; only LOCATION_VALID makes hasValidLocation() true, and VALID or
     * INVALID is also passed on as the account permission in the token step.
     */
    private static final int LOCATION_NONE = 0;
    private static final int LOCATION_VALID = 1;
    private static final int LOCATION_INVALID = 2;

    /**
     * Passed as the second argument to LocationUtil.isLocationServicesEnabled in both places that
     * test whether location services are on.
     */
    private static final boolean ALWAYS_REQUEST_LOCATION = false;
    private static final boolean CHECK_GEO_WITH_LOCATION_PARAMS = true;
    /**
     * Preview length in seconds, used by fill when sampleTime gives no value; 2 * 60 = 120
     * seconds, stored on the builder as 120000 ms.
     */
    private static final long DEFAULT_PREVIEW_DURATION = 2 * 60L;

    private EventsListener mEventsListener;

    private AccountConfig mAccountConfig;
    /**
     * Written by the checkAuthorization success callbacks and read by checkMvpdToken, so it holds
     * the token of whichever resource id authorized last.
     */
    private String mAdobeToken;
    /**
     * Set by checkLocation and SplashLocationListener: VALID when geo coordinates are off or a
     * fresh fix arrives, INVALID for a test location or a last known location, NONE otherwise.
     */
    private int mLocationType;
    private LocationManager mLocationManager;
    private SplashLocationListener mSplashLocationListener;
    private LocationInformation mLocationInformation;
    /**
     * Shown while waiting for a first location fix; removeLocationUpdates dismisses it.
     */
    private ProgressDialog mProgressDialog;
    private AnalyticsTracker mTracker;

    /**
     * onCompletion receives hasValidLocation() once the splash delay has passed; onAttach rejects
     * an activity that does not implement this.
     */
    public interface EventsListener {

        public void onCompletion(boolean validLocation);

    }

    /**
     * GET codes are handled by handleLooperMessage, which fetches and replies with the matching
     * SET code; SET codes, the two auth codes and MSG_INITIALIZE are handled by handleMainMessage.
     * MSG_VALIDATE_MVPD_TOKEN is the one looper-side code that is not a feed fetch.
     */
    private static final int MSG_GET_APPLICATION_CONFIG = 1;
    private static final int MSG_SET_APPLICATION_CONFIG = 2;
    private static final int MSG_GET_ACCOUNT_CONFIG = 3;
    private static final int MSG_SET_ACCOUNT_CONFIG = 4;
    private static final int MSG_GET_CUSTOM_DATA = 5;
    private static final int MSG_SET_CUSTOM_DATA = 6;
    private static final int MSG_SET_CHECK_NETWORK_REDZONE_AUTH = 7;
    private static final int MSG_SET_CHECK_NETWORK_AUTH = 8;
    private static final int MSG_VALIDATE_MVPD_TOKEN = 9;
    private static final int MSG_INITIALIZE = 10;

    /**
     * Singleton from NFLAdobePassAccount.getInstance(); its auth and token calls read the config
     * built by getAdobeConfig and passed to initAdobepass.
     */
    private NFLAdobePassAccount mAdobeAccount;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The cast fails for a host activity that does not implement EventsListener; that
            // failure is rethrown through NFLFragment.newClassCastException.
            mEventsListener = (EventsListener) activity;
        } catch (ClassCastException ex) {
            throw NFLFragment.newClassCastException(activity, EventsListener.class);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Stored before the first fetch is queued; getDeviceId() is also passed to both config
        // parsers.
        ConfigManager.putParam("deviceId", getDeviceId());
        mAdobeAccount = NFLAdobePassAccount.getInstance();
        // Reset on each creation so a recreated fragment starts the sequence with no location
        // decision.
        mLocationType = LOCATION_NONE;
        mLocationManager = LocationUtil.getLocationManager(getActivity());
        mLocationInformation = new LocationInformation();

        // Starts the chain; false is the flag used for every code that handleLooperMessage
        // handles.
        sendEmptyMessage(MSG_GET_APPLICATION_CONFIG, false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // mTracker exists only after setApplicationConfig has accepted a config, so lifecycle
        // calls before that are skipped.
        if (mTracker != null) {
            mTracker.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mTracker != null) {
            mTracker.onResume();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the location listener and dismisses the progress dialog before teardown, so
        // a late fix cannot call back into a destroyed fragment.
        removeLocationUpdates();

        super.onDestroy();
        if (mTracker != null) {
            mTracker.onDestroy();
        }
    }

    @Override
    protected void handleMainMessage(Message msg) {
        // Messages still queued after destruction are dropped, which also stops the chain.
        if (isDestroyed()) {
            return;
        }

        switch (msg.what) {
            case MSG_SET_APPLICATION_CONFIG:
                // Success queues the account-config fetch; with a null config or an invalid flag
                // no callback runs and the chain stops at the dialog shown.
                setApplicationConfig((AppConfig) msg.obj, new Callback() {

                    @Override
                    protected void onSuccess() {
                        sendEmptyMessage(MSG_GET_ACCOUNT_CONFIG, false);
                    }

                    @Override
                    protected void onFailed() {
                        // nothing here
                    }

                });
                break;
            case MSG_SET_ACCOUNT_CONFIG:
                // Location is resolved after the account config and before custom data, because
                // getCustomData passes mLocationInformation into CustomData and setCustomData
                // reads mLocationType.
                setAccountConfig((AccountConfig) msg.obj, new Callback() {

                    @Override
                    protected void onSuccess() {
                        checkLocation(new Callback() {

                            @Override
                            protected void onSuccess() {
                                sendEmptyMessage(MSG_GET_CUSTOM_DATA, false);
                            }

                            @Override
                            protected void onFailed() {
                                // nothing here
                            }

                        });
                    }

                    @Override
                    protected void onFailed() {
                        // nothing here
                    }

                });
                break;

            case MSG_SET_CUSTOM_DATA:
                // Final so the callback below can read the account location type set earlier by
                // setCustomData or getAdobeAccount.
                final CustomData data = (CustomData) msg.obj;
                setCustomData(data, new Callback() {

                    @Override
                    protected void onSuccess() {
                        // Without the isUsingAdobepass flag there is no authorization step. With
                        // it, a blocked account (3) also finishes directly; otherwise
                        // authorization is tried for the redzone resource id first.
                        if (!NFLAdobePassConfigration.isUsingAdobepass()) {
                            notifyCompletion();
                        } else {
                            // location type 3: blocked
                            if (data.getAccount().getLocationType() == 3) {
                                notifyCompletion();
                            } else {
                                sendEmptyMessage(MSG_SET_CHECK_NETWORK_REDZONE_AUTH, true);
                            }

                        }
                    }

                    @Override
                    protected void onFailed() {
                        // nothing here
                    }

                });
                break;

            case MSG_SET_CHECK_NETWORK_REDZONE_AUTH:
                // First try: success keeps the token and validates it with LOCATION_VALID as the
                // permission; failure falls back to the network resource id.
                mAdobeAccount.checkAuthorization(
                        mAdobeAccount.getNFLAdobePassConfig().getResourcesIdNetworkredzone(),
                        new AdobeListenerCheckAuthorization() {

                            @Override
                            public void onCheckAuthorizationSuccess(String token, String resourceId) {
                                mAdobeToken = token;
                                sendMessage(MSG_VALIDATE_MVPD_TOKEN, Integer.valueOf(LOCATION_VALID), false);
                            }

                            @Override
                            public void onCheckAuthorizationFailed(AdobeFailedSupporter.AdobeError error) {
                                sendEmptyMessage(MSG_SET_CHECK_NETWORK_AUTH, true);
                            }
                        });
                break;

            case MSG_SET_CHECK_NETWORK_AUTH:

                // Fallback: success validates with LOCATION_INVALID as the permission; failure
                // ends the sequence without a token, leaving the account as getAdobeAccount built
                // it.
                mAdobeAccount.checkAuthorization(mAdobeAccount.getNFLAdobePassConfig().getResourcesIdNetwork(),
                        new AdobeListenerCheckAuthorization() {

                            @Override
                            public void onCheckAuthorizationSuccess(String token, String resourceId) {
                                mAdobeToken = token;
                                sendMessage(MSG_VALIDATE_MVPD_TOKEN, Integer.valueOf(LOCATION_INVALID), false);
                            }

                            @Override
                            public void onCheckAuthorizationFailed(AdobeFailedSupporter.AdobeError error) {
                                notifyCompletion();
                            }
                        });

                break;

            // Queued by toCheckToken once a valid token has updated the account.
            case MSG_INITIALIZE:
                notifyCompletion();
                break;
            default:
        }
    }

    @Override
    protected void handleLooperMessage(Message msg) {
        switch (msg.what) {
            case MSG_GET_APPLICATION_CONFIG:
                // Each fetch below returns null on failure, and the matching set-method turns null
                // into the offline error dialog.
                AppConfig appConfig = getApplicationConfig();
                sendMessage(MSG_SET_APPLICATION_CONFIG, appConfig, true);
                break;
            case MSG_GET_ACCOUNT_CONFIG:
                AccountConfig accountConfig = getAccountConfig();
                sendMessage(MSG_SET_ACCOUNT_CONFIG, accountConfig, true);
                break;
            case MSG_GET_CUSTOM_DATA:
                CustomData customData = getCustomData();
                sendMessage(MSG_SET_CUSTOM_DATA, customData, true);
                break;
            case MSG_VALIDATE_MVPD_TOKEN:
                // Boxed LOCATION_VALID or LOCATION_INVALID, depending on which auth step
                // succeeded.
                final int access = (Integer) msg.obj;
                // The provider is read before the token check so checkMvpdToken can use the
                // current mvpd name; if reading it fails, the check still runs with whatever mvpd
                // was set before.
                mAdobeAccount.getSelectedProvider(new AdobeListenerGetProvider() {

                    @Override
                    public void selectedProvider(NLMvpd mvpd) {
                        mAdobeAccount.getNFLAdobePassConfig().setCurrentMvpd(mvpd);
                        toCheckToken(access);
                    }

                    @Override
                    public void onFailed(AdobeFailedSupporter.AdobeError error) {
                        toCheckToken(access);
                    }
                });
                break;
        }
    }

    /**
     * @param permission access level set on the account once the token is valid
     */
    private void toCheckToken(int permission) {
        // Only success moves on; MSG_INITIALIZE then triggers notifyCompletion. onFailed is left
        // empty, so a failed check sends no completion.
        checkMvpdToken(permission, new Callback() {

            @Override
            protected void onSuccess() {
                sendEmptyMessage(MSG_INITIALIZE, true);
            }

            @Override
            protected void onFailed() {

                // nothing here
            }

        });
    }

    /**
     * Gets whether the current location of the client is valid or not.
     * 
     * @return true if the current location of the client is valid; false otherwise
     */
    public boolean hasValidLocation() {
        // True only when geo coordinates are off or SplashLocationListener received a fix; a test
        // location or a last known location leaves LOCATION_INVALID.
        return mLocationType == LOCATION_VALID;
    }

    /**
     * Gets the application configurations from the application configuration feed url.
     * 
     * @return An <code>AppConfig</code> instance or <code>null</code> if cannot get the application configurations.
     */
    private AppConfig getApplicationConfig() {
        AppConfig appConfig = null;

        try {
            // Any exception from reading or parsing the feed yields null, which the caller reports
            // as offline.
            String feedUrl = ConfigManager.getValue("configFeedUrl");
            appConfig = AdvanceConfigParser.parse(feedUrl, getDeviceId(), new AppConfig());
        } catch (Exception ex) {
            appConfig = null;
        }

        return appConfig;
    }

    /**
     * Sets the application configuration.
     * 
     * @param config
     *            An instance of <code>AppConfig</code> which contains the configuration information.
     * @param callback
     *            A callback which defined some actions that will be invoked when an operation finished.
     */
    private void setApplicationConfig(AppConfig config, Callback callback) {
        if (config == null) {
            // Error dialog with an exit button; the callback is not run, so nothing further is
            // queued.
            DialogHelper.showErrorDialog(getActivity(), getString(R.string.ALERT_DIALOG_TITLE_ERROR),
                    getString(R.string.APP_OFF_LINE_ERROR), getString(R.string.ALERT_DIALOG_BUTTON_EXIT));
        } else {
            NFLTeamsManager.getInstance().addNewTeam(config.getTeamExt());
            notifyServerConfigLoaded(config.getParams());
            // Made only now: the server config names the variant (isUsingShaw), which VersionUtil
            // keeps from its first read.
            mTracker = AnalyticsTrackerProvider.newAnalyticsTracker(getActivity());
            if (mTracker != null) {
                mTracker.trackWelcomePage();
            }

            // When present, redZoneSeasons is copied to redzoneDisplaySeasons and
            // readzoneCurrentSeasonIndex is cleared, so no index from an earlier list is kept.
            String redZoneSeasons = ConfigManager.getValue("redZoneSeasons");
            if (redZoneSeasons != null) {
                ConfigManager.putParam("redzoneDisplaySeasons", redZoneSeasons);
                ConfigManager.putParam("readzoneCurrentSeasonIndex", null);
            }

            // An invalid config stops the chain: both branches below show a dialog without passing
            // the callback.
            boolean isValid = ParseUtil.parseBoolean(ConfigManager.getValue("isValid"));
            if (!isValid) {
                String invalidLink = ConfigManager.getValue("invalidLink");
                // A blank or whitespace-only invalidLink selects the plain error dialog instead of
                // the link dialog.
                if (!StringUtil.isAllBlankSpace(invalidLink)) {
                    // if invalid and a deep link specified, then shows the deep link dialog
                    DialogHelper.showLinkDialog(getActivity(), ConfigManager.getValue("invalidTitle"),
                            ConfigManager.getValue("invalidMessage"),
                            getString(R.string.ALERT_DIALOG_BUTTON_GET_IT_NOW),
                            getString(R.string.ALERT_DIALOG_BUTTON_NO_THANKS), invalidLink, true);
                } else {
                    // if invalid and a deep link isn't specified, then shows the error dialog
                    DialogHelper.showErrorDialog(getActivity(), ConfigManager.getValue("invalidTitle"),
                            ConfigManager.getValue("invalidMessage"), getString(R.string.ALERT_DIALOG_BUTTON_OK));
                }
            } else {
                // With a valid config, a non-blank sysAlertMsg is shown first and the callback is
                // handed to the dialog; Callback.run() calls onSuccess. A blank message continues
                // at once.
                String sysAlertMessage = ConfigManager.getValue("sysAlertMsg");
                if (!StringUtil.isAllBlankSpace(sysAlertMessage)) {
                    // if a system alert message specified, then shows the message dialog
                    DialogHelper.showMessageDialog(getActivity(), getString(R.string.ALERT_DIALOG_TITLE_ALERT),
                            sysAlertMessage, getString(R.string.ALERT_DIALOG_BUTTON_OK), callback);
                } else {
                    callback.onSuccess();
                }
            }
        }
    }

    /**
     * Gets the account configurations from the account configuration feed url.
     * 
     * @return An <code>AccountConfig</code> instance or <code>null</code> if cannot get the account configurations.
     */
    private AccountConfig getAccountConfig() {
        AccountConfig accountConfig = null;

        try {
            String feedUrl = ConfigManager.getValue("accountConfigFeedUrl");
            // As in getApplicationConfig, any exception becomes null, which setAccountConfig shows
            // as the offline error.
            accountConfig = AccountConfigParser.parse(feedUrl, getDeviceId());
        } catch (Exception ex) {
            accountConfig = null;
        }

        return accountConfig;
    }

    /**
     * Sets the account configuration.
     * 
     * @param config
     *            An instance of <code>AccountConfig</code> which contains the account configuration information.
     * @param callback
     *            A callback which defined some actions that will be invoked when an operation finished.
     */
    private void setAccountConfig(final AccountConfig config, final Callback callback) {
        if (config == null) {
            DialogHelper.showErrorDialog(getActivity(), getString(R.string.ALERT_DIALOG_TITLE_ERROR),
                    getString(R.string.APP_OFF_LINE_ERROR), getString(R.string.ALERT_DIALOG_BUTTON_EXIT));
        } else {
            // Kept because checkLocation, getCustomData, the account callables, getAdobeConfig and
            // showLocationErrorMessagDialog all read it later.
            mAccountConfig = config;

            String locGeoServer = config.getLocGeoServer();
            // Copied into ConfigManager so later lookups by name see this account's servers and
            // URLs.
            ConfigManager.putParam("locGeoServer", locGeoServer);
            ConfigManager.putParam("loginUrl", config.getLoginUrl());
            ConfigManager.putParam("blackoutUrl", config.getBlackoutUrl());
            ConfigManager.putParam("packagesFeedUrl", config.getPackagesFeedUrl());

            // Three cases: a blank locGeoServer clears checkGeoFeedUrl; geo coordinates on point
            // it at the checkGeoWithLocationFeedUrl param through the ${...} reference; otherwise
            // the existing value is left unchanged.
            if (StringUtil.isAllBlankSpace(locGeoServer)) {
                ConfigManager.putParam("checkGeoFeedUrl", null);
            } else if (config.isUseGeoCoord()) {
                /*
                 * if use geo location, then use "checkGeoWithLocationFeedUrl"
                 */
                ConfigManager.putParam("checkGeoFeedUrl", "${checkGeoWithLocationFeedUrl}");
            }

            // Read from ConfigManager with false as default, then stored in
            // NFLAdobePassConfigration; from here on isUsingAdobepass() steers setCustomData,
            // getCustomData and handleMainMessage.
            boolean isUsingAdobePass = getBooleanValue("isUsingAdobepass", false);
            NFLAdobePassConfigration.setUsingAdobepass(isUsingAdobePass);

            // default is false
            NFLAccountManager.setBlockedVideo(false);
            if (NFLAdobePassConfigration.isUsingAdobepass()) {
                // The config is built and given its validation and image servers before
                // initAdobepass receives it.
                NFLAdobePassConfigration conf = getAdobeConfig(config);
                conf.setLocValidateTokenServer(config.getLocMVPDValidationServer());
                conf.setLocMVPDImgServer(config.getLocMVPDImages());

                NFLAdobePassAccount.initAdobepass(getActivity().getApplication(), conf,
                        new AdobeListenerInit() {

                            @Override
                            public void onSuccess() {
                                // After a successful init the blocked check starts without being
                                // awaited and the alert step follows; on init failure onFailed
                                // runs, which the caller leaves empty, so the chain stops.
                                runAdobeCheckBlockedTask();
                                showSystemAlterMsg(config, callback);
                            }

                            @Override
                            public void onFailed(AdobeFailedSupporter.AdobeError error) {
                                callback.onFailed();
                            }
                        });
            } else {
                // Without the isUsingAdobepass flag the same alert step follows directly.
                showSystemAlterMsg(config, callback);
            }
        }
    }

    private void runAdobeCheckBlockedTask() {
        // DAY_OF_WEEK is taken in DateUtil's format time zone, so the day boundary follows that
        // zone and not the device's.
        TimeZone timeZone = DateUtil.getFormatTimeZone();
        Calendar calendar = Calendar.getInstance(timeZone);
        int dayofweek = calendar.get(Calendar.DAY_OF_WEEK);

        // check black out information from server on Thursdays only
        if (dayofweek == Calendar.THURSDAY) {
            // Runs via AsyncTask and updates NFLAccountManager when done; on other days the
            // blocked flag stays false as set in setAccountConfig.
            new AdobeCheckBlockedTask(mAccountConfig).execute((Void) null);
        }
    }

    /**
     * @param config AccountConfig
     * @param callback Callback
     */
    private void showSystemAlterMsg(AccountConfig config, Callback callback) {
        // Same rule as the application alert: a non-blank message shows a dialog that is handed
        // the callback, a blank one continues at once.
        String sysAlertMessage = config.getSysAlertMsg();
        if (!StringUtil.isAllBlankSpace(sysAlertMessage)) {
            // if a system alert message specified, then shows the message dialog
            DialogHelper.showMessageDialog(getActivity(), getString(R.string.ALERT_DIALOG_TITLE_ALERT),
                    sysAlertMessage, getString(R.string.ALERT_DIALOG_BUTTON_OK), callback);
        } else {
            callback.onSuccess();
        }
    }

    /**
     * @param accountConfig AccountConfig
     * @return NFLAdobePassConfigration
     */
    @SuppressWarnings("ConstantConditions")
    private NFLAdobePassConfigration getAdobeConfig(AccountConfig accountConfig) {
        // requestor and passwords come from ConfigManager; the credentials are the raw resources
        // adobepass and, for staging, adobepass_stage.
        String requestor = ConfigManager.getValue("requestor");
        String credentialPassword = ConfigManager.getValue("credentialStorePasswd");
        int credentialId = R.raw.adobepass;

        NFLAdobePassConfigration mNFLAdobePassConfigration = new NFLAdobePassConfigration(requestor,
                credentialPassword, credentialId);
        mNFLAdobePassConfigration.setResourcesIdNetworkredzone(ConfigManager
                .getValue("resourcesIdNFLNetworkRedzone"));
        mNFLAdobePassConfigration.setResourcesIdNetwork(ConfigManager
                .getValue("resourcesIdNFLNetwork"));
        // getBooleanValue defaults: enabled true, logging false, https true; these apply only when
        // the key has no value.
        mNFLAdobePassConfigration.setEnableAdobePass(getBooleanValue("isEnableAdobePass", true));
        mNFLAdobePassConfigration.setUseLog(getBooleanValue("isEnableAdobePassLog", false));
        mNFLAdobePassConfigration.setUseHttps(getBooleanValue("isEnableHttps", true));
        mNFLAdobePassConfigration.setServiceUrl(ConfigManager.getValue("serviceUrl"));

        mNFLAdobePassConfigration.setStagingUrl(ConfigManager.getValue("stagingUrl"));
        mNFLAdobePassConfigration.setStagingPassword(ConfigManager.getValue("credentialStorePasswdStaging"));
        mNFLAdobePassConfigration.setStagingCredentialId(R.raw.adobepass_stage);
        // The mvpd whitelist is the same list getCustomData puts into CustomData.
        mNFLAdobePassConfigration.setMvpdWhiteList(mAccountConfig.getMvpd());
        mNFLAdobePassConfigration.setLocMVPDImgServer(accountConfig.getLocMVPDImages());
        // Staging use comes from the account config, not from ConfigManager.
        mNFLAdobePassConfigration.setUsingStaging(accountConfig.getUseAdobePassStage());
        return mNFLAdobePassConfigration;
    }

    /**
     * @param key configuration key
     * @param defaultValue value used when the key has no value
     * @return boolean
     */
    private boolean getBooleanValue(String key, boolean defaultValue) {
        // Boolean.valueOf gives true only for "true" in any letter case; any other present value,
        // such as "yes" or "1", gives false rather than the default.
        boolean result = defaultValue;
        if (key != null) {
            String temp = ConfigManager.getValue(key);
            if (temp != null) {
                try {
                    result = Boolean.valueOf(temp);
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }

    /**
     * Gets the custom data including the seasons, countries, and the account from their feed urls.
     * 
     * @return An instance of <code>CustomData</code> defined the custom data or <code>null</code> if cannot get the
     *         custom data from server.
     */
    protected CustomData getCustomData() {
        CustomData customData;
        try {
            // Four tasks on a pool of four threads, so the feeds load in parallel; get() then
            // blocks on each in turn.
            ExecutorService executorService = Executors.newFixedThreadPool(4);
            Future<Seasons> seasonsFuture = executorService.submit(new SeasonsCallable());
            Future<Countries> countriesFuture = executorService.submit(new CountriesCallable());
            Future<BaseAccount> accountFuture;
            accountFuture = executorService.submit(new AccountCallable());

            Future<AppMessages> nflMessageFuture = executorService.submit(new AppMessageCallable());

            CustomData.Builder builder = new CustomData.Builder();
            // mvpds and mLocationInformation come from earlier steps, which is why custom data is
            // fetched only after checkLocation succeeded.
            builder.setMvpds(mAccountConfig.getMvpd());
            builder.setLocationInformation(mLocationInformation);
            // A task that threw surfaces here as ExecutionException, caught below, so one failed
            // feed makes the whole result null.
            builder.setSeasons(seasonsFuture.get());
            builder.setCountries(countriesFuture.get());
            builder.setAccount(accountFuture.get());
            builder.setAppMessage(nflMessageFuture.get());

            customData = builder.build();

            // The config object is attached only when the isUsingAdobepass flag is on.
            if (NFLAdobePassConfigration.isUsingAdobepass()) {
                NFLAdobePassConfigration mNFLAdobePassConfigration = mAdobeAccount.getNFLAdobePassConfig();
                customData.setAdobeConfig(mNFLAdobePassConfigration);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            customData = null;
        }

        return customData;
    }

    /**
     * Sets the custom data.
     * 
     * @param data
     *            An instance of <code>CustomData</code> defined the custom data.
     * @param callback
     *            A callback which defined some actions that will be invoked when an operation finished.
     */
    protected void setCustomData(CustomData data, Callback callback) {
        if (data == null) {
            DialogHelper.showErrorDialog(getActivity(), getString(R.string.ALERT_DIALOG_TITLE_ERROR),
                    getString(R.string.APP_OFF_LINE_ERROR), getString(R.string.ALERT_DIALOG_BUTTON_EXIT));
        } else {
            // The setLocationType calls below change the account inside this same data object
            // after it has been passed on here.
            notifyCustomDataCreated(data);
            // With the isUsingAdobepass flag, the location type was already decided by
            // getAdobeAccount, so nothing is set here.
            if (NFLAdobePassConfigration.isUsingAdobepass()) {
                callback.onSuccess();
            } else {
                final BaseAccount account = data.getAccount();

                // This branch marks the account as type 2 before any test and checks only the
                // country; an invalid country shows invalidCountryMsg and still continues, by
                // posting the callback 100 ms after the dialog's Runnable runs.
                if(VersionUtil.isShaw()) {
                    account.setLocationType(2);
                    //check country code for Shaw app
                    String invalidCountries = ConfigManager.getValue("invalidCountries");
                    String validCountries = ConfigManager.getValue("validCountries");

                    if(isValidCountry(account.getCountry(), invalidCountries, validCountries)) {
                        callback.onSuccess();
                    } else {
                        String invalidCountryErrorMsg = ConfigManager.getValue("invalidCountryMsg");
                        DialogHelper.showMessageDialog(getActivity(),
                                getString(R.string.ALERT_DIALOG_TITLE_ALERT),
                                invalidCountryErrorMsg,
                                getString(R.string.ALERT_DIALOG_BUTTON_OK),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        getHandler(true).postDelayed(callback, 100);
                                    }
                                });
                    }
                } else {
                    //check country code or geo location check
                    boolean doCheckCountry = true;

                    // Geo coordinates on with no location decision gives type 0 and skips the
                    // country test; a VALID or INVALID location still goes through it.
                    if (mAccountConfig.isUseGeoCoord() && mLocationType == LOCATION_NONE) {
                        /*
                         * 1. if use geo location feature, and no location information is available, then set
                         * location type to 0
                         */
                        account.setLocationType(0);
                        doCheckCountry = false;
                    }

                    if (doCheckCountry) {
                        String invalidCountries = ConfigManager.getValue("invalidCountries");
                        String validCountries = ConfigManager.getValue("validCountries");
                        // Example: country "FR", blank invalidCountries and validCountries "CA,US"
                        // gives type 3; country "CA" gives type 2.
                        if (isValidCountry(account.getCountry(), invalidCountries, validCountries)) {
                            /*
                             * 2. if the country information is valid, then set location type to 2
                             */
                            account.setLocationType(2);
                        } else {
                            /*
                             * 3. if the country information is invalid, then set location type to 3 (blocked)
                             */
                            account.setLocationType(3);
                        }
                    }
                    // Reached for every outcome of this branch, including type 3;
                    // handleMainMessage then finishes at once, since the isUsingAdobepass flag is
                    // off.
                    callback.onSuccess();
                }
            }
        }
    }


    /**
     * This method is used to check whether the location is valid or not;
     * 
     * @param callback
     *            A callback to execute the following operations after we got location information from GPS or from user.
     */
    @SuppressWarnings("ConstantConditions")
    private void checkLocation(final Callback callback) {
        // A non-blank test geo starts as LOCATION_INVALID; a later fix from SplashLocationListener
        // can still raise it to VALID.
        String testLocation = mAccountConfig.getTestGeo();

        boolean useLocation = mAccountConfig.isUseGeoCoord();
        boolean hasTestLocation = !StringUtil.isAllBlankSpace(testLocation);

        mLocationType = hasTestLocation ? LOCATION_INVALID : LOCATION_NONE;

        mLocationInformation.setUseLocation(useLocation);
        // The fix is cleared before the preferred location is read, so the coordinate given to the
        // host application here reflects no fresh fix.
        mLocationInformation.setLocation(null);
        mLocationInformation.setTestLocation(testLocation);

        String coordinate = mLocationInformation.getPreferredLocation();
        getHostApplication().setLocation(coordinate);

        // Four outcomes: geo off gives VALID at once; services off continues with a test geo or
        // shows the error dialog; a last known location gives INVALID at once; otherwise a
        // progress dialog waits for the first update.
        if (!useLocation) {
            mLocationType = LOCATION_VALID;
            setLocation(null);
            callback.onSuccess();
        } else if (!LocationUtil.isLocationServicesEnabled(mLocationManager, ALWAYS_REQUEST_LOCATION)) {
            // if location services has not been enabled
            if (hasTestLocation) {
                callback.onSuccess();
            } else {
                showLocationErrorMessagDialog(callback);
            }
        } else {
            // get the last known location
            Location lastKnownLocation = LocationUtil.getLastKnownLocation(mLocationManager);

            // A cached location is used without waiting, but only as LOCATION_INVALID.
            if (lastKnownLocation != null) {
                mLocationType = LOCATION_INVALID;
                setLocation(lastKnownLocation);
                callback.onSuccess();
            } else {
                // tries to get current location
                mProgressDialog = DialogHelper.showProgressDialog(getActivity(), null,
                        getString(R.string.ALERT_DIALOG_FETCHING_LOCATION),
                        getString(R.string.ALERT_DIALOG_BUTTON_CANCEL), false, true, false, callback);

                // If providers is null or lists only the passive provider, no listener is
                // registered and only the dialog holds the callback.
                List<String> providers = LocationUtil.getEnabledProviders(mLocationManager);
                if (providers != null) {
                    for (String provider : providers) {
                        // The passive provider only relays fixes requested by others, so it is not
                        // registered on its own.
                        if (LocationManager.PASSIVE_PROVIDER.equalsIgnoreCase(provider)) {
                            continue;
                        }
                        // One listener is shared by all providers; 0 ms and 0 m ask for updates as
                        // often as each provider gives them, and the first one ends all of them.
                        if (mSplashLocationListener == null) {
                            mSplashLocationListener = new SplashLocationListener(callback);
                        }
                        mLocationManager.requestLocationUpdates(provider, 0, 0, mSplashLocationListener);
                    }
                }
            }
        }
    }

    /**
     * set latitude and longitude into ConfigManager
     *
     * @param lastKnownLocation The last known location fetched from Android.
     */
    private void setLocation(Location lastKnownLocation) {
        // generateLocationString turns the Location into the stored string; checkLocation calls
        // this with null when geo coordinates are off.
        mLocationInformation.setLocation(LocationInformation.generateLocationString(lastKnownLocation));
        // lat and lon will receive value after invoke getPreferredLocation
        String[] coordinates = new String[2];
        // Fills coordinates with latitude and longitude as a side effect; they are stored as
        // latValue and lonValue for later lookups.
        String coordinate = mLocationInformation.getPreferredLocation(coordinates);
        ConfigManager.putParam("latValue", coordinates[0]);
        ConfigManager.putParam("lonValue", coordinates[1]);
        getHostApplication().setLocation(coordinate);
    }

    /**
     * @param permission access level set on the account
     * @param callback Callback
     */
    private void checkMvpdToken(final int permission, final Callback callback) {
        // Uses the token saved by the last successful checkAuthorization.
        mAdobeAccount.validateToken(mAdobeToken, null, new ValidateMVPDTokenListener() {

            @Override
            public void onValidateTokenSuccess(String responce) {
                // Changes the account of CustomData.getCurrentInstance(), cast to the AdobeAccount
                // type that getAdobeAccount builds.
                CustomData customData = CustomData.getCurrentInstance();
                AdobeAccount account = (AdobeAccount) customData.getAccount();
                // A valid token grants VIP with a fixed SEASON_PLUS subscription, named after the
                // current mvpd, with no team or expiration; permission is 1 from the redzone path
                // or 2 from the network path.
                account.setVIP(true);
                account.setUserName(mAdobeAccount.getNFLAdobePassConfig().getCurrentMvpdName());

                account.setTeam(null);
                account.setExpiration(null);
                account.setSubscription("SEASON_PLUS");
                account.setPermission(permission);
                callback.onSuccess();
            }

            @Override
            public void onValidateTokenFailed(AdobeFailedSupporter.AdobeError err, String responce) {
                // Failure calls onFailed, which toCheckToken leaves empty, so no completion is
                // sent.
                callback.onFailed();
            }
        });
    }

    /**
     * Notifies the activity that current fragment has already been initialized.
     */
    private void notifyCompletion() {
        // notifyInitialized runs now; the listener call waits getRemainingDuration() ms.
        notifyInitialized();

        getHandler(true).postDelayed(new Runnable() {

            @Override
            public void run() {
                // The delay can outlast the fragment, so destruction is checked again before the
                // listener is called.
                if (!isDestroyed()) {
                    EventsListener listener = mEventsListener;
                    if (listener != null) {
                        listener.onCompletion(hasValidLocation());
                    }
                }
            }

        }, getRemainingDuration());
    }

    private void showLocationErrorMessagDialog(final Callback callback) {
        // Continues without the dialog when geo coordinates are off; with a null config the dialog
        // is shown.
        if (mAccountConfig != null && !mAccountConfig.isUseGeoCoord()) {
            // no fatal if geo location not in use
            callback.onSuccess();
        } else {
            // if location service has not been enabled
            DialogHelper.showMessageDialog(getActivity(), getString(R.string.ALERT_DIALOG_TITLE_ERROR),
                    getString(R.string.ALERT_DIALOG_ERROR_LOCATION), getString(R.string.ALERT_DIALOG_BUTTON_OK),
                    callback);
        }
    }

    private void removeLocationUpdates() {
        // Can run more than once: the dialog is dismissed only while showing and the listener
        // field is nulled after removal.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (mSplashLocationListener != null) {
            // removeUpdates with this listener drops its registrations for all providers at once.
            mLocationManager.removeUpdates(mSplashLocationListener);
            mSplashLocationListener = null;
        }
    }

    private static boolean isValidCountry(String country, String invalidCountries, String validCountries) {
        // The country must be non-blank, absent from a non-blank invalid list and present in a
        // non-blank valid list; a blank list does not restrict. Example: "US" with invalid "US,MX"
        // gives false; "ca" with valid "CA,US" gives true.
        return !StringUtil.isAllBlankSpace(country)
                && (StringUtil.isAllBlankSpace(invalidCountries) || !containsCountry(country, invalidCountries))
                && (StringUtil.isAllBlankSpace(validCountries) || containsCountry(country, validCountries));
    }

    private static boolean containsCountry(String country, String countries) {
        // Entries are trimmed and compared ignoring case, so " ca " matches "CA"; the country
        // itself is not trimmed.
        String[] tempArray = countries.split(",");
        for(String tempString : tempArray) {
            if(tempString != null && tempString.trim().equalsIgnoreCase(country)) {
                return true;
            }
        }
        return false;
    }

    /**
     * run() maps to onSuccess, so a Callback can be given to dialogs and handlers that take a
     * Runnable; onFailed is only ever called directly.
     */
    private abstract static class Callback implements Runnable {

        @Override
        public void run() {
            onSuccess();
        }

        protected abstract void onSuccess();

        protected abstract void onFailed();

    }

    /**
     * Returns true only when the fetched content contains the literal <code>blocked</code>;
     * connection and not-found errors give false.
     */
    private static class AdobeCheckBlockedTask extends AsyncTask<Void, Void, Boolean> {

        private final String mFeedUrl;

        AdobeCheckBlockedTask(AccountConfig c) {
            // Built in the constructor from the checkBlackOutUrl param, with accountLocServer
            // paired to the account config's getLocServer().
            mFeedUrl = ConfigManager.getValue("checkBlackOutUrl", null, new String[][] { { "accountLocServer",
                    c.getLocServer() } });
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String content = HttpDataService.getRemoteData(mFeedUrl);
                boolean result = content != null && content.indexOf("<code>blocked</code>") >= 0;
                return result;
            } catch (ConnectionException e) {
                ;
            } catch (NotFoundException e) {
                ;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs after doInBackground and overwrites the false set in setAccountConfig.
            NFLAccountManager.setBlockedVideo(result);
        }
    }

    /**
     * Delivers the first fix as LOCATION_VALID and turns a loss of all location services into the
     * error dialog.
     */
    private class SplashLocationListener implements LocationListener {

        private Callback mCallback;

        public SplashLocationListener(Callback callback) {
            mCallback = callback;
        }

        @Override
        public void onLocationChanged(Location location) {
            // Unregisters first so later fixes from other providers cannot run the callback a
            // second time.
            removeLocationUpdates();

            mLocationType = LOCATION_VALID;
            setLocation(location);
            mCallback.onSuccess();
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            // One provider going off is ignored while location services as a whole are still on.
            if (!LocationUtil.isLocationServicesEnabled(mLocationManager, ALWAYS_REQUEST_LOCATION)) {
                removeLocationUpdates();
                showLocationErrorMessagDialog(mCallback);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    }

    private class SeasonsCallable implements Callable<Seasons> {

        @Override
        public Seasons call() throws Exception {
            // Parses the season feed, reverses the season order, remaps the default index to
            // match, then filters weeks by weeksFilter.
            String seasonsFeedUrl = ConfigManager.getValue("seasonFeedUrl");
            Seasons seasons = CommonParser.parse(seasonsFeedUrl, new Seasons());

            Seasons.Season[] oldSeasons = seasons.getSeason();
            Seasons.Season[] newSeasons = new Seasons.Season[oldSeasons.length];

            for (int i = 0; i < oldSeasons.length; i++) {
                newSeasons[oldSeasons.length - 1 - i] = oldSeasons[i];
            }
            // Example: 5 seasons with default index 1; the season at old index 1 moves to 5 - 1 -
            // 1 = 3, which becomes the new default index.
            int index = oldSeasons.length - 1 - seasons.getDefaultSeasonIndex();
            seasons.setSeason(newSeasons);
            seasons.setDefaultSeasonIndex(index);

            String weeksFilter = ConfigManager.getValue("weeksFilter");
            Seasons newSeason;
            // The isShaw build uses WeeksUtil_Shaw without the game rewind flag; other builds pass
            // useGameRewindIndex to WeeksUtil.
            if(VersionUtil.isShaw()) {
                newSeason = WeeksUtil_Shaw.filterWeeks(seasons, weeksFilter);
            } else {
                boolean useGameRewindIndex = ParseUtil.parseBoolean(ConfigManager.getValue("useGameRewindIndex"));
                newSeason = WeeksUtil.filterWeeks(seasons, weeksFilter, useGameRewindIndex);
            }
            return newSeason;
        }
    }

    private class CountriesCallable implements Callable<Countries> {

        @Override
        public Countries call() throws Exception {
            // A parse failure throws out of call() and makes getCustomData return null.
            String countriesFeedUrl = ConfigManager.getValue("countryFeedUrl");
            Countries countries = CommonParser.parse(countriesFeedUrl, new Countries());
            return countries;
        }
    }

    private class AccountCallable implements Callable<BaseAccount> {

        @Override
        public BaseAccount call() throws Exception {
            // isShaw is tested before isAdobepass, so a build reporting both gets a ShawAccount.
            if(VersionUtil.isShaw()) {
                return getShawAccount();
            } else if (VersionUtil.isAdobepass()) {
                return getAdobeAccount();
            } else {
                return getNFLAccount();
            }
        }

        private NFLAccount getNFLAccount() throws Exception {
            // NFLAccountManager is initialized with the account config before packages and
            // subscription are read.
            NFLAccountManager.initialize(mAccountConfig);

            NFLAccount.Builder builder = new NFLAccount.Builder();
            fill(builder);

            builder.setPackages(NFLAccountManager.getPackages());

            NFLAccount account = builder.build();
            Subscription subscription = NFLAccountManager.checkSubscription();
            String username = subscription == null ? null : subscription.getUserName();

            // A non-blank subscription user name copies VIP, team, expiration and type onto the
            // account; otherwise cookies are cleared and the account keeps its builder values.
            if (!StringUtil.isAllBlankSpace(username)) {
                account.setVIP(subscription.isVIP());
                account.setUserName(username);
                account.setTeam(subscription.getTeam());
                account.setExpiration(subscription.getExpiration());
                account.setSubscription(subscription.getType());
            } else {
                NFLAccountManager.clearCookies();
            }

            return account;
        }

        private AdobeAccount getAdobeAccount() throws Exception {
            AdobeAccount.Builder builder = new AdobeAccount.Builder();
            fill(builder);

            // not support package
            builder.setPackages(new NFLPackages());

            AdobeAccount account = builder.build();

            // The geo URL has accountLocServer paired to getLocServer(); a response containing
            // <code>blocked</code> sets type 3, which handleMainMessage uses to skip
            // authorization, and anything else sets type 2.
            String url = ConfigManager.getValue("adobepassGameGeoUrl", null, new String[][] { { "accountLocServer",
                    mAccountConfig.getLocServer() } });

            String data = HttpDataService.getRemoteData(url);
            if (data.contains("<code>blocked</code>")) {
                account.setLocationType(3);
            } else {
                account.setLocationType(2);
            }

            return account;
        }

        private ShawAccount getShawAccount() throws Exception {
            NFLAccountManager.initialize(mAccountConfig);

            ShawAccount.Builder builder = new ShawAccount.Builder();
            fill(builder);

            builder.setPackages(NFLAccountManager.getPackages());

            ShawAccount account = builder.build();
            Subscription subscription = NFLAccountManager.checkSubscription();
            String username = subscription == null ? null : subscription.getUserName();
            // Both a user name and a non-blank subscription generated from getMso() and
            // isRedzone() are needed to fill the account; otherwise cookies are cleared.
            String generateSubscription = null;
            if(!StringUtil.isAllBlankSpace(username)) {
                String premiumSubscription = subscription.getMso();
                boolean redOnly = subscription.isRedzone();
                generateSubscription = ShawAccount.generateSubscription(premiumSubscription, redOnly);
            }
            if(!StringUtil.isAllBlankSpace(generateSubscription)) {
                account.setVIP(subscription.isVIP());
                account.setUserName(username);
                account.setTeam(subscription.getTeam());
                account.setExpiration(subscription.getExpiration());
                account.setSubscription(generateSubscription);
            } else {
                NFLAccountManager.clearCookies();
            }

            return account;
        }

        /**
         * Shared by all three account builders: config, sample-time flags and preview length.
         */
        private void fill(BaseAccount.Builder<?> builder) {
            builder.setConfig(mAccountConfig);

            builder.setResetSampleTime(ParseUtil.parseBoolean(ConfigManager.getValue("resetSampleTime", true)));
            builder.setSupportLiveGame(ParseUtil.parseBoolean(ConfigManager.getValue("supportLiveGame", true)));
            // sampleTime is in seconds, with DEFAULT_PREVIEW_DURATION as the fallback; for example
            // 90 becomes 90000 ms.
            long second = ParseUtil.parseLong(ConfigManager.getValue("sampleTime", true), DEFAULT_PREVIEW_DURATION);
            builder.setPreviewDuration(second * 1000);
        }
    }

    private class AppMessageCallable implements Callable<AppMessages> {

        @Override
        public AppMessages call() throws Exception {
            // Runs on a pool thread with the fragment's current activity.
            return NFLMessageHelper.getNFLMessage(getActivity());
        }

    }

}
