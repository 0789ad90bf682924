/*
 * Shows a game's play-by-play feed as a scrolling list of rows grouped by quarter, and drives a
 * video player through VideoProvider. A PlayByPlayTask fetches and groups the feed in the
 * background, and its onPostExecute inflates the rows into the containers built by
 * generateContent. Those containers must therefore exist before the first result arrives. With
 * coach support, the rows go into two stacked containers, all plays and coach plays, and
 * mShowCoach picks which one is visible. In coach mode a row is selected by disabling its view,
 * and mCurrentSelected and mSeekTime are shared across clicks, seeks, rebuilds and the deferred
 * scroll handler.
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
import com.garlavo.android.nfl.library.holder.BaseTabHolder_Tablet;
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

public class PlayByPlayHolder_Tablet extends BaseTabHolder_Tablet implements View.OnClickListener, ClickContextableLinearLayout.IClickContext,
        VisibilityContextableView.IVisibilityContext {

    /**
     * Passed to loadCoach when no coach row can be selected and videoStop is false; both
     * trySeekCoach call sites pass false.
     */
    public static final int COACH_CLIP_NOT_FOUND = -1;

    /**
     * Passed to loadCoach when videoStop is true; getNextCoach fixes videoStop to true, so running
     * past the last coach row sends this value.
     */
    public static final int COACH_CLIP_END = -2;

    private static final int MSG_SCROLL = 1;

    private static final String STRING_AT = " @ ";

    private static final String STRING_AND = " & ";

    /**
     * Fallback cap on coach rows for coach type 2 when the "selectedCoachedCount" config value
     * does not parse.
     */
    private static final int DEFAULT_SELECTED_COACHED_COUNT = 20;

    /**
     * Milliseconds to wait after an account change before the coach list is rebuilt for the new
     * account's coach type.
     */
    private static final long DELAY_RESET_COACHES = 800;

    private VideoProvider mVideoProvider;

    /**
     * Fixed at construction; when false the coach containers are never created and every coach
     * method returns without effect.
     */
    private final boolean mSupportCoach;

    private boolean mShowCoach;

    /**
     * Reused by every scroll message so that no Rect is allocated per scroll.
     */
    private final Rect mTempRect;

    /**
     * Archive time that trySeekCoach matches against coach rows; set by showCoach and by
     * coach-mode clicks, and reset to 0 by destroy and by showNextCoach when nothing is selected.
     */
    private int mSeekTime;

    private Handler mScrollHandler;

    /**
     * The row view currently marked as selected; the mark is a disabled view (see setSelected), so
     * this field must be cleared whenever its container is rebuilt.
     */
    private View mCurrentSelected;

    private PlayByPlayTask mPbpTask;

    /**
     * Reported to row layouts through isClickable and to arrow views through getVisibility, so one
     * flag gates both.
     */
    private boolean mClickable;

    /**
     * Set false only by a first-load error; show then discards and recreates the task so the next
     * visit retries the fetch.
     */
    private boolean mTaskSuccess;

    /**
     * -1 means the config value has not been read yet; show reads it once and keeps the result.
     */
    private int mSelectedCoachesCount;

    private LinearLayout mAllContainer;

    private LinearLayout mCoachContainer;

    private LinearLayout mContent;

    private BaseAccount mAccount;

    public PlayByPlayHolder_Tablet(VideoProvider videoProvider, boolean supportCoach) {
        mSupportCoach = supportCoach;
        mTempRect = new Rect();
        mClickable = true;
        mTaskSuccess = true;
        mSelectedCoachesCount = -1;

        mVideoProvider = videoProvider;
        // Built with a Callback and no Looper, so messages run on the looper of the thread that
        // constructs this holder, queued after the current call rather than inline.
        mScrollHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_SCROLL:
                    if (mCurrentSelected != null) {
                        ScrollView scroll = getScroll();
                        if (scroll != null) {
                            try {
                                // Converts the selected row's bounds into the scroll view's
                                // coordinates, so the top can be compared with getScrollY.
                                mCurrentSelected.getDrawingRect(mTempRect);
                                scroll.offsetDescendantRectToMyCoords(mCurrentSelected, mTempRect);
                                int scrollY = scroll.getScrollY();

                                // Scrolls only when the row's top is off screen; with scrollY 500
                                // and height 400, a top of 950 scrolls to 950 while a top of 600
                                // leaves the view still.
                                if (mTempRect.top < scrollY || mTempRect.top > scrollY + scroll.getHeight()) {
                                    scroll.scrollTo(0, mTempRect.top);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                    break;
                }
                // Returning true marks every message as handled, including unknown codes.
                return true;
            }

        });
    }

    @Override
    public void show(NFLFragment fragment, TaskContext taskContext, ImageTaskContext imageContext, ViewGroup container, String season, Game game) {
        super.show(fragment, taskContext, imageContext, container, season, game);
        // Runs only on the first show, because the stored value is no longer negative afterwards.
        if (mSelectedCoachesCount < 0) {
            mSelectedCoachesCount = ParseUtil.parseInt(ConfigManager.getValue("selectedCoachedCount"), DEFAULT_SELECTED_COACHED_COUNT);
        }

        if (mAccount == null) {
            mAccount = CustomData.getCurrentInstance().getAccount();
        }

        // A null game counts as not live; this choice picks both the feed URL key and the refresh
        // frequency.
        boolean isLive = game != null && game.getS() != Game.S_FINAL;

        // A task that failed its first load is dropped so a new one is made below, while a working
        // task is kept and not restarted on repeat shows.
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
        // Resets everything to the constructor's defaults so the same holder can be shown again
        // for another game.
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
            // The Handler binds to the calling thread's looper; mPbpTask is checked again inside
            // because destroy may have cleared it during the delay.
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

    /**
     * {@inheritDoc}
     */
    @Override
    protected View generateContent(NFLFragment fragment, LayoutInflater inflater, ViewGroup container) {
        // Without coach support rows go straight into mContent; with it mContent holds the
        // all-plays and coach containers, and setShowCoach applies the current mode's visibility
        // to them.
        mContent = createLinearLayout(fragment);

        if (mSupportCoach) {
            mAllContainer = createLinearLayout(fragment);
            mCoachContainer = createLinearLayout(fragment);
            mContent.addView(mAllContainer);
            mContent.addView(mCoachContainer);
            setShowCoach(mShowCoach);
        }

        return mContent;
    }

    private LinearLayout createLinearLayout(NFLFragment fragment) {
        LinearLayout linearLayout = new LinearLayout(fragment.getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        return linearLayout;
    }

    @Override
    public void onClick(View v) {
        // Only views tagged with a Row respond; inflatePlayByPlay tags coach rows and plays with a
        // positive archive time, so other rows ignore clicks.
        Object tag = v.getTag();
        if (tag instanceof Row) {
            Row play = (Row) tag;
            // Outside coach mode a click just seeks the video, while in coach mode it moves the
            // selection and loads that clip; clicking the already selected row does nothing.
            if (!mShowCoach) {
                mVideoProvider.seekTo(play.getArchiveTime());

            } else if (mSupportCoach && mCurrentSelected != v) {
                setSelected(mCurrentSelected, false);
                setSelected(v, true);
                mCurrentSelected = v;
                mSeekTime = play.getArchiveTime();
                mVideoProvider.loadCoach(((Row) v.getTag()).getId());
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isClickable() {
        return mClickable;
    }

    @Override
    public int getVisibility() {
        return mClickable ? View.VISIBLE : View.INVISIBLE;
    }

    /**
     * Invalidates so rows redraw with the new state; mContent must already be built by
     * generateContent.
     */
    public void setClickable(boolean clickable) {
        mClickable = clickable;
        mContent.invalidate();
    }

    public void hideCoach() {
        setShowCoach(false);
    }

    /**
     * Shows the coach list, then selects the coach row nearest the given time and scrolls it into
     * view.
     */
    public void showCoach(int seek) {
        setShowCoach(true);
        mSeekTime = seek;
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
     * With nothing selected only the seek target is reset to 0 and no clip is requested; otherwise
     * the selection advances to the next coach row.
     */
    public void showNextCoach() {
        if (mSupportCoach && mShowCoach) {
            Row currentCoach = getCurrentCoach();
            if (currentCoach == null) {
                mSeekTime = 0;
            } else {
                getNextCoach(currentCoach);
            }
        }
    }

    /**
     * The flag is stored even before the containers exist; generateContent and resetCoaches call
     * this again to apply it to the views.
     */
    private void setShowCoach(boolean showCoach) {
        if (mSupportCoach) {
            mShowCoach = showCoach;

            if (mAllContainer != null && mCoachContainer != null) {
                if (showCoach) {
                    mAllContainer.setVisibility(View.GONE);
                    mCoachContainer.setVisibility(View.VISIBLE);
                } else {
                    mAllContainer.setVisibility(View.VISIBLE);
                    mCoachContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Picks the coach row to select for mSeekTime. An exact match wins; otherwise the latest row
     * before the seek time wins; otherwise the first row at or after it. For times 100, 200, 300:
     * seek 250 picks 200, seek 50 picks 100, seek 400 picks 300. The indexes count quarter title
     * views too, but those have no Row tag and are skipped.
     */
    private void trySeekCoach(boolean moveScroll, boolean videoStop) {
        if (mSupportCoach && mShowCoach) {
            int hitChildIndex = -1;
            int backupChildIndex = -1;
            int backupChildTime = Integer.MIN_VALUE;
            int childCount = mCoachContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = mCoachContainer.getChildAt(i);
                Object coach = child.getTag();
                if (coach instanceof Row) {
                    int coachTime = ((Row) coach).getArchiveTime();
                    if (coachTime >= mSeekTime) {
                        hitChildIndex = i;
                        if (backupChildIndex < 0 || coachTime == mSeekTime) {
                            backupChildIndex = i;
                        }
                        break;
                    } else if (coachTime > backupChildTime || (backupChildTime >= 0 && coachTime == backupChildTime)) {
                        hitChildIndex = backupChildIndex = i;
                        backupChildTime = coachTime;
                    }
                }
            }

            // Stop original one
            setSelected(mCurrentSelected, false);

            // Cancels any pending scroll so only the newest selection is scrolled to.
            mScrollHandler.removeMessages(MSG_SCROLL);
            if (hitChildIndex >= 0) {
                mCurrentSelected = mCoachContainer.getChildAt(backupChildIndex);
                setSelected(mCurrentSelected, true);
                if (moveScroll) {
                    mScrollHandler.sendEmptyMessage(MSG_SCROLL);
                }
                mVideoProvider.loadCoach(((Row) mCurrentSelected.getTag()).getId());

            } else {
                mCurrentSelected = null;
                // Reached when the coach container holds no tagged Row at all.
                mVideoProvider.loadCoach(videoStop ? COACH_CLIP_END : COACH_CLIP_NOT_FOUND);
            }
        }
    }

    private Row getCurrentCoach() {
        if (mCurrentSelected == null) {
            return null;
        }

        Object tag = mCurrentSelected.getTag();
        if (!(tag instanceof Row)) {
            return null;
        }

        return (Row) tag;
    }

    /**
     * Finds the selected row by Row.equals and moves to the next tagged child after it. moveScroll
     * is fixed false, so this path does not scroll the list.
     */
    private void getNextCoach(Row currentCoach) {
        boolean foundNext = false;

        View nextView = null;
        boolean moveScroll = false;
        boolean videoStop = true;

        int childCount = mCoachContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mCoachContainer.getChildAt(i);
            Object coach = child.getTag();
            if (coach instanceof Row) {
                if (((Row) coach).equals(currentCoach)) {
                    for (i++; i < childCount; i++) {
                        child = mCoachContainer.getChildAt(i);
                        coach = child.getTag();
                        if (coach instanceof Row) {
                            foundNext = true;
                            nextView = child;
                            break;
                        }
                    }

                    break;
                }
            }
        }

        // Stop original one
        setSelected(mCurrentSelected, false);

        mScrollHandler.removeMessages(MSG_SCROLL);
        if (foundNext) {
            mCurrentSelected = nextView;
            setSelected(mCurrentSelected, true);
            if (moveScroll) {
                mScrollHandler.sendEmptyMessage(MSG_SCROLL);
            }
            mVideoProvider.loadCoach(((Row) mCurrentSelected.getTag()).getId());

        } else {
            mCurrentSelected = null;
            mVideoProvider.loadCoach(videoStop ? COACH_CLIP_END : COACH_CLIP_NOT_FOUND);
        }
    }

    /**
     * Selection is shown by disabling the view, so a selected row stays visible but no longer
     * takes the enabled state; a null view is ignored.
     */
    private void setSelected(View view, boolean selected) {
        if (view != null) {
            view.setEnabled(!selected);
        }
    }

    /**
     * Fetches the feed for one game; the holder keeps one instance at a time and refreshes it
     * periodically.
     */
    private class PlayByPlayTask extends Task<PlayByPlayResult> {

        private final Game mGame;

        private String mFeedUrl;

        private PlayByPlayResult mLastResult;
        /**
         * The last result and coach type, kept so resetCoaches() can rebuild the coach list after
         * an account change without fetching again.
         */
        private Integer mLastCoachType;

        public PlayByPlayTask(Game game, boolean isLive) {
            super(getTaskContext());
            mGame = game;
            // The season and gameId placeholders are filled from the holder; without a game the
            // gameId is an empty string.
            mFeedUrl = ConfigManager.getValue(isLive ? "gamePbpLiveFeedUrl" : "gamePbpFeedUrl", null, new String[]{"season", getSeason()},
                    new String[]{"gameId", getGame() != null ? getGame().getId() : ""});
        }

        @Override
        protected boolean onPreExecute(boolean isRefresh) {
            // The loading view appears only on the first load; refreshes replace the content
            // silently.
            if (!isRefresh) {
                showLoading();
            }
            return true;
        }

        @Override
        protected PlayByPlayResult doInBackground() throws NotFoundException, ConnectionException, ParserException {
            // Groups the feed rows by quarter in TreeMaps, so quarters come out in ascending order
            // while rows keep feed order within a quarter. Coach rows are also collected into a
            // second map. With no dataset or no rows the task yields null.
            Dataset dataset = CommonParser.parse(mFeedUrl, new Dataset());
            if (dataset != null) {
                Row[] rows = dataset.getRow();
                if (rows != null && rows.length > 0) {
                    TreeMap<Integer, ArrayList<Row>> quartersMap = new TreeMap<Integer, ArrayList<Row>>();
                    TreeMap<Integer, ArrayList<Row>> coachsMap = mSupportCoach ? new TreeMap<Integer, ArrayList<Row>>() : null;
                    for (Row row : rows) {
                        // Initialised before getQuarter or isCoach is read.
                        row.initialize();

                        int quarter = row.getQuarter();
                        ArrayList<Row> quarterPlays = quartersMap.get(quarter);
                        if (quarterPlays == null) {
                            quarterPlays = new ArrayList<Row>();
                            quartersMap.put(quarter, quarterPlays);
                        }
                        quarterPlays.add(row);

                        if (mSupportCoach && row.isCoach()) {
                            ArrayList<Row> quarterCoachs = coachsMap.get(quarter);
                            if (quarterCoachs == null) {
                                quarterCoachs = new ArrayList<Row>();
                                coachsMap.put(quarter, quarterCoachs);
                            }
                            quarterCoachs.add(row);
                        }
                    }

                    if (!quartersMap.isEmpty()) {
                        PlayByPlayResult result = new PlayByPlayResult();
                        result.all = quartersMap;
                        // coach stays null when the feed has no coach rows, which resetCoaches
                        // treats as having no coaches.
                        if (mSupportCoach && !coachsMap.isEmpty()) {
                            result.coach = coachsMap;
                        }
                        return result;
                    }
                }
            }

            return null;
        }

        @Override
        protected void onError(TaskError error, boolean isRefresh) {
            // Errors during a refresh are ignored so the content already shown stays on screen.
            if (!isRefresh) {
                mTaskSuccess = false;
                showError(error, "noDataMessage_PlayByPlay");
            }
        }

        @Override
        protected void onPostExecute(PlayByPlayResult result, boolean isRefresh) {
            // Every result rebuilds the all-plays list from scratch, while the coach list is
            // rebuilt through resetCoaches according to the account's coach type.
            mTaskSuccess = true;
            showContent();

            StringBuilder sb = new StringBuilder();
            NFLFragment fragment = getFragment();
            Resources resources = fragment.getResources();
            LayoutInflater inflater = fragment.getInflater();
            NFLTeamsManager teamsManager = NFLTeamsManager.getInstance();

            if (mSupportCoach) {
                mAllContainer.removeAllViews();
                inflatePlayByPlay(result.all, mAllContainer, sb, resources, inflater, teamsManager, -1, false);

                // Relies on show having set mAccount before the task was created.
                int coachType = mAccount.getCoachType(mGame);
                resetCoaches(result, coachType, isRefresh, sb, resources, inflater, teamsManager);

            } else {
                mContent.removeAllViews();
                inflatePlayByPlay(result.all, mContent, sb, resources, inflater, teamsManager, -1, false);
            }
        }

        @Override
        protected boolean refreshable(PlayByPlayResult result, TaskError error) {
            return true;
        }

        /**
         * Rebuilds only after a first result exists and only when the account's coach type has
         * changed since then, passing isRefresh true so an absent coach map leaves the current
         * views alone.
         */
        private void resetCoaches() {
            if (mSupportCoach && mAccount != null && mLastResult != null && mLastCoachType != null) {
                int coachType = mAccount.getCoachType(mGame);
                if (coachType != mLastCoachType) {
                    StringBuilder sb = new StringBuilder();
                    NFLFragment fragment = getFragment();
                    Resources resources = fragment.getResources();
                    LayoutInflater inflater = fragment.getInflater();
                    NFLTeamsManager teamsManager = NFLTeamsManager.getInstance();

                    resetCoaches(mLastResult, coachType, true, sb, resources, inflater, teamsManager);
                }
            }
        }

        /**
         * Coach type 1 shows the no-data message, type 2 falls through to type 0 with a row cap,
         * and type 0 lists every coach row. Any other type leaves the container unchanged.
         * foundLastSelected starts true, so a re-seek happens only when a rebuild lost the
         * previous selection.
         */
        private void resetCoaches(PlayByPlayResult result, int coachType, boolean isRefresh, StringBuilder sb, Resources resources, LayoutInflater inflater, NFLTeamsManager teamsManager) {
            mLastResult = result;
            mLastCoachType = coachType;

            boolean foundLastSelected = true;
            int selectedCoachesCount = -1;

            switch (coachType) {
            case 1:
                inflateNoCoaches(inflater);
                break;

            case 2:
                selectedCoachesCount = mSelectedCoachesCount;

                //noinspection fallthrough
            case 0:
                if (result.coach != null) {
                    mCoachContainer.removeAllViews();
                    foundLastSelected = inflatePlayByPlay(result.coach, mCoachContainer, sb, resources, inflater, teamsManager, selectedCoachesCount, true);
                } else if (!isRefresh) {
                    inflateNoCoaches(inflater);
                }
                break;
            }

            setShowCoach(mShowCoach);

            // For example, when a type 2 cap drops the previously selected row, the selection
            // moves to the row nearest mSeekTime.
            if (mShowCoach && !foundLastSelected) {
                trySeekCoach(true, false);
            }
        }

        /**
         * Replaces all coach rows with one error-styled TextView carrying the data-not-found text.
         */
        private void inflateNoCoaches(LayoutInflater inflater) {
            mCoachContainer.removeAllViews();
            TextView textView = (TextView) inflater.inflate(R.layout.nl_comp_games_video_game_base_tab_holder_error_tablet, mCoachContainer, false);
            textView.setVisibility(View.VISIBLE);
            textView.setText(getErrorString(TaskError.DATA_NOT_FOUND, "noDataMessage_PlayByPlay"));
            mCoachContainer.addView(textView);
        }

        /**
         * Adds a title per quarter and a row per play to container. When coachSelection is set,
         * the id of the selected coach is remembered, the selection is cleared, and the row with
         * the same id is reselected. The return value says whether that row was found. A positive
         * selectedCount caps the play rows added; -1 means no cap.
         */
        private boolean inflatePlayByPlay(TreeMap<Integer, ArrayList<Row>> result, ViewGroup container, StringBuilder sb, Resources resources, LayoutInflater inflater,
                NFLTeamsManager teamsManager, int selectedCount, boolean coachSelection) {
            boolean foundLastSelected = false;
            int lastId = -1;

            if (coachSelection) {
                Row coachRow = getCurrentCoach();
                if (coachRow != null) {
                    lastId = coachRow.getId();
                }
                mCurrentSelected = null;
            }

            int count = 0;
            for (int quarter : result.keySet()) {
                TextView title = (TextView) inflater.inflate(R.layout.nl_item_video_quarter_title_tablet, container, false);
                title.setText(GamesResourcesUtil.getQuarter(resources, quarter));
                container.addView(title);

                ArrayList<Row> playsList = result.get(quarter);
                for (Row play : playsList) {
                    ClickContextableLinearLayout subView = (ClickContextableLinearLayout) inflater.inflate(R.layout.nl_item_video_pbp_content_row_tablet, container, false);
                    subView.setClickContext(PlayByPlayHolder_Tablet.this);

                    NFLTeamsManager.NFLTeam team = teamsManager.getNFLTeamByAbbr(play.getPossessionTeam());
                    if (team != null) {
                        ImageView iconImgView = (ImageView) subView.findViewById(R.id.quarterDetailsImg);
                        NFLTeamImageUtil.setTeamImage(getImageContext(), team, iconImgView, team.res_Logo);
                    }

                    // The shared builder is cleared for every row; the title reads "down &
                    // distance @ yardline" only when getTouchDown returns text, otherwise it is
                    // empty.
                    sb.setLength(0);
                    String touchDown = GamesResourcesUtil.getTouchDown(resources, play.getDown());
                    if (touchDown != null) {
                        sb.append(touchDown);
                        sb.append(STRING_AND);
                        sb.append(play.getDistance());
                        sb.append(STRING_AT);
                        sb.append(play.getYardLine());
                    }
                    TextView tv = (TextView) subView.findViewById(R.id.quarterDetailsTxt_Title);
                    tv.setText(sb.toString());

                    tv = (TextView) subView.findViewById(R.id.quarterDetailsTxt_Date);
                    tv.setText(play.getClockTime());

                    tv = (TextView) subView.findViewById(R.id.quarterDetailsTxt_Des);
                    tv.setText(play.getPlayDescription());

                    // Play types 1 to 6 map to marker drawables; any other type leaves the icon
                    // background unchanged.
                    int iconResId = 0;
                    int type = play.getType();

                    switch (type) {
                    case 1:
                        iconResId = R.drawable.nl_comp_video_big_play_mark_score_tablet;
                        break;

                    case 2:
                        iconResId = R.drawable.nl_comp_video_big_play_mark_attempt_tablet;
                        break;

                    case 3:
                        iconResId = R.drawable.nl_comp_video_big_play_mark_bigplay_tablet; 
                        break;

                    case 4:
                        iconResId = R.drawable.nl_comp_video_big_play_mark_intercept_tablet;
                        break;

                    case 5:
                        iconResId = R.drawable.nl_comp_video_big_play_mark_fumble_tablet; 
                        break;

                    case 6:
                        iconResId = R.drawable.nl_comp_video_big_play_mark_review_tablet; 
                        break;
                    }

                    if (iconResId > 0) {
                        subView.findViewById(R.id.playTypeIcon).setBackgroundResource(iconResId);
                    }

                    // Only these rows get the arrow, the click listener and the Row tag; untagged
                    // rows are ignored by onClick, trySeekCoach and getNextCoach.
                    if (coachSelection || play.getArchiveTime() > 0) {
                        // Only the first row with the remembered id is reselected; lastId stays -1
                        // when nothing was selected before.
                        if (coachSelection && !foundLastSelected && lastId == play.getId()) {
                            setSelected(subView, true);
                            mCurrentSelected = subView;
                            foundLastSelected = true;
                        }

                        VisibilityContextableView arrowView = (VisibilityContextableView) subView.findViewById(R.id.arrow);
                        // The arrow is given this holder as its visibility context, whose
                        // getVisibility follows mClickable.
                        arrowView.setVisibilityContext(PlayByPlayHolder_Tablet.this);
                        arrowView.setVisibility(View.VISIBLE);

                        subView.setOnClickListener(PlayByPlayHolder_Tablet.this);
                        subView.setTag(play);
                    }

                    container.addView(subView);

                    // A positive selectedCount caps the number of rows added
                    if (selectedCount > 0) {
                        // Counts play rows, not titles: with a cap of 20 and quarters of 15 and 10
                        // plays, all 15 rows and then 5 more are added before returning, and later
                        // quarters get no title.
                        if (++count >= selectedCount) {
                            return foundLastSelected;
                        }
                    }
                }
            }

            return foundLastSelected;
        }
    }

    /**
     * Implemented by the video player: seekTo takes a row's archive time and loadCoach a coach
     * row's id or one of the two negative codes.
     */
    public static interface VideoProvider {
        /**
         * @param clipId: <li>if clipId >= 0, the coach clip to show <li>if clipId == {@link #COACH_CLIP_END}, there is no further coach clip <li>if clipId ==
         *                {@link #COACH_CLIP_NOT_FOUND}, no matching coach clip was found
         */
        void loadCoach(int clipId);

        void seekTo(int archivePosition);
    }

    /**
     * all is set whenever doInBackground returns a result; coach stays null without coach support
     * or without coach rows.
     */
    private static class PlayByPlayResult {
        public TreeMap<Integer, ArrayList<Row>> all;
        public TreeMap<Integer, ArrayList<Row>> coach;
    }

}
