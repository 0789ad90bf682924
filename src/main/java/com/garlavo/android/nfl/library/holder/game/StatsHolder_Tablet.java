/*
 * Builds the tablet stats tab for one game. A background task parses the game's statistics feed,
 * and the result is drawn as two side-by-side team columns: per-player sections first, then team
 * total rows. doInBackground works out, for each of seven player-stat sections, the larger row
 * count of the two teams. It also precomputes both teams' total texts into maps keyed by title
 * resource. onPostExecute inflates a fresh layout and calls displayContent once per team, which
 * uses addStats and the addTitle and addRow helpers. Padding each section to the shared row count
 * keeps the two columns aligned row for row.
 */
package com.garlavo.android.nfl.library.holder.game;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.garlavo.android.nfl.library.holder.BaseTabHolder_Tablet;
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

public class StatsHolder_Tablet extends BaseTabHolder_Tablet {

    /**
     * Separates the parts of a combined value, such as penalties and yards in "6 - 45", or the
     * count and the percent in "5/12 - 41%".
     */
    private static final String SEPERATOR_MINUS = " - ";
    /**
     * Joins a made count with a tried count, e.g. "18/27" for completions over attempts.
     */
    private static final String SEPERATOR_SIGN_GANG = "/";

    /**
     * Counter used during class initialization to hand out consecutive INDEX_ values. Static
     * initializers run in text order, so it is still 0 when INDEX_PASSING is assigned and 7 by the
     * time TITLES is sized. Later it serves as the loop bound and array size for the sections.
     */
    private static int sIndexCount = 0;


    /**
     * False only after a non-refresh load fails in onError, and show then discards and recreates
     * the task. The constructor, destroy and a successful onPostExecute all set it back to true.
     */
    private boolean mTaskSuccess = false;

    // empty cells used to pad a section up to the longer team's row count
    private static final String[] BLANK_ROW = new String[5];

    // header string resources: section title followed by four column titles
    private static final int[] TITLE_PASSING = new int[] {
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_PASSING,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_PASSING_CP_AT,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_PASSING_YDS,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_PASSING_TD,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_PASSING_INT
    };

    /**
     * Like every TITLE_ array, it holds exactly five resources, because addTitle reads indices 0
     * to 4 to fill the section name and four column headings.
     */
    private static final int[] TITLE_RUSHING = new int[] {
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_RUSHING,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_RUSHING_ATT,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_RUSHING_YDS,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_RUSHING_TD,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_RUSHING_LG
    };

    private static final int[] TITLE_RECEIVING = new int[] {
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_RECEIVING,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_RECEIVING_REC,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_RECEIVING_YDS,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_RECEIVING_TD,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_RECEIVING_INT
    };

    private static final int[] TITLE_KICKING = new int[] {
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_KICKING,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_KICKING_FG,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_KICKING_LG,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_KICKING_XP,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_KICKING_PTS
    };

    private static final int[] TITLE_PUNTING = new int[] {
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_PUNTING,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_PUNTING_NO,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_PUNTING_AVG,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_PUNTING_I20,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_PUNTING_LG
    };

    private static final int[] TITLE_KICK_RETURNS = new int[] {
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_KICK_RETURNS,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_KICK_RETURNS_NO,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_KICK_RETURNS_AVG,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_KICK_RETURNS_TD,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_KICK_RETURNS_LG
    };

    private static final int[] TITLE_DEFENSIVE = new int[] {
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_DEFENSIVE,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_DEFENSIVE_TA,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_DEFENSIVE_SCK,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_DEFENSIVE_INT,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_DEFENSIVE_FF
    };

    /**
     * Team-total rows in display order. Each resource id is also the key into the away and home
     * maps and the selector inside getTotalText. An id with no branch there always yields null, so
     * its row never appears.
     */
    private static final int[] TOTAL_TITLES = new int[] {
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_TOTAL_FIRST_DOWNS,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_THIRD_DOWN_EFFICIENCY,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_FOURTH_DOWN_EFFICIENCY,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_TOTAL_NETS_YARDS,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_NET_TARDS_RUSHING,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_NET_YARDS_PASSING,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_PASS_COMP_ATT_INT,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_KICKOFFS,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_PUNTS,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_FGS_BLOCK,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_TOTAL_RETURN_YARDAGE,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_PENALTIES,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_FUMBLES,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_TOUCHDOWNS,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_EXTRA_POINTS,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_FIELD_GOALS,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_RED_ZONE,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_GOAL_TO_GO_EFFICIENCY,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_SAFETIES,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_TIME_OF_POSSESSION
    };

