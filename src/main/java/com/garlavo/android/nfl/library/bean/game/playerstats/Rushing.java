/*
 * Wraps an array of RushingStat entries behind a plain getter and setter; the array is null until
 * set.
 */
package com.garlavo.android.nfl.library.bean.game.playerstats;

public class Rushing {

    private RushingStat[] rushingStat;

    public RushingStat[] getRushingStat() {
        return rushingStat;
    }

    public void setRushingStat(RushingStat[] rushingStat) {
        this.rushingStat = rushingStat;
    }
}
