/*
 * Runs GamesScreens' tests for the "basename" variant under the default phone qualifiers, adding
 * as a @Test the upcoming-game live-stream check that the base class leaves unannotated.
 */
package com.garlavo.android.nfl.library.fragment.component;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamesBasenamePhoneTest extends GamesScreens {

    @Override
    protected String variant() {
        return "basename";
    }

    @Test
    public void upcomingGameOpensItsLiveStreamOnceItsPregameShowStarts() throws Exception {
        upcomingGameOpensItsLiveStreamOnceTheStandInsPregameShowStarts();
    }
}
