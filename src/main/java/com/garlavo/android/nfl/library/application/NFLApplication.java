/*
 * Application subclass that wires shared services into the base application's lifecycle hooks.
 * onCreate sets up cookie syncing, team data, fonts and a player logger. Later hooks configure
 * HTTP caching, apply server config to the account manager, user agent and media player, set
 * location from custom data, start Adobe Pass after restore, and start tracking. A private header
 * map holds User-Agent and Geo-Coord, and setHeader pushes it to HttpDataService only on a real
 * change.
 */
package com.garlavo.android.nfl.library.application;

import android.webkit.CookieSyncManager;

import com.garlavo.android.nfl.library.NFLAccountManager;
import com.garlavo.android.nfl.library.NFLTeamsManager;
import com.garlavo.android.nfl.library.adobepass.NFLAdobePassAccount;
import com.garlavo.android.nfl.library.adobepass.NFLAdobePassConfigration;
import com.garlavo.android.nfl.library.analytic.impl.TealiumTracker;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.cookie.NFLCookieDispatcher;
import com.garlavo.android.nfl.library.util.VersionUtil;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.android.nfl.shaw.library.analytic.impl.OmnitureTracker_Shaw;
import com.garlavo.common.application.Log;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.connection.image.ImageFetcherConfiguration;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.BaseApplication;
import com.garlavo.framework.application.BaseCustomData;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.media.control.MediaConfigurator;
import com.garlavo.media.control.MediaLog;
import com.garlavo.media.control.MediaStrategy;

import java.util.HashMap;

public class NFLApplication extends BaseApplication {

    private HashMap<String, String> mHttpHeaders;

    @Override
    public void onCreate() {

        super.onCreate();

        // CookieSyncManager.getInstance throws until createInstance has run, so this is done early
        // in startup.
        CookieSyncManager.createInstance(this);

        mHttpHeaders = new HashMap<String, String>();

        NFLTeamsManager.initialize(getPackageName());

        NFLTeamsManager.createInstance(true);

        FontManager.createInstance(getApplicationContext());

        // Routes media player logs into the app log under one fixed tag, ignoring the tag each
        // call passes. These logs are enabled only when app logging is on.
        MediaLog.setLogger(new MediaLog.MediaLogger() {
            private final static String TAG = "NFL_NeuPlayer";

            @Override
            public boolean isEnabled() {
                return Log.isLog();
            }

            @Override
            public void i(String tag, CharSequence str) {
                Log.i(TAG, str.toString());
            }

            @Override
            public void e(String tag, CharSequence str) {
                Log.e(TAG, str.toString());
            }

            @Override
            public void d(String tag, CharSequence str) {
                Log.d(TAG, str.toString());
            }
        });

    }

    /**
     * Parses a decimal integer and returns 0 for null or unparsable text. For example, "1500"
     * gives 1500 and "1.5" gives 0.
     */
    private static int getValue(String value) {

        int result = 0;

        if (value != null) {
            try {
                result = Integer.valueOf(value);
            } catch (NumberFormatException e) {
            }
        }

        return result;
    }

    @Override
    protected String getAppName() {

        return getString(R.string.APP_NAME);
    }

    @Override
    protected void initHttpDataService() {

        HttpDataService.setCookieDispatcher(new NFLCookieDispatcher());
        HttpDataService.setDefaultCacheMode(HttpDataTask.CacheMode.READ_CACHE_IF_NEEDED);
        HttpDataService.setDefaultRequestMode(HttpDataTask.RequestMode.AUTO);
        HttpDataService.setDiscCache(HttpDataService.newDiscCache(this));
    }

