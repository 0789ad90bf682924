/*
 * Application subclass that runs the base setup, then installs a CustomExceptionHandler as the
 * default uncaught-exception handler for all threads; it also enables temporary and themed images
 * and picks a config file by device type.
 */
package com.garlavo.android.nfl.basename.application;

import com.garlavo.android.nfl.library.application.NFLApplication;
import com.garlavo.android.nfl.library.component.CustomExceptionHandler;
import com.garlavo.android.nfl.library.util.DeviceTypeHelper;

/**
 * CustomApplication
 * <p/>
 * This class is a setting for application of your own project.
 */
public class CustomApplication extends NFLApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        // Installed after super.onCreate so it replaces any default handler set earlier.
        Thread.UncaughtExceptionHandler customExceptionHandler = new CustomExceptionHandler(this);
        Thread.setDefaultUncaughtExceptionHandler(customExceptionHandler);
    }

    @Override
    protected boolean isSupportTemporaryImage() {
        return true;
    }

    @Override
    protected boolean isSupportThemedImage() {
        return true;
    }

    @Override
    protected String getDefaultConfig() {
        // A phone gets config_phone_special.xml; any other device gets the tablet file.
        return DeviceTypeHelper.isPhone(this) ? "config_phone_special.xml" : "config_tablet_special.xml";
    }
}
