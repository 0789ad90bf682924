/*
 * A tablet sliding panel that plays one selected game's video above a content area. Its video tabs
 * choose broadcast, condensed or coach film, and its content tabs choose play-by-play, scoring
 * summary or stats. show() resets the game state held in GameHelper and the player in
 * VideoManager, then selects default tabs and requests a stream. loadVideo() sends coach
 * selections through the play-by-play holder, which calls back into loadCoach(), and sends other
 * tabs to a stream request whose result VideoManager opens and seeks. mSeekWhenPrepared carries a
 * pending broadcast position between these steps. onFinishInflate() must run before
 * initialize(fragment), and that before show(), since each uses fields the earlier one sets.
 */
package com.garlavo.android.nfl.shaw.library.widget.game;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garlavo.android.nfl.library.NFLTeamsManager;
import com.garlavo.android.nfl.library.NFLVideoManager;
import com.garlavo.android.nfl.library.analytic.AnalyticsTracker;
import com.garlavo.android.nfl.library.analytic.param.GameParams;
import com.garlavo.android.nfl.library.analytic.param.GameSelectedParams;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.WeeklyGames;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.bean.bigplay.Mark;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.game.pbp.PlayByPlay;
import com.garlavo.android.nfl.library.bean.stream.StreamContext;
import com.garlavo.android.nfl.library.bean.stream.StreamRequest;
import com.garlavo.android.nfl.library.bean.stream.StreamResult;
import com.garlavo.android.nfl.library.bean.stream.impl.GameCoachStreamRequest;
import com.garlavo.android.nfl.library.bean.stream.impl.GameStreamRequest;
import com.garlavo.android.nfl.library.holder.BaseTabHolder_Tablet;
import com.garlavo.android.nfl.library.holder.ScheduleBarHolder;
import com.garlavo.android.nfl.library.holder.game.PlayByPlayHolder_Tablet;
import com.garlavo.android.nfl.library.holder.game.ScoringSummaryHolder_Tablet;
import com.garlavo.android.nfl.library.holder.game.StatsHolder_Tablet;
import com.garlavo.android.nfl.library.util.FullscreenHelper;
import com.garlavo.android.nfl.library.util.NFLMessageUtil;
import com.garlavo.android.nfl.library.util.NLMediaRequestUtil;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.android.nfl.library.widget.SlidingView;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.android.nfl.shaw.library.fragment.GamesFragment_Shaw_Tablet;
import com.garlavo.common.application.Log;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.connection.image.ImageTaskContext;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.impl.CommonVideoController;

public class VideoGameView_Shaw_Tablet extends SlidingView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ScheduleBarHolder.EventsListener, PlayByPlayHolder_Tablet.VideoProvider {

    /**
     * Default passed to ParseUtil.parseLong together with the "condensedDuration" config value in
     * initialize(fragment); the result becomes the refresh interval handed to PlayByPlayTask.
     */
    private static final long DEFAULT_NORMAL_REFRESH_FREQUENCY = 300000;

    /**
     * Read once in the constructor. When true and the current data reports a game-rewind block,
     * every video or coach load stops at onBlockChanged(true) instead of requesting a stream.
     */
    private final boolean IS_GAME_REWIND;

    /**
     * Loaded lazily by isCurrentWeek() and kept once they are non-blank, so later calls reuse the
     * first season and week found.
     */
    private String CURRENT_SEASON, CURRENT_WEEK;

    private VideoTabs mVideoTabs;

    private RadioGroup mContentTabs;
    private ImageButton mArrowButton;
    private ViewGroup mContentContainer;

    private PlayByPlayTask mPlayByPlayTask;
    private PlayByPlayHolder_Tablet mPlayByPlayHolder;

    /**
     * Broadcast position to restore once a stream is prepared. Most load paths reset it to 0, and
     * onLoadingVideoComplete seeks to it only for the broadcast tab when it is positive.
     */
    private int mSeekWhenPrepared;
    private long mNormalRefreshFrequency;

    private View mScoreOff;

    private View mTeamLogoView;

    private AnalyticsTracker mAnalyticsTracker;
    private GamesFragment_Shaw_Tablet mGamesFragment;
    private TaskContext mTaskContext;
    private ImageTaskContext mImageContext;
    private ScheduleBarHolder mFullScreenHolder;
    private VideoManager mVideoManager;
    private GameHelper mGameHelper;

    private BaseTabHolder_Tablet mLastHolder;
    /**
     * Kept true while show() checks its default tabs, so VideoTabs.onCheckedChanged skips loading
     * video and show() makes the single load itself.
     */
    private boolean mBlockVideoTabChecked;


    /**
     * When coach film finishes on the coach tab, the play-by-play holder moves on to the next
     * coach clip. This only happens if coach support is configured and the holder already exists.
     */
    private MediaControl.OnCompletionListener mOnCompletionListener = new MediaControl.OnCompletionListener() {
        @Override
        public void onCompletion() {
            if (mGameHelper.supportCoach && mVideoTabs.getCheckedTabsId() == R.id.tabs_video_coach && mPlayByPlayHolder != null) {
                mPlayByPlayHolder.showNextCoach();
            }
        }
    };

