/*
 * Plain per-player record whose fields come from the stats feed and are read through getters;
 * playerId and gsisPlayerId have no getters here.
 */
package com.garlavo.android.nfl.library.bean.game.playerstats;

/**
 * Kick return line for one player. The average is a float, the other counts are ints.
 */
public class KickReturnsStat {

    private String name;

    private String playerId;

    private String gsisPlayerId;

    private int kickReturns;

    /**
     * Stays 0 when never set, as do the int counts.
     */
    private float kickReturnsAverageYards;

    private int kickReturnsTouchdowns;

    /**
     * The longest single return, in yards, as a whole number.
     */
    private int kickReturnsLong;

    public String getName() {
        return name;
    }

    public int getKickReturns() {
        return kickReturns;
    }

    public float getKickReturnsAverageYards() {
        return kickReturnsAverageYards;
    }

    public int getKickReturnsTouchdowns() {
        return kickReturnsTouchdowns;
    }

    public int getKickReturnsLong() {
        return kickReturnsLong;
    }
}