    /**
     * Section indices 0 to 6, in display order. TITLES, lengthArray, addStats and getLength all
     * use them as positions, so this order sets the order in which sections appear.
     */
    private static final int INDEX_PASSING = sIndexCount++;
    private static final int INDEX_RUSHING = sIndexCount++;
    private static final int INDEX_RECEIVING = sIndexCount++;
    private static final int INDEX_KICKING = sIndexCount++;
    private static final int INDEX_PUNTING = sIndexCount++;
    private static final int INDEX_KICK_RETURNS = sIndexCount++;
    private static final int INDEX_DEFENSIVE = sIndexCount++;
    /**
     * Sized after all seven increments, so it holds one title array per section. It is stored as
     * Object[] and cast back to int[] in addStats.
     */
    private static final Object[] TITLES = new Object[sIndexCount];

    static {
        TITLES[INDEX_PASSING] = TITLE_PASSING;
        TITLES[INDEX_RUSHING] = TITLE_RUSHING;
        TITLES[INDEX_RECEIVING] = TITLE_RECEIVING;
        TITLES[INDEX_KICKING] = TITLE_KICKING;
        TITLES[INDEX_PUNTING] = TITLE_PUNTING;
        TITLES[INDEX_KICK_RETURNS] = TITLE_KICK_RETURNS;
        TITLES[INDEX_DEFENSIVE] = TITLE_DEFENSIVE;
    }

    /**
     * The single loader for this holder; show creates it lazily and destroy clears it.
     */
    private StatsTask mStatsTask;
    /**
     * The horizontal container returned by generateContent; onPostExecute replaces its only child
     * with each new result.
     */
    private LinearLayout mContent;

    /**
     * Starting true means the first show call has nothing to destroy, and because mStatsTask is
     * still null it goes on to create a task.
     */
    public StatsHolder_Tablet() {
        mTaskSuccess = true;
    }

    @Override
    public void show(NFLFragment fragment, TaskContext taskContext, ImageTaskContext imageTaskContext, ViewGroup tabView, String season, Game game) {
        super.show(fragment, taskContext, imageTaskContext, tabView, season, game);
        // Any status other than S_FINAL counts as upcoming; the flag only chooses the refresh
        // interval passed to the task.
        final boolean upcoming = game.getS() != Game.S_FINAL;
        // A task whose first load failed is thrown away, so the next showing starts over with a
        // new task.
        if (mStatsTask != null && !mTaskSuccess) {
            mStatsTask.destroy();
            mStatsTask = null;
        }
        // A task that has loaded, or has not yet finished, is kept, so returning to the tab reuses
        // it instead of building another.
        if (mStatsTask == null) {
            // This reset is needed because a failure leaves the flag false even after the old task
            // is destroyed above. Without it, the new task would be torn down again on the next
            // show.
            mTaskSuccess = true;
            mStatsTask = new StatsTask();
            // StatsTask's constructor reads getSeason() and getGame(), so it is built only after
            // super.show has run.
            mStatsTask.refresh(getRefreshFrequency(upcoming));
        }
    }

    @Override
    public void destroy() {
        // Resets the holder to the same state as a new one, with no task and a true flag, so a
        // later show starts cleanly.
        mTaskSuccess = true;
        if (mStatsTask != null) {
            mStatsTask.destroy();
        }
        mStatsTask = null;
        super.destroy();
    }

    @Override
    public String getEventType() {
        return "stats";
    }

    @Override
    public int getTabType() {
        return 3;
    }

    @Override
    protected android.view.View generateContent(NFLFragment fragment, LayoutInflater inflater, ViewGroup tabView) {
        // Horizontal container. Each successful load replaces its inflated stats layout here.
        mContent = new LinearLayout(fragment.getActivity());
        mContent.setOrientation(LinearLayout.HORIZONTAL);
        return mContent;
    }

