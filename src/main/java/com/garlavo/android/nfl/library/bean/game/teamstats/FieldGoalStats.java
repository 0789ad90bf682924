/*
 * Holds three field-goal counts for a team as int properties that default to 0.
 */
package com.garlavo.android.nfl.library.bean.game.teamstats;

public class FieldGoalStats {

    /**
     * FG_ATTEMPTS
     */
    private int fgAttempts;

    /**
     * FG_BLOCKED
     */
    private int fgBlocked;

    /**
     * FG_MADE
     */
    private int fgMade;

    public int getFgAttempts() {
        return fgAttempts;
    }

    /**
     * Accepts any int, with no check that made or blocked kicks stay within attempts; a rate such
     * as 2 made over 3 tried is the caller's to compute.
     */
    public void setFgAttempts(final int fgAttempts) {
        this.fgAttempts = fgAttempts;
    }

    public int getFgBlocked() {
        return fgBlocked;
    }

    public void setFgBlocked(final int fgBlocked) {
        this.fgBlocked = fgBlocked;
    }

    public int getFgMade() {
        return fgMade;
    }

    public void setFgMade(final int fgMade) {
        this.fgMade = fgMade;
    }
}
