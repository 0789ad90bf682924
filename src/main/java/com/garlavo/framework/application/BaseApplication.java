/*
 * Drives the process's start-up state. The default config and the image fetchers are set up on
 * create, the launcher's notify calls fill in server config, params and custom data, and
 * notifyInitialized writes these to a private file. mInitialized records whether that has happened
 * in this process; BaseActivity reads it and calls restore, which reads the file back and replays
 * the same notify path. Subclasses supply the app name, the HTTP setup and the themed image
 * config, and hook in through the on… methods.
 */
package com.garlavo.framework.application;

import android.app.Application;

import com.garlavo.common.application.Log;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageFetcherConfiguration;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The application's start-up. onCreate loads the default config (the asset file that
 * {@link #getDefaultConfig()} names), sets up HTTP and the image fetchers; the launcher then reports
 * each step, and the matching hook runs:
 * <ol>
 * <li>{@link #notifyApplicationLaunched()}: a fresh start, the saved session is dropped;</li>
 * <li>{@link #notifyServerConfigLoaded}: merged into ConfigManager, then {@link #onServerConfigLoaded()};</li>
 * <li>{@link #notifyCustomDataCreated}: made current, then {@link #onCustomDataCreated};</li>
 * <li>{@link #notifyInitialized()}: the session is saved, then {@link #onInitialized()}.</li>
 * </ol>
 * When the process is recreated behind a screen (a BaseActivity) without the launcher, {@link #restore()}
 * replays the saved session: server config, custom data, {@link #onRestoreFinished()}, then
 * {@link #onInitialized()}. No hook runs inside onCreate.
 */
public abstract class BaseApplication extends Application {

    /**
     * Kept in getFilesDir(), which is private to the app and outlives the process, and that is
     * what lets restore work.
     */
    private static final String SESSION_FILE = "framework-session";

    /**
     * False in every new process until notifyInitialized or a successful restore sets it.
     */
    private boolean mInitialized;
    /**
     * Kept only so saveSession can write it; null until the server config arrives.
     */
    private HashMap<String, String> mServerConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            InputStream in = getAssets().open(getDefaultConfig());
            try {
                ConfigManager.load(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // A missing or malformed default config stops the application here, since nothing else
            // could read its values.
            throw new IllegalStateException("Cannot read the default config " + getDefaultConfig(), e);
        }
        // Logging follows the default config's "logging" value until the server config may change
        // it.
        applyLogging();
        initHttpDataService();
        if (isSupportThemedImage()) {
            ImageFetcher.getThemedFetcher().setConfiguration(getThemedImageConfig(new ImageFetcherConfiguration.Builder(this)));
        }
        if (isSupportTemporaryImage()) {
            ImageFetcher.getTemporaryFetcher().setConfiguration(new ImageFetcherConfiguration.Builder(this)
                    .setStubImage(getStubImageResource(2)).setErrorImage(getErrorImageResource(2)).build());
        }
        // The persistent fetcher is always set up, with type 0 images and the disc cache directory
        // "images"; the themed one (type 1) takes its images only from getThemedImageConfig.
        ImageFetcher.getPersistentFetcher().setConfiguration(new ImageFetcherConfiguration.Builder(this)
                .setStubImage(getStubImageResource(0)).setErrorImage(getErrorImageResource(0))
                .setDiscCacheDirectory("images").build());
    }

    /** The asset file of the default config. */
    protected String getDefaultConfig() {
        return "config.xml";
    }

    protected boolean isSupportTemporaryImage() {
        return false;
    }

    protected boolean isSupportThemedImage() {
        return false;
    }

    /**
     * The image shown while an image of the kind (0 persistent, 1 themed, 2 temporary) loads; 0
     * for none.
     */
    protected int getStubImageResource(int type) {
        return 0;
    }

    /** The image shown when an image of the kind can't be had; 0 for none. */
    protected int getErrorImageResource(int type) {
        return 0;
    }

    protected abstract String getAppName();

    protected abstract void initHttpDataService();

    protected abstract ImageFetcherConfiguration getThemedImageConfig(ImageFetcherConfiguration.Builder builder);

    public boolean isInitialized() {
        return mInitialized;
    }

    public void notifyApplicationLaunched() {
        mInitialized = false;
        // With the file gone, a recreated process finds nothing to restore until this start-up
        // reaches notifyInitialized; a missing file is no error.
        getSessionFile().delete();
    }

    public void notifyServerConfigLoaded(HashMap<String, String> config) {
        mServerConfig = config;
        ConfigManager.putValues(config);
        // Applied again, since the server config may set "logging".
        applyLogging();
        if (isSupportThemedImage()) {
            // the server config may give another image version
            ImageFetcher.getThemedFetcher().setConfiguration(getThemedImageConfig(new ImageFetcherConfiguration.Builder(this)));
        }
        onServerConfigLoaded();
    }

    public void notifyCustomDataCreated(BaseCustomData customData) {
        // Set before the hook, so the hook and anything it calls see the new data through
        // getCurrentInstance.
        BaseCustomData.setCurrentInstance(customData);
        onCustomDataCreated(customData);
    }

    public void notifyInitialized() {
        mInitialized = true;
        // Saves the server config, the params and the current custom data as they are now, so the
        // launcher must call the other notify methods first, or nulls and empty maps are saved.
        saveSession();
        onInitialized();
    }

    /**
     * Brings back the session saved when start-up last finished, as if it had just run again.
     *
     * @return false when there is none
     */
    @SuppressWarnings("unchecked")
    public boolean restore() {
        HashMap<String, String> serverConfig;
        HashMap<String, String> params;
        BaseCustomData customData;
        try {
            // Reads in the order saveSession writes. All three are read before anything is
            // applied, so a missing, short or incompatible file changes nothing and gives false.
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(getSessionFile()));
            try {
                serverConfig = (HashMap<String, String>) in.readObject();
                params = (HashMap<String, String>) in.readObject();
                customData = (BaseCustomData) in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.w(getAppName(), "No session to restore: " + e);
            return false;
        }
        notifyServerConfigLoaded(serverConfig);
        // Params go in after the values, as at start-up, so they again stand over them.
        for (Map.Entry<String, String> param : params.entrySet()) {
            ConfigManager.putParam(param.getKey(), param.getValue());
        }
        notifyCustomDataCreated(customData);
        onRestoreFinished();
        // No saveSession here: the file already holds this session.
        mInitialized = true;
        onInitialized();
        return true;
    }

    protected void onServerConfigLoaded() {
    }

    protected void onCustomDataCreated(BaseCustomData customData) {
    }

    protected void onRestoreFinished() {
    }

    protected void onInitialized() {
    }

    private void saveSession() {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getSessionFile()));
            try {
                // A server config that never arrived is written as an empty map, so restore always
                // gets a map to merge.
                out.writeObject(mServerConfig == null ? new HashMap<String, String>() : mServerConfig);
                out.writeObject(ConfigManager.getParams());
                out.writeObject(BaseCustomData.getCurrentInstance());
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Log.w(getAppName(), "Session not saved: " + e);
            // A partly written file would fail restore anyway; removing it also drops any older
            // session.
            getSessionFile().delete();
        }
    }

    private File getSessionFile() {
        return new File(getFilesDir(), SESSION_FILE);
    }

    private static void applyLogging() {
        // Only a value reading "true", in any case, turns logging on; a missing value turns it
        // off.
        Log.setLog(ParseUtil.parseBoolean(ConfigManager.getValue("logging")));
    }
}
