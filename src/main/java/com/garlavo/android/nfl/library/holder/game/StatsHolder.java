/*
 * Shows a game's statistics tab. A background task fetches and parses the stats feed for the
 * current season and game, and the UI thread then builds two switchable panels, one per team. Each
 * panel lists seven per-player categories, each as a five-column header row followed by one row
 * per player, then a separator and a list of team-total lines keyed by string resource id. show()
 * starts the task and keeps it across calls unless its last foreground run failed, and destroy()
 * tears it down. The team radio buttons drive onCheckedChanged, and the checked button id is
 * remembered so that a refresh reopens the same team.
 */
package com.garlavo.android.nfl.library.holder.game;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.game.Statistics;
import com.garlavo.android.nfl.library.bean.game.Team;
import com.garlavo.android.nfl.library.bean.game.playerstats.DefensiveStat;
import com.garlavo.android.nfl.library.bean.game.playerstats.KickReturnsStat;
import com.garlavo.android.nfl.library.bean.game.playerstats.KickingStat;
import com.garlavo.android.nfl.library.bean.game.playerstats.PassingStat;
import com.garlavo.android.nfl.library.bean.game.playerstats.PuntingStat;
import com.garlavo.android.nfl.library.bean.game.playerstats.ReceivingStat;
import com.garlavo.android.nfl.library.bean.game.playerstats.RushingStat;
import com.garlavo.android.nfl.library.bean.game.teamstats.ExtraPointStats;
import com.garlavo.android.nfl.library.bean.game.teamstats.FieldGoalStats;
import com.garlavo.android.nfl.library.bean.game.teamstats.FumbleStats;
import com.garlavo.android.nfl.library.bean.game.teamstats.KickoffStats;
import com.garlavo.android.nfl.library.bean.game.teamstats.OffensiveConversionStats;
import com.garlavo.android.nfl.library.bean.game.teamstats.PassingStats;
import com.garlavo.android.nfl.library.bean.game.teamstats.PenaltyStats;
import com.garlavo.android.nfl.library.bean.game.teamstats.PuntingStats;
import com.garlavo.android.nfl.library.bean.game.teamstats.TeamStats;
import com.garlavo.android.nfl.library.fragment.NFLFragment;
import com.garlavo.android.nfl.library.holder.BaseTabHolder;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.connection.image.ImageTaskContext;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.HashMap;

public class StatsHolder extends BaseTabHolder implements CompoundButton.OnCheckedChangeListener {

    /**
     * Joins the parts of a combined value, as in "12 - 7" for penalties and penalty yards.
     */
    private static final String SEPERATOR_MINUS = " - ";

    /**
     * Counter consumed by the INDEX_ initializers below. Static initializers run in source order,
     * so afterwards it holds 7 and serves as both the size of TITLES and the loop bound over
     * category indexes. It must stay declared before those fields.
     */
    private static int sIndexCount = 0;

    /**
     * Resource ids of the five header cells for passing. Each TITLE_ array is assigned in the
     * static block at the end and needs five entries, because addTitle and addRow read indexes 0
     * to 4.
     */
    private static final int[] TITLE_PASSING;

    private static final int[] TITLE_RUSHING;

    private static final int[] TITLE_RECEIVING;

    private static final int[] TITLE_KICKING;

    private static final int[] TITLE_PUNTING;

    private static final int[] TITLE_KICK_RETURNS;

    private static final int[] TITLE_DEFENSIVE;

    /**
     * String resource ids of the team-total lines, in display order. Each id is both the selector
     * in getTotalText and the key in the away and home total maps.
     */
    private static final int[] TOTAL_TITLES;

    /**
     * Separator between made and attempted counts, as in "3/8".
     */
    private static final String SEPERATOR_SIGN_GANG = "/";

    /**
     * Category positions run from 0 (passing) to 6 (defensive), in the order the panels list them.
     * A new category needs an index here, a header array, a TITLES entry, and branches in both
     * addStats and getLength.
     */
    private static final int INDEX_PASSING = sIndexCount++;

    private static final int INDEX_RUSHING = sIndexCount++;

    private static final int INDEX_RECEIVING = sIndexCount++;

    private static final int INDEX_KICKING = sIndexCount++;

    private static final int INDEX_PUNTING = sIndexCount++;

    private static final int INDEX_KICK_RETURNS = sIndexCount++;

    private static final int INDEX_DEFENSIVE = sIndexCount++;

    /**
     * Holds the int[] header arrays by category index. It is sized from sIndexCount by this
     * initializer and filled at the end of the static block, which runs afterwards; addStats casts
     * each entry back to int[].
     */
    private static final Object[] TITLES = new Object[sIndexCount];

