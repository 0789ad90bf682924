/*
 * Shows one game's detail screen: a video player above a sliding panel of content tabs (play by
 * play, scoring summary, stats), with radio tabs choosing which video stream to load. GameHelper
 * reads the game, season and week from the fragment arguments and the account from CustomData. The
 * inner VideoManager checks permission, requests stream URLs and opens the player when loading
 * completes. onCreate registers broadcast receivers, wires the views in initComponent, then runs
 * initialize, which checks the default tabs so the play by play holder exists before startVideo
 * uses it. The field mSeekWhenPrepared is shared by tab switching, the coach handoff and the
 * player callbacks, and carries a pending seek position until the player is prepared.
 */
package com.garlavo.android.nfl.shaw.library.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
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

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.NFLTeamsManager;
import com.garlavo.android.nfl.library.NFLVideoManager;
import com.garlavo.android.nfl.library.analytic.param.GameParams;
import com.garlavo.android.nfl.library.analytic.param.GameSelectedParams;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.stream.StreamContext;
import com.garlavo.android.nfl.library.bean.stream.StreamRequest;
import com.garlavo.android.nfl.library.bean.stream.StreamResult;
import com.garlavo.android.nfl.library.bean.stream.impl.GameCoachStreamRequest;
import com.garlavo.android.nfl.library.bean.stream.impl.GameStreamRequest;
import com.garlavo.android.nfl.library.fragment.NFLFragment;
import com.garlavo.android.nfl.library.holder.BaseTabHolder;
import com.garlavo.android.nfl.library.holder.game.PlayByPlayHolder;
import com.garlavo.android.nfl.library.holder.game.ScoringSummaryHolder;
import com.garlavo.android.nfl.library.holder.game.StatsHolder;
import com.garlavo.android.nfl.library.ui.cc.ClosedCaptionUtil;
import com.garlavo.android.nfl.library.ui.cc.Configuraion;
import com.garlavo.android.nfl.library.util.NFLMessageUtil;
import com.garlavo.android.nfl.library.util.NLMediaRequestUtil;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.android.nfl.library.widget.NFLVideoController;
import com.garlavo.android.nfl.library.widget.SlidingView;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.android.tracker.QualityOfServiceTracker;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.media.control.MediaControl;

/**
 * {@link GameDetailsFragment_Shaw} displays the details of a single game, including the video player,
 * play by play, stats and scoring summary.
 */
