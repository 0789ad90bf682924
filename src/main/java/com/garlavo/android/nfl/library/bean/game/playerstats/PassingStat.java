/*
 * Plain per-player record with getters for the name and the five passing counts; the two player
 * ids are stored but have no getters.
 */
package com.garlavo.android.nfl.library.bean.game.playerstats;

/**
 * Passing line for one player, all counts as int.
 */
public class PassingStat {

    private String name;

    private String playerId;

    private String gsisPlayerId;

    /**
     * A derived completion rate must allow for 0 attempts; 20 completions of 30 attempts give 66.7
     * percent.
     */
    private int passingAttempts;

    private int passingCompletions;

    private int passingYards;

    private int passingTouchdowns;

    private int passingInterceptions;

    public String getName() {
        return name;
    }

    public int getPassingCompletions() {
        return passingCompletions;
    }

    public int getPassingAttempts() {
        return passingAttempts;
    }

    public int getPassingYards() {
        return passingYards;
    }

    public int getPassingTouchdowns() {
        return passingTouchdowns;
    }

    public int getPassingInterceptions() {
        return passingInterceptions;
    }
}