    @Override
    protected void onServerConfigLoaded() {

        super.onServerConfigLoaded();

        String appName = ConfigManager.getValue("appPublishPoint");

        NFLAccountManager.setAppName(appName);

        String UA = ConfigManager.getValue("userAgent");

        // This goes through setHeader, so headers are re-sent only if the user agent changed; a
        // missing or empty value removes the header.
        setUserAgent(UA);

        MediaConfigurator.DefaultMediaConfigurator config = MediaConfigurator.DefaultMediaConfigurator.newVideoInstance(this.getApplicationContext());

        // The config bitrate applies only when no default bandwidth is set yet. A missing or bad
        // value yields 0, which leaves the bandwidth at 0.
        if (config.getDefaultBandwidth() == 0) {
            config.setDefaultBandwidth(getValue(ConfigManager.getValue("defaultBitrate")));
        }

        // The strategy is read, updated from three config strings and then set back, so the parsed
        // proxy, minimum hardware decoder SDK and bitrate cap reach the configurator.
        MediaStrategy strategy = config.getMediaStrategy();

        strategy.parseProxy(ConfigManager.getValue("proxy"));

        strategy.parseMinHardwareDecoderSDK(ConfigManager.getValue("NeuPlayerHardwareDecoderSDK"));

        strategy.parseSoftwareBandwidthThreshold(ConfigManager.getValue("bitrateCap"));

        config.setMediaStrategy(strategy);
    }

    @Override
    protected void onCustomDataCreated(BaseCustomData customData) {

        super.onCustomDataCreated(customData);

        // The cast assumes the base application created this app's CustomData type; any other type
        // throws ClassCastException.
        CustomData data = (CustomData) customData;

        setLocation(data.getLocationInformation().getPreferredLocation());

        NFLAccountManager.initialize(data.getAccount().getConfig());
    }

    @Override
    protected void onRestoreFinished() {
        Log.i("Cout", "onRestoreFinished");

        super.onRestoreFinished();

        // Adobe Pass starts only when current custom data exists. A null instance or a null Adobe
        // config skips it without logging.
        CustomData customData = CustomData.getCurrentInstance();

        if (customData != null) {
            NFLAdobePassConfigration config = customData.getAdobeConfig();

            initAdobePass(config);
        }
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        TealiumTracker.initialize(this);
        
        // Tealium tracking starts in every case; the Omniture tracker starts only when
        // VersionUtil.isShaw() is true.
        if (VersionUtil.isShaw()) {
            OmnitureTracker_Shaw.initialize(this);
        }
    }

    @Override
    protected ImageFetcherConfiguration getThemedImageConfig(ImageFetcherConfiguration.Builder builder) {

        // A parsed value of 0, which is also the fallback passed to parseInt, makes the builder
        // pick a random version. Any other value pins it, so 3 gives version 3.
        int version = ParseUtil.parseInt(ConfigManager.getValue("imageVersion"), 0);

        if (version == 0) {
            builder.setVersionRandomly();
        } else {
            builder.setVersion(version);
        }

        builder.setDiscCacheCount(0);
        builder.setStubImage(getStubImageResource(1));
        builder.setErrorImage(getErrorImageResource(1));
        builder.setDiscCacheDirectory("images-themed");

        return builder.build();
    }

    private void initAdobePass(NFLAdobePassConfigration config) {
        if (config != null) {
            Log.i("Cout", isUsingAdobe() + " " + config);

            NFLAdobePassConfigration.setUsingAdobepass(isUsingAdobe());

            NFLAdobePassAccount.initAdobepass(this, config);
        }
    }


    /**
     * Reads isUsingAdobepass. Null or blank text gives false, and Boolean.valueOf returns true
     * only for "true" in any letter case, so "yes" or "1" also gives false.
     */
    public boolean isUsingAdobe() {
        String value = ConfigManager.getValue("isUsingAdobepass");

        if (value != null && !StringUtil.isBlankSpace(value)) {

            try {

                return Boolean.valueOf(value);
            } catch (Exception ignored) {
            }
        }

        return false;
    }

    public void setUserAgent(String userAgent) {
        setHeader("User-Agent", userAgent);
    }

    public void setLocation(String location) {
        setHeader("Geo-Coord", location);
    }

    /**
     * A null or empty value removes the header, and any other value replaces it. hasDifferent
     * stays true unless an absent header is removed or an equal value is put. For example, setting
     * User-Agent twice to the same text pushes the headers only once.
     */
    private void setHeader(String name, String value) {

        boolean hasDifferent = true;

        if (value == null || value.length() <= 0) {
            String oldValue = mHttpHeaders.remove(name);
            if (oldValue == null) {
                hasDifferent = false;
            }
        } else {
            String oldValue = mHttpHeaders.put(name, value);
            if (value.equals(oldValue)) {
                hasDifferent = false;
            }
        }

        if (hasDifferent) {
            // The whole map is sent each time, so every header set so far goes out together.
            HttpDataService.setHttpHeaders(mHttpHeaders);
        }
    }
}