public class GameDetailsFragment_Shaw extends NFLFragment implements View.OnClickListener, SlidingView.EventsListener,
        CompoundButton.OnCheckedChangeListener, PlayByPlayHolder.VideoProvider
{
    /**
     * Player wrapper created in initComponent; its fullscreen flag is read by onBackPressed.
     */
    private VideoManager mVideoHolder;

    /**
     * Set only when getTabHolder builds the play by play tab; loadVideo dereferences it, so that
     * tab must be checked first, which initialize does before starting video.
     */
    private PlayByPlayHolder mPlayByPlayHolder;

    /**
     * Overlay shown when score display is off in settings; onScoreChanged toggles it.
     */
    private View mScoreOff;

    private ViewGroup mContentContainer;

    private RadioGroup mVideoTabs;

    private RadioGroup mContentTabs;

    private ImageButton mArrowButton;

    private SlidingView mSlidingView;

    private View mTeamLogoView;

    /**
     * Content tab holder currently shown; it is hidden when another content tab is checked.
     */
    private BaseTabHolder mLastHolder;

    /**
     * Content tab holders cached by radio button id, so switching back to a tab reuses the same
     * holder.
     */
    private SparseArray<BaseTabHolder> mHolders;

    /**
     * Position to seek to once the next stream is prepared; zero or less means no seek. It is
     * cleared whenever a load is refused or a new video tab is chosen.
     */
    private int mSeekWhenPrepared;

    private GameHelper mGameHelper;

    /**
     * True while initialize checks the default tabs, so the video tab listener only tracks
     * analytics and initialize loads video once itself through startVideo.
     */
    private boolean mBlockVideoTabChecked;

    /**
     * Builds the game data from the fragment arguments; initComponent and initialize read
     * mGameHelper, so it must be set before them.
     */
    protected void readParameters()
    {
        super.readParameters();
        mGameHelper = new GameHelper(getArguments());
    }

    @Override
    protected int getLayout()
    {
        return R.layout.shaw_nl_page_game_details;
    }

    @Override
    protected void onCreate()
    {
        // A change to the score display setting refreshes the overlay and the big-play option.
        registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                onScoreChanged();
            }
        }, new IntentFilter(Extras.key(K.SCORES_RECEIVER.ACTION)));

        // On account change, leave fullscreen, let the play by play tab refresh its
        // account-dependent state, and reload the checked video tab, because permission may differ
        // for the new account.
        registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                mVideoHolder.setFullScreen(false);
                if (mPlayByPlayHolder != null)
                {
                    mPlayByPlayHolder.onAccountChanged();
                }
                startVideo();
            }
        }, new IntentFilter(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));

        // Only the play by play tab is refreshed here; exceptions thrown by the refresh are caught
        // and dropped.
        registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                try
                {
                    if (mPlayByPlayHolder != null)
                    {
                        mPlayByPlayHolder.onAccountChanged();
                    }
                }
                catch (Exception e)
                {
                }
            }
        }, new IntentFilter(Extras.key(K.FREEGAME.ACTION_NOTIFICATION)));

        // The holder cache must exist before initialize, which destroys cached holders and checks
        // the default content tab.
        mHolders = new SparseArray<BaseTabHolder>();
        initComponent();
        initialize();
    }

    @Override
    public void onDestroy()
    {
        // Cancels the video manager's pending task before the game data and player are released.
        destroyTasks();
        if (mGameHelper != null)
        {
            mGameHelper.destroy();
        }
        mSeekWhenPrepared = 0;
        mLastHolder = null;
        if (mVideoHolder != null)
        {
            mVideoHolder.releaseVideo();
            mVideoHolder.onActivityDestroy(getActivity());
            mVideoHolder.unRegisterReceiver(getActivity());
        }
        // Each cached tab holder is destroyed; null entries are skipped.
        if (mHolders != null)
        {
            BaseTabHolder holder;
            for (int i = 0, size = mHolders.size(); i < size; i++)
            {
                holder = mHolders.valueAt(i);
                if (holder != null)
                {
                    holder.destroy();
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed()
    {
        // Back first leaves fullscreen and consumes the press; otherwise the default handling
        // applies.
        if (mVideoHolder.mFullscreen)
        {
            mVideoHolder.setFullScreen(false);
            return true;
        }
        return super.onBackPressed();
    }

    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.arrow:
                mSlidingView.toggle();
                break;
        }
    }

    public void onToggleStart(boolean shown)
    {
        // The arrow icon reflects whether the panel is being shown or hidden.
        mArrowButton.setImageResource(shown ? R.drawable.nl_page_game_details_arrow_hide : R.drawable.nl_page_game_details_arrow_show);
    }

    public void onCheckedChanged(CompoundButton button, boolean isChecked)
    {
        // Radio buttons also report being unchecked; only the newly checked one is handled.
        if (isChecked)
        {
            ViewParent group = button.getParent();
            if (group == mVideoTabs)
            {
                int id = button.getId();
                int lastId = mVideoTabs.getCheckedRadioButtonId();
                // The previous tab id and pending seek are captured before the reset, so loadVideo
                // can carry the playback position across a broadcast and coach switch.
                int lastSeek = mSeekWhenPrepared;
                mSeekWhenPrepared = 0;
                // Top bar tabs are enabled only for the broadcast stream of a finished game.
                mVideoHolder.setTopBarTabsEnabled(!mGameHelper.isLiveGame && id == R.id.tabs_video_broadcast);
                if (!mBlockVideoTabChecked)
                {
                    loadVideo(id, lastId, lastSeek);
                }
                // Broadcast reports "FULL_GAME" for a live game and "VOD" otherwise, condensed
                // reports "COND" and coach reports "CF"; any other id leaves the type null.
                String videoType = null;
                switch (id)
                {
                    case R.id.tabs_video_broadcast:
                        videoType = mGameHelper.isLiveGame ? "FULL_GAME" : "VOD";
                        break;
                    case R.id.tabs_video_condensed:
                        videoType = "COND";
                        break;
                    case R.id.tabs_video_coach:
                        videoType = "CF";
                        break;
                }
                trackGameAnalytics(getAnalyticsGameParams(videoType));
            }
            else if (group == mContentTabs)
            {
                // The previous holder is hidden before the new one is shown, so only one tab's
                // content occupies the container.
                if (mLastHolder != null)
                {
                    mLastHolder.hide();
                }
                mLastHolder = getTabHolder(button.getId());
                if (mLastHolder != null)
                {
                    mLastHolder.show(this, getTaskContext(), getImageTaskContext(), mContentContainer, mGameHelper.season,
                            mGameHelper.game);
                }

                // Team fields in the selection event are looked up by each team's id through
                // NFLTeamsManager.
                if (getAnalyticsTracker() != null)
                {
                    GameSelectedParams gameSelectedParams = new GameSelectedParams();
                    gameSelectedParams.gameType = mLastHolder.getTabType();
                    gameSelectedParams.week = mGameHelper.week;
                    gameSelectedParams.awayTeam = NFLTeamsManager.getInstance().getNFLTeamByAbbr(mGameHelper.game.getAwayTeam().getId());
                    gameSelectedParams.homeTeam = NFLTeamsManager.getInstance().getNFLTeamByAbbr(mGameHelper.game.getHomeTeam().getId());
                    getAnalyticsTracker().trackGameSelected(gameSelectedParams);
                }
            }
        }
    }

    /**
     * Acts only once initComponent has found the overlay; the big-play option follows the same
     * setting.
     */
    public void onScoreChanged()
    {
        if (mScoreOff != null)
        {
            boolean showScores = SettingsUtil.getDisplayScores(getActivity());
            mScoreOff.setVisibility(showScores ? View.GONE : View.VISIBLE);
            mVideoHolder.setBigPlayEnabled(showScores);
        }
    }

    /**
     * Releases current playback, then either requests a stream for the tab id through the video
     * manager or, when permission is refused, shows a message if the account allows it. The
     * condensed flag comes from the tab id and the VIP flag from the account.
     */
    public void loadVideo(int id)
    {
        mVideoHolder.releaseVideo();
        boolean hasPermission = mVideoHolder.checkPermission();
        if (hasPermission)
        {
            // hasPermission is true on this path, so the stream context is built with permission
            // granted.
            StreamContext streamContext = StreamContext.newInstance(getActivity(), hasPermission);
            GameStreamRequest request = new GameStreamRequest(streamContext, mGameHelper.game, mGameHelper.season, id, mGameHelper.isLiveGame,
                    id == R.id.tabs_video_condensed, mGameHelper.account.isVIP());
            mVideoHolder.loadVideoUrl(getTaskContext(), request);
        }
        else
        {
            if (mVideoHolder.getAccount().canShowMessage(1))
            {
                NFLMessageUtil.showNFLMessage(getActivity(), 2);
            }
        }
    }

    /**
     * Switches between the broadcast, condensed and coach sources and hands the playback position
     * over between broadcast and coach. For example, leaving broadcast with no pending seek passes
     * the player's current position, say 900, to showCoach; leaving coach for broadcast stores the
     * coach's current seek time in mSeekWhenPrepared, so the broadcast resumes there once
     * prepared.
     */
    public void loadVideo(int id, int lastId, int lastSeek)
    {
        mSeekWhenPrepared = 0;
        // Play by play entries are not clickable while the condensed stream is selected.
        mPlayByPlayHolder.setClickable(id != R.id.tabs_video_condensed);
        if (id == R.id.tabs_video_coach)
        {
            int seek = 0;
            // lastId is -1 when called from startVideo or a restart request, so no position is
            // carried then.
            if (lastId >= 0 && lastId == R.id.tabs_video_broadcast)
            {
                // A pending seek takes precedence over the player's live position.
                seek = lastSeek > 0 ? lastSeek : (int) mVideoHolder.getCurrentPosition();
            }

            mPlayByPlayHolder.showCoach(seek);
        }
        else
        {
            if (id == R.id.tabs_video_broadcast && lastId >= 0 && lastId == R.id.tabs_video_coach)
            {
                mSeekWhenPrepared = mPlayByPlayHolder.getCurrentSeekTime();
            }
            mPlayByPlayHolder.hideCoach();
            loadVideo(id);
        }
    }

    /**
     * Loads a coach stream by id. An id of -1 shows the coach-unavailable message and -2 releases
     * the player without a resource message; neither loads anything, and both are handled before
     * the permission check.
     */
    public void loadCoach(int id)
    {
        if (id == -1)
        {
            mVideoHolder.releaseVideo(getResources().getString(R.string.VIDEO_COACH_UNAVAILABLE));
        }
        else if (id == -2)
        {
            mVideoHolder.releaseVideo("");
        }
        else
        {
            mVideoHolder.releaseVideo();
            boolean hasPermission = mVideoHolder.checkPermission();
            if (hasPermission)
            {
                StreamContext streamContext = StreamContext.newInstance(getActivity(), hasPermission);
                GameCoachStreamRequest request = new GameCoachStreamRequest(streamContext, mGameHelper.game, id, mGameHelper.account.isVIP());
                mVideoHolder.loadVideoUrl(getTaskContext(), request);
            }
            // This check runs whether or not permission was granted, so the account may show a
            // message after a load request too.
            if (mVideoHolder.getAccount().canShowMessage(4))
            {
                NFLMessageUtil.showNFLMessage(getActivity(), 1);
            }
        }
    }

    /**
     * Records the time as pending and seeks the player at once; onPrepared applies the stored
     * value again when the stream becomes ready.
     */
    public void seekTo(int time)
    {
        mSeekWhenPrepared = time;
        mVideoHolder.seekTo(time);
    }

    private void initComponent()
    {
        // The controller is configured before VideoManager wraps it in initialize.
        NFLVideoController mController = (NFLVideoController) findViewById(R.id.d_video_controller);
        mController.initialize(getAnalyticsTracker());
        mController.setFullScreen(false);
        mController.setOnFullScreenChangedListener(mOnFullScreenChangedListener);
        mController.setOnRequestRestartListener(mOnRequestRestartListener);
        mController.setOnCompletionListener(mOnCompletionListener);
        mController.setOnPreparedListener(mOnPreparedListener);
        mController.setOnPreparedListener(mOnPreparedListener);
        mController.setMediaAnalytics(QualityOfServiceTracker.MEDIA_ANALYTICE_FACTORY);
        ClosedCaptionUtil.resetClosedCaption(mController, Configuraion.CC.getInstance(getActivity()));
        // The account captured by GameHelper is shared with the video manager for permission
        // checks and messages.
        mVideoHolder = new VideoManager(mGameHelper.account);
        mVideoHolder.initialize(mController);
        // Paired with unRegisterReceiver in onDestroy.
        mVideoHolder.registerReceiver(getActivity());
        mScoreOff = findViewById(R.id.score_off);
        mContentContainer = (ViewGroup) findViewById(R.id.contnet_container);
        mVideoTabs = (RadioGroup) findViewById(R.id.tabs_video);
        mContentTabs = (RadioGroup) findViewById(R.id.tabs_content);
        mSlidingView = (SlidingView) findViewById(R.id.sliding_view);
        mArrowButton = (ImageButton) findViewById(R.id.arrow);
        mTeamLogoView = findViewById(R.id.team_logo_view);
        Resources resources = getResources();

        mSlidingView.setEventsListener(this);
        mSlidingView.initialize(findViewById(R.id.top), findViewById(R.id.bottom));
        // Live games get a different maximum sliding height; the minimum is the same for both.
        int maxHeightRes = mGameHelper.isLiveGame ? R.dimen.nl_video_sliding_live_max_h : R.dimen.nl_video_sliding_max_h;
        mSlidingView.setScroll(resources.getDimensionPixelSize(maxHeightRes), resources.getDimensionPixelSize(R.dimen.nl_video_sliding_min_h));
        // Listeners are attached to each RadioButton rather than to the group, so onCheckedChanged
        // receives the button and tells the groups apart by its parent.
        setOnCheckedChangeListener(mVideoTabs);
        setOnCheckedChangeListener(mContentTabs);
        mArrowButton.setOnClickListener(this);
        // Applies the current score setting right away.
        onScoreChanged();
    }

    /**
     * Prepares the screen for the current game: reveals the coach tab when supported, stops
     * playback, resets tabs and holders, then checks the default tabs and starts the broadcast
     * video.
     */
    private void initialize()
    {
        // With the coach tab visible, the first radio button gets the left-edge background, the
        // last the right-edge one, and each in between the middle one; for three buttons that
        // gives left, middle, right. A single button keeps its own background.
        if (mGameHelper.supportCoach)
        {
            View button = findViewById(R.id.tabs_video_coach);
            button.setVisibility(View.VISIBLE);

            View child = null;
            View first = null;
            View last = null;
            int c = mVideoTabs.getChildCount();
            for (int i = 0; i < c; i++)
            {
                child = mVideoTabs.getChildAt(i);
                child.setVisibility(View.VISIBLE);
                if (child instanceof RadioButton)
                {
                    if (first == null)
                    {
                        first = child;
                    }
                    else
                    {
                        child.setBackgroundResource(R.drawable.nl_common_tab_middle_state);
                    }
                    last = child;
                }
            }

            if (first != last)
            {
                first.setBackgroundResource(R.drawable.nl_common_tab_left_state);
                last.setBackgroundResource(R.drawable.nl_common_tab_right_state);
            }
        }

        mSeekWhenPrepared = 0;

        // Pending work and playback stop before the tabs are reset, so a stale load does not open
        // into the new state.
        destroyTasks();
        mVideoHolder.releaseVideo();
        // resetVideoTabs hides the video tab strip.
        resetVideoTabs();

        if (mTeamLogoView != null)
        {
            // The team logo panel is shown only for finished games.
            if (!mGameHelper.isLiveGame)
            {
                resetTeamLogoView(mGameHelper.game);
                mTeamLogoView.setVisibility(View.VISIBLE);
            }
            else
            {
                mTeamLogoView.setVisibility(View.GONE);
            }
        }

        // Video loading is blocked while the defaults are checked; startVideo then loads once from
        // the broadcast tab.
        mBlockVideoTabChecked = true;
        BaseTabHolder holder;
        for (int i = 0, size = mHolders.size(); i < size; i++)
        {
            holder = mHolders.valueAt(i);
            if (holder != null)
            {
                holder.destroy();
            }
        }
        // RadioGroup.check does nothing for an id that is already checked, so clearing first makes
        // the following checks fire onCheckedChanged.
        mContentTabs.clearCheck();
        mVideoTabs.clearCheck();
        // The content tab is checked first because it creates mPlayByPlayHolder, which
        // setClickable and startVideo need.
        mContentTabs.check(R.id.tab_play_by_play);
        mVideoTabs.check(R.id.tabs_video_broadcast);
        mPlayByPlayHolder.setClickable(!mGameHelper.isLiveGame);
        startVideo();
        mBlockVideoTabChecked = false;

    }

    /**
     * Builds game analytics params; the team fields get each team's city, and a failed lookup
     * leaves them null.
     */
    private GameParams getAnalyticsGameParams(String videoType)
    {
        GameParams params = new GameParams();
        params.videoType = videoType;
        params.week = mGameHelper.week;
        if (mGameHelper.game != null)
        {
            if (mGameHelper.game.getAwayTeam() != null && mGameHelper.game.getAwayTeam() != null)
            {

                NFLTeamsManager nflTeamsManager = NFLTeamsManager.getInstance();
                try
                {
                    params.awayTeam = nflTeamsManager.getNFLTeamByAbbr(mGameHelper.game.getAwayTeam().getId()).city;
                    params.homeTeam = nflTeamsManager.getNFLTeamByAbbr(mGameHelper.game.getHomeTeam().getId()).city;
                }
                catch (Exception ex)
                {

                }
            }

        }
        return params;
    }

    /**
     * Tolerates a missing mVideoHolder, since initialize and onDestroy both call it.
     */
    private void destroyTasks()
    {
        if (mVideoHolder != null)
        {
            mVideoHolder.destroyTask();
        }
    }

    /**
     * Returns the cached holder for a content tab id, creating it on first use for the three known
     * ids and tracking a tab-type analytics event only on creation. A negative id (no button
     * checked) gives null; an unknown id tracks an event with a null type and returns null without
     * caching anything.
     */
    private BaseTabHolder getTabHolder(int checkedId)
    {
        if (checkedId < 0)
        {
            return null;
        }
        BaseTabHolder holder = mHolders.get(checkedId);
        String type = null;
        if (holder == null)
        {
            if (checkedId == R.id.tab_play_by_play)
            {
                // Also kept in mPlayByPlayHolder, because video loading drives that holder
                // directly.
                holder = mPlayByPlayHolder = new PlayByPlayHolder(GameDetailsFragment_Shaw.this, mGameHelper.supportCoach);
                type = "play by play";
            }
            else if (checkedId == R.id.tab_scoring_summary)
            {
                holder = new ScoringSummaryHolder();
                type = "summary";
            }
            else if (checkedId == R.id.tab_stats)
            {
                holder = new StatsHolder();
                type = "stats";
            }
            if (holder != null)
            {
                mHolders.put(checkedId, holder);
            }
            GameParams gameParams = new GameParams();
            gameParams.type = type;

            trackGameAnalytics(gameParams);
        }
        return holder;
    }

    private void setOnCheckedChangeListener(RadioGroup radioGroup)
    {
        if (radioGroup != null)
        {
            View child;
            for (int i = 0, c = radioGroup.getChildCount(); i < c; i++)
            {
                child = radioGroup.getChildAt(i);
                if (child instanceof RadioButton)
                {
                    ((RadioButton) child).setOnCheckedChangeListener(GameDetailsFragment_Shaw.this);
                }
            }
        }
    }

    private void resetVideoTabs()
    {
        mVideoTabs.setVisibility(View.GONE);
    }

    private void trackGameAnalytics(GameParams gameParams)
    {
        getAnalyticsTracker().trackGame(gameParams);
    }

    /**
     * Loads the checked video tab with -1 as the previous tab, so no position handoff between
     * broadcast and coach takes place.
     */
    private void startVideo()
    {
        loadVideo(mVideoTabs.getCheckedRadioButtonId(), -1, mSeekWhenPrepared);
    }

    /**
     * Holds the game, season, week, account and config flags, read once when the fragment's
     * arguments are parsed.
     */
    private class GameHelper
    {
        private String week;

        private Game game;

        private String season;

        private BaseAccount account;

        private boolean isLiveGame = false;

        private boolean supportBlackoutAudio;

        private boolean supportCoach;

        public GameHelper(Bundle bundle)
        {
            account = CustomData.getCurrentInstance().getAccount();
            // Boolean.valueOf gives true only for the string "true", ignoring case, and false for
            // null or any other value.
            supportBlackoutAudio = Boolean.valueOf(ConfigManager.getValue("showBlackoutAudio"));
            supportCoach = ParseUtil.parseBoolean(ConfigManager.getValue("supportCoach", true));

            if (bundle != null)
            {
                week = bundle.getString(Extras.key(K.GAMES.WEEK));
                game = (Game) bundle.get(Extras.key(K.GAMES.GAME));
                season = (String) bundle.get(Extras.key(K.GAMES.SEASON));
                // A game counts as live whenever its state differs from Game.S_FINAL; a game must
                // be present whenever a bundle is.
                isLiveGame = game.getS() != Game.S_FINAL;
            }
        }

        /**
         * Returns the account's permission code; VideoManager.checkPermission treats 0 as allowed.
         */
        public int checkPermission()
        {
            return account.checkMediaPermission(game, isLiveGame, supportBlackoutAudio);
        }

        /**
         * Only game and season are cleared; the account and flags remain.
         */
        public void destroy()
        {
            game = null;
            season = null;
        }
    }

    /**
     * Player manager for this screen: refuses game requests that have no stream type, and on load
     * completion either opens the stream or shows the blackout message.
     */
    private class VideoManager extends NFLVideoManager
    {
        public VideoManager(BaseAccount account)
        {
            super(account);
        }

        @Override
        public void loadVideoUrl(TaskContext taskContext, StreamRequest request)
        {
            // A game request whose streamType is null has no stream for the chosen tab, so the
            // player is released with the URL-unavailable message and nothing is requested.
            if (request instanceof GameStreamRequest && ((GameStreamRequest) request).streamType == null)
            {
                releaseVideo(GameDetailsFragment_Shaw.this.getResources().getString(R.string.VIDEO_URL_UNAVAILABLE));
                return;
            }
            super.loadVideoUrl(taskContext, request);
        }

        @Override
        protected void onLoadingVideoComplete(StreamRequest request, StreamResult result, boolean success)
        {
            // The base handling runs first; only successful loads are acted on here.
            super.onLoadingVideoComplete(request, result, success);

            if (success)
            {
                if (request instanceof GameStreamRequest)
                {
                    if (result.isGeoBlackout)
                    {
                        mSeekWhenPrepared = 0;
                        mVideoHolder.releaseVideo(GameDetailsFragment_Shaw.this.getResources().getString(R.string.VIDEO_GEO_BLACKOUT));
                    }
                    else
                    {
                        GameStreamRequest gsr = (GameStreamRequest) request;
                        // A pending seek is applied only to broadcast streams, and -1 is passed
                        // otherwise; for example, returning from coach with mSeekWhenPrepared at
                        // 300 gives seekTime 300 on broadcast but -1 on condensed.
                        int seekTime = gsr.tabId == R.id.tabs_video_broadcast && mSeekWhenPrepared > 0 ? mSeekWhenPrepared : -1;
                        mVideoHolder.openVideo(NLMediaRequestUtil.newMediaRequest(result.streamUrl, mGameHelper.isLiveGame, mGameHelper.game,
                                NLMediaRequestUtil.formatStreamType(gsr)));
                        mVideoHolder.seekTo(seekTime);
                    }
                }
                else if (request instanceof GameCoachStreamRequest)
                {
                    if (result.isGeoBlackout)
                    {
                        mVideoHolder.releaseVideo(GameDetailsFragment_Shaw.this.getResources().getString(R.string.VIDEO_GEO_BLACKOUT));
                    }
                    else
                    {
                        // Coach streams are always opened as non-live with stream type "CF".
                        mVideoHolder.openVideo(NLMediaRequestUtil.newMediaRequest(result.streamUrl, false, mGameHelper.game, "CF"));
                    }
                }
            }
        }

        /**
         * Maps the account's permission code to a release message and returns true only for code
         * 0. Codes 1, 2 and 3 show the no-subscription, geo-blackout and no-product-access
         * messages; any other nonzero code returns false without a message, and so does a missing
         * game.
         */
        private boolean checkPermission()
        {
            if (mGameHelper.game != null)
            {
                int permission = mGameHelper.checkPermission();
                if (permission != 0)
                {
                    mSeekWhenPrepared = 0;
                    switch (permission)
                    {
                        case 1:
                            releaseVideo(R.string.VIDEO_NO_SUBSCRIPTION_GAME);
                            return false;
                        case 2:
                            releaseVideo(R.string.VIDEO_GEO_BLACKOUT);
                            return false;
                        case 3:
                            releaseVideo(R.string.VIDEO_NO_PRODUCT_ACCESS);
                            return false;
                    }
                    return false;
                }
                return true;
            }
            return false;
        }

        /**
         * Fullscreen state as reported by the controller listener; read by onBackPressed.
         */
        private boolean mFullscreen;
    }

    /**
     * Keeps SlidingView and the bottom content panel in step with the controller's fullscreen
     * state; the video tab strip is hidden in both cases.
     */
    private MediaControl.OnFullScreenChangedListener mOnFullScreenChangedListener = new MediaControl.OnFullScreenChangedListener()
    {
        public void onFullScreenChanged(boolean fullScreen)
        {
            mVideoHolder.mFullscreen = fullScreen;
            resetVideoTabs();
            mSlidingView.setFullscreen(fullScreen);
            if (fullScreen)
            {
                mSlidingView.getBottomView().setVisibility(View.GONE);
            }
            else
            {
                mSlidingView.getBottomView().setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * When a coach clip finishes while the coach tab is checked, the play by play holder moves on
     * to the next clip.
     */
    private MediaControl.OnCompletionListener mOnCompletionListener = new MediaControl.OnCompletionListener()
    {
        public void onCompletion()
        {
            if (mGameHelper.supportCoach && mVideoTabs.getCheckedRadioButtonId() == R.id.tabs_video_coach && mPlayByPlayHolder != null)
            {
                mPlayByPlayHolder.showNextCoach();
            }
        }
    };

    /**
     * Applies the pending seek once the stream is ready and then clears it, so a later prepare of
     * the same stream does not jump back.
     */
    private MediaControl.OnPreparedListener mOnPreparedListener = new MediaControl.OnPreparedListener()
    {
        public void onPrepared()
        {
            if (mSeekWhenPrepared > 0)
            {
                mVideoHolder.getController().seekTo(mSeekWhenPrepared);
            }
            mSeekWhenPrepared = 0;
        }
    };

    /**
     * A restart request reloads the checked tab's stream with no carried position, and returning
     * true reports the restart as handled.
     */
    private MediaControl.OnRequestRestartListener mOnRequestRestartListener = new MediaControl.OnRequestRestartListener()
    {
        public boolean onRequestRestart(Long seekPosition)
        {
            mSeekWhenPrepared = 0;
            loadVideo(mVideoTabs.getCheckedRadioButtonId(), -1, mSeekWhenPrepared);

            return true;
        }
    };

    /**
     * Fills the team panel with the away team on the left and the home team on the right, each
     * with city, name and side-specific helmet image.
     */
    private void resetTeamLogoView(Game game)
    {
        NFLTeamsManager nflTeamsManager = NFLTeamsManager.getInstance();
        NFLTeamsManager.NFLTeam awayTeam = nflTeamsManager.getNFLTeamByAbbr(game.getAwayTeam().getId());
        NFLTeamsManager.NFLTeam homeTeam = nflTeamsManager.getNFLTeamByAbbr(game.getHomeTeam().getId());
        ((TextView) mTeamLogoView.findViewById(R.id.teamCity_Left)).setText(awayTeam.city);
        ((TextView) mTeamLogoView.findViewById(R.id.teamCity_Right)).setText(homeTeam.city);
        ((TextView) mTeamLogoView.findViewById(R.id.teamName_Left)).setText(awayTeam.team);
        ((TextView) mTeamLogoView.findViewById(R.id.teamName_Right)).setText(homeTeam.team);
        ((ImageView) mTeamLogoView.findViewById(R.id.teamHelmet_Left)).setImageResource(awayTeam.res_Helmet_L);
        ((ImageView) mTeamLogoView.findViewById(R.id.teamHelmet_Right)).setImageResource(homeTeam.res_Helmet_R);
    }
}
