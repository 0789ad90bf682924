package com.garlavo.android.nfl.basename.activity;

import org.robolectric.annotation.Config;

/** StartUpTest's start-up on a tablet. */
@Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
public class StartUpTabletTest extends StartUpTest {
}
