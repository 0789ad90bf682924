/*
 * Holds one player's kicking totals as plain fields, each with a getter and setter, and derives
 * nothing. Totals are not computed from the attempt and made counts, and no check ties made to
 * attempts. Strings default to null and counts to 0 until set.
 */
package com.garlavo.android.nfl.library.bean.game.playerstats;

public class KickingStat {

    /**
     * These are three separate identifiers. Nothing here links them, so callers choose which one
     * to match on.
     */
    private String name;
    private String playerId;
    private String gsisPlayerId;
    /**
     * Attempts, long, made and points are independent ints. kickingFgLong is a single stored
     * value, not derived from the others.
     */
    private int kickingFgAttempts;
    private int kickingFgLong;
    private int kickingFgMade;
    private int kickingTotalPoints;
    /**
     * The Xp pair follows the same pattern: attempts and made are stored as given.
     */
    private int kickingXpAttempts;
    private int kickingXpMade;

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGsisPlayerId() {
        return gsisPlayerId;
    }

    public void setGsisPlayerId(String gsisPlayerId) {
        this.gsisPlayerId = gsisPlayerId;
    }

    public int getKickingFgAttempts() {
        return kickingFgAttempts;
    }

    public void setKickingFgAttempts(int kickingFgAttempts) {
        this.kickingFgAttempts = kickingFgAttempts;
    }

    public int getKickingFgLong() {
        return kickingFgLong;
    }

    public void setKickingFgLong(int kickingFgLong) {
        this.kickingFgLong = kickingFgLong;
    }

    public int getKickingFgMade() {
        return kickingFgMade;
    }

    public void setKickingFgMade(int kickingFgMade) {
        this.kickingFgMade = kickingFgMade;
    }

    public int getKickingTotalPoints() {
        return kickingTotalPoints;
    }

    public void setKickingTotalPoints(int kickingTotalPoints) {
        this.kickingTotalPoints = kickingTotalPoints;
    }

    public int getKickingXpAttempts() {
        return kickingXpAttempts;
    }

    public void setKickingXpAttempts(int kickingXpAttempts) {
        this.kickingXpAttempts = kickingXpAttempts;
    }

    public int getKickingXpMade() {
        return kickingXpMade;
    }

    public void setKickingXpMade(int kickingXpMade) {
        this.kickingXpMade = kickingXpMade;
    }
}
