/*
 * Runs the GamesTabletScreens tests for the "basename" variant under sw720dp landscape qualifiers.
 */
package com.garlavo.android.nfl.library.fragment.component;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-land")
public class GamesBasenameTabletTest extends GamesTabletScreens {

    @Override
    protected String variant() {
        return "basename";
    }
}
