/*
 * Immutable flag telling whether the display is landscape, fixed at construction.
 */
package com.garlavo.android.nfl.library.analytic.param;

public class OrientationParams {




    public final boolean isLandscape;

    public OrientationParams(boolean landscape) {
        isLandscape = landscape;
    }
}
