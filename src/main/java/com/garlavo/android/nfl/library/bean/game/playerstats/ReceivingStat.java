/*
 * Plain per-player record with getters for the name and the four receiving counts; the two player
 * ids are kept without getters.
 */
package com.garlavo.android.nfl.library.bean.game.playerstats;

/**
 * Receiving line for one player, all counts as int.
 */
public class ReceivingStat {

    private String name;

    private String playerId;

    private String gsisPlayerId;

    /**
     * Yards per catch is yards over receptions, so 90 yards on 6 catches give 15.0; receptions may
     * be 0.
     */
    private int receivingReceptions;

    private int receivingYards;

    private int receivingTouchdowns;

    /**
     * The longest reception, in yards.
     */
    private int receivingLong;

    public String getName() {
        return name;
    }

    public int getReceivingReceptions() {
        return receivingReceptions;
    }

    public int getReceivingYards() {
        return receivingYards;
    }

    public int getReceivingTouchdowns() {
        return receivingTouchdowns;
    }

    public int getReceivingLong() {
        return receivingLong;
    }
}
