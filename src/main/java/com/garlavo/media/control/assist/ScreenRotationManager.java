/*
 * Holds ScreenRotationObserver, which turns the sensor's degree readings into portrait or
 * landscape and reports only changes between the two.
 */
package com.garlavo.media.control.assist;

import android.content.Context;
import android.content.res.Configuration;
import android.view.OrientationEventListener;

/**
 * Watches how the device is held, through the orientation sensor.
 */
public class ScreenRotationManager
{
    /**
     * Reports Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2) each time the
     * device turns from one to the other while enabled.
     */
    public static abstract class ScreenRotationObserver
    {
        private final OrientationEventListener mListener;

        /**
         * -1 means no orientation has been reported yet, so the first reading after enable is
         * always reported.
         */
        private int mRotation = -1;

        public ScreenRotationObserver(Context context)
        {
            mListener = new OrientationEventListener(context)
            {
                @Override
                public void onOrientationChanged(int degrees)
                {
                    // ORIENTATION_UNKNOWN comes when the device is near flat; it is skipped so the
                    // last orientation stands.
                    if (degrees == ORIENTATION_UNKNOWN)
                    {
                        return;
                    }
                    // Within 45 degrees of upright or upside down counts as portrait.
                    final boolean portrait = degrees <= 45 || degrees >= 315 || (degrees >= 135 && degrees <= 225);
                    // Example: 100 degrees is landscape and 200 is portrait; 45 and 315 themselves
                    // count as portrait.
                    final int rotation = portrait ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
                    if (rotation != mRotation)
                    {
                        mRotation = rotation;
                        onScreenRotationChanged(rotation);
                    }
                }
            };
        }

        public abstract void onScreenRotationChanged(int rotation);

        public void enable()
        {
            mListener.enable();
        }

        public void disable()
        {
            mListener.disable();
            // Forgetting the orientation makes the next enable report the current one, even if it
            // has not changed.
            mRotation = -1;
        }
    }
}
