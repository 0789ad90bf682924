/*
 * Holds one play of a game summary: team, clock, quarter, field position, down and distance,
 * description, and flags for end of quarter, scoring, goal to go and penalty. The class has
 * getters only and sets nothing itself, so a field that is never filled reads as null, 0 or false.
 */
package com.garlavo.android.nfl.library.bean;

public class SummaryPlay {

    private String playId;
    private String teamId;
    private String time;
    /**
     * quarter and down are ints, while yardline and yardsToGo are kept as strings.
     */
    private int quarter;
    private String yardline;
    private int down;
    private String yardsToGo;
    private String playDescription;
    private boolean endQuarter;
    private boolean scoring;
    private boolean goalToGo;
    private boolean penalty;
    private String scoringType;

    public int getDown() {
        return down;
    }

    public boolean isEndQuarter() {
        return endQuarter;
    }

    public boolean isGoalToGo() {
        return goalToGo;
    }

    public boolean isPenalty() {
        return penalty;
    }

    public String getPlayId() {
        return playId;
    }

    public int getQuarter() {
        return quarter;
    }

    public boolean isScoring() {
        return scoring;
    }

    public String getScoringType() {
        return scoringType;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getTime() {
        return time;
    }

    public String getYardline() {
        return yardline;
    }

    public String getYardsToGo() {
        return yardsToGo;
    }

    public String getPlayDescription() {
        return playDescription;
    }

}