    private void addTitle(LinearLayout parent, int[] titles, LayoutInflater layoutInflater) {
        // Section header: titles[0] is the section name and titles[1] to titles[4] are the column
        // headings. The row is inflated unattached and then appended to the end of parent.
        android.view.View titleRow = layoutInflater.inflate(R.layout.nl_item_video_stats_title_row_tablet, parent, false);
        ((TextView) titleRow.findViewById(R.id.title)).setText(titles[0]);
        ((TextView) titleRow.findViewById(R.id.text1)).setText(titles[1]);
        ((TextView) titleRow.findViewById(R.id.text2)).setText(titles[2]);
        ((TextView) titleRow.findViewById(R.id.text3)).setText(titles[3]);
        ((TextView) titleRow.findViewById(R.id.text4)).setText(titles[4]);
        parent.addView(titleRow);
    }

    private void addTitle(LinearLayout parent, int title, String text, LayoutInflater layoutInflater) {
        // Team-total row: the label goes in title and the team's value in text3. It uses a
        // different layout from the section header, and only these two views are set.
        android.view.View titleRow = layoutInflater.inflate(R.layout.nl_item_video_stats_title_row_tv_tablet, parent, false);
        ((TextView) titleRow.findViewById(R.id.title)).setText(title);
        ((TextView) titleRow.findViewById(R.id.text3)).setText(text);
        parent.addView(titleRow);
    }

    private void addRow(LinearLayout parent, String[] contents, LayoutInflater layoutInflater) {
        // One player row: contents[0] is the name and contents[1] to contents[4] are the values,
        // each trimmed. Null cells stay null.
        android.view.View contentRow = layoutInflater.inflate(R.layout.nl_item_video_stats_content_row_tablet, parent, false);
        ((TextView) contentRow.findViewById(R.id.title)).setText(trim(contents[0]));
        ((TextView) contentRow.findViewById(R.id.text1)).setText(trim(contents[1]));
        ((TextView) contentRow.findViewById(R.id.text2)).setText(trim(contents[2]));
        ((TextView) contentRow.findViewById(R.id.text3)).setText(trim(contents[3]));
        ((TextView) contentRow.findViewById(R.id.text4)).setText(trim(contents[4]));
        parent.addView(contentRow);
    }

    private void addBlankRow(LinearLayout parent, int currentRowCount, int expectedRowCount, LayoutInflater layoutInflater) {
        // Adds expectedRowCount minus currentRowCount blank rows; for example, current 1 and
        // expected 3 gives two. It adds nothing when current already meets or exceeds expected.
        if (currentRowCount < expectedRowCount) {
            for (int recycle = currentRowCount; recycle < expectedRowCount; recycle++) {
                addRow(parent, BLANK_ROW, layoutInflater);
            }
        }
    }

    /**
     * Used once per team column, after the player sections and before the total rows.
     */
    private void addSeparatorRow(LinearLayout parent, LayoutInflater layoutInflater) {
        android.view.View separatorRow = layoutInflater.inflate(R.layout.nl_comp_video_separator_row_tablet, parent, false);
        parent.addView(separatorRow);
    }

    /**
     * Passes null through, so missing names and the all-null BLANK_ROW cells do not throw inside
     * addRow.
     */
    private String trim(String text) {
        return text != null ? text.trim() : null;
    }

