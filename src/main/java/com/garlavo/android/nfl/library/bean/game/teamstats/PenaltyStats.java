/*
 * Plain holder for a team's penalty count and penalty yards, read through getters; both stay 0
 * when never set.
 */
package com.garlavo.android.nfl.library.bean.game.teamstats;

/**
 * Penalty count and yardage for one team, as int.
 */
public class PenaltyStats {

    /**
     * PENALTIES
     */
    private int penalties;

    /**
     * PENALTY_YARDS
     */
    private int penaltyYards;

    public int getPenalties() {
        return penalties;
    }

    public int getPenaltyYards() {
        return penaltyYards;
    }
}
