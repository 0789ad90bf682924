/*
 * Holds one player's punting totals as plain fields, each with a getter and setter. Values are
 * stored as given, with no calculation or range checks. Strings default to null and numbers to 0
 * until set.
 */
package com.garlavo.android.nfl.library.bean.game.playerstats;

public class PuntingStat {

    /**
     * gsisPlayerId, name and playerId are unrelated strings here; nothing links or checks them.
     */
    private String gsisPlayerId;
    private String name;
    private String playerId;
    /**
     * Both averages are floats that are stored, not computed from puntingPunts or puntingLong, so
     * they can disagree with the counts if set inconsistently.
     */
    private float puntingAverageYards;
    private int puntingLong;
    private float puntingNetAverageYards;
    /**
     * Counts are ints. puntingPuntsInside20 is kept apart from puntingPunts, with no rule tying
     * one to the other.
     */
    private int puntingPunts;
    private int puntingPuntsInside20;

    public String getGsisPlayerId() {
        return gsisPlayerId;
    }

    public void setGsisPlayerId(String gsisPlayerId) {
        this.gsisPlayerId = gsisPlayerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public float getPuntingAverageYards() {
        return puntingAverageYards;
    }

    public void setPuntingAverageYards(float puntingAverageYards) {
        this.puntingAverageYards = puntingAverageYards;
    }

    public int getPuntingLong() {
        return puntingLong;
    }

    public void setPuntingLong(int puntingLong) {
        this.puntingLong = puntingLong;
    }

    public float getPuntingNetAverageYards() {
        return puntingNetAverageYards;
    }

    public void setPuntingNetAverageYards(float puntingNetAverageYards) {
        this.puntingNetAverageYards = puntingNetAverageYards;
    }

    public int getPuntingPunts() {
        return puntingPunts;
    }

    public void setPuntingPunts(int puntingPunts) {
        this.puntingPunts = puntingPunts;
    }

    public int getPuntingPuntsInside20() {
        return puntingPuntsInside20;
    }

    public void setPuntingPuntsInside20(int puntingPuntsInside20) {
        this.puntingPuntsInside20 = puntingPuntsInside20;
    }
}
