/*
 * Command-line entry that runs PlayerScreenshot through JUnitCore and prints each failure's trace.
 * It exits with 0 on success and 1 otherwise, so a script can check the outcome.
 */
package com.garlavo.media.nfl;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the media player screen (MainActivity) under Robolectric on a stream served on this
 * machine and saves a screenshot (PlayerScreenshot).
 */
public final class PlayerScreenStart {
    public static void main(String[] args) {
        // Set before JUnitCore starts Robolectric, because the runner reads it when it loads the
        // Android jars.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(PlayerScreenshot.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