    /**
     * Host view returned by generateContent; onPostExecute replaces its single child on every
     * successful load.
     */
    private LinearLayout mContent;

    /**
     * The tab and panel fields are rebound to the newly inflated views on each successful load,
     * and onCheckedChanged compares the sender against these references.
     */
    private RadioButton mAwayTeamTabs;

    private RadioButton mHomeTeamTabs;

    /**
     * Team panels, toggled between VISIBLE and GONE by onCheckedChanged.
     */
    private LinearLayout mAwayTeamContent;

    private LinearLayout mHomeTeamContent;

    /**
     * Current fetch task, or null before the first show() and after destroy().
     */
    private StatsTask mStatsTask;

    /**
     * View id of the last checked team tab, or -1 until a tab is checked. destroy() leaves it
     * unchanged, so a later load reopens the same team.
     */
    private int mCheckedTabsId = -1;

    /**
     * False only after a foreground run reported an error; show() reads it to decide whether to
     * rebuild the task.
     */
    private boolean mTaskSuccess = false;

    /**
     * Overrides the false field default, so the holder starts in the same success state that
     * show() and destroy() restore.
     */
    public StatsHolder() {
        mTaskSuccess = true;
    }

    /**
     * The base class runs first, so getSeason() and getGame() already hold the new arguments when
     * the StatsTask constructor reads them.
     */
    @Override
    public void show(NFLFragment fragment, TaskContext taskContext, ImageTaskContext imageTaskContext, ViewGroup contentView, String season, Game game) {
        super.show(fragment, taskContext, imageTaskContext, contentView, season, game);

        // True for any status other than Game.S_FINAL. The value is only passed to
        // getRefreshFrequency.
        boolean hasFinal = game.getS() != Game.S_FINAL;

        // A task whose last foreground run failed is discarded so that a fresh one is created. A
        // task without such a failure is kept as it is, and no new refresh is started for it.
        if (null != mStatsTask && !mTaskSuccess) {
            mStatsTask.destroy();
            mStatsTask = null;
        }

        if (null == mStatsTask) {
            // set task success true before execute task
            mTaskSuccess = true;

            // The new task resolves its feed URL in its constructor, then is started with the
            // frequency from getRefreshFrequency.
            mStatsTask = new StatsTask();
            mStatsTask.refresh(getRefreshFrequency(hasFinal));
        }
    }

    /**
     * Restores the success flag and drops the task before the base class tears down, so the next
     * show() creates a new task; mCheckedTabsId is not reset here.
     */
    @Override
    public void destroy() {
        // reset task success flag.
        mTaskSuccess = true;

        if (null != mStatsTask) {
            mStatsTask.destroy();
        }
        mStatsTask = null;

        super.destroy();
    }

    /**
     * Only the newly checked button acts, and the unchecking callback of the other button is
     * ignored. A button other than the two team tabs would still have its id stored, but
     * visibility would be left untouched.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            mCheckedTabsId = compoundButton.getId();
            if (compoundButton == mAwayTeamTabs) {
                mAwayTeamContent.setVisibility(View.VISIBLE);
                mHomeTeamContent.setVisibility(View.GONE);
            } else if (compoundButton == mHomeTeamTabs) {
                mAwayTeamContent.setVisibility(View.GONE);
                mHomeTeamContent.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public String getEventType() {
        return "stats";
    }

    @Override
    public int getTabType() {
        return 3;
    }

    /**
     * The horizontal container starts empty; onPostExecute later fills it with the inflated stats
     * layout.
     */
    @Override
    protected View generateContent(NFLFragment fragment, LayoutInflater inflater, ViewGroup parent) {
        mContent = new LinearLayout(fragment.getActivity());
        mContent.setOrientation(LinearLayout.HORIZONTAL);

        return mContent;
    }

    /**
     * Header row for one category. items[0] is the category label and items[1] to items[4] are the
     * column labels, all string resource ids, so items must hold at least five entries.
     */
    private void addTitle(LinearLayout parent, int[] items, LayoutInflater inflater) {
        View itemView = inflater.inflate(R.layout.nl_item_video_stats_title_row, parent, false);
        ((TextView) itemView.findViewById(R.id.title)).setText(items[0]);
        ((TextView) itemView.findViewById(R.id.text1)).setText(items[1]);
        ((TextView) itemView.findViewById(R.id.text2)).setText(items[2]);
        ((TextView) itemView.findViewById(R.id.text3)).setText(items[3]);
        ((TextView) itemView.findViewById(R.id.text4)).setText(items[4]);

        parent.addView(itemView);
    }

