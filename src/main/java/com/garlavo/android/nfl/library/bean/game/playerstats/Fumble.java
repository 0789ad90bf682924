/*
 * Holds an array of Fumble values with a plain getter and setter.
 */
package com.garlavo.android.nfl.library.bean.game.playerstats;

public class Fumble {

    private Fumble[] fumble;

    public Fumble[] getFumble() {
        return fumble;
    }

    public void setFumble(Fumble[] fumble) {
        this.fumble = fumble;
    }
}
