/*
 * Wraps an array of PassingStat entries; its accessors are named getPassing and setPassing.
 */
package com.garlavo.android.nfl.library.bean.game.playerstats;

public class Passing {

    private PassingStat[] passingStat;

    public PassingStat[] getPassing() {
        return passingStat;
    }

    public void setPassing(PassingStat[] passingStat) {
        this.passingStat = passingStat;
    }

}
