/*
 * Wraps an array of PuntingStat entries behind a plain getter and setter; the array is null until
 * set.
 */
package com.garlavo.android.nfl.library.bean.game.playerstats;

public class Punting {

    private PuntingStat[] puntingStat;

    public PuntingStat[] getPuntingStat() {
        return puntingStat;
    }

    public void setPuntingStat(PuntingStat[] puntingStat) {
        this.puntingStat = puntingStat;
    }
}
