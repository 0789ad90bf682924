package com.garlavo.android.nfl.library.analytic.param;

public class NetworkParams {


    public static final int TYPE_WATCH_LIVE = 1;
    public static final int TYPE_WATCH_DETAILS = 2;
    public String networkWeek;//Network/week category for the Network/Network data page
    /**
     * Holds TYPE_WATCH_LIVE or TYPE_WATCH_DETAILS. The default 0 matches neither.
     */
    public int type;

}
