/*
 * Makes every screen check, before its own creation, that start-up state exists, and rebuild it
 * from the saved session if it doesn't.
 */
package com.garlavo.framework.activity;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garlavo.framework.application.BaseApplication;

/**
 * A screen of the application after start-up. When the process was recreated behind it (the
 * launcher didn't run), it has the application restore the saved session before anything of the
 * screen, its restored fragments included, is created.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Application application = getApplication();
        if (application instanceof BaseApplication && !((BaseApplication) application).isInitialized()) {
            ((BaseApplication) application).restore();
        }
        // Must come after the restore, because super.onCreate recreates saved fragments, which may
        // read config and custom data at once; the result of restore is not checked.
        super.onCreate(savedInstanceState);
    }
}