    /**
     * One team-total line: the resource id gives the label in title, and the preformatted value
     * goes into text3. The other cells of this layout are not set.
     */
    private void addTitle(LinearLayout parent, int item1, String item2, LayoutInflater inflater) {
        View itemView = inflater.inflate(R.layout.nl_item_video_stats_title_row_tv, parent, false);
        ((TextView) itemView.findViewById(R.id.title)).setText(item1);
        ((TextView) itemView.findViewById(R.id.text3)).setText(item2);

        parent.addView(itemView);
    }

    /**
     * Player row with the same five cells as the header. Each value passes through trim(), so a
     * null entry stays null instead of throwing.
     */
    private void addRow(LinearLayout parent, String[] items, LayoutInflater inflater) {
        View itemView = inflater.inflate(R.layout.nl_item_video_stats_content_row, parent, false);
        ((TextView) itemView.findViewById(R.id.title)).setText(trim(items[0]));
        ((TextView) itemView.findViewById(R.id.text1)).setText(trim(items[1]));
        ((TextView) itemView.findViewById(R.id.text2)).setText(trim(items[2]));
        ((TextView) itemView.findViewById(R.id.text3)).setText(trim(items[3]));
        ((TextView) itemView.findViewById(R.id.text4)).setText(trim(items[4]));

        parent.addView(itemView);
    }

    /**
     * Drawn once per panel, between the player categories and the team totals.
     */
    private void addSeparatorRow(LinearLayout parent, LayoutInflater inflater) {
        View itemView = inflater.inflate(R.layout.nl_comp_video_separator_row, parent, false);
        parent.addView(itemView);
    }

    /**
     * Null-tolerant trim: a null string gives null, and any other string loses its surrounding
     * whitespace.
     */
    private String trim(String string) {
        return (null != string ? string.trim() : null);
    }

    /**
     * Carries the parsed feed and the precomputed total texts from doInBackground to
     * onPostExecute. The two flags decide which sections displayContent builds.
     */
    private static class StatsResult {

        public final Statistics statistics;

        /**
         * Both maps are keyed by the resource ids from TOTAL_TITLES. A key is present in both maps
         * or in neither, with "" for a team that had no value.
         */
        public final HashMap<Integer, String> awayMap;

        public final HashMap<Integer, String> homeMap;

        public final boolean hasStats;

        public final boolean hasTotalStats;

        public StatsResult(Statistics statistics, HashMap<Integer, String> awayMap, HashMap<Integer, String> homeMap, boolean hasStats, boolean hasTotalStats) {
            this.statistics = statistics;
            this.awayMap = awayMap;
            this.homeMap = homeMap;
            this.hasStats = hasStats;
            this.hasTotalStats = hasTotalStats;
        }
    }

