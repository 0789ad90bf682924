/*
 * Wraps an array of KickingStat entries behind a plain getter and setter; the array is null until
 * set.
 */
package com.garlavo.android.nfl.library.bean.game.playerstats;

public class Kicking {

    private KickingStat[] kickingStat;

    public KickingStat[] getKickingStat() {
        return kickingStat;
    }

    public void setKickingStat(KickingStat[] kickingStat) {
        this.kickingStat = kickingStat;
    }
}
