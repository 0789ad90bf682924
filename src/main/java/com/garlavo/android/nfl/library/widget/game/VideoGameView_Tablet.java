/*
 * Runs a tablet game screen as a sliding panel, with a video player on top and tabbed game content
 * (play-by-play, scoring summary, stats) below. show() drives the flow. It resets per-game state
 * in GameHelper, restarts polling of play marks for finished games, resets the player and the
 * video tabs, then loads one video. loadVideo checks permission first and then requests the
 * broadcast, condensed or coach stream, or shows the audio view when the game is audio-only for a
 * non-VIP account. The inner VideoManager opens the finished stream and seeks to
 * mSeekWhenPrepared, a field shared by the tab switcher, the player listeners and the play-by-play
 * holder. onFinishInflate builds the helpers that initialize(fragment) and show() rely on, so it
 * has to run first.
 */
package com.garlavo.android.nfl.library.widget.game;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garlavo.android.nfl.library.NFLTeamsManager;
import com.garlavo.android.nfl.library.NFLVideoManager;
import com.garlavo.android.nfl.library.analytic.AnalyticsTracker;
import com.garlavo.android.nfl.library.analytic.param.GameParams;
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
import com.garlavo.android.nfl.library.fragment.component.GamesFragment_Tablet;
import com.garlavo.android.nfl.library.holder.BaseTabHolder_Tablet;
import com.garlavo.android.nfl.library.holder.GameAudioManager;
import com.garlavo.android.nfl.library.holder.ScheduleBarHolder;
import com.garlavo.android.nfl.library.holder.game.PlayByPlayHolder_Tablet;
import com.garlavo.android.nfl.library.holder.game.ScoringSummaryHolder_Tablet;
import com.garlavo.android.nfl.library.holder.game.StatsHolder_Tablet;
import com.garlavo.android.nfl.library.ui.cc.ClosedCaptionUtil;
import com.garlavo.android.nfl.library.ui.cc.Configuraion;
import com.garlavo.android.nfl.library.util.NFLMessageUtil;
import com.garlavo.android.nfl.library.util.NLMediaRequestUtil;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.android.nfl.library.widget.NFLVideoController;
import com.garlavo.android.nfl.library.widget.SlidingView;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.android.tracker.QualityOfServiceTracker;
import com.garlavo.common.application.Log;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.connection.image.ImageTaskContext;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.impl.CommonVideoController;
import com.garlavo.media.nfl.widget.BigPlayBar_Base;
import com.garlavo.media.nfl.widget.BigPlayBar_Tablet;

/**
 * Acts as its own listener for the content tab buttons, the arrow button, schedule bar events and
 * audio screen changes. As the play-by-play holder's VideoProvider it also receives seekTo and
 * loadCoach requests.
 */
public class VideoGameView_Tablet extends SlidingView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ScheduleBarHolder.EventsListener, GameAudioManager.OnScreenChanged, PlayByPlayHolder_Tablet.VideoProvider {

    /**
     * Position in the broadcast to start at once a newly looked-up stream opens. seekTo sets it,
     * and so does a switch from the coach tab to broadcast. Most paths that start a fresh video
     * reset it to 0. onLoadingVideoComplete only applies it to broadcast-tab requests.
     */
    private int mSeekWhenPrepared;

    private boolean mFullscreen = false;
    /**
     * Filled from CustomData the first time isCurrentWeek sees them blank, then kept for the life
     * of the view.
     */
    private String CURRENT_SEASON;
    private String CURRENT_WEEK;

    /**
     * Content tab holders, keyed by the radio button id. getTabHolder creates each one on first
     * selection and reuses it after that.
     */
    private SparseArray<BaseTabHolder_Tablet> mHolders;
    private BaseTabHolder_Tablet mLastHolder;
    /**
     * Starts from the orientation at construction and is updated by
     * VideoTabs.onOrientationChanged. It hides the video tabs for live games in landscape and lays
     * out the audio holder when that is created.
     */
    private boolean mHorizontal;

    private ViewGroup mContentContainer;
    private RadioGroup mContentTabs;
    /**
     * When a stream is prepared, marks are enabled only for non-live streams. The duration is
     * handed over because getPosition needs it to place marks along the bar.
     */
    private MediaControl.OnPreparedListener mOnPreparedListener = new MediaControl.OnPreparedListener() {
        @Override
        public void onPrepared() {
            if (mBigPlayManager != null) {
                mBigPlayManager.setVideoEnabled(!mVideoManager.isLiveStream());
                mBigPlayManager.setDuration(mVideoManager.getDuration());
            }
        }
    };
    private ImageButton mArrowButton;
    private VideoManager mVideoManager;
    /**
     * True while show() checks tabs from code, so each programmatic check does not start its own
     * load. show() then loads exactly once.
     */
    private boolean mBlockVideoTabChecked;
    /**
     * Interval handed to PlayByPlayTask.refresh. initialize reads it from the "condensedDuration"
     * config and falls back to the default when parsing fails.
     */
    private long mNormalRefreshFrequency;

    /**
     * 5 × 60 × 1000 = 300000.
     */
    private static final long DEFAULT_NORMAL_REFRESH_FREQUENCY = 5 * 60 * 1000;
    private VideoGameView_Tablet.EventsListener mEventsListener;
    private GamesFragment_Tablet mGamesFragment;
    private ScheduleBarHolder mFullScreenHolder;
    private TaskContext mTaskContext;
    private ImageTaskContext mImageContext;

    private PlayByPlayHolder_Tablet mPlayByPlayHolder;
    private VideoTabs mVideoTabs;
    private GameAudioManager mAudioHolder;

    private PlayByPlayTask mPlayByPlayTask;
    private BigPlayManager mBigPlayManager;

    private AnalyticsTracker mAnalyticsTracker;
    private GameHelper mGameHelper;
    private View mScoreOff;
    /**
     * Read once from the "gameRewindDisableVideo" config. When it is true and CustomData reports
     * the game blocked, both loadVideo and loadCoach stop and show the block message instead.
     */
    private final boolean IS_GAME_REWIND;
    private MediaControl.OnCompletionListener mOnCompletionListener = new MediaControl.OnCompletionListener() {
        @Override
        public void onCompletion() {
            // Playback ended, so any remembered position is dropped. On the coach tab the
            // play-by-play holder is asked for the next coach clip.
            mSeekWhenPrepared = 0;
            if (mGameHelper.supportCoach && mVideoTabs.getCheckedTabsId() == R.id.tabs_video_coach && mPlayByPlayHolder != null) {
                mPlayByPlayHolder.showNextCoach();
            }
        }
    };
    private MediaControl.OnFullScreenChangedListener mOnFullScreenChangedListener = new MediaControl.OnFullScreenChangedListener() {
        @Override
        public void onFullScreenChanged(boolean fullScreen) {
            // Keeps mFullscreen in step with the player. Any running slide animation is aborted
            // before the panel layout switches. In fullscreen the bottom content is hidden, and
            // the big play bar only appears there while big play mode is selected.
            mFullscreen = fullScreen;
            VideoGameView_Tablet.this.abortAnimation();
            VideoGameView_Tablet.this.setFullscreenByParent(fullScreen);
            if (fullScreen) {
                getBottomView().setVisibility(View.GONE);
                if (mBigPlayManager != null && mBigPlayManager.isBigPlaysMode()) {
                    mBigPlayManager.showBigPlays();
                }
            } else {
                getBottomView().setVisibility(View.VISIBLE);
                if (mBigPlayManager != null && mBigPlayManager.isBigPlaysMode()) {
                    mBigPlayManager.hideBigPlays();
                }
            }
        }
    };
    private MediaControl.OnRequestRestartListener mOnRequestRestartListener = new MediaControl.OnRequestRestartListener() {
        @Override
        public boolean onRequestRestart(Long seekPosition) {
            // Replays the current tab. restart=true makes the coach tab reopen at the holder's
            // current seek time instead of 0.
            mSeekWhenPrepared = 0;
            loadVideo(mVideoTabs.getCheckedTabsId(), -1, mSeekWhenPrepared, true);
            return true;
        }
    };

