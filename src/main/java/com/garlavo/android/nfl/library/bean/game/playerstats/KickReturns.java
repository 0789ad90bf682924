/*
 * Wraps an array of KickReturnsStat entries behind a plain getter and setter; the array stays null
 * until set.
 */
package com.garlavo.android.nfl.library.bean.game.playerstats;

public class KickReturns {

    private KickReturnsStat[] kickReturnsStat;

    public KickReturnsStat[] getKickReturnsStat() {
        return kickReturnsStat;
    }

    public void setKickReturnsStat(KickReturnsStat[] kickReturnsStat) {
        this.kickReturnsStat = kickReturnsStat;
    }
}
