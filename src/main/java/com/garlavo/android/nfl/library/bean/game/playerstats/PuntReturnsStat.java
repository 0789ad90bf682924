/*
 * Same shape as the kick return line, but for punts: average yards is a float and the rest are
 * ints; the class declares no getters.
 */
package com.garlavo.android.nfl.library.bean.game.playerstats;

/**
 * Punt return line for one player. The average is a float, the other counts are ints.
 */
public class PuntReturnsStat {

    private String name;

    private String playerId;

    private String gsisPlayerId;

    private int puntReturns;

    private float puntReturnsAverageYards;

    private int puntReturnsTouchdowns;

    private int puntReturnsLong;
}
