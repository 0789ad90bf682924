/*
 * Answers whether a context, a resources set, a configuration or a raw orientation value is
 * landscape, with each overload unwrapping one level and passing it to the next.
 */
package com.garlavo.android.nfl.library.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

public class OrientationUtil {
    private OrientationUtil() {

    }

    public static boolean isLandscape(Context context) {
        return isLandscape(context.getResources());
    }

    public static boolean isLandscape(Resources r) {
        return isLandscape(r.getConfiguration());
    }

    public static boolean isLandscape(Configuration c) {
        return isLandscape(c.orientation);
    }

    public static boolean isLandscape(int orientation) {
        // Portrait, square and undefined orientations all count as not landscape.
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
