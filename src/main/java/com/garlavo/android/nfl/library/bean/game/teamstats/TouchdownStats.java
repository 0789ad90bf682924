/*
 * Counts a team's touchdowns by how they came about, with separate int fields for fumble,
 * interception, kickoff and punt returns plus one catch-all. There is no total getter, and nothing
 * here ties these counts to other groups, so a sum must be built by adding the five getters.
 */
package com.garlavo.android.nfl.library.bean.game.teamstats;

public class TouchdownStats {

    /**
     * TOUCHDOWNS_ALL_OTHER
     */
    private int touchdownsAllOther;

    /**
     * TOUCHDOWNS_FUMBLE_RETURNS
     */
    private int touchdownsFumbleReturns;

    /**
     * TOUCHDOWNS_INTERCEPTION_RETURNS
     * 触地返回拦截
     */
    private int touchdownsInterceptionReturns;

    /**
     * TOUCHDOWNS_KICKOFF_RETURNS
     */
    private int touchdownsKickoffReturns;

    /**
     * TOUCHDOWNS_PUNT_RETURNS
     */
    private int touchdownsPuntReturns;

    /**
     * The catch-all figure is stored as given and is not computed as the remainder of any total.
     */
    public int getTouchdownsAllOther() {
        return touchdownsAllOther;
    }

    public void setTouchdownsAllOther(final int touchdownsAllOther) {
        this.touchdownsAllOther = touchdownsAllOther;
    }

    public int getTouchdownsFumbleReturns() {
        return touchdownsFumbleReturns;
    }

    public void setTouchdownsFumbleReturns(final int touchdownsFumbleReturns) {
        this.touchdownsFumbleReturns = touchdownsFumbleReturns;
    }

    public int getTouchdownsInterceptionReturns() {
        return touchdownsInterceptionReturns;
    }

    public void setTouchdownsInterceptionReturns(final int touchdownsInterceptionReturns) {
        this.touchdownsInterceptionReturns = touchdownsInterceptionReturns;
    }

    public int getTouchdownsKickoffReturns() {
        return touchdownsKickoffReturns;
    }

    public void setTouchdownsKickoffReturns(final int touchdownsKickoffReturns) {
        this.touchdownsKickoffReturns = touchdownsKickoffReturns;
    }

    public int getTouchdownsPuntReturns() {
        return touchdownsPuntReturns;
    }

    /**
     * Like the other setters, this takes any int and overwrites the previous value.
     */
    public void setTouchdownsPuntReturns(final int touchdownsPuntReturns) {
        this.touchdownsPuntReturns = touchdownsPuntReturns;
    }
}