    /**
     * Returns the display text for one total row, chosen by comparing titleRes with each
     * TOTAL_TITLES resource. Any exception, such as a null team or a missing stats object, gives
     * null. So does a titleRes with no branch, and doInBackground treats null as "no value".
     */
    private String getTotalText(Team team, int titleRes) {
        try {
            final TeamStats teamStats = team.getTeamStats();
            if (titleRes == R.string.GAME_DETAILS_TEAM_STATS_TITLE_TOTAL_FIRST_DOWNS) {
                return String.valueOf(teamStats.getTotalStats().getTotalFirstDowns());
            } else if (titleRes == R.string.GAME_DETAILS_TEAM_STATS_TITLE_THIRD_DOWN_EFFICIENCY) {
                final OffensiveConversionStats stats = teamStats.getOffensiveConversionStats();
                // Integer percent, truncated: 5 conversions in 12 attempts gives 500 / 12 = 41,
                // shown as "5/12 - 41%". If either count is zero the percent is 0, which also
                // avoids dividing by zero.
                int percent = stats.getThirdDownConversions() == 0 || stats.getThirdDownAttempts() == 0 ? 0 :
                        stats.getThirdDownConversions() * 100 / stats.getThirdDownAttempts();

                return new StringBuilder()
                        .append(stats.getThirdDownConversions())
                        .append(SEPERATOR_SIGN_GANG)
                        .append(stats.getThirdDownAttempts())
                        .append(SEPERATOR_MINUS)
                        .append(percent)
                        .append("%")
                        .toString();
            } else if (titleRes == R.string.GAME_DETAILS_TEAM_STATS_TITLE_FOURTH_DOWN_EFFICIENCY) {
                final OffensiveConversionStats stats = teamStats.getOffensiveConversionStats();
                // Same formula as third down; for example, 1 of 2 gives "1/2 - 50%".
                int percent = stats.getFourthDownConversions() == 0 || stats.getFourthDownAttempts() == 0 ? 0 :
                        stats.getFourthDownConversions() * 100 / stats.getFourthDownAttempts();
                return new StringBuilder()
                        .append(stats.getFourthDownConversions())
                        .append(SEPERATOR_SIGN_GANG)
                        .append(stats.getFourthDownAttempts())
                        .append(SEPERATOR_MINUS)
                        .append(percent)
                        .append("%")
                        .toString();
            } else if (titleRes == R.string.GAME_DETAILS_TEAM_STATS_TITLE_TOTAL_NETS_YARDS) {
                return String.valueOf(teamStats.getTotalStats().getTotalYards());
            } else if (titleRes == R.string.GAME_DETAILS_TEAM_STATS_TITLE_NET_TARDS_RUSHING) {
                return String.valueOf(teamStats.getRushingStats().getRushingYards());
            } else if (titleRes == R.string.GAME_DETAILS_TEAM_STATS_TITLE_NET_YARDS_PASSING) {
                return String.valueOf(teamStats.getPassingStats().getPassingYards());
            } else if (titleRes == R.string.GAME_DETAILS_TEAM_STATS_TITLE_PASS_COMP_ATT_INT) {
                final PassingStats stats = teamStats.getPassingStats();
                // Completions, attempts and interceptions joined by " - ", e.g. "22 - 34 - 1".
                // Interceptions are read from teamStats rather than from the passing stats object.
                return new StringBuilder()
                        .append(stats.getPassingCompletions())
                        .append(SEPERATOR_MINUS)
                        .append(stats.getPassingAttempts())
                        .append(SEPERATOR_MINUS)
                        .append(teamStats.getInterceptions())
                        .toString();
            } else if (titleRes == R.string.GAME_DETAILS_TEAM_STATS_TITLE_KICKOFFS) {
                final KickoffStats stats = teamStats.getKickoffStats();
                // Kickoffs, then kickoffs into the end zone, then touchbacks.
                return new StringBuilder()
                        .append(stats.getKickoffs())
                        .append(SEPERATOR_MINUS)
                        .append(stats.getKickoffsInEndzone())
                        .append(SEPERATOR_MINUS)
                        .append(stats.getKickoffsTouchbacks())
                        .toString();
            } else if (titleRes == R.string.GAME_DETAILS_TEAM_STATS_TITLE_PUNTS) {
                final PuntingStats stats = teamStats.getPuntingStats();
                return new StringBuilder()
                        .append(stats.getPunt())
                        .append(SEPERATOR_MINUS)
                        .append(stats.getGrossPuntAvg())
                        .toString();
            } else if (titleRes == R.string.GAME_DETAILS_TEAM_STATS_TITLE_FGS_BLOCK) {
                // Field goals blocked, then extra-point kicks blocked.
                return new StringBuilder()
                        .append(teamStats.getFieldGoalStats().getFgBlocked())
                        .append(SEPERATOR_MINUS)
                        .append(teamStats.getExtraPointStats().getExtraPointKickingBlocked())
                        .toString();
            } else if (titleRes == R.string.GAME_DETAILS_TEAM_STATS_TITLE_TOTAL_RETURN_YARDAGE) {
                return String.valueOf(teamStats.getTotalReturnYardageNotIncluding());
            } else if (titleRes == R.string.GAME_DETAILS_TEAM_STATS_TITLE_PENALTIES) {
                final PenaltyStats stats = teamStats.getPenaltyStats();
                return new StringBuilder()
                        .append(stats.getPenalties())
                        .append(SEPERATOR_MINUS)
                        .append(stats.getPenaltyYards())
                        .toString();
            } else if (titleRes == R.string.GAME_DETAILS_TEAM_STATS_TITLE_FUMBLES) {
                final FumbleStats stats = teamStats.getFumbleStats();
                return new StringBuilder()
                        .append(stats.getFumbles())
                        .append(SEPERATOR_MINUS)
                        .append(stats.getLostFumbles())
                        .toString();
            } else if (titleRes == R.string.GAME_DETAILS_TEAM_STATS_TITLE_TOUCHDOWNS) {
                return String.valueOf(teamStats.getTotalStats().getTotalTouchdowns());
            } else if (titleRes == R.string.GAME_DETAILS_TEAM_STATS_TITLE_EXTRA_POINTS) {
                final ExtraPointStats stats = teamStats.getExtraPointStats();
                return new StringBuilder()
                        .append(stats.getTotalExtraPointSuccesses())
                        .append(SEPERATOR_MINUS)
                        .append(stats.getTotalExtraPointAttempts())
                        .toString();
            } else if (titleRes == R.string.GAME_DETAILS_TEAM_STATS_TITLE_FIELD_GOALS) {
                final FieldGoalStats stats = teamStats.getFieldGoalStats();
                return new StringBuilder()
                        .append(stats.getFgMade())
                        .append(SEPERATOR_MINUS)
                        .append(stats.getFgAttempts())
                        .toString();
            } else if (titleRes == R.string.GAME_DETAILS_TEAM_STATS_TITLE_RED_ZONE) {
                final OffensiveConversionStats stats = teamStats.getOffensiveConversionStats();
                // Only attempts are checked here. Zero attempts gives 0%; otherwise, for example,
                // 3 of 4 gives 300 / 4 = 75, shown as "3/4 - 75%".
                int percent = stats.getRedzoneAttempts() == 0 ? 0 : stats.getRedzoneSuccesses() * 100 / stats.getRedzoneAttempts();
                return new StringBuilder()
                        .append(stats.getRedzoneSuccesses())
                        .append(SEPERATOR_SIGN_GANG)
                        .append(stats.getRedzoneAttempts())
                        .append(SEPERATOR_MINUS)
                        .append(percent)
                        .append("%")
                        .toString();
            } else if (titleRes == R.string.GAME_DETAILS_TEAM_STATS_TITLE_GOAL_TO_GO_EFFICIENCY) {
                final OffensiveConversionStats stats = teamStats.getOffensiveConversionStats();
                // Same guard and formula as the red zone row.
                int percent = stats.getGoalToGoAttempts() == 0 ? 0 : stats.getGoalToGoSuccesses() * 100 / stats.getGoalToGoAttempts();
                return new StringBuilder()
                        .append(stats.getGoalToGoSuccesses())
                        .append(SEPERATOR_SIGN_GANG)
                        .append(stats.getGoalToGoAttempts())
                        .append(SEPERATOR_MINUS)
                        .append(percent)
                        .append("%")
                        .toString();
            } else if (titleRes == R.string.GAME_DETAILS_TEAM_STATS_TITLE_SAFETIES) {
                return String.valueOf(teamStats.getSafeties());
            } else if (titleRes == R.string.GAME_DETAILS_TEAM_STATS_TITLE_TIME_OF_POSSESSION) {
                // Passed through String.valueOf unchanged, in whatever form getTimeOfPossession
                // returns.
                return String.valueOf(teamStats.getTotalStats().getTimeOfPossession());
            }
        } catch (Exception ignore) {
            // just ignore it
        }
        // Reached after a caught exception or when no branch matched titleRes.
        return null;
    }