    /**
     * A restart always plays the checked tab again from the start. It ignores the requested
     * seekPosition, clears the pending seek and passes -1 as the old tab so no position carries
     * over.
     */
    private MediaControl.OnRequestRestartListener mOnRequestRestartListener = new MediaControl.OnRequestRestartListener() {
        @Override
        public boolean onRequestRestart(Long seekPosition) {
            mSeekWhenPrepared = 0;
            loadVideo(mVideoTabs.getCheckedTabsId(), -1, mSeekWhenPrepared);
            return true;
        }
    };


    /**
     * The controller reports full-screen changes here, and toggleParentFullScreen() applies them
     * to this view's layout.
     */
    private MediaControl.OnFullScreenChangedListener mOnFullScreenChangedListener = new MediaControl.OnFullScreenChangedListener() {
        @Override
        public void onFullScreenChanged(boolean fullscreen) {
            toggleParentFullScreen(mVideoManager.getVideoView(), fullscreen);
        }
    };

    private boolean mFullscreen = false;
    /**
     * Passed to both FullscreenHelper.fullscreen and FullscreenHelper.rollback, so leaving full
     * screen undoes the same entry.
     */
    private FullscreenHelper.FullscreenToken mFullscreenToken = new FullscreenHelper.FullscreenToken();

    /**
     * Content tab holders keyed by RadioButton id and created on first use by getTabHolder().
     * Destroying them leaves them in the map for reuse.
     */
    private SparseArray<BaseTabHolder_Tablet> mHolders = new SparseArray<>();
    /**
     * Starts from the configuration at construction. Later updates come only through
     * VideoTabs.onOrientationChanged.
     */
    private boolean mHorizontal = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

    public VideoGameView_Shaw_Tablet(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // Boolean.valueOf yields true only for the text "true" in any letter case, so a missing
        // config value leaves the block check off.
        IS_GAME_REWIND = Boolean.valueOf(ConfigManager.getValue("gameRewindDisableVideo"));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The controller must exist in the inflated layout. Every listener is attached before
        // VideoManager wraps it, so completion, restart and full-screen events reach this view.
        CommonVideoController controller = (CommonVideoController) findViewById(R.id.d_video_controller);
        controller.setOnCompletionListener(mOnCompletionListener);
        controller.setOnFullScreenChangedListener(mOnFullScreenChangedListener);
        controller.setOnRequestRestartListener(mOnRequestRestartListener);


        // GameHelper is built first because VideoManager needs its account, and VideoTabs and
        // onScoreChanged() below use the manager.
        mGameHelper = new GameHelper();
        mVideoManager = new VideoManager(mGameHelper.account);
        mVideoManager.initialize(controller);
        mVideoManager.registerReceiver(getContext());


        mScoreOff = findViewById(R.id.score_off);
        mTeamLogoView = findViewById(R.id.team_logo_view);

        mContentContainer = (ViewGroup) findViewById(R.id.contnet_container);
        mContentTabs = (RadioGroup) findViewById(R.id.tabs_content);
        mArrowButton = (ImageButton) findViewById(R.id.arrow);

        mVideoTabs = new VideoTabs();
        // Only direct RadioButton children of the content group receive this view as their
        // listener. Video tab buttons are wired separately by VideoTabs.
        setOnCheckedChangeListener(mContentTabs);
        mArrowButton.setOnClickListener(this);

        initialize(findViewById(R.id.top), findViewById(R.id.bottom));
        // Applies the saved score-display setting right away, so the score overlay and big-play
        // state are correct before any game is shown.
        onScoreChanged();
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // A RuntimeException while restoring child state is logged and dropped, so the view comes
        // back with its default state instead of crashing.
        try {
            super.dispatchRestoreInstanceState(container);
        } catch (RuntimeException e) {
            Log.w("VideoGameView", "Error to restore instance state.");
        }
    }

