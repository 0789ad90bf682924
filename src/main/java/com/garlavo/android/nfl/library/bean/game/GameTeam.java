/*
 * Serializable value for one side of a game, read only through its getters; the score and the ball
 * flag are ints and stay 0 when never set.
 */
package com.garlavo.android.nfl.library.bean.game;

import java.io.Serializable;

/**
 * One side of a scheduled game: {@code <home id="SEA" p="36" b="0"/>}.
 */
public class GameTeam implements Serializable {

    /**
     * Fixed so that serialized instances stay readable by builds that keep the same fields.
     */
    private static final long serialVersionUID = 1L;

    /** The team abbreviation. */
    private String id;

    /** The score. */
    private int p;

    /** 1 while the team has the ball. */
    private int b;

    public String getId() {
        return id;
    }

    public int getP() {
        return p;
    }

    public int getB() {
        return b;
    }
}
