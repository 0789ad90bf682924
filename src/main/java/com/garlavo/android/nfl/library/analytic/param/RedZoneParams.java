/*
 * Mutable holder: numeric week, season as text, and live and availability flags.
 */
package com.garlavo.android.nfl.library.analytic.param;

public class RedZoneParams {


    public int week;
    public String season;
    public boolean isLive;
    public boolean isAvailable;
}