    @Override
    protected void onToggleStart(boolean showStart) {
        super.onToggleStart(showStart);
        mArrowButton.setImageResource(showStart ? R.drawable.nl_page_games_video_game_arrow_hide_tablet : R.drawable.nl_page_games_video_game_arrow_show_tablet);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the newly checked content button acts. The button being unchecked also fires with
        // isChecked false and is ignored.
        if (isChecked) {
            ViewParent parent = buttonView.getParent();
            if (parent == mContentTabs) {
                if (mLastHolder != null) {
                    mLastHolder.hide();
                }
                // Checking the play-by-play tab here is what first creates mPlayByPlayHolder.
                // loadVideo() does nothing until that holder exists.
                mLastHolder = getTabHolder(buttonView.getId());

                if (mLastHolder != null) {
                    mLastHolder.show(mGamesFragment, mTaskContext, mImageContext, mContentContainer, mGameHelper.season, mGameHelper.game);
                }

                // The analytics event reads mLastHolder and the current game, so it relies on a
                // holder being found and a game having been set by show().
                if (mAnalyticsTracker != null) {
                    final GameSelectedParams params = new GameSelectedParams();
                    params.gameType = mLastHolder.getTabType();
                    params.week = mGameHelper.week;
                    params.awayTeam = NFLTeamsManager.getInstance().getNFLTeamByAbbr(mGameHelper.game.getAwayTeam().getId());
                    params.homeTeam = NFLTeamsManager.getInstance().getNFLTeamByAbbr(mGameHelper.game.getHomeTeam().getId());
                    mAnalyticsTracker.trackGameSelected(params);
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrow:
                toggle();
                break;
        }
    }

    @Override
    public void onPageChanged(int position) {

    }

    @Override
    public void onGameSelectedByScheduleBar(Game selected, String week, String season) {

    }

    /**
     * Back is consumed only in full screen, where it leaves full screen. Otherwise it returns
     * false so the caller can handle it.
     */
    public boolean onBackPressed() {
        boolean handled = false;
        if (mFullscreen) {
            setFullscreen(false);
            handled = true;
        }
        return handled;
    }

    public void onOrientationChanged(boolean isLanscape) {
        mVideoTabs.onOrientationChanged(isLanscape);
    }

    /**
     * With scores hidden, the score-off overlay shows and big plays are disabled in the video
     * manager. With scores shown, the reverse applies.
     */
    public void onScoreChanged() {
        boolean showScore = SettingsUtil.getDisplayScores(getContext());
        mScoreOff.setVisibility(showScore ? GONE : VISIBLE);
        mVideoManager.setBigPlayEnabled(showScore);
    }


    public void initialize(GamesFragment_Shaw_Tablet fragment) {
        mGamesFragment = fragment;
        mTaskContext = fragment.getTaskContext();
        mImageContext = fragment.getImageTaskContext();

        mAnalyticsTracker = fragment.getAnalyticsTracker();

        // An interval missing from config falls back to DEFAULT_NORMAL_REFRESH_FREQUENCY through
        // parseLong's default argument.
        mNormalRefreshFrequency = ParseUtil.parseLong(ConfigManager.getValue("condensedDuration", true), DEFAULT_NORMAL_REFRESH_FREQUENCY);
        if (mGameHelper.supportCoach) {
            mVideoTabs.supportCoachTab();
        }
    }


    @Override
    public void seekTo(int position) {
        // The position is stored as well as applied, so a broadcast stream that loads later can
        // seek to it in onLoadingVideoComplete.
        mSeekWhenPrepared = position;
        mVideoManager.seekTo(position);
    }

    /**
     * Called each time a game is picked. It works for both the same game and a new one, but resets
     * tabs and holders only when GameHelper marks the game different.
     */
    public void show(Game game, String week, String season) {

        setVisibility(VISIBLE);

        // Stops the previous play-by-play refresh and any pending stream task before the helper
        // switches games, so late results cannot apply to the new game.
        destroyTasks();
        mVideoManager.releaseVideo();

        mSeekWhenPrepared = 0;
        mGameHelper.resetGame(game, week, season);
        // Computed after resetGame, because initializeScheduleIfNeeded() and the full-screen
        // holder both read this flag.
        mGameHelper.isCurrentWeek = isCurrentWeek(season, week);

        mVideoManager.resetGame(game);
        mVideoTabs.resetVideoTabs();

        if (mGameHelper.isCurrentWeek) {
            initializeScheduleIfNeeded(game);
        }

        if (mFullScreenHolder != null) {
            mFullScreenHolder.setCurrentGame(game, mGameHelper.isCurrentWeek);
        }


        // Play-by-play marks are fetched and refreshed only for games whose status is final. Live
        // games skip the task entirely.
        if (!mGameHelper.isLiveGame) {
            mPlayByPlayTask = new PlayByPlayTask(game, season);
            mPlayByPlayTask.refresh(mNormalRefreshFrequency);
        }

        if (mTeamLogoView != null) {
            if (!mGameHelper.isLiveGame) {
                resetTeamLogoView(game);
                mTeamLogoView.setVisibility(VISIBLE);
            } else {
                mTeamLogoView.setVisibility(GONE);
            }
        }

        // While this flag is set, checking the default tabs below fires the tab listeners without
        // loading video. The explicit loadVideo call just before the flag is cleared does the one
        // load.
        mBlockVideoTabChecked = true;
        // For a new game or a changed status, the cached holders are destroyed and both groups are
        // cleared first. Checking the defaults then fires listeners even when those same ids were
        // already checked.
        if (mGameHelper.isDifferentGame) {
            int count = mHolders.size();
            for (int i = 0; i < count; i++) {
                BaseTabHolder_Tablet holder = mHolders.valueAt(i);
                if (holder != null) {
                    holder.destroy();
                }
            }
            mContentTabs.clearCheck();
            mVideoTabs.clearCheck();
            mContentTabs.check(R.id.tab_play_by_play);
            mVideoTabs.check(R.id.tabs_video_broadcast);
        }
        // Play-by-play entries are clickable only for final games. loadVideo() next may narrow
        // this further for the condensed tab.
        mPlayByPlayHolder.setClickable(mGameHelper.isLiveGame ? false : true);
        // Passes -1 as the old tab, so neither seek carry-over rule in loadVideo(int, int, int)
        // applies and playback starts fresh.
        loadVideo(mVideoTabs.getCheckedTabsId(), -1, mSeekWhenPrepared);
        mBlockVideoTabChecked = false;
    }

    public void onAccountChanged(BaseAccount account, boolean loadVideo) {
        if (mPlayByPlayHolder != null) {
            mPlayByPlayHolder.onAccountChanged();
        }
        setFullscreen(false);
    }

    public void onFreeGameChanged() {
        if (mPlayByPlayHolder != null) {
            mPlayByPlayHolder.onAccountChanged();
        }
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        mVideoManager.setFullScreen(fullscreen);
    }

    public void setCurrentWeeklyGames(WeeklyGames weeklyGames, Boolean reload) {
        if (mFullScreenHolder != null) {
            mFullScreenHolder.setCurrentWeeklyGames(weeklyGames, reload);
        }
    }

    public void destoryViews() {
        this.destory();
        Context context = getContext();
        mVideoManager.releaseVideo();
        mVideoManager.unRegisterReceiver(context);
        mVideoManager.onActivityDestroy(context);

        if (mFullScreenHolder != null) {
            mFullScreenHolder.unRegisterReceiver(getContext());
        }
    }

    public void destory() {
        destroyTasks();

        mSeekWhenPrepared = 0;
        mGameHelper.game = null;
        mGameHelper.season = null;
        mGameHelper.week = null;

        mLastHolder = null;

        mVideoManager.destroy();
        int count = mHolders.size();
        for (int i = 0; i < count; i++) {
            BaseTabHolder_Tablet holder = mHolders.valueAt(i);
            if (holder != null) {
                holder.destroy();
            }
        }

        setVisibility(View.GONE);
    }

    /**
     * Routes a video tab change. oldId and lastSeek let the position move between broadcast and
     * coach film. Example: leaving broadcast at 90000 for coach passes 90000 to showCoach, and
     * with lastSeek 0 it uses the player's current position instead.
     */
    public void loadVideo(int tabId, int oldId, int lastSeek) {
        if (mPlayByPlayHolder != null) {
            mSeekWhenPrepared = 0;
            mPlayByPlayHolder.setClickable(tabId != R.id.tabs_video_condensed);
            if (tabId == R.id.tabs_video_coach) {
                // Switching from the broadcast keeps its playback position for the coach film
                int seek = 0;
                // The oldId >= 0 check covers callers that pass -1 and a group with nothing
                // checked, which reports -1.
                if (oldId >= 0 && oldId == R.id.tabs_video_broadcast) {
                    seek = lastSeek > 0 ? lastSeek : (int) mVideoManager.getCurrentPosition();
                }

                mPlayByPlayHolder.showCoach(seek);
            } else {
                // Returning from coach film to broadcast stores the holder's coach seek time, and
                // onLoadingVideoComplete applies it once the broadcast stream loads.
                if (tabId == R.id.tabs_video_broadcast && oldId >= 0 && oldId == R.id.tabs_video_coach) {
                    mSeekWhenPrepared = mPlayByPlayHolder.getCurrentSeekTime();
                }

                mPlayByPlayHolder.hideCoach();
                loadVideo(tabId);
            }
        }
    }

    /**
     * Requests the stream for one video tab. It first releases current playback, then runs the
     * permission check. A stream request is built only when checkPermission() returns true.
     */
    public void loadVideo(int tabId) {

        // The block is checked before anything is released, so the error message from
        // onBlockChanged replaces the player state.
        if (IS_GAME_REWIND && CustomData.getCurrentInstance().isGameRewindIsBlock()) {
            mVideoManager.onBlockChanged(true);
        } else {
            mVideoManager.releaseVideo();
            boolean showMessage = mVideoManager.checkPermission();
            if (showMessage) {
                StreamContext context = StreamContext.newInstance(getContext(), showMessage);
                // The last flags tell the request whether the game is live, whether the condensed
                // tab is the target, and the account's VIP status.
                GameStreamRequest request = new GameStreamRequest(context, mGameHelper.game, mGameHelper.season, tabId, mGameHelper.isLiveGame, tabId == R.id.tabs_video_condensed, mGameHelper.isVip);
                mVideoManager.loadVideoUrl(mTaskContext, request);
            } else if (mVideoManager.getAccount().canShowMessage(1)) {
                NFLMessageUtil.showNFLMessage(getContext(), 2);
            }
        }
    }


    /**
     * Called back by the play-by-play holder with a coach clip index. -1 releases with the
     * coach-unavailable message, -2 releases with an empty message, and other values request that
     * clip.
     */
    @Override
    public void loadCoach(int index) {
        if (IS_GAME_REWIND && CustomData.getCurrentInstance().isGameRewindIsBlock()) {
            mVideoManager.onBlockChanged(true);
        } else {
            if (index == -1) {
                mVideoManager.releaseVideo(getResources().getString(R.string.VIDEO_COACH_UNAVAILABLE));
            } else if (index == -2) {
                mVideoManager.releaseVideo("");
            } else {
                mVideoManager.releaseVideo();
                boolean showMessage = mVideoManager.checkPermission();
                if (showMessage) {
                    StreamContext context = StreamContext.newInstance(getContext(), showMessage);
                    GameCoachStreamRequest request = new GameCoachStreamRequest(context, mGameHelper.game, index, mGameHelper.isVip);
                    mVideoManager.loadVideoUrl(mTaskContext, request);
                }
                // This message check runs whether or not the permission check allowed the clip to
                // load.
                if (mVideoManager.getAccount().canShowMessage(4)) {
                    NFLMessageUtil.showNFLMessage(getContext(), 1);
                }
            }
        }
    }

    /**
     * Applies a full-screen change to the view tree. mFullscreen is set first because
     * resetTabsVisibile() reads it to decide whether the video tabs stay hidden.
     */
    public void toggleParentFullScreen(View film, boolean fullscreen) {
        mFullscreen = fullscreen;
        // Any slide animation is stopped, and the orientation reset re-applies the scroll limits
        // and hides the tabs, before the parent switches modes.
        abortAnimation();
        mVideoTabs.onOrientationChanged(mHorizontal);
        super.setFullscreen(fullscreen);
        mVideoManager.setControllerTitleMargin(fullscreen);
        mVideoTabs.resetTabsVisibile();
        // Entering full screen hides the bottom content and shows the schedule bar only when it
        // reports the current week. Leaving reverses both and rolls the film view back through the
        // same token.
        if (fullscreen) {
            getBottomView().setVisibility(GONE);
            FullscreenHelper.fullscreen(film, mFullscreenToken);
            if (mFullScreenHolder != null && mFullScreenHolder.isCurrentWeek()) {
                mFullScreenHolder.showDirectly();
            }
        } else {
            if (mFullScreenHolder != null && mFullScreenHolder.isShown()) {
                mFullScreenHolder.hideDirectly();
            }
            getBottomView().setVisibility(VISIBLE);
            FullscreenHelper.rollback(mFullscreenToken);
        }
    }

    public boolean isFullScreen() {
        return mFullscreen;
    }

    private void initializeScheduleIfNeeded(Game game) {
    }

    /**
     * Blank season or week is never the current week. Example: week "5" and season "2019" match
     * only when the stored current values equal them, ignoring letter case.
     */
    private boolean isCurrentWeek(String season, String week) {
        if (StringUtil.isAllBlankSpace(season) || StringUtil.isAllBlankSpace(week)) {
            return false;
        }

        // Each cached value is fetched only while it is still blank, so a missing current value is
        // looked up again on the next call.
        if (StringUtil.isAllBlankSpace(CURRENT_SEASON)) {
            CURRENT_SEASON = CustomData.getCurrentInstance().getCurrentSeason();
        }
        if (StringUtil.isAllBlankSpace(CURRENT_WEEK)) {
            CURRENT_WEEK = CustomData.getCurrentInstance().getCurrentWeek();
        }

        return week.equalsIgnoreCase(CURRENT_WEEK) && season.equalsIgnoreCase(CURRENT_SEASON);
    }

    /**
     * Sends a play-mode analytics event for the chosen video tab. It needs both a tracker and a
     * current game, and the type label comes from the checked button's visible text.
     */
    private void trackEvent(int tabId) {

        if (mAnalyticsTracker != null && mGameHelper.game != null) {
            final GameParams params = new GameParams();
            switch (tabId) {
                case R.id.tabs_video_broadcast:
                    // The broadcast tab reports "FULL_GAME" for a non-final game and "VOD" for a
                    // final one. Unknown tab ids leave videoType unset.
                    if (mGameHelper.isLiveGame) {
                        params.videoType = "FULL_GAME";
                    } else {
                        params.videoType = "VOD";
                    }
                    break;
                case R.id.tabs_video_condensed:
                    params.videoType = "COND";
                    break;
                case R.id.tabs_video_coach:
                    params.videoType = "CF";
                    break;
            }

            params.type = getOmnitureVideoType(tabId);
            params.event = "playmode";

            NFLTeamsManager mgr = NFLTeamsManager.getInstance();
            params.week = mGameHelper.week;
            params.awayTeam = mgr.getNFLTeamByAbbr(mGameHelper.game.getAwayTeam().getId()).city;
            params.homeTeam = mgr.getNFLTeamByAbbr(mGameHelper.game.getHomeTeam().getId()).city;

            // The event is sent only when isAllBlankSpace does not report the city names as blank.
            if (!StringUtil.isAllBlankSpace(params.awayTeam, params.homeTeam)) {
                mAnalyticsTracker.trackGame(params);
            }
        }
    }

    private void destroyTasks() {
        if (mPlayByPlayTask != null) {
            mPlayByPlayTask.destroy();
            mPlayByPlayTask = null;
        }
        mVideoManager.destroyTask();
    }

    /**
     * Returns the cached holder for a content tab id or builds it on first request. Negative ids
     * and unknown ids return null and nothing is stored.
     */
    private BaseTabHolder_Tablet getTabHolder(int id) {
        if (id < 0) {
            return null;
        }

        BaseTabHolder_Tablet holder = mHolders.get(id);
        if (holder == null) {
            if (id == R.id.tab_play_by_play) {
                // The play-by-play holder is also kept in its own field, because video loading and
                // coach playback call it directly.
                holder = mPlayByPlayHolder = new PlayByPlayHolder_Tablet(this, mGameHelper.supportCoach);
            } else if (id == R.id.tab_scoring_summary) {
                holder = new ScoringSummaryHolder_Tablet();
            } else if (id == R.id.tab_stats) {
                holder = new StatsHolder_Tablet();
            }

            if (holder != null) {
                mHolders.put(id, holder);
            }
        }

        return holder;
    }

    private void setOnCheckedChangeListener(RadioGroup group) {
        if (group != null) {
            View child;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                child = group.getChildAt(i);
                if (child instanceof RadioButton) {
                    ((RadioButton) child).setOnCheckedChangeListener(this);
                }
            }
        }
    }

    /**
     * Returns null for non-positive ids or ids with no matching RadioButton in this view.
     */
    private String getOmnitureVideoType(int tabId) {
        String videoType = null;
        if (tabId > 0) {
            RadioButton button = (RadioButton) this.findViewById(tabId);
            if (button != null) {
                videoType = button.getText().toString();
            }
        }
        return videoType;
    }

    private void resetTeamLogoView(Game game) {
        NFLTeamsManager mgr = NFLTeamsManager.getInstance();
        NFLTeamsManager.NFLTeam awayTeam = mgr.getNFLTeamByAbbr(game.getAwayTeam().getId());
        NFLTeamsManager.NFLTeam homeTeam = mgr.getNFLTeamByAbbr(game.getHomeTeam().getId());

        ((TextView) mTeamLogoView.findViewById(R.id.teamCity_Left)).setText(awayTeam.city);
        ((TextView) mTeamLogoView.findViewById(R.id.teamCity_Right)).setText(homeTeam.city);
        ((TextView) mTeamLogoView.findViewById(R.id.teamName_Left)).setText(awayTeam.team);
        ((TextView) mTeamLogoView.findViewById(R.id.teamName_Right)).setText(homeTeam.team);

        ((ImageView) mTeamLogoView.findViewById(R.id.teamHelmet_Left)).setImageResource(awayTeam.res_Helmet_L);
        ((ImageView) mTeamLogoView.findViewById(R.id.teamHelmet_Right)).setImageResource(homeTeam.res_Helmet_R);
    }


    /**
     * Per-view game and account state shared by the outer view, the video manager and the tab
     * classes. The account and config flags are read once, at construction.
     */
    private class GameHelper {

        private Game game;
        private String season, week;
        private boolean isDifferentGame, isLiveGame, isCurrentWeek, isVip;

        private BaseAccount account;
        private boolean supportCoach, supportBlackoutAvailable;

        public GameHelper() {
            account = CustomData.getCurrentInstance().getAccount();
            isVip = account.isVIP();

            supportCoach = ParseUtil.parseBoolean(ConfigManager.getValue("supportCoach", true));
            supportBlackoutAvailable = Boolean.valueOf(ConfigManager.getValue("showBlackoutAudio"));
        }

        public void resetGame(Game game, String week, String season) {
            // A game counts as different when Game.isSame reports a mismatch or its status
            // changed. The status comparison runs only when isSame matched, because of the
            // short-circuit.
            isDifferentGame = !Game.isSame(game, this.game) || game.getS() != this.game.getS();
            this.game = game;
            this.season = season;
            this.week = week;
            // Any status other than Game.S_FINAL is treated as live, and that drives the
            // play-by-play, clickability and stream choices.
            isLiveGame = game.getS() != Game.S_FINAL;
        }

        public int checkMediaPermission(Game dataBean, boolean live) {
            return account.checkMediaPermission(dataBean, live, supportBlackoutAvailable);
        }

    }

    /**
     * Fetches and parses the play-by-play feed into marks on a refresh cycle. refreshable returns
     * true for every result and error.
     */
    private class PlayByPlayTask extends Task<Mark[]> {

        private String mFeedUrl;

        public PlayByPlayTask(Game game, String season) {
            super(VideoGameView_Shaw_Tablet.this.mTaskContext);
            // The feed URL comes from a config template, filled with the season and the game id.
            mFeedUrl = ConfigManager.getValue("gamePbpLiveFeedUrl", null,
                    new String[]{"season", season},
                    new String[]{"gameId", game.getId()});
        }

        @Override
        protected boolean onPreExecute(boolean refresh) {
            return true;
        }

        @Override
        protected Mark[] doInBackground() throws NotFoundException, ConnectionException, ParserException {
            PlayByPlay pbp = CommonParser.parse(mFeedUrl, new PlayByPlay());
            return Mark.convertMarks(pbp);
        }

        @Override
        protected boolean refreshable(Mark[] result, TaskError error) {
            return true;
        }

        @Override
        protected void onError(TaskError error, boolean refresh) {
        }

        @Override
        protected void onPostExecute(Mark[] result, boolean refresh) {
        }

    }

    private class VideoTabs implements CompoundButton.OnCheckedChangeListener, ScheduleBarHolder.VideoTabsManager {

        private View mContainer;
        private RadioGroup mVideoGroup;

        public VideoTabs() {
            mContainer = findViewById(R.id.tabs_video_container);

            mVideoGroup = (RadioGroup) findViewById(R.id.tabs_video);

            View child;
            int count = mVideoGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                child = mVideoGroup.getChildAt(i);
                if (child instanceof RadioButton) {
                    ((RadioButton) child).setOnCheckedChangeListener(this);
                }
            }
        }

        /**
         * The tabs are hidden for a live game in landscape, and in full screen. In every other
         * case they are visible.
         */
        public void resetTabsVisibile() {
            if (mGameHelper.isLiveGame && mHorizontal) {
                mContainer.setVisibility(View.GONE);
            } else if (mFullscreen) {
                mContainer.setVisibility(View.GONE);
            } else {
                mContainer.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Shows the coach tab and every other child, then styles the button row. With three
         * buttons the backgrounds become left, middle and right. With a single button the first
         * and last are the same, so it keeps its own background.
         */
        public void supportCoachTab() {
            View child;

            View firstButton = null;
            View lastButton = null;

            findViewById(R.id.tabs_video_coach).setVisibility(View.VISIBLE);
            int count = mVideoGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                child = mVideoGroup.getChildAt(i);
                child.setVisibility(View.VISIBLE);
                if (child instanceof RadioButton) {
                    if (firstButton == null) {
                        firstButton = child;
                    } else {
                        child.setBackgroundResource(R.drawable.nl_video_top_tab_middle_state);
                    }
                    lastButton = child;
                }
            }

            // The last button got the middle background inside the loop and is overwritten with
            // the right one here.
            if (firstButton != lastButton) {
                firstButton.setBackgroundResource(R.drawable.nl_video_top_tab_left_state);
                lastButton.setBackgroundResource(R.drawable.nl_video_top_tab_right_state);
            }
        }


        public void resetVideoTabs() {
            mContainer.setVisibility(View.GONE);
        }

        /**
         * Resets the sliding scroll range to the configured max height before recording the new
         * orientation. The tabs stay hidden until resetTabsVisibile() runs again.
         */
        public void onOrientationChanged(boolean isLanscape) {
            int maxHeight = getResources().getDimensionPixelSize(R.dimen.shaw_nl_video_sliding_max_h_tablet);
            setScroll(maxHeight, 0);

            mHorizontal = isLanscape;
            resetVideoTabs();
        }

        public void clearCheck() {
            mVideoGroup.clearCheck();
        }

        @Override
        public void check(int id) {
            mVideoGroup.check(id);
        }

        @Override
        public void setFullScreen(boolean fullscreen) {
            VideoGameView_Shaw_Tablet.this.setFullscreen(fullscreen);
        }

        /**
         * Fires for each video tab the user or show() checks. Only the checked button acts, and it
         * also syncs the full-screen schedule bar and tracks analytics even while loading is
         * blocked.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                int tabId = buttonView.getId();
                // Read inside the button's own callback, so this is the tab being left. After
                // clearCheck it is -1.
                int oldId = mVideoGroup.getCheckedRadioButtonId();

                // Takes the pending seek for loadVideo and clears the field, so an old position
                // cannot apply to a later load.
                int lastSeek = mSeekWhenPrepared;
                mSeekWhenPrepared = 0;

                // Top-bar tabs are enabled only for the broadcast tab of a final game.
                mVideoManager.setTopBarTabsEnabled(!mGameHelper.isLiveGame && tabId == R.id.tabs_video_broadcast);
                if (!mBlockVideoTabChecked) {
                    loadVideo(tabId, oldId, lastSeek);
                }
                if (mFullScreenHolder != null) {
                    mFullScreenHolder.checkId(tabId);
                }

                trackEvent(tabId);
            }
        }

        public int getCheckedTabsId() {
            return mVideoGroup.getCheckedRadioButtonId();
        }

    }

    private class VideoManager extends NFLVideoManager {
        public VideoManager(BaseAccount account) {
            super(account);
        }

        /**
         * A block shows the configured disable message. An unblock reloads the checked tab from
         * the start, and the assignment in the argument both clears the field and passes 0.
         */
        @Override
        protected void onBlockChanged(boolean block) {
            super.onBlockChanged(block);
            if (block) {
                setErrorMessage(ConfigManager.getValue("disableVideoMsg"));
            } else {
                VideoGameView_Shaw_Tablet.this.loadVideo(mVideoTabs.getCheckedTabsId(), -1, mSeekWhenPrepared = 0);
            }
        }

        @Override
        protected void onLoadingVideoComplete(StreamRequest request, StreamResult result, boolean loaded) {
            super.onLoadingVideoComplete(request, result, loaded);
            if (loaded) {
                if (request instanceof GameStreamRequest) {
                    if (result.isGeoBlackout) {
                        mSeekWhenPrepared = 0;
                        mVideoManager.releaseVideo(VideoGameView_Shaw_Tablet.this.getResources().getString(R.string.VIDEO_GEO_BLACKOUT));
                    } else {
                        GameStreamRequest gsr = (GameStreamRequest) request;
                        // Only the broadcast tab with a positive pending seek restores a position.
                        // Example: 45000 on broadcast seeks to 45000, while the condensed tab
                        // passes -1.
                        int seek = gsr.tabId == R.id.tabs_video_broadcast && mSeekWhenPrepared > 0 ? mSeekWhenPrepared : -1;
                        mVideoManager.openVideo(NLMediaRequestUtil.newMediaRequest(result.streamUrl, gsr.isLive, mGameHelper.game, NLMediaRequestUtil.formatStreamType(gsr)));
                        mVideoManager.seekTo(seek);
                    }
                } else if (request instanceof GameCoachStreamRequest) {
                    if (result.isGeoBlackout) {
                        mVideoManager.releaseVideo(VideoGameView_Shaw_Tablet.this.getResources().getString(R.string.VIDEO_GEO_BLACKOUT));
                    } else {
                        mVideoManager.openVideo(NLMediaRequestUtil.newMediaRequest(result.streamUrl, mGameHelper.isLiveGame, mGameHelper.game, "CF"));
                    }
                }
            }
        }

        /**
         * Intercepts stream requests before the base manager runs them.
         */
        @Override
        public void loadVideoUrl(TaskContext context, StreamRequest request) {
            // A game stream request without a stream type has no playable URL
            if (request instanceof GameStreamRequest && ((GameStreamRequest) request).streamType == null) {
                releaseVideo(VideoGameView_Shaw_Tablet.this.getResources().getString(R.string.VIDEO_URL_UNAVAILABLE));
            } else {
                super.loadVideoUrl(context, request);
            }
        }

        @Override
        public void initialize(CommonVideoController c) {
            super.initialize(c);

        }

        /**
         * Switching games stops any current playback and sets the controller title for the new
         * game.
         */
        public void resetGame(Game game) {
            this.releaseVideo();
            this.setVideoTitle(game);
        }

        public void setVideoTitle(String title) {
            mVideoManager.getController().editTexts().setTitleText(title).commit();
        }

        /**
         * The title is the away team name, the VS string and the home team name. It is null when
         * no game is given.
         */
        public void setVideoTitle(Game dataBean) {
            String title = null;

            if (dataBean != null) {
                String awayTeam = NFLTeamsManager.getInstance().getNFLTeamByAbbr(dataBean.getAwayTeam().getId()).name;
                String homeTeam = NFLTeamsManager.getInstance().getNFLTeamByAbbr(dataBean.getHomeTeam().getId()).name;
                title = awayTeam + " " + VideoGameView_Shaw_Tablet.this.getResources().getString(R.string.VS) + " " + homeTeam;
            }
            setVideoTitle(title);
        }

        public void setControllerTitleMargin(boolean fullscreen) {
        }

        /**
         * Returns true when the account allows the current game's media. Any nonzero permission
         * code clears the pending seek, releases playback and returns false.
         */
        public boolean checkPermission() {
            boolean loadVideo = true;
            int result = mGameHelper.checkMediaPermission(mGameHelper.game, mGameHelper.isLiveGame);
            if (result != 0) {
                mSeekWhenPrepared = 0;

                loadVideo = false;
                this.releaseVideo();
                // Codes 1, 2 and 3 each set their own resource string as the error message. Any
                // other nonzero code releases playback with no message.
                switch (result) {
                    case 1:
                        setErrorMessage(VideoGameView_Shaw_Tablet.this.getResources().getString(R.string.SHAW_NO_ACCESS));
                        break;
                    case 2:
                        setErrorMessage(VideoGameView_Shaw_Tablet.this.getResources().getString(R.string.VIDEO_GEO_BLACKOUT));
                        break;
                    case 3:
                        setErrorMessage(VideoGameView_Shaw_Tablet.this.getResources().getString(R.string.VIDEO_NO_PRODUCT_ACCESS));
                        break;
                    default:
                        break;
                }
            }

            return loadVideo;
        }

        public void destroy() {
            this.releaseVideo();
        }
    }

}
