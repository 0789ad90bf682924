/*
 * Holds a team's passing totals as int properties: attempts, completions, first downs, sacks, sack
 * yardage, touchdowns and yards. Values go in and come out unchanged, with no calculation, and
 * nothing keeps completions within attempts.
 */
package com.garlavo.android.nfl.library.bean.game.teamstats;

public class PassingStats {

    /**
     * PASSING_ATTEMPTS
     * 传递的次数
     */
    private int passingAttempts;

    /**
     * PASSING_COMPLETIONS
     * 成功传递的次数
     */
    private int passingCompletions;

    /**
     * PASSING_FIRST_DOWNS
     */
    private int passingFirstDowns;

    /**
     * PASSING_SACKED
     * 投手被撞的次数
     */
    private int passingSacked;

    /**
     * PASSING_SACKED_YARDS_LOST
     */
    private int passingSackedYardsLost;

    /**
     * PASSING_TOUCHDOWNS
     */
    private int passingTouchdowns;

    /**
     * PASSING_YARDS
     */
    private int passingYards;

    public int getPassingAttempts() {
        return passingAttempts;
    }

    public void setPassingAttempts(final int passingAttempts) {
        this.passingAttempts = passingAttempts;
    }

    public int getPassingCompletions() {
        return passingCompletions;
    }

    public void setPassingCompletions(final int passingCompletions) {
        this.passingCompletions = passingCompletions;
    }

    public int getPassingFirstDowns() {
        return passingFirstDowns;
    }

    public void setPassingFirstDowns(final int passingFirstDowns) {
        this.passingFirstDowns = passingFirstDowns;
    }

    /**
     * Sacks are held apart from attempts, and no getter combines the two.
     */
    public int getPassingSacked() {
        return passingSacked;
    }

    public void setPassingSacked(final int passingSacked) {
        this.passingSacked = passingSacked;
    }

    /**
     * Stored as set, with no sign convention enforced, so lost yards may arrive as positive or
     * negative values depending on the caller.
     */
    public int getPassingSackedYardsLost() {
        return passingSackedYardsLost;
    }

    public void setPassingSackedYardsLost(final int passingSackedYardsLost) {
        this.passingSackedYardsLost = passingSackedYardsLost;
    }

    public int getPassingTouchdowns() {
        return passingTouchdowns;
    }

    public void setPassingTouchdowns(final int passingTouchdowns) {
        this.passingTouchdowns = passingTouchdowns;
    }

    /**
     * Passing yards are not adjusted by getPassingSackedYardsLost here; a net figure, such as 250
     * minus 20 giving 230, is the caller's to compute.
     */
    public int getPassingYards() {
        return passingYards;
    }

    public void setPassingYards(final int passingYards) {
        this.passingYards = passingYards;
    }
}
