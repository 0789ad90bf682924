/*
 * Wraps an array of PuntReturnsStat entries behind a plain getter and setter; the array stays null
 * until set.
 */
package com.garlavo.android.nfl.library.bean.game.playerstats;

public class PuntReturns {

    private PuntReturnsStat[] puntReturnsStat;

    public PuntReturnsStat[] getPuntReturnsStat() {
        return puntReturnsStat;
    }

    public void setPuntReturnsStat(PuntReturnsStat[] puntReturnsStat) {
        this.puntReturnsStat = puntReturnsStat;
    }

}
