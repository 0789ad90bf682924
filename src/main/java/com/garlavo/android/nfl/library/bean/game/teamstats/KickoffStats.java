/*
 * Groups a team's kickoff counts and return yardage as int properties that only store and return
 * each value.
 */
package com.garlavo.android.nfl.library.bean.game.teamstats;

public class KickoffStats {

    /**
     * KICKOFFS
     * 开球
     */
    private int kickoffs;

    /**
     * KICKOFFS_INSIDE_20
     */
    private int kickoffsInEndzone;

    /**
     * KICKOFF_RETURN_YARDS
     */
    private int kickoffsReturnYards;

    /**
     * KICKOFF_RETURNS
     */
    private int kickoffsReturned;

    /**
     * KICKOFFS_RESULTING_IN_TOUCHBACK
     */
    private int kickoffsTouchbacks;

    public int getKickoffs() {
        return kickoffs;
    }

    public void setKickoffs(final int kickoffs) {
        this.kickoffs = kickoffs;
    }

    public int getKickoffsInEndzone() {
        return kickoffsInEndzone;
    }

    public void setKickoffsInEndzone(final int kickoffsInEndzone) {
        this.kickoffsInEndzone = kickoffsInEndzone;
    }

    /**
     * Return yardage is a sum across returns, and an average is this value divided by
     * getKickoffsReturned. For example, 90 yards over 3 returns gives 30, and the caller must
     * guard the zero-return case.
     */
    public int getKickoffsReturnYards() {
        return kickoffsReturnYards;
    }

    public void setKickoffsReturnYards(final int kickoffsReturnYards) {
        this.kickoffsReturnYards = kickoffsReturnYards;
    }

    public int getKickoffsReturned() {
        return kickoffsReturned;
    }

    public void setKickoffsReturned(final int kickoffsReturned) {
        this.kickoffsReturned = kickoffsReturned;
    }

    /**
     * Touchbacks are a separate count and are not subtracted from kickoffs anywhere here.
     */
    public int getKickoffsTouchbacks() {
        return kickoffsTouchbacks;
    }

    public void setKickoffsTouchbacks(final int kickoffsTouchbacks) {
        this.kickoffsTouchbacks = kickoffsTouchbacks;
    }
}
