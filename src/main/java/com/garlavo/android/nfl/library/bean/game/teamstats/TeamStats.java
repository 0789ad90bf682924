/*
 * Gathers a team's game statistics into one object made of twelve nested group objects and eight
 * plain int counts. Every field carries the same AutoFill annotation, imported from the common
 * parser's reflect package, with the path "teamStats". The nested groups start as null and stay
 * null until something assigns them, while the int counts start at 0. The getters and setters only
 * read and write fields, and nothing here derives one value from another.
 */
package com.garlavo.android.nfl.library.bean.game.teamstats;

import com.garlavo.common.parser.reflect.AutoFill;

public class TeamStats {

    /**
     * The path is a plain string repeated on every field, so a misspelled path on a new field
     * still compiles and would not match the others.
     */
    @AutoFill(path = "teamStats")
    private PassingStats passingStats;

    @AutoFill(path = "teamStats")
    private RushingStats rushingStats;

    @AutoFill(path = "teamStats")
    private PenaltyStats penaltyStats;

    @AutoFill(path = "teamStats")
    private KickoffStats kickoffStats;

    @AutoFill(path = "teamStats")
    private PuntingStats puntingStats;

    @AutoFill(path = "teamStats")
    private FieldGoalStats fieldGoalStats;

    @AutoFill(path = "teamStats")
    private ExtraPointStats extraPointStats;

    @AutoFill(path = "teamStats")
    private TouchdownStats touchdownStats;

    @AutoFill(path = "teamStats")
    private FumbleStats fumbleStats;

    @AutoFill(path = "teamStats")
    private TotalStats totalStats;

    @AutoFill(path = "teamStats")
    private AvgStats avgStats;

    @AutoFill(path = "teamStats")
    private OffensiveConversionStats offensiveConversionStats;

    /**
     * INTERCEPTION_RETURNS
     */
    @AutoFill(path = "teamStats")
    private int interceptionsReturned;

    /**
     * INTERCEPTION_RETURN_YARDS
     */
    @AutoFill(path = "teamStats")
    private int interceptionsReturnyards;

    /**
     * TOTAL_RETURN_YARDAGE_NOT_INCLUDING_KICKOFFS
     */
    @AutoFill(path = "teamStats")
    private int totalReturnYardageNotIncluding;

    /**
     * takeaways-interceptions
     * 拦截
     */
    @AutoFill(path = "teamStats")
    private int interceptions;

    /**
     * turnovers
     */
    @AutoFill(path = "teamStats")
    private int turnovers;

    /**
     * Safeties
     */
    @AutoFill(path = "teamStats")
    private int safeties;

    /**
     * RUSHING_TACKLES_FOR_A_LOSS
     */
    @AutoFill(path = "teamStats")
    private int rushingTacklesForLoss;

    /**
     * RUSHING_TACKLES_FOR_A_LOSS_YARDS
     */
    @AutoFill(path = "teamStats")
    private int rushingTacklesForLossYards;

    /**
     * Returns the nested group, or null if it was never set. A chained read such as
     * getPassingStats().getPassingYards() therefore needs a null check first.
     */
    public PassingStats getPassingStats() {
        return passingStats;
    }

    /**
     * Stores the reference itself rather than a copy, so later changes made through the caller's
     * object also show up here.
     */
    public void setPassingStats(final PassingStats passingStats) {
        this.passingStats = passingStats;
    }

    public RushingStats getRushingStats() {
        return rushingStats;
    }

    public void setRushingStats(final RushingStats rushingStats) {
        this.rushingStats = rushingStats;
    }

    public PenaltyStats getPenaltyStats() {
        return penaltyStats;
    }

    public void setPenaltyStats(final PenaltyStats penaltyStats) {
        this.penaltyStats = penaltyStats;
    }

    public KickoffStats getKickoffStats() {
        return kickoffStats;
    }

    public void setKickoffStats(final KickoffStats kickoffStats) {
        this.kickoffStats = kickoffStats;
    }

