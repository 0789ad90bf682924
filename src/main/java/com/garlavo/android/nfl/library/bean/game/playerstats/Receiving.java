/*
 * Wraps an array of ReceivingStat entries behind a plain getter and setter; the array is null
 * until set.
 */
package com.garlavo.android.nfl.library.bean.game.playerstats;

public class Receiving {

    private ReceivingStat[] receivingStat;

    public ReceivingStat[] getReceivingStat() {
        return receivingStat;
    }

    public void setReceivingStat(ReceivingStat[] receivingStat) {
        this.receivingStat = receivingStat;
    }
}
