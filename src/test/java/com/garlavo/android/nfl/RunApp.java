/*
 * Entry point that runs a single AppScreens test through JUnitCore, passing the variant by system
 * property because the test reads it from there.
 */
package com.garlavo.android.nfl;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app under Robolectric (AppScreens): the stand-in server, then the launcher's start
 * of SplashActivity through the start-up to the variant's main screen, saving a screenshot of each
 * screen. Arguments: "phone" or "tablet", then the stand-in's variant ("shaw" or "basename",
 * optionally with ",adobepass").
 */
public final class RunApp {
    public static void main(String[] args) {
        // Set before any Robolectric sandbox starts, since the runner reads it then.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("garlavo.variant", args.length > 1 ? args[1] : "shaw");
        // The first argument names the test method, so "phone" or "tablet" picks one.
        Result result = new JUnitCore().run(Request.method(AppScreens.class, args.length > 0 ? args[0] : "phone"));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit code 0 only when the test passed, after each failure's trace has been printed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
