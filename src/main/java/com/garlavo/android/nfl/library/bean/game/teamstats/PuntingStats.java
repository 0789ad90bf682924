/*
 * Stores a team's punting figures: punt and blocked-punt counts, return totals and two averages,
 * one held as a float and one as an int.
 */
package com.garlavo.android.nfl.library.bean.game.teamstats;

public class PuntingStats {

    /**
     * BLOCKED_PUNTS
     */
    private int blockedPunts;

    /**
     * GROSS_PUNT_AVG
     */
    private float grossPuntAvg;

    /**
     * NET_PUNT AVG
     */
    private int netPuntAvg;

    /**
     * PUNTS
     */
    private int punt;

    /**
     * PUNT_RETURN_YARDS
     */
    private int puntReturnYards;

    /**
     * PUNT_RETURNS
     */
    private int puntReturns;

    public int getBlockedPunts() {
        return blockedPunts;
    }

    public void setBlockedPunts(final int blockedPunts) {
        this.blockedPunts = blockedPunts;
    }

    public float getGrossPuntAvg() {
        return grossPuntAvg;
    }

    public void setGrossPuntAvg(final int grossPuntAvg) {
        this.grossPuntAvg = grossPuntAvg;
    }

    /**
     * The net average is an int, so a fractional average set through a cast loses its decimals;
     * for example, 38.7 becomes 38.
     */
    public int getNetPuntAvg() {
        return netPuntAvg;
    }

    public void setNetPuntAvg(final int netPuntAvg) {
        this.netPuntAvg = netPuntAvg;
    }

    public int getPunt() {
        return punt;
    }

    public void setPunt(final int punt) {
        this.punt = punt;
    }

    /**
     * Return yards are a total, and yards per return is this value over getPuntReturns; for
     * example, 24 over 3 is 8, with 0 returns left for the caller to guard.
     */
    public int getPuntReturnYards() {
        return puntReturnYards;
    }

    public void setPuntReturnYards(final int puntReturnYards) {
        this.puntReturnYards = puntReturnYards;
    }

    public int getPuntReturns() {
        return puntReturns;
    }

    public void setPuntReturns(final int puntReturns) {
        this.puntReturns = puntReturns;
    }
}
