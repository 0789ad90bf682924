/*
 * Inflates every layout in LAYOUTS under three sets of resource qualifiers and asserts that each
 * listed view id is found in the inflated tree. For each qualifier set a bare Activity is built,
 * so its inflater and resources follow those qualifiers. The device type DeviceTypeHelper reports
 * is checked first, so a wrong qualifier set fails before any layout is tried. Failure messages
 * name the layout, the qualifiers and the missing id.
 */
package com.garlavo.android.nfl.shaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import com.garlavo.android.nfl.library.util.DeviceTypeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Every activity's layout inflates on a phone and on both tablet sizes, with the views its
 * activity looks up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityLayoutsTest {

    /**
     * Each row holds a layout id, then the view ids its activity looks up. A new activity layout
     * needs a row here, and since ids are found with findViewById, any descendant counts.
     */
    private static final Object[][] LAYOUTS = {
            {R.layout.page_splash, new int[]{R.id.background}},
            {R.layout.page_main, new int[]{R.id.tabs, R.id.settings, R.id.previewPanelView,
                    R.id.custom_view_freegame_container, R.id.overlay, R.id.fragments_container}},
            {R.layout.shaw_page_main, new int[]{R.id.tabs, R.id.settings, R.id.previewPanelView,
                    R.id.custom_view_freegame_container, R.id.overlay, R.id.fragments_container}},
            {R.layout.page_main_tablet, new int[]{R.id.root, R.id.tabs_container, R.id.tabs, R.id.help, R.id.settings,
                    R.id.provider_logo, R.id.preview_panel, R.id.custom_view_freegame_container, R.id.fragments_container}},
            {R.layout.shaw_page_main_tablet, new int[]{R.id.root, R.id.tabs, R.id.guide_button, R.id.guide_panel, R.id.help,
                    R.id.settings, R.id.settings_icon, R.id.score_label_land, R.id.scores_toggle_land, R.id.score_label_port,
                    R.id.scores_toggle_port, R.id.preview_panel, R.id.account_panel, R.id.fragments_container}},
            {R.layout.page_account, new int[]{R.id.title, R.id.closed, R.id.nfl_logo, R.id.fragments_container}},
            {R.layout.page_account_tablet, new int[]{R.id.fragments_container}},
            {R.layout.page_account_sign_in_tablet, new int[]{R.id.fragments_container}},
            {R.layout.nl_account_package_tablet, new int[]{R.id.root_container, R.id.container, R.id.top_title, R.id.closed,
                    R.id.web_view, R.id.loading, R.id.progress}},
            {R.layout.nl_page_freegame, new int[]{R.id.root_container, R.id.title, R.id.closed, R.id.web_view, R.id.loading, R.id.progress}},
            {R.layout.nl_page_freegame_tablet, new int[]{R.id.root_container, R.id.title, R.id.closed, R.id.web_view, R.id.loading, R.id.progress}},
            {R.layout.page_message, new int[]{R.id.root_container, R.id.parent_container, R.id.web_view, R.id.loading, R.id.progress}},
            {R.layout.nl_page_help_tablet, new int[]{R.id.container, R.id.background}},
            {R.layout.shaw_nl_page_help, new int[]{R.id.container, R.id.background}},
            {R.layout.shaw_nl_page_help_tablet, new int[]{R.id.container, R.id.background}},
            {R.layout.page_video, new int[]{R.id.fragments_container}},
            {R.layout.shaw_page_account, new int[]{R.id.account_panel}},
            {R.layout.shaw_activity_signin, new int[]{R.id.fragments_container}},
            {R.layout.shaw_activity_signin_tablet, new int[]{R.id.fragments_container}},
            {R.layout.cc_activity_closedcaption, new int[]{R.id.cc_container}},
    };

    @Test
    public void activityLayoutsInflateOnPhoneAndTablets() {
        // qualifiers and the device type DeviceTypeHelper reads under them
        Object[][] devices = {{"port", 0}, {"sw600dp-land", 1}, {"sw720dp-port", 2}};
        for (Object[] device : devices) {
            RuntimeEnvironment.setQualifiers((String) device[0]);
            // The activity is built after the qualifiers change, so its resources are resolved
            // under them.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            assertEquals((String) device[0], device[1], DeviceTypeHelper.getDeviceType(activity));
            LayoutInflater inflater = LayoutInflater.from(activity);
            for (Object[] layout : LAYOUTS) {
                int layoutId = (Integer) layout[0];
                // Builds a label for failure messages, for example "page_splash (port)".
                String name = activity.getResources().getResourceEntryName(layoutId) + " (" + device[0] + ")";
                // Inflated without a parent, so the root's layout params are not applied, but the
                // whole tree is still built for the lookups.
                View root = inflater.inflate(layoutId, null);
                for (int id : (int[]) layout[1]) {
                    // A failure reads like "page_main (sw600dp-land): settings".
                    assertNotNull(name + ": " + activity.getResources().getResourceEntryName(id), root.findViewById(id));
                }
            }
        }
    }
}