    /**
     * Builds the display text for one team-total line, chosen by comparing index, a resource id
     * from TOTAL_TITLES, against each label id. Any exception, such as one from a null team or a
     * missing stats section, is swallowed and yields null, as does an id with no branch; callers
     * treat null as no value.
     */
    private String getTotalText(Team team, int index) {
        try {
            TeamStats teamStats = team.getTeamStats();
            if (index == R.string.GAME_DETAILS_TEAM_STATS_TITLE_TOTAL_FIRST_DOWNS) {
                return String.valueOf(teamStats.getTotalStats().getTotalFirstDowns());
            } else if (index == R.string.GAME_DETAILS_TEAM_STATS_TITLE_THIRD_DOWN_EFFICIENCY) {
                OffensiveConversionStats offensiveConversionStats = teamStats.getOffensiveConversionStats();
                // Integer percentage, truncated: 3 conversions of 8 attempts gives 300 / 8 = 37,
                // shown as "3/8 - 37%". Zero conversions or zero attempts short-circuit to 0, so
                // no division by zero occurs.
                int thirdDownP = (offensiveConversionStats.getThirdDownConversions() != 0 && offensiveConversionStats.getThirdDownAttempts() != 0) ? (offensiveConversionStats
                        .getThirdDownConversions() * 100 / offensiveConversionStats.getThirdDownAttempts())
                        : 0;
                return offensiveConversionStats.getThirdDownConversions() + SEPERATOR_SIGN_GANG + offensiveConversionStats.getThirdDownAttempts() + SEPERATOR_MINUS + thirdDownP + "%";
            } else if (index == R.string.GAME_DETAILS_TEAM_STATS_TITLE_FOURTH_DOWN_EFFICIENCY) {
                OffensiveConversionStats offensiveConversionStats = teamStats.getOffensiveConversionStats();
                // Same rule as third down: 1 conversion of 2 attempts gives 100 / 2 = 50, shown as
                // "1/2 - 50%".
                int fourthDownP = (offensiveConversionStats.getFourthDownConversions() != 0 && offensiveConversionStats.getFourthDownAttempts() != 0) ? (offensiveConversionStats
                        .getFourthDownConversions() * 100 / offensiveConversionStats.getFourthDownAttempts())
                        : 0;
                return offensiveConversionStats.getFourthDownConversions() + SEPERATOR_SIGN_GANG + offensiveConversionStats.getFourthDownAttempts() + SEPERATOR_MINUS + fourthDownP + "%";
            } else if (index == R.string.GAME_DETAILS_TEAM_STATS_TITLE_TOTAL_NETS_YARDS) {
                return String.valueOf(teamStats.getTotalStats().getTotalYards());
            } else if (index == R.string.GAME_DETAILS_TEAM_STATS_TITLE_NET_TARDS_RUSHING) {
                return String.valueOf(teamStats.getRushingStats().getRushingYards());
            } else if (index == R.string.GAME_DETAILS_TEAM_STATS_TITLE_NET_YARDS_PASSING) {
                return String.valueOf(teamStats.getPassingStats().getPassingYards());
            } else if (index == R.string.GAME_DETAILS_TEAM_STATS_TITLE_PASS_COMP_ATT_INT) {
                PassingStats passingStats = teamStats.getPassingStats();
                // Completions, attempts and interceptions, as in "20 - 31 - 1". The interceptions
                // come from teamStats itself rather than from passingStats.
                return passingStats.getPassingCompletions() + SEPERATOR_MINUS + passingStats.getPassingAttempts() + SEPERATOR_MINUS + teamStats.getInterceptions();
            } else if (index == R.string.GAME_DETAILS_TEAM_STATS_TITLE_KICKOFFS) {
                KickoffStats kickoffStats = teamStats.getKickoffStats();
                return kickoffStats.getKickoffs() + SEPERATOR_MINUS + kickoffStats.getKickoffsInEndzone() + SEPERATOR_MINUS + kickoffStats.getKickoffsTouchbacks();
            } else if (index == R.string.GAME_DETAILS_TEAM_STATS_TITLE_PUNTS) {
                PuntingStats puntingStats = teamStats.getPuntingStats();
                // Punt count and gross average, joined with the minus separator.
                return puntingStats.getPunt() + SEPERATOR_MINUS + puntingStats.getGrossPuntAvg();
            } else if (index == R.string.GAME_DETAILS_TEAM_STATS_TITLE_FGS_BLOCK) {
                // Combines two sections: blocked field goals and blocked extra-point kicks.
                return teamStats.getFieldGoalStats().getFgBlocked() + SEPERATOR_MINUS + teamStats.getExtraPointStats().getExtraPointKickingBlocked();
            } else if (index == R.string.GAME_DETAILS_TEAM_STATS_TITLE_TOTAL_RETURN_YARDAGE) {
                return String.valueOf(teamStats.getTotalReturnYardageNotIncluding());
            } else if (index == R.string.GAME_DETAILS_TEAM_STATS_TITLE_PENALTIES) {
                PenaltyStats penaltyStats = teamStats.getPenaltyStats();
                return penaltyStats.getPenalties() + SEPERATOR_MINUS + penaltyStats.getPenaltyYards();
            } else if (index == R.string.GAME_DETAILS_TEAM_STATS_TITLE_FUMBLES) {
                FumbleStats fumbleStats = teamStats.getFumbleStats();
                return fumbleStats.getFumbles() + SEPERATOR_MINUS + fumbleStats.getLostFumbles();
            } else if (index == R.string.GAME_DETAILS_TEAM_STATS_TITLE_TOUCHDOWNS) {
                return String.valueOf(teamStats.getTotalStats().getTotalTouchdowns());
            } else if (index == R.string.GAME_DETAILS_TEAM_STATS_TITLE_EXTRA_POINTS) {
                ExtraPointStats extraPointStats = teamStats.getExtraPointStats();
                return extraPointStats.getTotalExtraPointSuccesses() + SEPERATOR_MINUS + extraPointStats.getTotalExtraPointAttempts();
            } else if (index == R.string.GAME_DETAILS_TEAM_STATS_TITLE_FIELD_GOALS) {
                FieldGoalStats fieldGoalStats = teamStats.getFieldGoalStats();
                return fieldGoalStats.getFgMade() + SEPERATOR_MINUS + fieldGoalStats.getFgAttempts();
            } else if (index == R.string.GAME_DETAILS_TEAM_STATS_TITLE_RED_ZONE) {
                OffensiveConversionStats offensiveConversionStats = teamStats.getOffensiveConversionStats();
                // Only the attempts are checked here, since zero successes already gives 0. For
                // example, 4 of 5 gives 400 / 5 = 80, shown as "4/5 - 80%".
                int redzoneP = (offensiveConversionStats.getRedzoneAttempts() != 0) ? (offensiveConversionStats.getRedzoneSuccesses() * 100) / offensiveConversionStats.getRedzoneAttempts() : 0;
                return offensiveConversionStats.getRedzoneSuccesses() + SEPERATOR_SIGN_GANG + offensiveConversionStats.getRedzoneAttempts() + SEPERATOR_MINUS + redzoneP + "%";
            } else if (index == R.string.GAME_DETAILS_TEAM_STATS_TITLE_GOAL_TO_GO_EFFICIENCY) {
                OffensiveConversionStats offensiveConversionStats = teamStats.getOffensiveConversionStats();
                // Same rule as the red zone: 0 attempts gives 0% without dividing.
                int goalToGoP = (offensiveConversionStats.getGoalToGoAttempts() != 0) ? (offensiveConversionStats.getGoalToGoSuccesses() * 100) / offensiveConversionStats.getGoalToGoAttempts() : 0;
                return offensiveConversionStats.getGoalToGoSuccesses() + SEPERATOR_SIGN_GANG + offensiveConversionStats.getGoalToGoAttempts() + SEPERATOR_MINUS + goalToGoP + "%";
            } else if (index == R.string.GAME_DETAILS_TEAM_STATS_TITLE_SAFETIES) {
                return String.valueOf(teamStats.getSafeties());
            } else if (index == R.string.GAME_DETAILS_TEAM_STATS_TITLE_TIME_OF_POSSESSION) {
                // Shown as whatever String.valueOf produces for the getter's value, with no
                // further formatting.
                return String.valueOf(teamStats.getTotalStats().getTimeOfPossession());
            }
        } catch (Exception e) {
        }
        // Reached for an id with no matching branch, or after any swallowed exception.
        return null;
    }

