/*
 * Loads real config assets into the static ConfigManager and checks its lookups. Those are the
 * tabs and pages, values overridden by a system property, and values whose ${name} references are
 * filled from call pairs, params and other values. It runs on plain JUnit and opens the files by
 * relative path, so the working directory must be the module root. Each test reloads its file, but
 * params and values put by one test can stay visible to the next.
 */
package com.garlavo.framework.application.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ConfigManagerTest {

    @After
    public void tearDown() {
        // Clears the server property so later tests read the configured value again.
        System.clearProperty("garlavo.server");
    }

    @Test
    public void defaultConfigGivesTabsPagesAndTheServerSetting() throws Exception {
        try (InputStream in = new FileInputStream("src/main/assets/config_tablet_special.xml")) {
            ConfigManager.load(in);
        }
        // Set after load, yet the next lookup shows it, so the property is read when the value is
        // looked up.
        System.setProperty("garlavo.server", "http://127.0.0.1:8123");
        assertEquals("http://127.0.0.1:8123/config.xml", ConfigManager.getValue("configFeedUrl"));

        ArrayList<Tab> tabs = ConfigManager.getTabs("main");
        assertEquals(3, tabs.size());
        assertEquals("GamesPage", tabs.get(0).getDefaultPage());
        assertEquals("RedzonePage", tabs.get(1).getDefaultPage());
        assertEquals("Red Zone", tabs.get(1).getText());
        assertEquals("noRedzoneCountries", tabs.get(1).getOptions());
        assertEquals("NetworkPage", tabs.get(2).getDefaultPage());
        // A tab group that does not exist gives null, not an empty list.
        assertNull(ConfigManager.getTabs("other"));
        assertEquals("com.garlavo.android.nfl.basename.activity.AccountActivity_Tablet", ConfigManager.getPage("AccountPage").getClassName());
    }

    @Test
    public void referencesAreFilledFromPairsParamsAndOtherValues() throws Exception {
        try (InputStream in = new FileInputStream("src/main/assets/config_phone_special.xml")) {
            ConfigManager.load(in);
        }
        HashMap<String, String> server = new HashMap<String, String>();
        server.put("checkGeoWithLocationFeedUrl", "${locGeoServer}/geo?lat=${latValue}&game=${gameId}");
        server.put("checkGeoFeedUrl", "${locGeoServer}/plain/${gameId}");
        server.put("isUsingShaw", "false");
        server.put("sysAlertMsg", "  ");
        ConfigManager.putValues(server);
        assertEquals("false", ConfigManager.getValue("isUsingShaw"));

        ConfigManager.putParam("locGeoServer", "http://geo");
        ConfigManager.putParam("latValue", "1.5");
        String[][] game = {{"gameId", "42"}};
        assertEquals("http://geo/plain/42", ConfigManager.getValue("checkGeoFeedUrl", null, game));
        ConfigManager.putParam("checkGeoFeedUrl", "${checkGeoWithLocationFeedUrl}");
        assertEquals("http://geo/geo?lat=1.5&game=42", ConfigManager.getValue("checkGeoFeedUrl", null, game));
        // The varargs form gives pairs one array each. A gameId passed in the call wins over
        // nothing else, so 7 appears here.
        assertEquals("http://geo/geo?lat=1.5&game=7", ConfigManager.getValue("checkGeoFeedUrl", null, new String[]{"gameId", "7"}, new String[]{"latValue", "1.5"}));
        // a name found nowhere stays as it is
        assertEquals("http://geo/geo?lat=1.5&game=${gameId}", ConfigManager.getValue("checkGeoFeedUrl"));

        // a param put as null hides the value
        ConfigManager.putParam("checkGeoFeedUrl", null);
        // A null param hides the server value, and with no default given the lookup returns null.
        assertNull(ConfigManager.getValue("checkGeoFeedUrl", null, game));
        assertEquals("fallback", ConfigManager.getValue("missing", "fallback"));

        assertEquals("  ", ConfigManager.getValue("sysAlertMsg"));
        // The true flag makes a value of only spaces count as absent.
        assertNull(ConfigManager.getValue("sysAlertMsg", true));
    }
}
