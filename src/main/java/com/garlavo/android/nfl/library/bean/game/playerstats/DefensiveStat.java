/*
 * Holds one player's defensive totals as plain fields, each with a getter and setter. The class
 * does no calculation or checking of its own; numbers default to 0 and strings to null until set.
 */
package com.garlavo.android.nfl.library.bean.game.playerstats;

public class DefensiveStat {

    /**
     * name, playerId and gsisPlayerId are independent strings, and nothing here requires them to
     * agree or to be present.
     */
    private String name;
    private String playerId;
    private String gsisPlayerId;
    /**
     * Counts are stored exactly as set, with no range or sign checks.
     */
    private int defensiveAssist;
    private int defensiveForcedFumbles;
    private int defensiveInterceptions;
    /**
     * Stored as a float while the other counts are ints, and getDefensiveSacks returns it as a
     * float.
     */
    private float defensiveSacks;
    private int defensiveSoloTackles;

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

    public int getDefensiveAssist() {
        return defensiveAssist;
    }

    public void setDefensiveAssist(int defensiveAssist) {
        this.defensiveAssist = defensiveAssist;
    }

    public int getDefensiveForcedFumbles() {
        return defensiveForcedFumbles;
    }

    public void setDefensiveForcedFumbles(int defensiveForcedFumbles) {
        this.defensiveForcedFumbles = defensiveForcedFumbles;
    }

    public int getDefensiveInterceptions() {
        return defensiveInterceptions;
    }

    public void setDefensiveInterceptions(int defensiveInterceptions) {
        this.defensiveInterceptions = defensiveInterceptions;
    }

    public float getDefensiveSacks() {
        return defensiveSacks;
    }

    public void setDefensiveSacks(int defensiveSacks) {
        this.defensiveSacks = defensiveSacks;
    }

    public int getDefensiveSoloTackles() {
        return defensiveSoloTackles;
    }

    public void setDefensiveSoloTackles(int defensiveSoloTackles) {
        this.defensiveSoloTackles = defensiveSoloTackles;
    }
}
