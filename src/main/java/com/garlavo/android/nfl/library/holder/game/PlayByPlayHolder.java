/*
 * Shows a game's play-by-play feed as a tab. A periodically refreshed background task downloads
 * the feed, groups its rows by quarter and rebuilds a vertical list of row views. When coach
 * support is on, it also builds a second list of only the coach rows, and setShowCoach makes one
 * of the two lists visible at a time. Taps, showCoach, showNextCoach and account changes move one
 * selected coach row view, marked by disabling it, and pass either a seek time or a coach clip id
 * to the VideoProvider. show creates the task and generateContent builds the containers, so both
 * must have run before rows are added.
 */
package com.garlavo.android.nfl.library.holder.game;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlavo.android.nfl.library.NFLTeamsManager;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.bean.game.Dataset;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.game.pbp.Row;
import com.garlavo.android.nfl.library.fragment.NFLFragment;
import com.garlavo.android.nfl.library.holder.BaseTabHolder;
import com.garlavo.android.nfl.library.util.GamesResourcesUtil;
import com.garlavo.android.nfl.library.util.NFLTeamImageUtil;
import com.garlavo.android.nfl.library.widget.ClickContextableLinearLayout;
import com.garlavo.android.nfl.library.widget.VisibilityContextableView;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.connection.image.ImageTaskContext;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * The holder is its own click listener for row views, and it acts as the shared click and
 * visibility context that every row layout and arrow consults.
 */