    /**
     * Draws one player-stat section for one team. row holds each section's shared row count from
     * doInBackground. A zero count omits the whole section, title included, and does so in both
     * columns, since both read the same array.
     */
    private void addStats(LinearLayout parent, Team team, int[] row, int index, LayoutInflater layoutInflater) {
        final int rowCount = row[index];
        if (rowCount == 0) return;
        final int[] titles = (int[]) TITLES[index];

        addTitle(parent, titles, layoutInflater);

        // Counts the rows actually added, so the padding below stays correct even if the loop
        // stops early.
        int realRowCount = 0;
        try {
            // Each branch builds five cells per player: the name, then four values matching the
            // section's column titles. A null array or stats object throws, and the section ends
            // with whatever rows were already added.
            if (index == INDEX_PASSING) {
                PassingStat[] stats = team.getPlayerStats().getPassing().getPassing();
                for (PassingStat stat : stats) {
                    String[] row_PASSING = new String[titles.length];
                    row_PASSING[0] = stat.getName();
                    // Completions over attempts, e.g. "18/27".
                    row_PASSING[1] = stat.getPassingCompletions() + SEPERATOR_SIGN_GANG + stat.getPassingAttempts();
                    row_PASSING[2] = String.valueOf(stat.getPassingYards());
                    row_PASSING[3] = String.valueOf(stat.getPassingTouchdowns());
                    row_PASSING[4] = String.valueOf(stat.getPassingInterceptions());
                    addRow(parent, row_PASSING, layoutInflater);
                    realRowCount++;
                }
            } else if (index == INDEX_RUSHING) {
                RushingStat[] stats = team.getPlayerStats().getRushing().getRushingStat();
                for (RushingStat stat : stats) {
                    String[] row_PASSING = new String[titles.length];
                    row_PASSING[0] = stat.getName();
                    row_PASSING[1] = String.valueOf(stat.getRushingAttempts());
                    row_PASSING[2] = String.valueOf(stat.getRushingYards());
                    row_PASSING[3] = String.valueOf(stat.getRushingTouchdowns());
                    row_PASSING[4] = String.valueOf(stat.getRushingLong());
                    addRow(parent, row_PASSING, layoutInflater);
                    realRowCount++;
                }
            } else if (index == INDEX_RECEIVING) {
                ReceivingStat[] stats = team.getPlayerStats().getReceiving().getReceivingStat();
                for (ReceivingStat stat : stats) {
                    String[] row_PASSING = new String[titles.length];
                    row_PASSING[0] = stat.getName();
                    row_PASSING[1] = String.valueOf(stat.getReceivingReceptions());
                    row_PASSING[2] = String.valueOf(stat.getReceivingYards());
                    row_PASSING[3] = String.valueOf(stat.getReceivingTouchdowns());
                    row_PASSING[4] = String.valueOf(stat.getReceivingLong());
                    addRow(parent, row_PASSING, layoutInflater);
                    realRowCount++;
                }
            } else if (index == INDEX_KICKING) {
                KickingStat[] stats = team.getPlayerStats().getKicking().getKickingStat();
                for (KickingStat stat : stats) {
                    String[] row_PASSING = new String[titles.length];
                    row_PASSING[0] = stat.getName();
                    // The string concatenation happens first, so valueOf simply returns a value
                    // such as "2/3" (made over attempts).
                    row_PASSING[1] = String.valueOf(stat.getKickingFgMade() + SEPERATOR_SIGN_GANG
                            + stat.getKickingFgAttempts());
                    row_PASSING[2] = String.valueOf(stat.getKickingFgLong());
                    row_PASSING[3] = String.valueOf(stat.getKickingXpMade() + SEPERATOR_SIGN_GANG
                            + stat.getKickingXpAttempts());
                    row_PASSING[4] = String.valueOf(stat.getKickingTotalPoints());
                    addRow(parent, row_PASSING, layoutInflater);
                    realRowCount++;
                }
            } else if (index == INDEX_PUNTING) {
                PuntingStat[] stats = team.getPlayerStats().getPunting().getPuntingStat();
                for (PuntingStat stat : stats) {
                    String[] row_PASSING = new String[titles.length];
                    row_PASSING[0] = stat.getName();
                    row_PASSING[1] = String.valueOf(stat.getPuntingPunts());
                    row_PASSING[2] = String.valueOf(stat.getPuntingNetAverageYards());
                    row_PASSING[3] = String.valueOf(stat.getPuntingPuntsInside20());
                    row_PASSING[4] = String.valueOf(stat.getPuntingLong());
                    addRow(parent, row_PASSING, layoutInflater);
                    realRowCount++;
                }
            } else if (index == INDEX_KICK_RETURNS) {
                KickReturnsStat[] stats = team.getPlayerStats().getKickReturns().getKickReturnsStat();
                for (KickReturnsStat stat : stats) {
                    String[] row_PASSING = new String[titles.length];
                    row_PASSING[0] = stat.getName();
                    row_PASSING[1] = String.valueOf(stat.getKickReturns());
                    row_PASSING[2] = String.valueOf(stat.getKickReturnsAverageYards());
                    row_PASSING[3] = String.valueOf(stat.getKickReturnsTouchdowns());
                    row_PASSING[4] = String.valueOf(stat.getKickReturnsLong());
                    addRow(parent, row_PASSING, layoutInflater);
                    realRowCount++;
                }
            } else if (index == INDEX_DEFENSIVE) {
                DefensiveStat[] stats = team.getPlayerStats().getDefensive().getDefensiveStat();
                for (DefensiveStat stat : stats) {
                    String[] row_PASSING = new String[titles.length];
                    row_PASSING[0] = stat.getName();
                    // Solo tackles and assists joined as, e.g., "4 - 2".
                    row_PASSING[1] = String.valueOf(stat.getDefensiveSoloTackles()
                            + SEPERATOR_MINUS
                            + stat.getDefensiveAssist());
                    row_PASSING[2] = String.valueOf(stat.getDefensiveSacks());
                    row_PASSING[3] = String.valueOf(stat.getDefensiveInterceptions());
                    row_PASSING[4] = String.valueOf(stat.getDefensiveForcedFumbles());
                    addRow(parent, row_PASSING, layoutInflater);
                    realRowCount++;

                }
            } else {
                // Not reached for the seven INDEX_ values that displayContent passes in.
                throw new IllegalStateException();
            }

        } catch (Exception ignore) {
        }

        // Pads to the larger team's count so matching rows line up across the columns. For
        // example, with 3 away passers and 1 home passer, the home column gets one row plus two
        // blank ones.
        addBlankRow(parent, realRowCount, rowCount, layoutInflater);
    }

