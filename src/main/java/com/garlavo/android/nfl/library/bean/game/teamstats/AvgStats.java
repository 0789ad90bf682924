/*
 * Holds three whole-number average-gain figures for a team's offensive, passing and rushing plays
 * as plain get/set properties with no derived logic.
 */
package com.garlavo.android.nfl.library.bean.game.teamstats;

public class AvgStats {

    /**
     * AVG_GAIN_PER_OFF_PLAY
     */
    private int avgGainPerOffensivePlay;

    /**
     * AVG_GAIN_PER_PASS_PLAY
     */
    private int avgGainPerPassingPlay;

    /**
     * AVG_GAIN_PER_RUSH_PLAY
     */
    private int avgGainPerRushingPlay;

    /**
     * Returns 0 until set, because an unset int field keeps Java's default.
     */
    public int getAvgGainPerOffensivePlay() {
        return avgGainPerOffensivePlay;
    }

    /**
     * Stores the value as given; an int cannot keep fractions, so a caller casting 4.6 stores 4.
     */
    public void setAvgGainPerOffensivePlay(final int avgGainPerOffensivePlay) {
        this.avgGainPerOffensivePlay = avgGainPerOffensivePlay;
    }

    public int getAvgGainPerPassingPlay() {
        return avgGainPerPassingPlay;
    }

    public void setAvgGainPerPassingPlay(final int avgGainPerPassingPlay) {
        this.avgGainPerPassingPlay = avgGainPerPassingPlay;
    }

    public int getAvgGainPerRushingPlay() {
        return avgGainPerRushingPlay;
    }

    public void setAvgGainPerRushingPlay(final int avgGainPerRushingPlay) {
        this.avgGainPerRushingPlay = avgGainPerRushingPlay;
    }
}
