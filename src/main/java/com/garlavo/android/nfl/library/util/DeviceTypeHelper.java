package com.garlavo.android.nfl.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;

import com.garlavo.android.nfl.shaw.R;

/**
 * The device class is read from a resource integer, not measured from the screen.
 */
public class DeviceTypeHelper {

    public static final int DEVICE_TYPE_PHONE = 0;

    public static final int DEVICE_TYPE_TABLET_7_INCH = 1;

    public static final int DEVICE_TYPE_TABLET_10_INCH = 2;

    public static final String APP_MESSAGE_PHONE = "mobile";

    public static final String APP_MESSAGE_TABLET = "tablet";

    private DeviceTypeHelper() {

    }
    /**
     * Get the device type, one of {@link #DEVICE_TYPE_PHONE}, {@link #DEVICE_TYPE_TABLET_7_INCH} or {@link #DEVICE_TYPE_TABLET_10_INCH}.
     */

    public static int getDeviceType(Context context) {
        return getDeviceType(context.getResources());
    }

    public static int getDeviceType(Resources res) {
        return res.getInteger(R.integer.current_device_type);
    }

    /**
     * return when the current device is phone, the app message is 'mobile', or the message is 'tablet'.
     */
    public static String getDeviceAppMessage(Context context) {
        // Gives "mobile" for phones and "tablet" for both tablet sizes.
        return isPhone(context) ? APP_MESSAGE_PHONE : APP_MESSAGE_TABLET;
    }

    public static boolean isPhone(Context context) {
        return isPhone(context.getResources());
    }

    /**
     * Only DEVICE_TYPE_PHONE counts as a phone. Both tablet types and any unknown value count as
     * tablet.
     */
    public static boolean isPhone(Resources res) {
        int deviceType = getDeviceType(res);
        switch (deviceType) {
            case DEVICE_TYPE_PHONE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Set current activity orientation as portrait.
     */
    public static void setRequestOritationPortrait(Activity activity){
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