    public PuntingStats getPuntingStats() {
        return puntingStats;
    }

    public void setPuntingStats(final PuntingStats puntingStats) {
        this.puntingStats = puntingStats;
    }

    public FieldGoalStats getFieldGoalStats() {
        return fieldGoalStats;
    }

    public void setFieldGoalStats(final FieldGoalStats fieldGoalStats) {
        this.fieldGoalStats = fieldGoalStats;
    }

    public ExtraPointStats getExtraPointStats() {
        return extraPointStats;
    }

    public void setExtraPointStats(final ExtraPointStats extraPointStats) {
        this.extraPointStats = extraPointStats;
    }

    public TouchdownStats getTouchdownStats() {
        return touchdownStats;
    }

    public void setTouchdownStats(final TouchdownStats touchdownStats) {
        this.touchdownStats = touchdownStats;
    }

    public FumbleStats getFumbleStats() {
        return fumbleStats;
    }

    public void setFumbleStats(final FumbleStats fumbleStats) {
        this.fumbleStats = fumbleStats;
    }

    public TotalStats getTotalStats() {
        return totalStats;
    }

    public void setTotalStats(final TotalStats totalStats) {
        this.totalStats = totalStats;
    }

    public AvgStats getAvgStats() {
        return avgStats;
    }

    public void setAvgStats(final AvgStats avgStats) {
        this.avgStats = avgStats;
    }

    public OffensiveConversionStats getOffensiveConversionStats() {
        return offensiveConversionStats;
    }

    public void setOffensiveConversionStats(final OffensiveConversionStats offensiveConversionStats) {
        this.offensiveConversionStats = offensiveConversionStats;
    }

    /**
     * Each int count from here on defaults to 0, which cannot be told apart from a real zero.
     */
    public int getInterceptionsReturned() {
        return interceptionsReturned;
    }

    public void setInterceptionsReturned(final int interceptionsReturned) {
        this.interceptionsReturned = interceptionsReturned;
    }

    public int getInterceptionsReturnyards() {
        return interceptionsReturnyards;
    }

    public void setInterceptionsReturnyards(final int interceptionsReturnyards) {
        this.interceptionsReturnyards = interceptionsReturnyards;
    }

    /**
     * This return yardage is stored directly and is not derived from getInterceptionsReturnyards
     * or from any nested group.
     */
    public int getTotalReturnYardageNotIncluding() {
        return totalReturnYardageNotIncluding;
    }

    public void setTotalReturnYardageNotIncluding(final int totalReturnYardageNotIncluding) {
        this.totalReturnYardageNotIncluding = totalReturnYardageNotIncluding;
    }

    public int getInterceptions() {
        return interceptions;
    }

    public void setInterceptions(final int interceptions) {
        this.interceptions = interceptions;
    }

    /**
     * Turnovers are set independently and are not built by adding interceptions to other counts,
     * so the figures can disagree.
     */
    public int getTurnovers() {
        return turnovers;
    }

    public void setTurnovers(final int turnovers) {
        this.turnovers = turnovers;
    }

    public int getSafeties() {
        return safeties;
    }

    public void setSafeties(final int safeties) {
        this.safeties = safeties;
    }

    public int getRushingTacklesForLoss() {
        return rushingTacklesForLoss;
    }

    public void setRushingTacklesForLoss(final int rushingTacklesForLoss) {
        this.rushingTacklesForLoss = rushingTacklesForLoss;
    }

    /**
     * The yards lost on tackles for loss are kept beside the count; an average loss, such as 12
     * yards over 4 tackles giving 3, is computed by the caller.
     */
    public int getRushingTacklesForLossYards() {
        return rushingTacklesForLossYards;
    }

    public void setRushingTacklesForLossYards(final int rushingTacklesForLossYards) {
        this.rushingTacklesForLossYards = rushingTacklesForLossYards;
    }
}
