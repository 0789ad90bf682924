/*
 * Plain per-player record with getters for the name and the four rushing counts; the two player
 * ids are kept without getters.
 */
package com.garlavo.android.nfl.library.bean.game.playerstats;

/**
 * Rushing line for one player, all counts as int.
 */
public class RushingStat {

    private String name;

    private String playerId;

    private String gsisPlayerId;

    /**
     * Yards per carry is yards over attempts, so 84 yards on 12 carries give 7.0; attempts may be
     * 0.
     */
    private int rushingAttempts;

    private int rushingYards;

    private int rushingTouchdowns;

    /**
     * The longest single run, in yards.
     */
    private int rushingLong;

    public String getName() {
        return name;
    }

    public int getRushingAttempts() {
        return rushingAttempts;
    }

    public int getRushingYards() {
        return rushingYards;
    }

    public int getRushingTouchdowns() {
        return rushingTouchdowns;
    }

    public int getRushingLong() {
        return rushingLong;
    }
}
