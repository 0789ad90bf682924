/*
 * Holds a team's game-wide totals: possession time as text, plus four int counts for first downs,
 * plays, touchdowns and yards.
 */
package com.garlavo.android.nfl.library.bean.game.teamstats;

public class TotalStats {

    /**
     * TIME_OF_POSSESSION
     */
    private String timeOfPossession;

    /**
     * TOTAL_FIRST_DOWNS
     */
    private int totalFirstDowns;

    /**
     * TOTAL_PLAYS
     */
    private int totalPlays;

    /**
     * TOTAL_TOUCHDOWNS
     * 总共分得触地得分
     */
    private int totalTouchdowns;

    /**
     * TOTAL_YARDS
     * 码数
     */
    private int totalYards;

    /**
     * Returns null until set. The string comes back exactly as stored, with no parsing into
     * minutes or seconds, so any time arithmetic must parse it first.
     */
    public String getTimeOfPossession() {
        return timeOfPossession;
    }

    public void setTimeOfPossession(final String timeOfPossession) {
        this.timeOfPossession = timeOfPossession;
    }

    public int getTotalFirstDowns() {
        return totalFirstDowns;
    }

    public void setTotalFirstDowns(final int totalFirstDowns) {
        this.totalFirstDowns = totalFirstDowns;
    }

    public int getTotalPlays() {
        return totalPlays;
    }

    public void setTotalPlays(final int totalPlays) {
        this.totalPlays = totalPlays;
    }

    public int getTotalTouchdowns() {
        return totalTouchdowns;
    }

    public void setTotalTouchdowns(final int totalTouchdowns) {
        this.totalTouchdowns = totalTouchdowns;
    }

    /**
     * Dividing by getTotalPlays gives yards per play; for example, 350 over 70 is 5, and the
     * caller must also handle the zero-play case.
     */
    public int getTotalYards() {
        return totalYards;
    }

    public void setTotalYards(final int totalYards) {
        this.totalYards = totalYards;
    }
}
