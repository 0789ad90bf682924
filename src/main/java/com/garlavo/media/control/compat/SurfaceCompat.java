/*
 * Wraps platform calls whose older forms are deprecated, so callers choose the surface-type path
 * by API level and read the default display's pixel format without deprecation warnings spreading
 * to them.
 */
package com.garlavo.media.control.compat;

import android.content.Context;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.WindowManager;

public class SurfaceCompat
{
    /**
     * Before Android 3.0 a surface must be told its type.
     */
    public static boolean isNeedSurfaceType()
    {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    @SuppressWarnings("deprecation")
    public static void setSurfaceType(SurfaceHolder holder, int type)
    {
        // Callers check isNeedSurfaceType first, since from 3.0 on the platform ignores this
        // setting.
        holder.setType(type);
    }

    /**
     * The pixel format of the default display.
     */
    @SuppressWarnings("deprecation")
    public static int getPixelFormat(Context context)
    {
        final WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return manager.getDefaultDisplay().getPixelFormat();
    }
}
