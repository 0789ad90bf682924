/*
 * Holds a team's rushing counts and yardage as four int properties, each 0 until set.
 */
package com.garlavo.android.nfl.library.bean.game.teamstats;

public class RushingStats {

    /**
     * RUSHING_FIRST_DOWNS
     */
    private int rushingFirstDowns;

    /**
     * RUSHING_PLAYS
     * 冲刺
     */
    private int rushingPlays;

    /**
     * RUSHING_TOUCHDOWNS
     */
    private int rushingTouchdowns;

    /**
     * RUSHING_YARDS
     * 码
     */
    private int rushingYards;

    public int getRushingFirstDowns() {
        return rushingFirstDowns;
    }

    public void setRushingFirstDowns(final int rushingFirstDowns) {
        this.rushingFirstDowns = rushingFirstDowns;
    }

    /**
     * Plays are the usual divisor for yards per carry, but the class does not compute that figure.
     */
    public int getRushingPlays() {
        return rushingPlays;
    }

    public void setRushingPlays(final int rushingPlays) {
        this.rushingPlays = rushingPlays;
    }

    public int getRushingTouchdowns() {
        return rushingTouchdowns;
    }

    public void setRushingTouchdowns(final int rushingTouchdowns) {
        this.rushingTouchdowns = rushingTouchdowns;
    }

    public int getRushingYards() {
        return rushingYards;
    }

    /**
     * Accepts any int, negatives included, with no link to the play count; 120 yards over 30 plays
     * gives 4 only when the caller divides.
     */
    public void setRushingYards(final int rushingYards) {
        this.rushingYards = rushingYards;
    }
}