    /**
     * Everything onPostExecute needs, computed off the main thread: the parsed feed, the row count
     * per section, both teams' total texts, and flags for whether the player sections and the
     * total rows are shown.
     */
    private static class StatsResult {
        public final Statistics statistics;
        public final int[] lengthArray;
        public final HashMap<Integer, String> awayMap;
        public final HashMap<Integer, String> homeMap;
        public final boolean hasStats;
        public final boolean hasTotalStats;

        public StatsResult(Statistics statistics, int[] lengthArray, HashMap<Integer, String> awayMap, HashMap<Integer, String> homeMap, boolean hasStats, boolean hasTotalStats) {
            this.statistics = statistics;
            this.lengthArray = lengthArray;
            this.awayMap = awayMap;
            this.homeMap = homeMap;
            this.hasStats = hasStats;
            this.hasTotalStats = hasTotalStats;
        }
    }

    /**
     * Fetches and parses the feed in doInBackground and builds views in onPostExecute. onError and
     * onPostExecute set the outer mTaskSuccess flag that show reads.
     */
    private class StatsTask extends Task<StatsResult> {

        private String mFeedUrl;

        public StatsTask() {
            super(StatsHolder_Tablet.this.getTaskContext());
            // The feed address comes from the gameStatsFeedUrl config key, given season and gameId
            // name/value pairs taken from the holder.
            mFeedUrl = ConfigManager.getValue("gameStatsFeedUrl", null,
                    new String[]{"season", getSeason()},
                    new String[]{"gameId", getGame().getId()}
            );
        }

