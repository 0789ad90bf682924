/*
 * Carries a team's point-after counts as independent int properties, split into kicked tries,
 * overall totals and two-point tries. The totals are not computed from the kicking and two-point
 * parts, so whatever fills the object must supply each field. Every field starts at 0, and every
 * setter accepts any int, including negatives.
 */
package com.garlavo.android.nfl.library.bean.game.teamstats;

public class ExtraPointStats {

    /**
     * EXTRA_POINT_ATTEMPTS_KICKING
     */
    private int extraPointKickingAttempts;

    /**
     * EXTRA_POINT_BLOCKED_KICKING
     */
    private int extraPointKickingBlocked;

    /**
     * EXTRA_POINT_SUCCESSES_KICKING
     */
    private int extraPointKickingSuccesses;

    /**
     * EXTRA_POINT_ATTEMPTS_TOTAL
     */
    private int totalExtraPointAttempts;

    /**
     * EXTRA_POINT_SUCCESSES_TOTAL
     */
    private int totalExtraPointSuccesses;

    /**
     * TWO_POINT_ATTEMPTS_PASSING
     */
    private int twoPointAttemptsPassing;

    /**
     * TWO_POINT_ATTEMPTS_RUSHING
     */
    private int twoPointAttemptsRushing;

    /**
     * TWO_POINT_SUCCESSES_PASSING
     */
    private int twoPointSuccessesPassing;

    /**
     * Returns the stored kicking-attempt count, or 0 when it was never set.
     */
    public int getExtraPointKickingAttempts() {
        return extraPointKickingAttempts;
    }

    public void setExtraPointKickingAttempts(final int extraPointKickingAttempts) {
        this.extraPointKickingAttempts = extraPointKickingAttempts;
    }

    public int getExtraPointKickingBlocked() {
        return extraPointKickingBlocked;
    }

    /**
     * Blocked kicks are kept apart from successes, and no check keeps blocked plus successes
     * within attempts.
     */
    public void setExtraPointKickingBlocked(final int extraPointKickingBlocked) {
        this.extraPointKickingBlocked = extraPointKickingBlocked;
    }

    public int getExtraPointKickingSuccesses() {
        return extraPointKickingSuccesses;
    }

    public void setExtraPointKickingSuccesses(final int extraPointKickingSuccesses) {
        this.extraPointKickingSuccesses = extraPointKickingSuccesses;
    }

    public int getTotalExtraPointAttempts() {
        return totalExtraPointAttempts;
    }

    /**
     * The total is stored directly rather than summed; with kicking attempts 1 and two-point tries
     * 1, this field stays 0 unless it is also set.
     */
    public void setTotalExtraPointAttempts(final int totalExtraPointAttempts) {
        this.totalExtraPointAttempts = totalExtraPointAttempts;
    }

    public int getTotalExtraPointSuccesses() {
        return totalExtraPointSuccesses;
    }

    public void setTotalExtraPointSuccesses(final int totalExtraPointSuccesses) {
        this.totalExtraPointSuccesses = totalExtraPointSuccesses;
    }

    public int getTwoPointAttemptsPassing() {
        return twoPointAttemptsPassing;
    }

    /**
     * Passing and rushing two-point attempts are separate fields, so a combined figure needs both
     * getters added together.
     */
    public void setTwoPointAttemptsPassing(final int twoPointAttemptsPassing) {
        this.twoPointAttemptsPassing = twoPointAttemptsPassing;
    }

    public int getTwoPointAttemptsRushing() {
        return twoPointAttemptsRushing;
    }

    public void setTwoPointAttemptsRushing(final int twoPointAttemptsRushing) {
        this.twoPointAttemptsRushing = twoPointAttemptsRushing;
    }

    public int getTwoPointSuccessesPassing() {
        return twoPointSuccessesPassing;
    }

    /**
     * Stores the count without comparing it to the passing two-point attempt count.
     */
    public void setTwoPointSuccessesPassing(final int twoPointSuccessesPassing) {
        this.twoPointSuccessesPassing = twoPointSuccessesPassing;
    }
}
