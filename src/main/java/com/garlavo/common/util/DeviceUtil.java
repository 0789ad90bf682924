/*
 * Static lookups of the installed package's version, the device's Android id, its maker and model,
 * and the active network's type; each call asks the system afresh and nothing is cached.
 */
package com.garlavo.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

/**
 * Facts about the device and the installed application.
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    /** The version name of the manifest, or null. */
    public static String getAppVersionName(Context context) {
        try {
            // Flags 0 asks only for the basic package info, which already holds versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The device's Android id, or null when it has none. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The maker and model, e.g. "Google Pixel 8". */
    public static String getDeviceType() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** "WIFI", "MOBILE" and so on for the active connection, or "None" without one. */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but isn't connected, such as one still connecting, also gives
        // "None".
        return info == null || !info.isConnected() ? "None" : info.getTypeName();
    }
}
