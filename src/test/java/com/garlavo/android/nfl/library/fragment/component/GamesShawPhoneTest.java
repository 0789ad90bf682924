/*
 * Runs every games-screen case inherited from GamesScreens on the default phone configuration,
 * with variant() returning "shaw".
 */
package com.garlavo.android.nfl.library.fragment.component;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamesShawPhoneTest extends GamesScreens {

    @Override
    protected String variant() {
        return "shaw";
    }
}
