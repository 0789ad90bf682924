/*
 * Tablet version of the scoring summary tab: it fetches a game's scoring feed, keeps the scoring
 * plays grouped by quarter, and lists them under per-quarter headers in tablet layouts. show
 * creates a SummaryTask, doInBackground turns the parsed feed into a quarter-sorted map, and
 * onPostExecute replaces every view in mContent with headers and rows built from that map.
 * mTaskSuccess links the holder to its task: an error on the first load clears it, and the next
 * show replaces that task. Rows translate the scoring type through resources and insert the play
 * time into a string template.
 */
package com.garlavo.android.nfl.library.holder.game;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavo.android.nfl.library.NFLTeamsManager;
import com.garlavo.android.nfl.library.bean.GameSummary;
import com.garlavo.android.nfl.library.bean.SummaryPlay;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.fragment.NFLFragment;
import com.garlavo.android.nfl.library.holder.BaseTabHolder_Tablet;
import com.garlavo.android.nfl.library.util.GamesResourcesUtil;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.connection.image.ImageTaskContext;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.TreeMap;

public class ScoringSummaryHolder_Tablet extends BaseTabHolder_Tablet {
    private LinearLayout mContent;
    private SummaryTask mSummaryTask;
    /**
     * Lowercase scoring types that are excluded from the list. The match is made after lowercasing
     * each play's type.
     */
    private static final HashSet<String> FILTER_TYPES = new HashSet<String>();
    /**
     * False only after a non-refresh load error, until show or destroy resets it.
     */
    private boolean mTaskSuccess = true;
    static {
        FILTER_TYPES.add("pat");//pat:Point After Touchdown
        FILTER_TYPES.add("pat2");//pat2:Conversion
    }

    @Override
    public void show(NFLFragment fragment, TaskContext taskContext, ImageTaskContext imageDownloader, ViewGroup container, String season, Game game) {
        super.show(fragment, taskContext, imageDownloader, container, season, game);
        // Every status except final is treated as ongoing. The chosen flag decides which frequency
        // getRefreshFrequency returns for the task.
        boolean gameNotOver = game.getS() != Game.S_FINAL;
        // Only a task whose first load failed is destroyed and rebuilt. A task that loaded keeps
        // running, so calling show again does not restart it.
        if (null != mSummaryTask && !mTaskSuccess) {
            mSummaryTask.destroy();
            mSummaryTask = null;
        }
        if (null == mSummaryTask) {
            mTaskSuccess = true;
            mSummaryTask = new SummaryTask();
            mSummaryTask.refresh(getRefreshFrequency(gameNotOver));
        }
    }

    @Override
    public void destroy() {
        // Restores the initial flag so a holder reused after destroy behaves like a fresh one.
        mTaskSuccess = true;
        if (null != mSummaryTask) {
            mSummaryTask.destroy();
        }
        mSummaryTask = null;
        super.destroy();
    }

    @Override
    public String getEventType() {
        return "summary";
    }

    @Override
    public int getTabType() {
        return 2;
    }

    @Override
    protected View generateContent(NFLFragment fragment, LayoutInflater inflater, ViewGroup parentView) {
        // The only place mContent is set. onPostExecute writes into it, so this must run before
        // any result arrives.
        mContent = new LinearLayout(fragment.getActivity());
        mContent.setOrientation(LinearLayout.VERTICAL);
        return mContent;
    }

    private class SummaryTask extends Task<TreeMap<Integer, ArrayList<SummaryPlay>>> {
        private String mFeedUrl;

        public SummaryTask() {
            super(ScoringSummaryHolder_Tablet.this.getTaskContext());
            // The configured feed template receives this holder's season and game id when the task
            // is built. A task therefore always polls the same game.
            mFeedUrl = ConfigManager.getValue("gameScoringFeedUrl", null, new String[]{"season", getSeason()}, new String[]{"gameId", getGame().getId()});
        }

        @Override
        protected boolean onPreExecute(boolean refresh) {
            // On a refresh the visible list stays in place rather than being replaced by the
            // loading view.
            if (!refresh) {
                showLoading();
            }
            return true;
        }