    /**
     * Adds one category's block. The header row always appears, even when the team has no data for
     * that category. Each player then gets a row, and an exception from a null team or missing
     * section ends the loop silently, leaving the header and any rows already added.
     */
    private void addStats(LinearLayout parent, Team team, int index, LayoutInflater inflater) {
        int[] titles = (int[]) TITLES[index];
        addTitle(parent, titles, inflater);

        try {
            if (index == INDEX_PASSING) {
                PassingStat[] passings = team.getPlayerStats().getPassing().getPassing();
                for (PassingStat p : passings) {
                    // Sized from the header length, so five cells, matching what addRow reads.
                    String[] items = new String[titles.length];
                    items[0] = p.getName();
                    // "completions/attempts", as in "18/27".
                    items[1] = p.getPassingCompletions() + "/" + p.getPassingAttempts();
                    items[2] = String.valueOf(p.getPassingYards());
                    items[3] = String.valueOf(p.getPassingTouchdowns());
                    items[4] = String.valueOf(p.getPassingInterceptions());
                    addRow(parent, items, inflater);
                }
            } else if (index == INDEX_RUSHING) {
                RushingStat[] rushingStat = team.getPlayerStats().getRushing().getRushingStat();
                for (RushingStat r : rushingStat) {
                    String[] items = new String[titles.length];
                    items[0] = r.getName();
                    items[1] = String.valueOf(r.getRushingAttempts());
                    items[2] = String.valueOf(r.getRushingYards());
                    items[3] = String.valueOf(r.getRushingTouchdowns());
                    items[4] = String.valueOf(r.getRushingLong());
                    addRow(parent, items, inflater);
                }
            } else if (index == INDEX_RECEIVING) {
                ReceivingStat[] receivingStat = team.getPlayerStats().getReceiving().getReceivingStat();
                for (ReceivingStat r : receivingStat) {
                    String[] items = new String[titles.length];
                    items[0] = r.getName();
                    items[1] = String.valueOf(r.getReceivingReceptions());
                    items[2] = String.valueOf(r.getReceivingYards());
                    items[3] = String.valueOf(r.getReceivingTouchdowns());
                    items[4] = String.valueOf(r.getReceivingLong());
                    addRow(parent, items, inflater);
                }
            } else if (index == INDEX_KICKING) {
                KickingStat[] kickingStat = team.getPlayerStats().getKicking().getKickingStat();
                for (KickingStat k : kickingStat) {
                    String[] items = new String[titles.length];
                    items[0] = k.getName();
                    // Field goals and extra points are each shown as made over attempted, as in
                    // "2/3".
                    items[1] = String.valueOf(k.getKickingFgMade() + "/" + k.getKickingFgAttempts());
                    items[2] = String.valueOf(k.getKickingFgLong());
                    items[3] = String.valueOf(k.getKickingXpMade() + "/" + k.getKickingXpAttempts());
                    items[4] = String.valueOf(k.getKickingTotalPoints());
                    addRow(parent, items, inflater);
                }
            } else if (index == INDEX_PUNTING) {
                PuntingStat[] puntingStat = team.getPlayerStats().getPunting().getPuntingStat();
                for (PuntingStat p : puntingStat) {
                    String[] items = new String[titles.length];
                    items[0] = p.getName();
                    items[1] = String.valueOf(p.getPuntingPunts());
                    items[2] = String.valueOf(p.getPuntingNetAverageYards());
                    items[3] = String.valueOf(p.getPuntingPuntsInside20());
                    items[4] = String.valueOf(p.getPuntingLong());
                    addRow(parent, items, inflater);
                }
            } else if (index == INDEX_KICK_RETURNS) {
                KickReturnsStat[] kickReturnsStat = team.getPlayerStats().getKickReturns().getKickReturnsStat();
                for (KickReturnsStat k : kickReturnsStat) {
                    String[] items = new String[titles.length];
                    items[0] = k.getName();
                    items[1] = String.valueOf(k.getKickReturns());
                    items[2] = String.valueOf(k.getKickReturnsAverageYards());
                    items[3] = String.valueOf(k.getKickReturnsTouchdowns());
                    items[4] = String.valueOf(k.getKickReturnsLong());
                    addRow(parent, items, inflater);
                }
            } else if (index == INDEX_DEFENSIVE) {
                DefensiveStat[] defensiveStat = team.getPlayerStats().getDefensive().getDefensiveStat();
                for (DefensiveStat d : defensiveStat) {
                    String[] items = new String[titles.length];
                    items[0] = d.getName();
                    // Solo tackles and assists share one cell, as in "5 - 2".
                    items[1] = String.valueOf(d.getDefensiveSoloTackles() + " - " + d.getDefensiveAssist());
                    items[2] = String.valueOf(d.getDefensiveSacks());
                    items[3] = String.valueOf(d.getDefensiveInterceptions());
                    items[4] = String.valueOf(d.getDefensiveForcedFumbles());
                    addRow(parent, items, inflater);
                }
            } else {
                // Reached only if a category index has a TITLES entry but no branch here. The
                // catch below swallows the exception, leaving just the header row.
                throw new IllegalStateException();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fetch task run on the holder's task context: doInBackground prepares the data, then
     * onPostExecute or onError updates the views and mTaskSuccess. As a non-static inner class it
     * reads the holder's season, game, fields and helper methods directly.
     */
    private class StatsTask extends Task<StatsResult> {

        private String mFeedUrl;

        public StatsTask() {
            super(getTaskContext());

            // The URL is resolved once from the "gameStatsFeedUrl" config entry with season and
            // game-id parameters, so a task keeps the same URL for its whole life.
            mFeedUrl = ConfigManager.getValue("gameStatsFeedUrl", null, //
                    new String[] { "season", getSeason() }, //
                    new String[] { "gameId", getGame().getId() });
        }

        @Override
        protected boolean onPreExecute(boolean background) {
            // Background refreshes keep the current content on screen; only a foreground run shows
            // the loading state.
            if (!background) {
                showLoading();
            }

            return true;
        }

        /**
         * Returns null when parsing yields nothing, when both teams are missing, or when neither
         * player rows nor totals exist. Otherwise all total texts are computed here, so
         * onPostExecute only builds views.
         */
        @SuppressLint("UseSparseArrays")
        @Override
        protected StatsResult doInBackground() throws NotFoundException, ConnectionException, ParserException {
            Statistics statistics = CommonParser.parse(mFeedUrl, new Statistics());
            if (null == statistics) {
                return null;
            }

            Team awayTeam = statistics.getAwayTeam();
            Team homeTeam = statistics.getHomeTeam();
            if (null == awayTeam && null == homeTeam) {
                return null;
            }

            HashMap<Integer, String> awayMap = new HashMap<Integer, String>();
            HashMap<Integer, String> homeMap = new HashMap<Integer, String>();
            boolean hasStats = false;
            boolean hasTotalStats = false;
            // Player sections are shown only if some category has at least one player for both
            // teams; a category filled for one team only does not count. For example, away passing
            // with 2 rows and home with 0 rows in every category leaves hasStats false.
            for (int index = 0; index < sIndexCount; index++) {
                if (getLength(awayTeam, index) > 0 && getLength(homeTeam, index) > 0) {
                    hasStats = true;
                    break;
                }
            }

            for (int index : TOTAL_TITLES) {
                String awayTotalText = getTotalText(awayTeam, index);
                String homeTotalText = getTotalText(homeTeam, index);
                // A line is kept when at least one team has a value, and the other side gets "" so
                // both maps share the same keys. With one team null, that team shows "" on every
                // kept line.
                if (awayTotalText != null || homeTotalText != null) {
                    awayTotalText = awayTotalText == null ? "" : awayTotalText;
                    homeTotalText = homeTotalText == null ? "" : homeTotalText;

                    hasTotalStats = true;
                    awayMap.put(index, awayTotalText);
                    homeMap.put(index, homeTotalText);
                }
            }

            // Neither section has anything to display.
            if (!hasStats && !hasTotalStats) {
                return null;
            }

            return new StatsResult(statistics, awayMap, homeMap, hasStats, hasTotalStats);
        }

        @Override
        protected void onError(TaskError e, boolean background) {
            if (!background) {
                // set task success flag
                mTaskSuccess = false;

                showError(e, "noDataMessage_Stats");
            }
        }

        @Override
        protected void onPostExecute(StatsResult result, boolean background) {
            // set task success flag
            mTaskSuccess = true;

            showContent();

            LayoutInflater inflater = getFragment().getInflater();
            View itemView = inflater.inflate(R.layout.nl_comp_video_stats, mContent, false);

            Team awayTeam = result.statistics.getAwayTeam();
            Team homeTeam = result.statistics.getHomeTeam();

            mAwayTeamTabs = (RadioButton) itemView.findViewById(R.id.comp_Video_Stats_AwayTeam_Tabs);
            // A missing team gets an empty tab label; its panel still receives the header rows and
            // "" totals.
            mAwayTeamTabs.setText(null != awayTeam ? awayTeam.getDisplayName() : "");
            mAwayTeamTabs.setOnCheckedChangeListener(StatsHolder.this);

            mHomeTeamTabs = (RadioButton) itemView.findViewById(R.id.comp_Video_Stats_HomeTeam_Tabs);
            mHomeTeamTabs.setText(null != homeTeam ? homeTeam.getDisplayName() : "");
            mHomeTeamTabs.setOnCheckedChangeListener(StatsHolder.this);

            mAwayTeamContent = (LinearLayout) itemView.findViewById(R.id.comp_Video_Stats_AwayTeam_Content);
            // Each panel is filled with its own team and its own totals map.
            displayContent(mAwayTeamContent, result, awayTeam, result.awayMap, inflater);

            mHomeTeamContent = (LinearLayout) itemView.findViewById(R.id.comp_Video_Stats_HomeTeam_Content);
            displayContent(mHomeTeamContent, result, homeTeam, result.homeMap, inflater);

            // The old layout is removed only after the new one is fully built.
            mContent.removeAllViews();
            mContent.addView(itemView);

            // The first load selects the away tab. Later loads re-check the stored id, which must
            // be one of the tab ids in the newly inflated layout.
            if (mCheckedTabsId == -1) {
                mAwayTeamTabs.setChecked(true);
            } else {
                ((RadioButton) itemView.findViewById(mCheckedTabsId)).setChecked(true);
            }
        }

        @Override
        protected boolean refreshable(StatsResult result, TaskError e) {
            return true;
        }

        /**
         * Counts the players in one category for one team. A null team, a missing section or an
         * unknown index all give 0 through the swallowed exception.
         */
        private int getLength(Team team, int index) {
            int length = 0;
            try {
                if (index == INDEX_PASSING) {
                    length = team.getPlayerStats().getPassing().getPassing().length;
                } else if (index == INDEX_RUSHING) {
                    length = team.getPlayerStats().getRushing().getRushingStat().length;
                } else if (index == INDEX_RECEIVING) {
                    length = team.getPlayerStats().getReceiving().getReceivingStat().length;
                } else if (index == INDEX_KICKING) {
                    length = team.getPlayerStats().getKicking().getKickingStat().length;
                } else if (index == INDEX_PUNTING) {
                    length = team.getPlayerStats().getPunting().getPuntingStat().length;
                } else if (index == INDEX_KICK_RETURNS) {
                    length = team.getPlayerStats().getKickReturns().getKickReturnsStat().length;
                } else if (index == INDEX_DEFENSIVE) {
                    length = team.getPlayerStats().getDefensive().getDefensiveStat().length;
                } else {
                    throw new IllegalStateException();
                }
            } catch (Exception e) {
            }
            return length;
        }

        /**
         * Fills one team's panel: all seven category blocks followed by a separator when hasStats
         * is set, then one line per TOTAL_TITLES id present in the map when hasTotalStats is set.
         * Ids with no entry are skipped, and the order of TOTAL_TITLES is kept.
         */
        private void displayContent(LinearLayout parent, StatsResult result, Team team, HashMap<Integer, String> totalMap, LayoutInflater inflater) {
            // remove all children except the first one
            int childCount = parent.getChildCount();
            // Child 0 of the panel is kept and everything after it is cleared, so repeated fills
            // do not append duplicate rows.
            if (childCount > 1) {
                parent.removeViews(1, childCount - 1);
            }

            if (result.hasStats) {
                for (int index = 0; index < sIndexCount; index++) {
                    addStats(parent, team, index, inflater);
                }

                addSeparatorRow(parent, inflater);
            }

            if (result.hasTotalStats) {
                for (int index : TOTAL_TITLES) {
                    String text = totalMap.get(index);
                    if (text != null) {
                        addTitle(parent, index, text, inflater);
                    }
                }
            }
        }
    }

    static {
        // Each header array lists the category label first, then its four column labels in the
        // order addStats fills cells 1 to 4.
        TITLE_PASSING = new int[] { //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_PASSING, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_PASSING_CP_AT, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_PASSING_YDS, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_PASSING_TD, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_PASSING_INT };

        TITLE_RUSHING = new int[] { //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_RUSHING, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_RUSHING_ATT, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_RUSHING_YDS, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_RUSHING_TD, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_RUSHING_LG };

        TITLE_RECEIVING = new int[] { //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_RECEIVING, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_RECEIVING_REC, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_RECEIVING_YDS, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_RECEIVING_TD, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_RECEIVING_INT };

        TITLE_KICKING = new int[] { //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_KICKING, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_KICKING_FG, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_KICKING_LG, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_KICKING_XP, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_KICKING_PTS };

        TITLE_PUNTING = new int[] { //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_PUNTING, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_PUNTING_NO, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_PUNTING_AVG, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_PUNTING_I20, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_PUNTING_LG };

        TITLE_KICK_RETURNS = new int[] { //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_KICK_RETURNS, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_KICK_RETURNS_NO, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_KICK_RETURNS_AVG, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_KICK_RETURNS_TD, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_KICK_RETURNS_LG };

        TITLE_DEFENSIVE = new int[] { //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_DEFENSIVE, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_DEFENSIVE_TA, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_DEFENSIVE_SCK, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_DEFENSIVE_INT, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_DEFENSIVE_FF };

        TOTAL_TITLES = new int[] { //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_TOTAL_FIRST_DOWNS, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_THIRD_DOWN_EFFICIENCY, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_FOURTH_DOWN_EFFICIENCY, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_TOTAL_NETS_YARDS, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_NET_TARDS_RUSHING, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_NET_YARDS_PASSING, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_PASS_COMP_ATT_INT, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_KICKOFFS, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_PUNTS, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_FGS_BLOCK, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_TOTAL_RETURN_YARDAGE, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_PENALTIES, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_FUMBLES, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_TOUCHDOWNS, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_EXTRA_POINTS, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_FIELD_GOALS, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_RED_ZONE, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_GOAL_TO_GO_EFFICIENCY, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_SAFETIES, //
                R.string.GAME_DETAILS_TEAM_STATS_TITLE_TIME_OF_POSSESSION };

        // Runs last, once both the header arrays above and the INDEX_ values exist; TITLES was
        // already sized to 7 by its field initializer.
        TITLES[INDEX_PASSING] = TITLE_PASSING;
        TITLES[INDEX_RUSHING] = TITLE_RUSHING;
        TITLES[INDEX_RECEIVING] = TITLE_RECEIVING;
        TITLES[INDEX_KICKING] = TITLE_KICKING;
        TITLES[INDEX_PUNTING] = TITLE_PUNTING;
        TITLES[INDEX_KICK_RETURNS] = TITLE_KICK_RETURNS;
        TITLES[INDEX_DEFENSIVE] = TITLE_DEFENSIVE;
    }
}