    public VideoGameView_Tablet(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHolders = new SparseArray<>();
        // Landscape is tracked as horizontal; VideoTabs.onOrientationChanged keeps it current
        // later.
        mHorizontal = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        setWillNotDraw(false);
        // Boolean.valueOf returns false for null or any text other than "true", so a missing
        // config value leaves the rewind block check off.
        IS_GAME_REWIND = Boolean.valueOf(ConfigManager.getValue("gameRewindDisableVideo"));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // GameHelper must exist before VideoManager, which takes its account.
        mGameHelper = new GameHelper();
        mVideoTabs = new VideoTabs();

        // Every player listener is attached before any video can load, so prepare, completion,
        // restart and fullscreen events reach this view from the first stream.
        NFLVideoController nflVideoController = (NFLVideoController) findViewById(R.id.d_video_controller);

        nflVideoController.setOnFullScreenChangedListener(mOnFullScreenChangedListener);
        nflVideoController.setOnCompletionListener(mOnCompletionListener);
        nflVideoController.setOnRequestRestartListener(mOnRequestRestartListener);
        nflVideoController.setOnPreparedListener(mOnPreparedListener);

        nflVideoController.setMediaAnalytics(QualityOfServiceTracker.MEDIA_ANALYTICE_FACTORY);
        // Applies the stored closed-caption settings to the new controller.
        ClosedCaptionUtil.resetClosedCaption(nflVideoController, Configuraion.CC.getInstance(getContext()));

        // The fullscreen schedule bar and the big play manager exist only when the schedule bar is
        // available. For that reason every use of mBigPlayManager and mFullScreenHolder checks for
        // null.
        if (ScheduleBarHolder.isScheduleBarAvailable()) {
            ViewGroup fullScreenContainer = (ViewGroup) nflVideoController.findViewById(com.garlavo.media.nfl.R.id.m_fullscreen_container);
            View fullScreenHolderView = LayoutInflater.from(getContext()).inflate(R.layout.nl_player_fullscreen_bar, fullScreenContainer, false);
            fullScreenContainer.addView(fullScreenHolderView);
            mBigPlayManager = new BigPlayManager(nflVideoController);

            mFullScreenHolder = new ScheduleBarHolder(mTaskContext, fullScreenHolderView);
            // This receiver is unregistered again in destoryViews.
            mFullScreenHolder.registerReceiver(getContext());
            mFullScreenHolder.setEventsListener(this);
            // Lets the fullscreen bar switch video tabs through the same VideoTabs logic.
            mFullScreenHolder.setVideoTabs(mVideoTabs);
        }
        mVideoManager = new VideoManager(mGameHelper.account);
        mVideoManager.initialize(nflVideoController);
        // Registered here and unregistered in destoryViews.
        mVideoManager.registerReceiver(getContext());
        mScoreOff = findViewById(R.id.score_off);
        mContentContainer = (ViewGroup) findViewById(R.id.contnet_container);
        mContentTabs = (RadioGroup) findViewById(R.id.tabs_content);

        mArrowButton = (ImageButton) findViewById(R.id.arrow);
        // Content tab buttons report to this view's onCheckedChanged; the video tab buttons are
        // wired separately by VideoTabs.
        setOnCheckedChangeListener(mContentTabs);
        mArrowButton.setOnClickListener(this);
        // Hands SlidingView the top (player) and bottom (content) views it slides between.
        initialize(findViewById(R.id.top), findViewById(R.id.bottom));
        // Runs last because it needs mScoreOff and mVideoManager, both set above.
        onScoreChanged();
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // A saved state that no longer matches the hierarchy throws a RuntimeException. Catching
        // it means the view only logs a warning and keeps its fresh state.
        try {
            super.dispatchRestoreInstanceState(container);
        } catch (RuntimeException e) {
            Log.w("VideoGameView", "Error to restore instance state.");
        }
    }

