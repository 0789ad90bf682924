/*
 * Starts Robolectric with RecordingApplication as the app. Each overridden start-up hook appends a
 * label, plus the config value it reads, to hooks. The test calls the notify methods in launch
 * order: launch, server config, custom data, initialized. Then it builds a second instance on the
 * same base context and calls restore, which must replay those hooks from saved state. A later
 * notifyApplicationLaunched must make restore fail.
 */
package com.garlavo.framework.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garlavo.common.connection.image.ImageFetcherConfiguration;
import com.garlavo.framework.application.config.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplicationTest.RecordingApplication.class)
public class BaseApplicationTest {

    public static class RecordingApplication extends BaseApplication {
        /**
         * The whole list is compared, so both the order and the number of hook calls count.
         */
        final List<String> hooks = new ArrayList<String>();

        /**
         * Exposes the protected attachBaseContext, so an instance made with new gets a Context the
         * way the system would give one.
         */
        void attach(Context base) {
            attachBaseContext(base);
        }

        @Override
        protected String getDefaultConfig() {
            return "config_phone_special.xml";
        }

        @Override
        protected String getAppName() {
            return "test";
        }

        @Override
        protected void initHttpDataService() {
            hooks.add("http " + ConfigManager.getValue("defaultTab"));
        }

        @Override
        protected ImageFetcherConfiguration getThemedImageConfig(ImageFetcherConfiguration.Builder builder) {
            return builder.build();
        }

        @Override
        protected void onServerConfigLoaded() {
            hooks.add("server " + ConfigManager.getValue("userAgent"));
        }

        @Override
        protected void onCustomDataCreated(BaseCustomData customData) {
            // Logs whether the object passed in is already the current instance, and the deviceId
            // visible at that moment.
            hooks.add("custom " + (BaseCustomData.getCurrentInstance() == customData) + " " + ConfigManager.getValue("deviceId"));
        }

        @Override
        protected void onRestoreFinished() {
            hooks.add("restore");
        }

        @Override
        protected void onInitialized() {
            hooks.add("initialized");
        }
    }

    /**
     * An empty subclass, so the test can check that restore rebuilds the same type.
     */
    static class Data extends BaseCustomData {
    }

    @Test
    public void startUpCallsTheHooksInOrderAndARecreatedProcessReplaysThem() {
        RecordingApplication app = (RecordingApplication) RuntimeEnvironment.getApplication();
        // onCreate read the default config and ran no start-up hook
        assertEquals(Arrays.asList("http GamesPage"), app.hooks);

        app.notifyApplicationLaunched();
        HashMap<String, String> serverConfig = new HashMap<String, String>();
        serverConfig.put("userAgent", "Agent/1");
        app.notifyServerConfigLoaded(serverConfig);
        // Set before notifyCustomDataCreated, so the custom hook logs it and it is part of what
        // gets saved.
        ConfigManager.putParam("deviceId", "device-1");
        Data data = new Data();
        app.notifyCustomDataCreated(data);
        app.notifyInitialized();
        assertEquals(Arrays.asList("http GamesPage", "server Agent/1", "custom true device-1", "initialized"), app.hooks);
        assertTrue(app.isInitialized());

        // the process is recreated behind a screen: the default config only, then the restore
        ConfigManager.putParam("deviceId", null);
        RecordingApplication recreated = new RecordingApplication();
        recreated.attach(app.getBaseContext());
        assertTrue(recreated.restore());
        // No "http" entry, because onCreate never runs on an instance built with new. restore
        // alone replays the server, custom and initialized hooks, with the saved values, and runs
        // onRestoreFinished before onInitialized.
        assertEquals(Arrays.asList("server Agent/1", "custom true device-1", "restore", "initialized"), recreated.hooks);
        // The restored custom data is a new object of the original type, not the instance passed
        // in earlier.
        assertNotSame(data, BaseCustomData.getCurrentInstance());
        assertTrue(BaseCustomData.getCurrentInstance() instanceof Data);

        // a fresh launch drops the saved session
        recreated.notifyApplicationLaunched();
        assertTrue(!recreated.restore());
    }
}
