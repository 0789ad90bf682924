/*
 * Wraps an array of DefensiveStat entries behind a plain getter and setter; the array is null
 * until set.
 */
package com.garlavo.android.nfl.library.bean.game.playerstats;

public class Defensive {

    private DefensiveStat[] defensiveStat;

    public DefensiveStat[] getDefensiveStat() {
        return defensiveStat;
    }

    public void setDefensiveStat(DefensiveStat[] defensiveStat) {
        this.defensiveStat = defensiveStat;
    }
}
