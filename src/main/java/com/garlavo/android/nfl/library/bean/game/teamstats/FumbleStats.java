/*
 * Plain holder for a team's two fumble totals, read through getters; both stay 0 when never set.
 */
package com.garlavo.android.nfl.library.bean.game.teamstats;

/**
 * Fumble counts for one team, as int.
 */
public class FumbleStats {

    /**
     * FUMBLES
     */
    private int fumbles;

    /**
     * LOST_FUMBLES
     */
    private int lostFumbles;

    public int getFumbles() {
        return fumbles;
    }

    public int getLostFumbles() {
        return lostFumbles;
    }
}
