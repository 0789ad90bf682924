/*
 * Pairs attempt and success counts for third-down, fourth-down, goal-to-go and red-zone
 * situations, each as a plain int property. Each pair is read as a ratio, but the class stores no
 * rates and does no division, so callers compute them. Fields default to 0, so callers must handle
 * a zero attempt count before dividing.
 */
package com.garlavo.android.nfl.library.bean.game.teamstats;

public class OffensiveConversionStats {

    /**
     * FOURTH_DOWN_ATTEMPTS
     * 4轮尝试次数
     */
    private int fourthDownAttempts;

    /**
     * FOURTH_DOWN_CONVERSIONS
     */
    private int fourthDownConversions;

    /**
     * GOAL_TO_GO_ATTEMPTS
     */
    private int goalToGoAttempts;

    /**
     * GOAL_TO_GO_SUCCESSES
     */
    private int goalToGoSuccesses;

    /**
     * REDZONE_ATTEMPTS
     * 进入红区攻击次数，进入红色区域进攻优势区域
     */
    private int redzoneAttempts;

    /**
     * REDZONE_SUCCESSES
     * 进入红色区域成功进攻次数
     */
    private int redzoneSuccesses;

    /**
     * THIRD_DOWN_ATTEMPTS
     */
    private int thirdDownAttempts;

    /**
     * THIRD_DOWN_CONVERSIONS
     * 成功转换第3次攻击的次数
     */
    private int thirdDownConversions;

    /**
     * Read this with getFourthDownConversions; 2 conversions from 4 attempts gives a 50% rate when
     * the caller divides.
     */
    public int getFourthDownAttempts() {
        return fourthDownAttempts;
    }

    public void setFourthDownAttempts(final int fourthDownAttempts) {
        this.fourthDownAttempts = fourthDownAttempts;
    }

    public int getFourthDownConversions() {
        return fourthDownConversions;
    }

    public void setFourthDownConversions(final int fourthDownConversions) {
        this.fourthDownConversions = fourthDownConversions;
    }

    public int getGoalToGoAttempts() {
        return goalToGoAttempts;
    }

    public void setGoalToGoAttempts(final int goalToGoAttempts) {
        this.goalToGoAttempts = goalToGoAttempts;
    }

    /**
     * No check keeps successes at or below getGoalToGoAttempts; the setter takes any int.
     */
    public int getGoalToGoSuccesses() {
        return goalToGoSuccesses;
    }

    public void setGoalToGoSuccesses(final int goalToGoSuccesses) {
        this.goalToGoSuccesses = goalToGoSuccesses;
    }

    public int getRedzoneAttempts() {
        return redzoneAttempts;
    }

    public void setRedzoneAttempts(final int redzoneAttempts) {
        this.redzoneAttempts = redzoneAttempts;
    }

    public int getRedzoneSuccesses() {
        return redzoneSuccesses;
    }

    public void setRedzoneSuccesses(final int redzoneSuccesses) {
        this.redzoneSuccesses = redzoneSuccesses;
    }

    /**
     * This is the denominator for the third-down rate; it is 0 when never set, so check it before
     * dividing.
     */
    public int getThirdDownAttempts() {
        return thirdDownAttempts;
    }

    public void setThirdDownAttempts(final int thirdDownAttempts) {
        this.thirdDownAttempts = thirdDownAttempts;
    }

    public int getThirdDownConversions() {
        return thirdDownConversions;
    }

    public void setThirdDownConversions(final int thirdDownConversions) {
        this.thirdDownConversions = thirdDownConversions;
    }
}