        @Override
        protected TreeMap<Integer, ArrayList<SummaryPlay>> doInBackground() throws NotFoundException, ConnectionException, ParserException {
            // Yields null if parsing gives nothing, the play array is null or empty, or no play
            // survives the filters, because the map is lazily created on the first kept play.
            GameSummary parseResult = CommonParser.parse(mFeedUrl, new GameSummary());
            if (null != parseResult) {
                SummaryPlay[] playList = parseResult.getPlays();
                if (null != playList && playList.length > 0) {
                    TreeMap<Integer, ArrayList<SummaryPlay>> tmpScoreList = null;
                    ArrayList<SummaryPlay> contents;
                    int quarter;
                    // For example, FG q2, "pat2" q1, TD q1 and an empty type become {1: [TD], 2:
                    // [FG]}. Keys are sorted, and plays keep feed order inside each quarter.
                    for (final SummaryPlay s : playList) {
                        final String scoringType = s.getScoringType();
                        if (!StringUtil.isBlankSpace(scoringType)) {
                            final String st = scoringType.toLowerCase();
                            if (!FILTER_TYPES.contains(st)) {
                                quarter = s.getQuarter();
                                if (null == tmpScoreList) {
                                    // A TreeMap sorts the quarters so the headers appear in
                                    // ascending order.
                                    tmpScoreList = new TreeMap<Integer, ArrayList<SummaryPlay>>();
                                }
                                contents = tmpScoreList.get(quarter);
                                if (null == contents) {
                                    contents = new ArrayList<SummaryPlay>();
                                    tmpScoreList.put(quarter, contents);
                                }
                                contents.add(s);
                            }
                        }
                    }
                    return tmpScoreList;
                }
            }
            return null;
        }

        @Override
        protected void onError(TaskError error, boolean refresh) {
            // A failed refresh is silent and leaves the previous rows shown. A failed first load
            // shows the no-data message and sets the flag that makes show rebuild the task.
            if (!refresh) {
                mTaskSuccess = false;
                showError(error, "noDataMessage_ScoringSummary");
            }
        }

        @Override
        protected boolean refreshable(TreeMap<Integer, ArrayList<SummaryPlay>> scoreSummary, TaskError error) {
            return true;
        }

        @Override
        protected void onPostExecute(TreeMap<Integer, ArrayList<SummaryPlay>> scoreSummary, boolean refresh) {
            mTaskSuccess = true;
            showContent();
            // Everything is removed before rebuilding, so each refresh redraws the full list
            // without duplicate rows.
            mContent.removeAllViews();
            final NFLFragment currentFragment = getFragment();
            Resources res = currentFragment.getResources();
            LayoutInflater inflater = currentFragment.getInflater();
            NFLTeamsManager teamsManager = NFLTeamsManager.getInstance();
            TextView tvTitle;
            ArrayList<SummaryPlay> contents;
            // The template is read once per result. For each row, every "$type" token in it is
            // replaced by that play's time.
            String scoringTime = res.getString(R.string.SCORING_TYPE);
            for (final Integer key : scoreSummary.keySet()) {
                // Inflated without attaching so it picks up mContent's layout params, then added
                // explicitly so the header comes before its quarter's rows.
                tvTitle = (TextView)inflater.inflate(R.layout.nl_item_video_quarter_title_tablet, mContent, false);
                final int quarter = key.intValue();
                tvTitle.setText(GamesResourcesUtil.getQuarter(res, quarter));
                mContent.addView(tvTitle);
                contents = scoreSummary.get(key);
                NFLTeamsManager.NFLTeam nflTeam;
                for (final SummaryPlay s : contents) {
                    final View child = inflater.inflate(R.layout.nl_item_video_summary_content_row_tablet, mContent, false);
                    nflTeam = teamsManager.getNFLTeamById(s.getTeamId());
                    // A team id that is not found leaves the logo view as inflated.
                    if (null != nflTeam) {
                        ((ImageView)child.findViewById(R.id.quarterDetailsImg)).setBackgroundResource(nflTeam.res_Logo);
                    }
                    ((TextView)child.findViewById(R.id.quarterDetailsTxt_Title)).setText(GamesResourcesUtil.getScoringType(res, s.getScoringType()));
                    // With a null time the date view keeps its inflated text, because
                    // String.replace would throw on a null replacement.
                    final String time = s.getTime();
                    if (null != time) {
                        ((TextView)child.findViewById(R.id.quarterDetailsTxt_Date)).setText(scoringTime.replace("$type", time));
                    }
                    ((TextView)child.findViewById(R.id.quarterDetailsTxt_Des)).setText(s.getPlayDescription());
                    mContent.addView(child);
                }
            }
        }
    }
}