        @Override
        protected boolean onPreExecute(boolean refresh) {
            // The loading view appears only on the first load; refreshes leave the current content
            // on screen.
            if (!refresh) {
                showLoading();
            }
            return true;
        }

        @SuppressLint("UseSparseArrays")
        @Override
        protected StatsResult doInBackground() throws NotFoundException, ConnectionException, ParserException {
            // Fetch and parse failures surface as the declared exceptions. A null result, or both
            // teams null, falls through to return null.
            final Statistics statistics = CommonParser.parse(mFeedUrl, new Statistics());
            if (statistics != null) {
                final Team awayTeam = statistics.getAwayTeam();
                final Team homeTeam = statistics.getHomeTeam();
                // Proceeds when at least one team exists. A missing team reads as zero rows and
                // null totals, because getLength and getTotalText catch the resulting exceptions.
                if (awayTeam != null || homeTeam != null) {
                    final int[] lengthArray = new int[sIndexCount];
                    final HashMap<Integer, String> awayMap = new HashMap<>();
                    final HashMap<Integer, String> homeMap = new HashMap<>();
                    boolean hasStats = false;
                    boolean hasTotalStats = false;

                    // For each section, the away call sets lengthArray to the away count and the
                    // home call raises it to the larger count. For example, 2 away rushers and 4
                    // home rushers gives 4.
                    for (int index = 0; index < lengthArray.length; index++) {
                        boolean away = setMaxLength(awayTeam, lengthArray, index);
                        boolean home = setMaxLength(homeTeam, lengthArray, index);
                        // The home result reflects the running maximum already raised by the away
                        // call. So both results are true exactly when the away team has rows in
                        // this section.
                        if (away && home) {
                            hasStats = true;
                        }
                    }
                    for (int total : TOTAL_TITLES) {
                        final String awayValue = getTotalText(awayTeam, total);
                        final String homeValue = getTotalText(homeTeam, total);
                        // A total row is kept when either team has a value, and the other side
                        // gets "" so both columns show the same rows. A title with no value for
                        // either team stays out of both maps.
                        if (awayValue != null || homeValue != null) {
                            hasTotalStats = true;
                            awayMap.put(total, awayValue != null ? awayValue : "");
                            homeMap.put(total, homeValue != null ? homeValue : "");
                        }
                    }

                    // Returns null when there are neither player sections nor totals to show.
                    if (hasStats || hasTotalStats) {
                        return new StatsResult(statistics, lengthArray, awayMap, homeMap, hasStats, hasTotalStats);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onError(TaskError error, boolean refresh) {
            // Errors during a refresh are ignored, so the last good content stays. Only a failed
            // first load marks the task as failed and shows the message, which makes show replace
            // the task next time.
            if (!refresh) {
                mTaskSuccess = false;
                showError(error, "noDataMessage_Stats");
            }
        }

        @Override
        protected void onPostExecute(StatsResult statsResult, boolean refresh) {
            // Marks success so that show keeps this task.
            mTaskSuccess = true;
            showContent();
            final LayoutInflater layoutInflater = getFragment().getInflater();

            // A fresh layout is inflated each time, using mContent for layout params but not
            // attached until the old content is removed below.
            final android.view.View contentView = layoutInflater.inflate(R.layout.nl_comp_video_stats_tablet, mContent, false);
            final Team awayTeam = statsResult.statistics.getAwayTeam();
            final Team homeTeam = statsResult.statistics.getHomeTeam();

            ((TextView) contentView.findViewById(R.id.comp_Video_Stats_AwayTeam_Title)).setText(awayTeam != null ? awayTeam.getDisplayName() : null);
            ((TextView) contentView.findViewById(R.id.comp_Video_Stats_HomeTeam_Title)).setText(homeTeam != null ? homeTeam.getDisplayName() : null);

            displayContent((LinearLayout) contentView.findViewById(R.id.comp_Video_Stats_AwayTeam_Content),
                    statsResult, awayTeam, statsResult.awayMap, layoutInflater);

            displayContent((LinearLayout) contentView.findViewById(R.id.comp_Video_Stats_HomeTeam_Content),
                    statsResult, homeTeam, statsResult.homeMap, layoutInflater);

            // The swap happens only after both columns are filled, so mContent always holds
            // exactly one stats layout.
            mContent.removeAllViews();
            mContent.addView(contentView);
        }

        @Override
        protected boolean refreshable(StatsResult statsResult, TaskError error) {
            return true;
        }

        /**
         * Raises row[index] to this team's count if that is larger. It reports whether the running
         * maximum is above zero, not whether this particular team has rows.
         */
        private boolean setMaxLength(Team team, int[] row, int index) {
            row[index] = Math.max(row[index], getLength(team, index));
            return row[index] > 0;
        }

        /**
         * Returns the number of rows in one section for one team. A null team, stats object or
         * array, and an unknown index all give 0 through the catch.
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
            } catch (Exception ignore) {
                // just ignore it.
            }
            return length;
        }

        private void displayContent(LinearLayout contentRoot, StatsResult statsResult, Team team, HashMap<Integer, String> map, LayoutInflater layoutInflater) {
            // Keeps the first child of the inflated column and removes any others before rows are
            // added.
            final int contentRootAddedChildrenCount = contentRoot.getChildCount();
            if (contentRootAddedChildrenCount > 1) {
                contentRoot.removeViews(1, contentRootAddedChildrenCount - 1);
            }
            // Sections with a shared count of zero add nothing in addStats. The separator follows
            // the player sections only when the flag says some exist.
            if (statsResult.hasStats) {
                for (int index = 0; index < sIndexCount; index++) {
                    addStats(contentRoot, team, statsResult.lengthArray, index, layoutInflater);
                }
                addSeparatorRow(contentRoot, layoutInflater);
            }
            if (statsResult.hasTotalStats) {
                // Totals appear in TOTAL_TITLES order. An "" value still produces a row so the two
                // columns stay aligned, while keys missing from the map are skipped in both
                // columns.
                for (int total : TOTAL_TITLES) {
                    String value = map.get(total);
                    if (value != null) {
                        addTitle(contentRoot, total, value, layoutInflater);
                    }
                }
            }
        }
    }
}