public class PlayByPlayHolder extends BaseTabHolder implements View.OnClickListener,
        ClickContextableLinearLayout.IClickContext, VisibilityContextableView.IVisibilityContext {

    /**
     * Ids passed to VideoProvider.loadCoach when no coach row is selected: NOT_FOUND when a seek
     * finds no Row child, END when stepping past the last coach row.
     */
    public final static int COACH_CLIP_NOT_FOUND = -1;
    public final static int COACH_CLIP_END = -2;

    private final static int MSG_SCROLL = 1;
    private final static String STRING_SLASH = "/";
    /**
     * Wait before onAccountChanged re-renders the coach list.
     */
    private static final long DELAY_RESET_COACHES = 800l;
    /**
     * Default for ParseUtil.parseInt when reading the "selectedCoachedCount" config value, which
     * caps the coach list for coach type 2.
     */
    private static final int DEFAULT_SELECTED_COACHED_COUNT = 20;
    private final boolean mSupportCoach;
    /**
     * Reused by the scroll callback so that no Rect is allocated per message.
     */
    private final Rect mTempRect;
    private Handler mScrollHandler;
    private boolean mClickable;
    /**
     * Selected row view in the coach list; its Row tag identifies the current clip.
     */
    private View mCurrentSelected;
    private PlayByPlayTask mPbpTask;
    private boolean mShowCoach;
    private BaseAccount mAccount;
    private LinearLayout mContent;
    private LinearLayout mAllContainer;
    private LinearLayout mCoachContainer;
    /**
     * Starts at -1, which marks that the config value has not been read yet.
     */
    private int mSelectedCoachesCount;
    /**
     * Set to false only after a first-load error, and show then replaces the task.
     */
    private boolean mTaskSuccess;
    /**
     * Archive time that trySeekCoach matches coach rows against.
     */
    private int mSeekTime;
    private VideoProvider mVideoProvider;

    public PlayByPlayHolder(VideoProvider videoProvider, boolean supportCoach) {
        mSupportCoach = supportCoach;
        mTempRect = new Rect();
        mClickable = true;
        mTaskSuccess = true;
        mSelectedCoachesCount = -1;
        mVideoProvider = videoProvider;
        // Handler(Callback) is bound to the constructing thread's looper, so a queued scroll runs
        // only after the current call has returned.
        mScrollHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (mCurrentSelected != null) {
                    ScrollView scroll = getScroll();
                    if (scroll != null) {
                        mCurrentSelected.getDrawingRect(mTempRect);
                        scroll.offsetDescendantRectToMyCoords(mCurrentSelected, mTempRect);
                        final int y = scroll.getScrollY();
                        // Only the row's top edge is tested: with scrollY 300 and height 500, a
                        // top of 900 is past 800, so the view scrolls to 900, while a top of 400
                        // leaves it in place.
                        if (mTempRect.top < y || mTempRect.top > y + scroll.getHeight()) {
                            scroll.scrollTo(0, mTempRect.top);
                        }
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void show(final NFLFragment fragment, TaskContext task,
                     ImageTaskContext imageTask, ViewGroup root, String season, Game game) {
        super.show(fragment, task, imageTask, root, season, game);
        // The negative sentinel makes the config read happen once per holder, not on every show.
        if (mSelectedCoachesCount < 0) {
            final String value = ConfigManager.getValue("selectedCoachedCount");
            mSelectedCoachesCount = ParseUtil.parseInt(value, DEFAULT_SELECTED_COACHED_COUNT);
        }
        if (mAccount == null)
            mAccount = CustomData.getCurrentInstance().getAccount();
        // Any status other than final counts as live, which picks the live feed key and refresh
        // frequency.
        boolean isLive = game.getS() != Game.S_FINAL;
        // A task that failed its first load is discarded and rebuilt; a successful task is kept
        // across show calls, so it keeps refreshing.
        if (mPbpTask != null && !mTaskSuccess) {
            mPbpTask.destroy();
            mPbpTask = null;
        }
        if (mPbpTask == null) {
            mTaskSuccess = true;
            mPbpTask = new PlayByPlayTask(game, isLive);
            mPbpTask.refresh(getRefreshFrequency(isLive));
        }
    }

    @Override
    public void destroy() {
        // Restores the constructor's defaults, apart from mSelectedCoachesCount and mAccount, so
        // the next show builds a new task.
        mClickable = true;
        mShowCoach = false;
        mTaskSuccess = true;
        mSeekTime = 0;
        mCurrentSelected = null;
        if (mPbpTask != null) {
            mPbpTask.destroy();
            mPbpTask = null;
        }

        super.destroy();
    }

    public void onAccountChanged() {
        if (mPbpTask != null) {
            // The runnable is posted to the calling thread's looper. resetCoaches does nothing
            // unless the account's coach type has changed, and any exception is printed and
            // swallowed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mPbpTask != null) {
                        try {
                            mPbpTask.resetCoaches();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, DELAY_RESET_COACHES);
        }
    }

    @Override
    public String getEventType() {
        return "play by play";
    }

    @Override
    public int getTabType() {
        return 1;
    }

    @Override
    protected View generateContent(NFLFragment fragment, LayoutInflater inflater, ViewGroup root) {
        mContent = createLinearLayout(fragment);
        if (mSupportCoach) {
            mAllContainer = createLinearLayout(fragment);
            mCoachContainer = createLinearLayout(fragment);
            mContent.addView(mAllContainer);
            mContent.addView(mCoachContainer);
            // Applies the stored mShowCoach flag to the new containers, because setShowCoach may
            // have run before they existed.
            setShowCoach(mShowCoach);
        }
        return mContent;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Only rows tagged during inflation react; quarter titles and untagged rows are ignored.
        if (tag instanceof Row) {
            Row row = (Row) tag;
            if (!mShowCoach) {
                // In the full list, a tap seeks the main video to the row's archive time.
                mVideoProvider.seekTo(row.getArchiveTime());
            } else if (mSupportCoach) {
                if (mCurrentSelected == v) // 重复点击
                    return;
                // Clears the old selection, marks the tapped row and keeps its time, so a later
                // trySeekCoach starts from this clip.
                setSelected(mCurrentSelected, false);
                setSelected(v, true);
                mCurrentSelected = v;
                mSeekTime = row.getArchiveTime();
                mVideoProvider.loadCoach(((Row) v.getTag()).getId());
            }
        }
    }

    /**
     * @return true if clickable.
     */
    @Override
    public boolean isClickable() {
        // Read through IClickContext by every row layout, so this one flag turns taps on or off
        // for all rows.
        return mClickable;
    }

    /**
     * @return {@link View#VISIBLE} if clickable,
     * otherwise return {@link View#INVISIBLE}
     */
    @Override
    public int getVisibility() {
        // Arrow views read this through IVisibilityContext; INVISIBLE hides them but keeps their
        // space.
        return mClickable ? View.VISIBLE : View.INVISIBLE;
    }

    public void setClickable(boolean clickable) {
        mClickable = clickable;
        // mContent exists only after generateContent has run.
        mContent.invalidate();
    }

    public void hideCoach() {
        setShowCoach(false);
    }

    /**
     * mSeekTime is stored before the seek, and move=true scrolls the chosen row into view.
     */
    public void showCoach(int seekTime) {
        setShowCoach(true);
        mSeekTime = seekTime;
        trySeekCoach(true, false);
    }

    /**
     * Returns 0 when no coach row is selected.
     */
    public int getCurrentSeekTime() {
        Row row = getCurrentCoach();
        return row != null ? row.getArchiveTime() : 0;
    }

    /**
     * 切换到下一个高光
     */
    public void showNextCoach() {
        if (mSupportCoach && mShowCoach) {
            Row currRow = getCurrentCoach();
            if (currRow == null) {
                // With no current selection this only resets the seek time; no clip is loaded.
                mSeekTime = 0;
            } else {
                getNextCoach(currRow);
            }
        }
    }

    private void setShowCoach(boolean showCoach) {
        if (mSupportCoach) {
            mShowCoach = showCoach;
            // Before generateContent the containers are null, but the flag is still kept for
            // later.
            if (mAllContainer == null || mCoachContainer == null)
                return;
            if (showCoach) {
                mAllContainer.setVisibility(View.GONE);
                mCoachContainer.setVisibility(View.VISIBLE);
            } else {
                mAllContainer.setVisibility(View.VISIBLE);
                mCoachContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Selects the coach row that matches mSeekTime, marks it and loads its clip id, or loads a
     * sentinel id when the list has no Row child.
     */
    private void trySeekCoach(boolean move, boolean isEnd) {
        if (!mSupportCoach || !mShowCoach)
            return;
        View tempv = null;
        boolean findIt = false;
        int preTime = Integer.MIN_VALUE;
        int count = mCoachContainer.getChildCount();
        // The loop ends as soon as findIt is set, so the first Row-tagged child decides. With a
        // seek time of 100, a first row at 120 is chosen by the first branch, and a first row at
        // 50 is chosen by the second branch because 50 exceeds the starting preTime.
        for (int i = 0; !findIt && i < count; i++) {
            View v = mCoachContainer.getChildAt(i);
            Object tag = v.getTag();
            if (tag instanceof Row) {
                Row row = (Row) tag;
                int time = row.getArchiveTime();
                if (time >= mSeekTime) {
                    if (tempv == null || time == mSeekTime) {
                        tempv = v;
                    }
                    findIt = true;
                    break;
                }
                if (time > preTime || preTime >= 0 && time == preTime) {
                    tempv = v;
                    preTime = time;
                    findIt = true;
                }
            }
        }
        // 清掉之前选择的High
        setSelected(mCurrentSelected, false);
        // Drops any pending scroll so that a scroll meant for the earlier selection cannot run.
        mScrollHandler.removeMessages(MSG_SCROLL);
        if (!findIt) {
            mCurrentSelected = null;
            mVideoProvider.loadCoach(isEnd ? COACH_CLIP_END : COACH_CLIP_NOT_FOUND);
        } else {
            mCurrentSelected = tempv;
            setSelected(tempv, true);
            if (move) {
                mScrollHandler.sendEmptyMessage(MSG_SCROLL);
            }
            mVideoProvider.loadCoach(((Row) tempv.getTag()).getId());
        }
    }

    /**
     * 获取当前选择的Coach
     *
     * @return 没有选择或者没有则返回null
     */
    private Row getCurrentCoach() {
        Row currRow = null;
        if (mCurrentSelected != null) {
            Object tag = mCurrentSelected.getTag();
            if (tag instanceof Row) {
                currRow = (Row) tag;
            }
        }
        return currRow;
    }

    /**
     * Finds the view whose Row equals currRow and selects the next Row-tagged child after it,
     * skipping quarter titles. No scroll is queued because move is false, and because isEnd is
     * true, COACH_CLIP_END is loaded when there is no next row or currRow is not in the list.
     */
    private void getNextCoach(Row currRow) {
        boolean isEnd = true, move = false;
        View tempv = null;
        boolean findIt = false;
        int count = mCoachContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = mCoachContainer.getChildAt(i);
            Object tag = v.getTag();
            if (tag instanceof Row) {
                Row row = (Row) tag;
                if (row.equals(currRow)) {
                    for (i++; i < count; i++) { // 向后找找接下来的高光
                        View v2 = mCoachContainer.getChildAt(i);
                        Object tag2 = v2.getTag();
                        if (tag2 instanceof Row) {
                            tempv = v2;
                            findIt = true;
                            break;
                        }
                    }
                    break;
                }
            }
        }
        // 清掉之前选择的High
        setSelected(mCurrentSelected, false);
        mScrollHandler.removeMessages(MSG_SCROLL);
        if (!findIt) {
            mCurrentSelected = null;
            mVideoProvider.loadCoach(isEnd ? COACH_CLIP_END : COACH_CLIP_NOT_FOUND);
        } else {
            mCurrentSelected = tempv;
            setSelected(tempv, true);
            if (move) {
                mScrollHandler.sendEmptyMessage(MSG_SCROLL);
            }
            mVideoProvider.loadCoach(((Row) tempv.getTag()).getId());
        }
    }

    /**
     * 设置选中项为指定样式
     *
     * @param v      View
     * @param select true if select
     */
    private void setSelected(View v, boolean select) {
        // A disabled view shows the selected style. A null view is accepted, so callers can pass
        // an absent previous selection.
        if (v != null) {
            // 设置为disable的状态，以便显示列表项及其子项选中时对应样式
            v.setEnabled(!select);
        }
    }

    private LinearLayout createLinearLayout(NFLFragment fragment) {
        LinearLayout ll = new LinearLayout(fragment.getActivity());
        ll.setOrientation(LinearLayout.VERTICAL);
        return ll;
    }

    /**
     * Implemented by the video host, which receives seek times for the full list and clip ids or
     * sentinels for the coach list.
     */
    public interface VideoProvider {

        public void seekTo(int seekTime);

        /**
         * loadCoach(-1)//-1说明Clip没找到
         * loadCoach(-2)//-2说明Clip播放完毕
         *
         * @param coachId coachId
         */
        public void loadCoach(int coachId);
    }

    /**
     * Maps each quarter to its rows; TreeMap keeps the quarters in ascending order. coach stays
     * null when coach support is off or no row is a coach row.
     */
    private static class PlayByPlayResult {

        public TreeMap<Integer, ArrayList<Row>> all;
        public TreeMap<Integer, ArrayList<Row>> coach;
    }

    private class PlayByPlayTask extends Task<PlayByPlayResult> {

        /**
         * The last result and coach type are kept so an account change can re-render without
         * downloading again.
         */
        private PlayByPlayResult mLastResult;
        private Integer mLastCoachType;
        private final Game mGame;
        private String mFeedUrl;

        public PlayByPlayTask(Game game, boolean isLive) {
            super(getTaskContext());
            mGame = game;
            // The config URL template is filled with the season and game id, and live games use a
            // separate key.
            mFeedUrl = ConfigManager.getValue(isLive ? "gamePbpLiveFeedUrl" : "gamePbpFeedUrl", null,
                    new String[]{"season", getSeason()}, new String[]{"gameId", getGame().getId()});
        }

        @Override
        protected boolean onPreExecute(boolean refreshing) {
            // Refresh runs keep the current content on screen instead of showing the loading
            // state.
            if (!refreshing) {
                showLoading();
            }
            return true;
        }

        @Override
        protected PlayByPlayResult doInBackground() throws NotFoundException,
                ConnectionException, ParserException {
            PlayByPlayResult result = null;
            // The method returns null when there is no dataset, no rows, or an empty row array.
            Dataset dataset = CommonParser.parse(mFeedUrl, new Dataset());
            if (dataset != null) {
                Row[] rows = dataset.getRow();
                if (rows != null && rows.length > 0) {
                    TreeMap<Integer, ArrayList<Row>> all = new TreeMap<Integer, ArrayList<Row>>();
                    TreeMap<Integer, ArrayList<Row>> coach = null;
                    if (mSupportCoach) {
                        coach = new TreeMap<Integer, ArrayList<Row>>();
                    }
                    for (Row row : rows) {
                        // Each row is initialized before any of its getters are read.
                        row.initialize();
                        int quarter = row.getQuarter();
                        // Within a quarter, rows keep the feed's order.
                        ArrayList<Row> list = all.get(quarter);
                        if (list == null) {
                            list = new ArrayList<Row>();
                            all.put(quarter, list);
                        }
                        list.add(row);
                        if (mSupportCoach && row.isCoach()) {
                            list = coach.get(quarter);
                            if (list == null) {
                                list = new ArrayList<Row>();
                                coach.put(quarter, list);
                            }
                            list.add(row);
                        }
                    }
                    if (!all.isEmpty()) {
                        result = new PlayByPlayResult();
                        result.all = all;
                        // An empty coach map is left as null, so resetCoaches treats it the same
                        // as no coach rows.
                        if (mSupportCoach && !coach.isEmpty()) {
                            result.coach = coach;
                        }
                    }

                }
            }
            return result;
        }

        @Override
        protected void onError(TaskError error, boolean refreshing) {
            // A failed refresh keeps the last content. A failed first load shows the error and
            // marks the task as failed, so the next show replaces it.
            if (!refreshing) {
                mTaskSuccess = false;
                showError(error, "noDataMessage_PlayByPlay");
            }
        }

        @Override
        protected void onPostExecute(PlayByPlayResult result, boolean background) {
            // Every success rebuilds the lists from scratch using the newest result.
            mTaskSuccess = true;
            showContent();
            StringBuilder stringBuilder = new StringBuilder();
            NFLFragment fragment = getFragment();
            Resources res = fragment.getResources();
            LayoutInflater inflater = fragment.getInflater();
            NFLTeamsManager manager = NFLTeamsManager.getInstance();

            if (mSupportCoach) {
                mAllContainer.removeAllViews();

                inflatePlayByPlay(result.all, mAllContainer, stringBuilder, res, inflater,
                        manager, -1, false);

                // mAccount was set in show before the task was created.
                int coachType = mAccount.getCoachType(mGame);
                resetCoaches(result, coachType, background, stringBuilder, res, inflater, manager);
            } else {
                mContent.removeAllViews();
                inflatePlayByPlay(result.all, mContent, stringBuilder, res, inflater,
                        manager, -1, false);
            }
        }

        @Override
        protected boolean refreshable(PlayByPlayResult result, TaskError error) {
            return true;
        }

        /**
         * Re-renders only when an earlier result exists and the coach type has changed.
         * background=true means a missing coach list leaves the current views in place instead of
         * showing the no-data message.
         */
        private void resetCoaches() {
            if (mSupportCoach) {
                if (mAccount != null && mLastResult != null && mLastCoachType != null) {
                    int coachType = mAccount.getCoachType(mGame);
                    if (coachType != mLastCoachType) {
                        StringBuilder stringBuilder = new StringBuilder();
                        NFLFragment fragment = getFragment();
                        Resources res = fragment.getResources();
                        LayoutInflater inflater = fragment.getInflater();
                        NFLTeamsManager manager = NFLTeamsManager.getInstance();
                        resetCoaches(mLastResult, coachType, true, stringBuilder, res, inflater, manager);
                    }
                }
            }
        }

        /**
         * @param result         结果集
         * @param coachType      帐号类别
         * @param background     是否为后台更新，0-false【首次更新】，1-true【后台更新】
         * @param stringBuilder  公用StringBuilder
         * @param res            公用Resources
         * @param inflater       公用LayoutInflater
         * @param manager        公用NFLTeamsManager
         */
        private void resetCoaches(PlayByPlayResult result, int coachType, boolean background,
                                  StringBuilder stringBuilder, Resources res, LayoutInflater inflater,
                                  NFLTeamsManager manager) {
            // Cached for the no-argument resetCoaches, which runs after account changes.
            mLastResult = result;
            mLastCoachType = coachType;
            // Stays true for type 1, for unknown types and when there are no coach rows, so a
            // re-seek happens only after a rebuild that dropped the previous selection.
            boolean result2 = true;
            int maxCount = -1;
            switch (coachType) {
                // Type 2 caps the list, so with the default of 20, only the first 20 coach rows
                // across all quarters are shown; it then falls through to type 0.
                case 2:
                    maxCount = mSelectedCoachesCount;
                    // 限制个数后按类型0处理
                case 0:
                    if (result.coach != null) {
                        mCoachContainer.removeAllViews();
                        result2 = inflatePlayByPlay(result.coach, mCoachContainer, stringBuilder,
                                res, inflater, manager, maxCount, true);
                    } else if (!background) { // 无更新，但是后台时，不显示错误
                        inflateNoCoaches(inflater);
                    }
                    break;

                case 1:
                    inflateNoCoaches(inflater);
                    break;
            }
            // Re-applies the list visibility after the containers have changed.
            setShowCoach(mShowCoach);
            // When the coach list is visible and the old clip is gone, the method reselects from
            // mSeekTime and scrolls to it.
            if (mShowCoach && !result2) {
                trySeekCoach(true, false);
            }
        }

        private void inflateNoCoaches(LayoutInflater inflater) {
            // Replaces the whole coach list with a single not-found message view.
            mCoachContainer.removeAllViews();
            TextView error = (TextView) inflater.inflate(
                    R.layout.nl_comp_games_video_game_base_tab_holder_error,
                    mCoachContainer, false);
            error.setVisibility(View.VISIBLE);
            error.setText(getErrorString(TaskError.DATA_NOT_FOUND,
                    "noDataMessage_PlayByPlay"));
            mCoachContainer.addView(error);
        }

        /**
         * @param result        数据集
         * @param container     用于添加View
         * @param stringBuilder 用于操作的公用StringBuilder
         * @param res           用于String处理的公用Resources
         * @param inflater      用于布局的公用LayoutInflater
         * @param manager       用于球队处理的公用NFLTeamsManager
         * @param maxCount      限制Coach的项目个数
         * @param isCoach        创建時，是否为高光列表
         * @return 原来选中是否存在于现在的列表，只对Coach有效
         */
        private boolean inflatePlayByPlay(TreeMap<Integer, ArrayList<Row>> result, ViewGroup container,
                                          StringBuilder stringBuilder, Resources res, LayoutInflater inflater,
                                          NFLTeamsManager manager, int maxCount, boolean isCoach) {
            // Becomes true once a row with the previously selected coach id is added.
            boolean result2 = false;
            int currId = -1;
            if (isCoach) {
                Row currRow = PlayByPlayHolder.this.getCurrentCoach();
                if (currRow != null) {
                    currId = currRow.getId();
                }
                // The old selected view is about to be replaced, so the selection is cleared; only
                // a matching new row restores it.
                mCurrentSelected = null;// 重置选择项
            }
            int count = 0;
            interupted:
            // 添加总体
            for (Integer key : result.keySet()) {
                TextView title = (TextView) inflater.inflate(
                        R.layout.nl_item_video_quarter_title, container, false);
                title.setText(GamesResourcesUtil.getQuarter(res, key));
                container.addView(title);

                ArrayList<Row> list = result.get(key);
                for (Row row : list) {
                    ClickContextableLinearLayout ll = (ClickContextableLinearLayout) inflater.inflate(
                            R.layout.nl_item_video_pbp_content_row,
                            container, false);
                    ll.setClickContext(PlayByPlayHolder.this);
                    NFLTeamsManager.NFLTeam team = manager.getNFLTeamByAbbr(row.getPossessionTeam());
                    if (team != null) {
                        ImageView iv = (ImageView) ll.findViewById(R.id.quarterDetailsImg);
                        NFLTeamImageUtil.setTeamImage(getImageContext(), team, iv, team.res_Logo);
                    }
                    // The shared builder is cleared for each row. The title stays empty when
                    // getTouchDown returns null; otherwise it reads down/distance, then the yard
                    // line on a new line.
                    stringBuilder.setLength(0);
                    String r = GamesResourcesUtil.getTouchDown(res, row.getDown());
                    if (r != null) {
                        stringBuilder.append(r).append(STRING_SLASH)
                                .append(row.getDistance()).append("\n")
                                .append(row.getYardLine());
                    }
                    TextView tv = (TextView) ll.findViewById(R.id.quarterDetailsTxt_Title);
                    tv.setText(stringBuilder.toString());
                    tv = (TextView) ll.findViewById(R.id.quarterDetailsTxt_Des);
                    tv.setText(row.getPlayDescription());
                    // Only coach rows, or rows with a positive archive time, get an arrow, a click
                    // listener and a Row tag. Other rows stay untagged, so onClick and the seek
                    // scans skip them.
                    if (isCoach || row.getArchiveTime() > 0) {
                        // Only the first row with a matching id is reselected.
                        if (isCoach && !result2 && currId == row.getId()) {
                            PlayByPlayHolder.this.setSelected(ll, true);
                            mCurrentSelected = ll;
                            result2 = true;
                        }
                        VisibilityContextableView arrow = (VisibilityContextableView)
                                ll.findViewById(R.id.arrow);
                        arrow.setVisibilityContext(PlayByPlayHolder.this);
                        arrow.setVisibility(View.VISIBLE);
                        ll.setOnClickListener(PlayByPlayHolder.this);
                        ll.setTag(row);
                    }
                    container.addView(ll);
                    // count runs across all quarters, and a maxCount of 0 or less means no limit.
                    // With 20, the break after the twentieth row leaves both loops, so no later
                    // quarter title is added.
                    if (maxCount > 0 && ++count >= maxCount)
                        break interupted;
                }
            }

            return result2;
        }
    }
}