    @Override
    protected void onToggleStart(boolean shown) {
        super.onToggleStart(shown);
        // The arrow icon follows the panel state: a hide arrow when content is shown, a show arrow
        // when it is hidden.
        mArrowButton.setImageResource(shown ? R.drawable.nl_page_games_video_game_arrow_hide_tablet : R.drawable.nl_page_games_video_game_arrow_show_tablet);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the newly checked button matters, and only for buttons in the content tab group.
        // The old holder is hidden before the new one is shown into the shared container with the
        // current season and game.
        if (isChecked) {
            ViewParent parent = buttonView.getParent();
            if (parent == mContentTabs) {
                if (mLastHolder != null) {
                    mLastHolder.hide();
                }
                mLastHolder = getTabHolder(buttonView.getId());
                if (mLastHolder != null) {
                    mLastHolder.show(mGamesFragment, mTaskContext, mImageContext, mContentContainer, mGameHelper.season, mGameHelper.game);
                }
                // Each content tab switch is reported with the event type of the newly shown
                // holder.
                if (mAnalyticsTracker != null) {
                    GameParams params = mGamesFragment.getAnalyticsGameParams();
                    params.type = mLastHolder.getEventType();
                    mAnalyticsTracker.trackGame(params);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.arrow) {
            toggle();
        }
    }

    @Override
    public void onPageChanged(int index) {
        // Index 3 is passed over. Any other page leaves player fullscreen and is forwarded to the
        // events listener.
        if (index != 3) {
            if (mVideoManager != null) {
                mVideoManager.setFullScreen(false);
            }
            if (mEventsListener != null) {
                mEventsListener.onPageChanged(index);
            }
        }
    }

    @Override
    public void onGameSelectedByScheduleBar(Game game, String week, String season) {
        // The listener hears about the selection first, then this view loads the chosen game.
        if (mEventsListener != null) {
            mEventsListener.onGameSelectedByScheduleBar(game, week, season);
        }
        show(game, week, season);
    }

    @Override
    public void onScreenChanged(boolean fullscreen) {
        setAudioFullscreen(fullscreen);
    }

    /**
     * Returns true only when both values match the current season and week, compared without case.
     * Blank input returns false without touching CustomData.
     */
    private boolean isCurrentWeek(String game_season, String week) {
        boolean result = false;
        if (!StringUtil.isBlankSpace(game_season) && !StringUtil.isBlankSpace(week)) {
            if (StringUtil.isBlankSpace(CURRENT_SEASON)) {
                CURRENT_SEASON = CustomData.getCurrentInstance().getCurrentSeason();
            }
            if (StringUtil.isBlankSpace(CURRENT_WEEK)) {
                CURRENT_WEEK = CustomData.getCurrentInstance().getCurrentWeek();
            }
            if (week.equalsIgnoreCase(CURRENT_WEEK)) {
                if (game_season.equalsIgnoreCase(CURRENT_SEASON)) {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mAudioHolder != null) {
            // The audio holder sees every key, but its result is ignored and super always decides
            // the return value.
            mAudioHolder.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Consumes back only while the player is fullscreen. It asks the player to leave fullscreen
     * and returns true so the caller stops handling the key.
     */
    public boolean onBackPressed() {
        boolean result = false;
        if (mFullscreen) {
            setFullscreen(false);
            result = true;
            if (mAudioHolder != null) {
                mAudioHolder.onBackPressed();
            }
        }
        return result;
    }

    public void onOrientationChanged(boolean isLand) {
        // Video tab layout is redone for the new orientation. An existing audio holder is re-laid
        // out with the current fullscreen state.
        mVideoTabs.onOrientationChanged(isLand);
        if (mAudioHolder != null) {
            mAudioHolder.resetLayout(isLand, mFullscreen);
        }
    }

    public void onScoreChanged() {
        // With scores hidden, the overlay covers the score and big plays are disabled.
        // setBigPlayEnable(false) also forces the timeline tab back on.
        boolean displayScore = SettingsUtil.getDisplayScores(getContext());
        mScoreOff.setVisibility(displayScore ? View.GONE : View.VISIBLE);
        mVideoManager.setBigPlayEnabled(displayScore);
    }

    /**
     * Must follow inflation: it uses mGameHelper, mVideoTabs and mVideoManager from
     * onFinishInflate. It also supplies the task and image contexts that later tasks and popups
     * use.
     */
    public void initialize(GamesFragment_Tablet fragment) {
        mGamesFragment = fragment;
        mTaskContext = fragment.getTaskContext();
        mImageContext = fragment.getImageTaskContext();
        mAnalyticsTracker = fragment.getAnalyticsTracker();
        mNormalRefreshFrequency = ParseUtil.parseLong(ConfigManager.getValue("condensedDuration", true), DEFAULT_NORMAL_REFRESH_FREQUENCY);
        // The coach tab stays hidden unless config enables coach support.
        if(mGameHelper.supportCoach) {
            mVideoTabs.supportCoachTab();
        }
        ((NFLVideoController)mVideoManager.getController()).initialize(mAnalyticsTracker);
    }

    public void resume() {
        if (mAudioHolder != null) {
            mAudioHolder.onResume();
        }
    }

    public void pause() {
        if (mAudioHolder != null) {
            mAudioHolder.onPause();
        }
    }

    /**
     * Called by the play-by-play holder. The position is remembered so that a broadcast stream
     * still being looked up opens there.
     */
    @Override
    public void seekTo(int msec) {
        mSeekWhenPrepared = msec;
        mVideoManager.seekTo(msec);
    }


    public void show(Game game, String week, String season) {
        setVisibility(View.VISIBLE);
        // Old polling and stream lookups are destroyed first so their results cannot land on the
        // new game.
        destroyTasks();

        if (mVideoManager != null) {
            mVideoManager.releaseVideo();
            mVideoManager.setVideoTitle(game);
        }
        mSeekWhenPrepared = 0;
        // Must run before isCurrentWeek and the calls below, which read the new game, live and
        // blackout flags.
        mGameHelper.resetGame(game, week, season);
        mGameHelper.isCurrentWeek = isCurrentWeek(season, week);
        mVideoManager.resetGame(game);
        mVideoTabs.resetVideoTabs();
        if (mFullScreenHolder != null) {
            mFullScreenHolder.setCurrentGame(game, mGameHelper.isCurrentWeek);
        }

        // Play marks are polled only for finished games; live games get no marks task.
        if (!mGameHelper.isLiveGame) {
            mPlayByPlayTask = new PlayByPlayTask(game, season);
            mPlayByPlayTask.refresh(mNormalRefreshFrequency);
        }
        // Blocks loads from the tab checks below; the single loadVideo call at the end replaces
        // them.
        mBlockVideoTabChecked = true;
        // For a new game, or the same game with a changed status, all holders are destroyed and
        // both tab groups are reset. clearCheck comes first so that checking an already selected
        // id still fires a change. Checking the play-by-play tab creates mPlayByPlayHolder, which
        // loadVideo needs.
        if (mGameHelper.isDifferentGame) {
            for (int i = 0, size = mHolders.size(); i < size; i++) {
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
        // Play-by-play rows are clickable only for finished games.
        mPlayByPlayHolder.setClickable(mGameHelper.isLiveGame? false : true);
        loadVideo(mVideoTabs.getCheckedTabsId(), -1, mSeekWhenPrepared);
        mBlockVideoTabChecked = false;
    }

    /**
     * After an account change the play-by-play holder refreshes and the player leaves fullscreen.
     */
    public void onAccountChanged(BaseAccount account, boolean toMain) {
        if(mPlayByPlayHolder != null) {
            mPlayByPlayHolder.onAccountChanged();
        }
        setFullscreen(false);
        setAudioFullscreen(false);
    }

    public void onFreeGameChanged() {
        if (mPlayByPlayHolder != null) {
            mPlayByPlayHolder.onAccountChanged();
        }
    }

    /**
     * Routes through the player controller. Its fullscreen listener then updates the sliding
     * layout through setFullscreenByParent.
     */
    @Override
    public void setFullscreen(boolean fullscreen) {
        mVideoManager.setFullScreen(fullscreen);
    }

    public void setCurrentWeeklyGames(WeeklyGames currentWeek, Boolean hasRedZone) {
        if (mFullScreenHolder != null) {
            mFullScreenHolder.setCurrentWeeklyGames(currentWeek, hasRedZone);
        }
    }

    public void onClosedCaptionChanged(Configuraion.CC cc) {
        ClosedCaptionUtil.resetClosedCaption(mVideoManager.getController(), cc);
    }

    public void setEventsListener(VideoGameView_Tablet.EventsListener eventsListener) {
        mEventsListener = eventsListener;
    }

    /**
     * Full teardown. It runs destory, then releases the player, unregisters both receivers and
     * shuts down the audio holder.
     */
    public void destoryViews () {
        destory();
        Context context = getContext();
        mVideoManager.releaseVideo();
        mVideoManager.unRegisterReceiver(context);
        mVideoManager.onActivityDestroy(context);
        if (mAudioHolder != null) {
            mAudioHolder.onDestroy();
        }
        if (mFullScreenHolder != null) {
            mFullScreenHolder.unRegisterReceiver(getContext());
        }
    }

    /**
     * Clears the game and all tab holders and hides the view, but keeps receivers registered so a
     * later show() can reuse the view.
     */
    public void destory() {
        destroyTasks();
        mSeekWhenPrepared = 0;
        mGameHelper.game = null;
        mGameHelper.season = null;
        mGameHelper.week = null;
        mLastHolder = null;
        mVideoManager.destroy();
        for (int i = 0, size = mHolders.size(); i < size; i++) {
            BaseTabHolder_Tablet holder = mHolders.valueAt(i);
            if (holder != null) {
                holder.destroy();
            }
        }
        setVisibility(View.GONE);
    }

    /**
     * Normal tab load; restart=false.
     */
    public void loadVideo(int checkedId, int lastCheckedId, int lastSeek) {
        loadVideo(checkedId, lastCheckedId, lastSeek, false);
    }

    /**
     * Nothing loads until the play-by-play holder exists, because coach clips and seek positions
     * come from it.
     */
    public void loadVideo(int checkedId, int lastCheckedId, int lastSeek, boolean restart) {
        if (mPlayByPlayHolder == null) {
            return;
        }
        mSeekWhenPrepared = 0;
        // The condensed tab makes play-by-play rows unclickable.
        mPlayByPlayHolder.setClickable(checkedId != R.id.tabs_video_condensed);
        if (checkedId == R.id.tabs_video_coach) {
            if(restart){
                mPlayByPlayHolder.showCoach(mPlayByPlayHolder.getCurrentSeekTime());
            } else {
                // Switching from broadcast to coach carries the game time across. It uses lastSeek
                // when that is positive, otherwise the player's position. For example, with
                // lastSeek 0 and the player at 120000, showCoach(120000) is called.
                int seek = 0;
                if (lastCheckedId >= 0 && lastCheckedId == R.id.tabs_video_broadcast) {
                    seek = lastSeek > 0 ? lastSeek : (int) mVideoManager.getCurrentPosition();
                }

                mPlayByPlayHolder.showCoach(seek);
            }
        } else {
            // Switching from coach to broadcast makes the broadcast open at the coach clip's time.
            // onLoadingVideoComplete applies that position once the stream is ready.
            if (checkedId == R.id.tabs_video_broadcast && lastCheckedId >= 0 && lastCheckedId == R.id.tabs_video_coach) {
                mSeekWhenPrepared = mPlayByPlayHolder.getCurrentSeekTime();
            }
            mPlayByPlayHolder.hideCoach();
            loadVideo(checkedId);
        }
    }

    public void loadVideo(int checkedId) {
        // A blocked rewind game shows the block message and loads nothing.
        if (IS_GAME_REWIND && CustomData.getCurrentInstance().isGameRewindIsBlock()){
            mVideoManager.onBlockChanged(true);
            return;
        }
        mVideoManager.releaseVideo();
        // Must run after releaseVideo. When permission is missing it sets its own error message
        // and resets the seek.
        boolean retPermission = mVideoManager.checkPermission();

        // The audio view is used only for blackout audio games when config enables it. It is shown
        // even without permission and receives that flag.
        boolean hasAudioStream = mGameHelper.isBlockout && mGameHelper.supportBlackoutAvailable;
        if (hasAudioStream) {
            initializeAudioIfNeeded();
            mAudioHolder.show(mGameHelper.game, retPermission);
        } else {
            if (mAudioHolder != null) {
                mAudioHolder.hide();
            }
            if (retPermission) {
                StreamContext context = StreamContext.newInstance(getContext(), retPermission);
                // The condensed flag is true only for the condensed tab, and the live flag and VIP
                // status go with the request.
                StreamRequest request = new GameStreamRequest(context, mGameHelper.game, mGameHelper.season, checkedId, mGameHelper.isLiveGame, checkedId == R.id.tabs_video_condensed, mGameHelper.isVip);
                mVideoManager.loadVideoUrl(mTaskContext, request);
            }
        }

        // A message is shown only when permission failed and the account allows message 1.
        if (!retPermission && mVideoManager.getAccount().canShowMessage(1)) {
            NFLMessageUtil.showNFLMessage(getContext(), 2);
        }
    }

    @Override
    public void loadCoach(int gameId) {
        // Values -1 and -2 are not real games. -1 shows the coach-unavailable text and -2 clears
        // the player with an empty message.
        if (IS_GAME_REWIND && CustomData.getCurrentInstance().isGameRewindIsBlock()){
            mVideoManager.onBlockChanged(true);
            return;
        } else if (gameId == -1) {
            mVideoManager.releaseVideo(getResources().getString(R.string.VIDEO_COACH_UNAVAILABLE));
            return;
        } else if (gameId == -2) {
            mVideoManager.releaseVideo("");
            return;
        }
        mVideoManager.releaseVideo();
        // Same permission and audio branch as loadVideo, but the request is a coach request for
        // the given game id.
        boolean retPermission = mVideoManager.checkPermission();

        boolean hasAudioStream = mGameHelper.isBlockout && mGameHelper.supportBlackoutAvailable;
        if (hasAudioStream) {
            initializeAudioIfNeeded();
            mAudioHolder.show(mGameHelper.game, retPermission);
        } else {
            if (retPermission) {
                StreamContext context = StreamContext.newInstance(getContext(), retPermission);
                StreamRequest request = new GameCoachStreamRequest(context, mGameHelper.game, gameId, mGameHelper.isVip);
                mVideoManager.loadVideoUrl(mTaskContext, request);
            }
        }
        // Unlike loadVideo, this check does not depend on retPermission.
        if (mVideoManager.getAccount().canShowMessage(4)){
            NFLMessageUtil.showNFLMessage(getContext(), 1);
        }
    }

    public boolean isFullScreen() {
        return mFullscreen;
    }

    /**
     * The audio holder is created on first need and laid out for the current orientation and
     * fullscreen state.
     */
    private void initializeAudioIfNeeded() {
        if (mAudioHolder == null) {
            mAudioHolder = new GameAudioManager(((ViewGroup) findViewById(R.id.audio_container_tablet)), mTaskContext);
            mAudioHolder.setOnScreenChangedListener(this);
            mAudioHolder.resetLayout(mHorizontal, mFullscreen);
        }
    }

    /**
     * Per-view game state. The account, VIP status and config flags are captured once at
     * construction.
     */
    private class GameHelper {
        private BaseAccount account;
        private boolean isVip;
        private boolean supportCoach;
        private Game game;
        private String season;
        private String week;
        private boolean isDifferentGame;
        private boolean isLiveGame;
        private boolean isBlockout;
        private boolean supportBlackoutAvailable;
        private boolean isCurrentWeek;

        public GameHelper() {
            account = CustomData.getCurrentInstance().getAccount();
            isVip = account.isVIP();
            supportCoach = ParseUtil.parseBoolean(ConfigManager.getValue("supportCoach", true));
            supportBlackoutAvailable = Boolean.valueOf(ConfigManager.getValue("showBlackoutAudio"));
        }

        public void resetGame(Game newGame, String newWeek, String newSeason) {
            // Also true when the status of the same game changes, so a game going from live to
            // final rebuilds its tabs and holders.
            isDifferentGame = !Game.isSame(newGame, game) || newGame.getS() != game.getS();
            game = newGame;
            season = newSeason;
            week = newWeek;
            // Any status other than S_FINAL counts as live.
            isLiveGame = newGame.getS() != Game.S_FINAL;
            // Only non-VIP accounts get the audio-only path.
            isBlockout = !isVip && game != null && game.isAudioGame();
        }

        /**
         * A result of 0 means allowed; checkPermission turns other codes into messages.
         */
        public int checkMediaPermission(Game game, boolean isLive) {
            return account.checkMediaPermission(game, isLive, supportBlackoutAvailable);
        }
    }

    /**
     * Reports a tab switch. A broadcast counts as FULL_GAME while live and as VOD otherwise.
     * Tracking is skipped when no game is set, and also when StringUtil.isAllBlankSpace reports
     * the team cities blank.
     */
    private void trackEvent(int id) {
        if (mAnalyticsTracker != null && mGameHelper.game != null) {
            GameParams params = new GameParams();
            switch (id) {
                case R.id.tabs_video_broadcast:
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
            // The type is the checked button's label text.
            params.type = getOmnitureVideoType(id);
            params.event = "playmode";

            NFLTeamsManager manager = NFLTeamsManager.getInstance();
            params.week = mGameHelper.week;
            params.awayTeam = manager.getNFLTeamByAbbr(mGameHelper.game.getAwayTeam().getId()).city;
            params.homeTeam = manager.getNFLTeamByAbbr(mGameHelper.game.getHomeTeam().getId()).city;
            if (!StringUtil.isAllBlankSpace(params.awayTeam, params.homeTeam)) {
                mAnalyticsTracker.trackGame(params);
            }
        }
    }

    /**
     * Stops the marks polling task and any pending stream lookup.
     */
    private void destroyTasks() {
        if (mPlayByPlayTask != null) {
            mPlayByPlayTask.destroy();
            mPlayByPlayTask = null;
        }
        mVideoManager.destroyTask();
    }

    /**
     * Calls SlidingView's fullscreen directly, because this class's override would send the
     * request back to the player instead of changing the layout.
     */
    private void setFullscreenByParent(boolean fullscreen) {
            super.setFullscreen(fullscreen);
    }

    private void setAudioFullscreen(boolean fullscreen) {
    }

    private void setOnCheckedChangeListener(RadioGroup group) {
        if (group != null) {
            for (int i = 0, c = group.getChildCount(); i < c; i++) {
                View child = group.getChildAt(i);
                if (child instanceof RadioButton) {
                    ((RadioButton) child).setOnCheckedChangeListener(this);
                }
            }
        }
    }

    /**
     * Returns null for a non-positive id, such as -1 when nothing is checked, or when no view has
     * that id.
     */
    private String getOmnitureVideoType(int checkedId) {
        String result = null;
        if (checkedId > 0) {
            RadioButton button = (RadioButton) findViewById(checkedId);
            if (button != null) {
                result = button.getText().toString();
            }
        }
        return result;
    }

    /**
     * Returns null for a negative id or an unknown tab. The play-by-play holder is also kept in
     * mPlayByPlayHolder for the video code.
     */
    private BaseTabHolder_Tablet getTabHolder(int checkedId) {
        if (checkedId < 0)
            return null;
        BaseTabHolder_Tablet holder = mHolders.get(checkedId);
        if (holder == null) {
            if (checkedId == R.id.tab_play_by_play) {
                mPlayByPlayHolder = new PlayByPlayHolder_Tablet(this, mGameHelper.supportCoach);
                holder = mPlayByPlayHolder;
            } else if (checkedId == R.id.tab_scoring_summary) {
                holder = new ScoringSummaryHolder_Tablet();
            } else if (checkedId == R.id.tab_stats) {
                holder = new StatsHolder_Tablet();
            }
            if (holder != null) {
                mHolders.put(checkedId, holder);
            }
        }
        return holder;
    }

    /**
     * Polls the play-by-play feed and turns it into marks for the big play bar. refreshable always
     * returns true, so the task keeps refreshing at the interval given to refresh().
     */
    private class PlayByPlayTask extends Task<Mark[]> {
        private String mFeedUrl;

        public PlayByPlayTask(Game game, String season) {
            super(mTaskContext);
            // The config URL template is filled with the season and the game id.
            mFeedUrl = ConfigManager.getValue("gamePbpLiveFeedUrl", null, new String[]{"season", season}, new String[]{"gameId", game.getId()});
        }

        @Override
        protected boolean onPreExecute(boolean refresh) {
            // The first run clears the old game's marks. Refreshes keep the current marks until
            // new ones arrive.
            if (!refresh && mBigPlayManager != null) {
                mBigPlayManager.setMarks(null);
            }
            return true;
        }

        @Override
        protected Mark[] doInBackground() throws NotFoundException, ConnectionException, ParserException {
            // Runs off the main thread and can throw connection, not-found or parser errors.
            // onError does nothing, so the marks already shown stay.
            PlayByPlay result = CommonParser.parse(mFeedUrl, new PlayByPlay());
            return Mark.convertMarks(result);
        }

        @Override
        protected void onError(TaskError error, boolean refresh) {
        }

        @Override
        protected void onPostExecute(Mark[] result, boolean refresh) {
            if (mBigPlayManager != null) {
                mBigPlayManager.setMarks(result);
            }
        }

        @Override
        protected boolean refreshable(Mark[] result, TaskError error) {
            return true;
        }
    }

    /**
     * NFLVideoManager that also updates the big play bar. It opens a stream's URL once lookup
     * succeeds.
     */
    private class VideoManager extends NFLVideoManager {

        public VideoManager(BaseAccount account) {
            super(account);
        }

        @Override
        public void loadVideoUrl(TaskContext taskContext, StreamRequest request) {
            // A game request with no stream type shows the unavailable message instead of starting
            // a lookup.
            if (request instanceof GameStreamRequest && ((GameStreamRequest) request).streamType == null) {
                releaseVideo(getResources().getString(R.string.VIDEO_URL_UNAVAILABLE));
            } else {
                super.loadVideoUrl(taskContext, request);
            }
        }

        @Override
        protected void onBlockChanged(boolean blocked) {
            super.onBlockChanged(blocked);
            if (blocked) {
                // Blocked shows the configured message. Unblocked reloads the current tab from the
                // start; the assignment resets mSeekWhenPrepared and passes 0.
                setErrorMessage(ConfigManager.getValue("disableVideoMsg"));
            } else {
                loadVideo(mVideoTabs.getCheckedTabsId(), -1, mSeekWhenPrepared = 0);
            }
        }

        @Override
        protected void onLoadingVideoComplete(StreamRequest request, StreamResult result, boolean success) {
            super.onLoadingVideoComplete(request, result, success);
            // Failed lookups are left to the base class. A geo blackout replaces the video with a
            // message for both request kinds.
            if (success) {
                if (request instanceof GameStreamRequest) {
                    if (result.isGeoBlackout) {
                        mSeekWhenPrepared = 0;
                        mVideoManager.releaseVideo(getResources().getString(R.string.VIDEO_GEO_BLACKOUT));
                    } else {
                        GameStreamRequest gameStreamRequest = (GameStreamRequest) request;
                        int position = -1;
                        // Only the broadcast tab resumes at mSeekWhenPrepared; every other case
                        // passes -1.
                        if (gameStreamRequest.tabId == R.id.tabs_video_broadcast && mSeekWhenPrepared > 0) {
                            position = mSeekWhenPrepared;
                        }
                        mVideoManager.openVideo(NLMediaRequestUtil.newMediaRequest(result.streamUrl, gameStreamRequest.isLive, mGameHelper.game, NLMediaRequestUtil.formatStreamType(gameStreamRequest)));
                        // The outer mVideoManager is this same instance, so the seek applies to
                        // the video just opened.
                        VideoGameView_Tablet.this.mVideoManager.seekTo(position);
                    }
                } else if (request instanceof GameCoachStreamRequest) {
                    if (result.isGeoBlackout) {
                        mVideoManager.releaseVideo(getResources().getString(R.string.VIDEO_GEO_BLACKOUT));
                    } else {
                        // Coach streams are always tagged "CF" and take the live flag from
                        // GameHelper.
                        mVideoManager.openVideo(NLMediaRequestUtil.newMediaRequest(result.streamUrl, mGameHelper.isLiveGame, mGameHelper.game, "CF"));
                    }
                }
            }
        }

        @Override
        public void releaseVideo() {
            // Each releaseVideo overload also disables the marks until the next stream is
            // prepared.
            super.releaseVideo();
            if (mBigPlayManager != null) {
                mBigPlayManager.setVideoEnabled(false);
            }
        }

        @Override
        public void releaseVideo(int resid) {
            super.releaseVideo(resid);
            if (mBigPlayManager != null) {
                mBigPlayManager.setVideoEnabled(false);
            }
        }

        @Override
        public void releaseVideo(String message) {
            super.releaseVideo(message);
            if (mBigPlayManager != null) {
                mBigPlayManager.setVideoEnabled(false);
            }
        }

        @Override
        public void setTopBarTabsEnabled(boolean enabled) {
            // Shows or hides the timeline/big play switch on the player's top bar.
            if (mBigPlayManager == null) {
                return;
            }
            if (enabled) {
                mBigPlayManager.showBigPlayTabs();
            } else {
                mBigPlayManager.hideBigPlayTabs();
            }
        }

        @Override
        public void setBigPlayEnabled(boolean enabled) {
            if (mBigPlayManager != null) {
                mBigPlayManager.setBigPlayEnable(enabled);
            }
        }

        public void setVideoTitle(String title) {
            // The title is set on the controller in one edit and then committed.
            mVideoManager.getController().editTexts().setTitleText(title).commit();
        }

        /**
         * Builds the title as the away team name, the VS string and the home team name. A null
         * game gives a null title.
         */
        public void setVideoTitle(Game game) {
            String title = null;
            if (game != null) {
                title = NFLTeamsManager.getInstance().getNFLTeamByAbbr(game.getAwayTeam().getId()).name + " "
                        + getResources().getString(R.string.VS) + " "
                        + NFLTeamsManager.getInstance().getNFLTeamByAbbr(game.getHomeTeam().getId()).name;
            }
            setVideoTitle(title);
        }

        /**
         * Clears the marks and the player before the new game's title is set.
         */
        public void resetGame(Game game) {
            if (mBigPlayManager != null) {
                mBigPlayManager.setMarks(null);
            }
            releaseVideo();
            setVideoTitle(game);
        }

        /**
         * Returns true only when the account reports code 0. Any other code releases the video and
         * resets the seek. Codes 1, 2 and 3 show the subscription, geo-blackout and product-access
         * messages, and other codes show no message.
         */
        public boolean checkPermission() {
            boolean value = false;
            int errorCode = mGameHelper.checkMediaPermission(mGameHelper.game, mGameHelper.isLiveGame);
            if (errorCode != 0) {
                mSeekWhenPrepared = 0;
                releaseVideo();
                switch (errorCode) {
                    case 1:
                        setErrorMessage(getResources().getString(R.string.VIDEO_NO_SUBSCRIPTION_GAME));
                        break;
                    case 2:
                        setErrorMessage(getResources().getString(R.string.VIDEO_GEO_BLACKOUT));
                        break;
                    case 3:
                        setErrorMessage(getResources().getString(R.string.VIDEO_NO_PRODUCT_ACCESS));
                        break;
                }
            } else {
                value = true;
            }
            return value;
        }

        /**
         * Releases the player and clears the marks; the caller handles the rest of the teardown.
         */
        public void destroy() {
            releaseVideo();
            if (mBigPlayManager != null) {
                mBigPlayManager.setMarks(null);
            }
        }
    }

    /**
     * Wraps the video source radio group: broadcast, condensed and, when enabled, coach. It also
     * serves the fullscreen schedule bar, which reads and changes the same selection.
     */
    public class VideoTabs implements CompoundButton.OnCheckedChangeListener, ScheduleBarHolder.VideoTabsManager {
        private View mContainer;
        private RadioGroup mVideoGroup;

        public VideoTabs() {
            mContainer = findViewById(R.id.tabs_video_container);
            mVideoGroup = (RadioGroup) findViewById(R.id.tabs_video);
            for (int i = 0, c = mVideoGroup.getChildCount(); i < c; i++) {
                View child = mVideoGroup.getChildAt(i);
                if (child instanceof RadioButton) {
                    ((RadioButton) child).setOnCheckedChangeListener(this);
                }
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // lastCheckedId still holds the previous selection, or -1 after clearCheck, because
            // each button's own listener runs before the group records the new id.
            if (isChecked) {
                int checkedId = buttonView.getId();
                int lastCheckedId = mVideoGroup.getCheckedRadioButtonId();
                int lastSeek = mSeekWhenPrepared;
                mSeekWhenPrepared = 0;

                // The timeline/big play tabs appear only for the broadcast tab of a finished game.
                mVideoManager.setTopBarTabsEnabled(mGameHelper.isLiveGame ? false : checkedId == R.id.tabs_video_broadcast);
                if (!mBlockVideoTabChecked) {
                    loadVideo(checkedId, lastCheckedId, lastSeek);
                }
                // Keeps the fullscreen bar's tabs matched to the selection.
                if (mFullScreenHolder != null) {
                    mFullScreenHolder.checkId(checkedId);
                }
                trackEvent(checkedId);
            }
        }

        /**
         * In portrait, outside fullscreen, the tabs are shifted right by the content tab column
         * width. Each button's layout params are swapped by orientation, the slide range is reset
         * and tab visibility is recomputed.
         */
        public void onOrientationChanged(boolean isLand) {
            Resources res = getResources();
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) mContainer.getLayoutParams();
            p.leftMargin = mFullscreen || isLand ? 0 : res.getDimensionPixelSize(R.dimen.nl_main_tabs_container_port_w_tablet);
            mContainer.setLayoutParams(p);

            for (int i = 0, c = mVideoGroup.getChildCount(); i < c; i++) {
                RadioButton radioButton = (RadioButton) mVideoGroup.getChildAt(i);
                Object tag = radioButton.getTag();
                LinearLayout.LayoutParams[] params;
                if(tag == null) {
                    // keep both the landscape (inflated) and portrait layout params on the tag
                    LinearLayout.LayoutParams l1 = (LinearLayout.LayoutParams) radioButton.getLayoutParams();
                    LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                            , getResources().getDimensionPixelSize(R.dimen.nl_games_video_toptabs_height), 1);
                    params = new LinearLayout.LayoutParams[]{l1, l2};
                    radioButton.setTag(params);
                } else {
                    params = (LinearLayout.LayoutParams[]) tag;
                }
                // Index 0 is used in landscape and index 1 in portrait.
                radioButton.setLayoutParams(params[isLand ? 0 : 1]);
            }
            // The slide range keeps one maximum height, while the minimum height depends on
            // orientation.
            setScroll(res.getDimensionPixelSize(R.dimen.nl_video_sliding_max_h_tablet),
                    isLand ? res.getDimensionPixelSize(R.dimen.nl_video_sliding_min_land_h_tablet) : res.getDimensionPixelSize(R.dimen.nl_video_sliding_min_port_h_tablet));
            mHorizontal = isLand;
            resetVideoTabs();
        }

        public void clearCheck() {
            mVideoGroup.clearCheck();
        }

        @Override
        public void check(int checkedId) {
            mVideoGroup.check(checkedId);
        }

        /**
         * The tab row is hidden for live games in landscape and in fullscreen. Otherwise live
         * games make the buttons INVISIBLE, keeping their space. Buttons that are GONE, such as a
         * disabled coach tab, stay gone.
         */
        public void resetVideoTabs() {
            if (mGameHelper.isLiveGame && mHorizontal) {
                mContainer.setVisibility(View.GONE);
            } else if (mFullscreen) {
                mContainer.setVisibility(View.GONE);
            } else {
                mContainer.setVisibility(View.VISIBLE);
                int visibility = mGameHelper.isLiveGame ? View.INVISIBLE : View.VISIBLE;
                for (int i = 0, c = mVideoGroup.getChildCount(); i < c; i++) {
                    View child = mVideoGroup.getChildAt(i);
                    if (child.getVisibility() != View.GONE) {
                        child.setVisibility(visibility);
                    }
                }
            }
        }

        /**
         * Fullscreen requests from the schedule bar go through this view's setFullscreen.
         */
        @Override
        public void setFullScreen(boolean fullScreen) {
            VideoGameView_Tablet.this.setFullscreen(fullScreen);
            setAudioFullscreen(fullScreen);
        }

        /**
         * Same container rules as resetVideoTabs, but the buttons are not touched.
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
         * Makes every child visible and reshapes the button backgrounds: the first button gets the
         * left style, the last the right style, the rest the middle style. With three buttons, the
         * second and third first get middle, then the third is overwritten with right.
         */
        public void supportCoachTab() {
            View coach = findViewById(R.id.tabs_video_coach);
            coach.setVisibility(View.VISIBLE);
            View firstChild = null;
            View lastChild = null;
            for(int i = 0, c = mVideoGroup.getChildCount(); i < c; i++) {
                View child = mVideoGroup.getChildAt(i);
                child.setVisibility(View.VISIBLE);
                if(child instanceof RadioButton) {
                    if (firstChild == null) {
                        firstChild = child;
                    } else {
                        child.setBackgroundResource(R.drawable.nl_video_top_tab_middle_state);
                    }
                    lastChild = child;
                }
            }
            if (firstChild != lastChild) {
                firstChild.setBackgroundResource(R.drawable.nl_video_top_tab_left_state);
                lastChild.setBackgroundResource(R.drawable.nl_video_top_tab_right_state);
            }
        }

        /**
         * Returns -1 when no video tab is checked.
         */
        public int getCheckedTabsId() {
            return mVideoGroup.getCheckedRadioButtonId();
        }
    }

    /**
     * Owns the marks bar in the player controller and a timeline/big play tab group on its top
     * bar. In big play mode the marks bar replaces the normal seek bar.
     */
    private class BigPlayManager {
        /**
         * Maximum value given to the marks bar.
         */
        public static final int SEEK_BAR_MAX = 2000;
        /**
         * isEnabled needs this and the adapter's own flag, which follows the stream.
         */
        private boolean mMarksEnabled = true;
        private boolean mIsBigPlayMode = false;

        private VideoMarksAdapter mVideoMarksAdapter;
        private BigPlayBar_Tablet mBigPlayBar;
        private RadioGroup mTopGroups;
        private final View mSeekBar;
        private final LayoutInflater mInflater;

        public BigPlayManager(CommonVideoController controller) {
            mInflater = LayoutInflater.from(getContext());

            mSeekBar = controller.findViewById(com.garlavo.media.R.id.m_seek_bar);
            mBigPlayBar = (BigPlayBar_Tablet) controller.findViewById(R.id.m_bigplay_bar);
            mBigPlayBar.setMax(SEEK_BAR_MAX);
            mVideoMarksAdapter = new VideoMarksAdapter();
            mBigPlayBar.setAdapter(mVideoMarksAdapter);

            ViewGroup container = (ViewGroup) controller.findViewById(com.garlavo.media.nfl.R.id.m_bigplay_container);
            View topBar = mInflater.inflate(R.layout.nl_comp_video_controller_top_bar_tablet, container, false);
            container.addView(topBar);

            mTopGroups = (RadioGroup) topBar.findViewById(R.id.top_tabs);
            mTopGroups.setOnCheckedChangeListener(mOnCheckedChangeListener);
            // Starts on the timeline tab, so big play mode is off and the normal seek bar shows.
            mTopGroups.check(R.id.top_tab_time_line);
        }

        /**
         * Each setter updates the adapter and then tells the bar to redraw.
         */
        public void setMarks(Mark[] marks) {
            mVideoMarksAdapter.setIMarks(marks);
            mBigPlayBar.notifyDataSetChanged();
        }

        /**
         * Disabling big plays first forces the timeline tab, which leaves big play mode, and then
         * locks the group.
         */
        public void setBigPlayEnable(boolean bigPlayEnable) {
            if (!bigPlayEnable) {
                mTopGroups.check(R.id.top_tab_time_line);
            }
            if (mTopGroups != null) {
                mTopGroups.setEnabled(bigPlayEnable);
            }
        }

        public void setVideoEnabled(boolean enabled) {
            mVideoMarksAdapter.setEnabled(enabled);
            mBigPlayBar.notifyDataSetChanged();
        }

        public void setDuration(long duration) {
            mVideoMarksAdapter.setDuration(duration);
            mBigPlayBar.notifyDataSetChanged();
        }

        public boolean isBigPlaysMode() {
            return mIsBigPlayMode;
        }

        public void hideBigPlays() {
            mBigPlayBar.setVisibility(View.GONE);
            mSeekBar.setVisibility(View.VISIBLE);
        }

        public void hideBigPlayTabs() {
            mTopGroups.setVisibility(View.GONE);
        }

        public void showBigPlays() {
            mBigPlayBar.setVisibility(View.VISIBLE);
            mSeekBar.setVisibility(View.GONE);
        }

        public void showBigPlayTabs() {
            mTopGroups.setVisibility(View.VISIBLE);
        }

        private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The chosen tab sets the mode that the fullscreen listener reads, and swaps the
                // two bars at once.
                if (checkedId == R.id.top_tab_big_play) {
                    mIsBigPlayMode = true;
                    showBigPlays();
                } else if (checkedId == R.id.top_tab_time_line) {
                    mIsBigPlayMode = false;
                    hideBigPlays();
                }
            }
        };

        /**
         * Supplies marks to the bar. Their x-positions come from mark time over stream duration,
         * and the icons are cached by type.
         */
        private class VideoMarksAdapter implements BigPlayBar_Base.IMarksAdapter {
            private static final int OFFSET = 15;
            private BigPlayBar_Base.IMark[] mMarks;
            private long mDuration;
            private boolean mEnabled;
            private int mOffset;
            private SparseArray<Drawable> mDrawables;

            public void setIMarks(BigPlayBar_Base.IMark[] marks) {
                mMarks = marks;
            }

            public void setDuration(long duration) {
                mDuration = duration;
            }

            public void setEnabled(boolean enabled) {
                mEnabled = enabled;
            }

            @Override
            public boolean isEnabled() {
                return mMarksEnabled && mEnabled;
            }

            @Override
            public int getCount() {
                return mMarks != null ? mMarks.length : 0;
            }

            @Override
            public Drawable getMark(int index) {
                // Icons are cached per mark type. A type with no resource returns null, is not
                // cached and is looked up again next time.
                int type = mMarks[index].getType();
                Drawable drawable = null;

                if (mDrawables == null) {
                    mDrawables = new SparseArray<>();
                } else {
                    drawable = mDrawables.get(type);
                }

                if (drawable == null) {
                    int id = getMarkResource(type);
                    if (id > 0) {
                        drawable = getResources().getDrawable(id);
                        mDrawables.put(type, drawable);
                    }
                }
                return drawable;
            }

            /**
             * Returns -1 until a duration is known or when the mark time is negative. The float
             * division keeps precision: time 900, duration 3600, width 800 gives 200.
             */
            @Override
            public int getPosition(int index, int measuredWidth) {
                int position = -1;
                if (mDuration > 0) {
                    float time = mMarks[index].getTime();
                    if (time >= 0) {
                        position = (int) (time / mDuration * measuredWidth);
                    }
                }
                return position;
            }

            @Override
            public int getOffset(int measuredWidth) {
                // Computed once from 15 dp; with a density of 1.5 that is (int)22.5 = 22 px.
                if(mOffset <= 0) {
                    mOffset = (int)(OFFSET * getResources().getDisplayMetrics().density);
                }
                return mOffset;
            }

            @Override
            public View getPopupContent(View container, int index, BigPlayBar_Base.PopupLocation location) {
                return getMarkPopupContent(container, mMarks[index], location);
            }

            /**
             * Chooses the left or right popup background from the adjusted gravity and shifts the
             * popup by 34 or 36 dp across and 5 dp up. A passed container is reused through its
             * PopupHolder tag. The player rows are rebuilt on every call, and each image loads
             * through the temporary fetcher with a default picture.
             */
            protected View getMarkPopupContent(View container, BigPlayBar_Base.IMark mark, BigPlayBar_Base.PopupLocation location) {
                location.adjustHorizontally();
                int bgId;
                int translateX;
                if (location.xGravity == Gravity.LEFT) {
                    translateX = 34;
                    bgId = R.drawable.nl_comp_video_big_play_popup_background_left_tablet;
                } else {
                    translateX = 36;
                    bgId = R.drawable.nl_comp_video_big_play_popup_background_right_tablet;
                }
                float density = getResources().getDisplayMetrics().density;
                location.applyOffset(translateX * density, -5 * density);
                if (container == null) {
                    container = mInflater.inflate(R.layout.nl_comp_video_big_play_popup_tablet, null);
                    container.setTag(new PopupHolder(container));
                }
                PopupHolder holder = (PopupHolder) container.getTag();
                holder.playersContainer.removeAllViews();
                if (mark.getPlayers() != null && mark.getPlayers().length > 0) {
                    holder.playersContainer.setVisibility(View.VISIBLE);
                    for (BigPlayBar_Base.IMark.IPlayer player : mark.getPlayers()) {
                        View view = mInflater.inflate(R.layout.nl_item_video_big_play_popup_player_tablet
                                , holder.playersContainer, false);
                        ImageTask task = ImageTask.obtain(mImageContext,
                                ConfigManager.getValue("playerImagesUrl", null, new String[][]{{"path", player.getImagePath()}})
                                , view.findViewById(R.id.player_image), null, R.drawable.nl_comp_video_big_play_player_default_image_tablet);
                        ImageFetcher.getTemporaryFetcher().execute(task);
                        ((TextView) view.findViewById(R.id.player_name)).setText(player.getName());
                        holder.playersContainer.addView(view);
                    }
                } else {
                    holder.playersContainer.setVisibility(View.GONE);
                }

                holder.description.setText(mark.getDescription());
                holder.setTime(mark.getTime());
                container.setBackgroundResource(bgId);
                return container;
            }

            /**
             * Mark types 1 to 6 each have an icon; any other type returns 0, so getMark draws
             * nothing for it.
             */
            protected int getMarkResource(int type) {
                switch (type) {
                    case 1:
                        return R.drawable.nl_comp_video_big_play_mark_score_tablet;
                    case 2:
                        return R.drawable.nl_comp_video_big_play_mark_attempt_tablet;
                    case 3:
                        return R.drawable.nl_comp_video_big_play_mark_bigplay_tablet;
                    case 4:
                        return R.drawable.nl_comp_video_big_play_mark_intercept_tablet;
                    case 5:
                        return R.drawable.nl_comp_video_big_play_mark_fumble_tablet;
                    case 6:
                        return R.drawable.nl_comp_video_big_play_mark_review_tablet;
                }
                return 0;
            }
        }

        /**
         * Holds a popup's views and its mark time. Watch closes the popup and seeks the player to
         * that time.
         */
        private class PopupHolder implements View.OnClickListener {
            public final TextView description;
            public final ViewGroup playersContainer;

            private int mTime;

            public PopupHolder(View view) {
                description = (TextView) view.findViewById(R.id.description);
                playersContainer = (ViewGroup) view.findViewById(R.id.players_container);
                view.findViewById(R.id.watch).setOnClickListener(this);
            }

            public void setTime(int time) {
                mTime = time;
            }

            @Override
            public void onClick(View v) {
                if(mBigPlayBar != null) {
                    mBigPlayBar.hidePopupWindow();
                }
                mVideoManager.seekTo(mTime);
            }
        }
    }

    /**
     * Same callbacks as the schedule bar listener; setEventsListener accepts this type.
     */
    public interface EventsListener extends ScheduleBarHolder.EventsListener {
    }
}
