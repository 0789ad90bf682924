/*
 * Drives a game details screen that pairs one video player with tabbed game content: play-by-play,
 * scoring summary and stats. readParameters builds a GameHelper from the arguments. onCreate then
 * wires the player and tabs and checks the default tabs, which creates content holders on demand
 * and starts audio or video. Choosing a video tab runs loadVideo, which checks permission, builds
 * a stream request and lets VideoManager open the returned URL. mSeekWhenPrepared is the shared
 * pending playback position carried across tab switches; the prepared and seek-completed listeners
 * apply it and then clear it.
 */
package com.garlavo.android.nfl.library.fragment.component;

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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.NFLTeamsManager;
import com.garlavo.android.nfl.library.NFLVideoManager;
import com.garlavo.android.nfl.library.analytic.param.GameParams;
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
import com.garlavo.android.nfl.library.holder.GameAudioManager;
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
import com.garlavo.media.core.NeuPlayer;

/**
 * Listens to the arrow button, sliding-view toggles and radio buttons in both tab groups, and
 * serves as the play-by-play holder's video provider (loadCoach, seekTo).
 */
public class GameDetailsFragment extends NFLFragment implements View.OnClickListener, SlidingView.EventsListener, CompoundButton.OnCheckedChangeListener, PlayByPlayHolder.VideoProvider
{

    private SlidingView mSlidingView;

    private RadioGroup mVideoTabs;

    private RadioGroup mContentTabs;

    /**
     * Wraps the video controller; created in initComponent and released, with its receiver
     * unregistered, in onDestroy.
     */
    private VideoManager mVideoHolder;

    /**
     * Content holders keyed by content-tab radio button id, filled on demand by getTabHolder and
     * destroyed in onDestroy.
     */
    private SparseArray<BaseTabHolder> mHolders;

    /**
     * Holder currently shown in mContentContainer; it is hidden before another tab's holder is
     * shown.
     */
    private BaseTabHolder mLastHolder;

    private ImageButton mArrowButton;

    /**
     * Assigned only when the play-by-play tab is first selected; initialize checks that tab before
     * loadVideo and setClickable dereference this field.
     */
    private PlayByPlayHolder mPlayByPlayHolder;

    private ViewGroup mContentContainer;

    /**
     * Position to seek to once the stream is ready; zero means nothing pending.
     */
    private int mSeekWhenPrepared;

    /**
     * True only while initialize checks the default video tab, so that check loads nothing and
     * startAudioOrVideo does the single load afterwards.
     */
    private boolean mBlockVideoTabChecked;

    /**
     * Overlay shown over the video while the score display setting is off.
     */
    private View mScoreOff;

    /**
     * Created only on the blackout-audio path, so every lifecycle call null-checks it.
     */
    private GameAudioManager mAudioManager;

    private GameHelper mGameHelper;

    /**
     * Clears the pending seek once a seek finishes, so a later prepare does not jump back to it.
     */
    private NeuPlayer.OnSeekCompletedListener mOnSeekCompletedListener = new NeuPlayer.OnSeekCompletedListener()
    {
        @Override
        public void onSeekCompleted(NeuPlayer neuPlayer)
        {
            mSeekWhenPrepared = 0;
        }
    };

    private MediaControl.OnCompletionListener mOnCompletionListener = new MediaControl.OnCompletionListener()
    {
        @Override
        public void onCompletion()
        {
            // When a coach clip ends, advances to the next coach clip, but only while the coach
            // tab is checked.
            if (mGameHelper.supportCoach && mVideoTabs.getCheckedRadioButtonId() == R.id.tabs_video_coach && mPlayByPlayHolder != null)
                mPlayByPlayHolder.showNextCoach();
        }
    };

    private MediaControl.OnRequestRestartListener mOnRequestRestartListener = new MediaControl.OnRequestRestartListener()
    {
        @Override
        public boolean onRequestRestart(Long position)
        {
            // Restart discards any pending position and reloads the checked tab with reload=true;
            // for the coach tab that replays from the play-by-play holder's current seek time.
            mSeekWhenPrepared = 0;
            loadVideo(mVideoTabs.getCheckedRadioButtonId(), -1, mSeekWhenPrepared, true);
            return true;
        }
    };

    private MediaControl.OnFullScreenChangedListener mOnFullScreenChangedListener = new MediaControl.OnFullScreenChangedListener()
    {

        @Override
        public void onFullScreenChanged(boolean fullScreen)
        {
            // Mirrors the player's fullscreen state into the sliding layout.
            mSlidingView.setFullscreen(fullScreen);
        }
    };

    private MediaControl.OnPreparedListener mOnPreparedListener = new MediaControl.OnPreparedListener()
    {

        @Override
        public void onPrepared()
        {
            // Applies a position requested before the stream was ready (for example via seekTo or
            // a coach-to-broadcast switch), then clears it either way.
            if (mSeekWhenPrepared > 0)
                mVideoHolder.getController().seekTo(mSeekWhenPrepared);
            mSeekWhenPrepared = 0;
        }
    };

    private BroadcastReceiver mScoreBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Fired by the scores broadcast; re-reads the score display setting.
            onScoreChanged();
        }
    };

    private BroadcastReceiver mAccontBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // After an account change, leaves fullscreen, lets play-by-play refresh, and reruns
            // the start path so the permission check and stream choice run again.
            mVideoHolder.setFullScreen(false);
            if (mPlayByPlayHolder != null)
                mPlayByPlayHolder.onAccountChanged();
            startAudioOrVideo();
        }
    };

    private BroadcastReceiver mNotificationBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Exceptions thrown by the play-by-play refresh are swallowed, so the notification
            // broadcast never propagates an error.
            try
            {
                if (mPlayByPlayHolder != null)
                    mPlayByPlayHolder.onAccountChanged();
            } catch (Exception e)
            {
            }
        }
    };

    @Override
    protected void readParameters()
    {
        super.readParameters();
        // mGameHelper must exist before onCreate, because initComponent and initialize both read
        // it.
        mGameHelper = new GameHelper(getArguments());
    }

    @Override
    protected int getLayout()
    {
        return R.layout.nl_page_game_details;
    }

    @Override
    protected void onCreate()
    {
        // Created before initialize, whose default tab check fills it through getTabHolder.
        mHolders = new SparseArray<BaseTabHolder>();
        // initComponent must run first: initialize uses mVideoHolder and the tab groups, and needs
        // the radio listeners attached so its check() calls reach onCheckedChanged.
        initComponent();
        initialize();
        registerReceiver(mScoreBroadcastReceiver, new IntentFilter(Extras.key(K.SCORES_RECEIVER.ACTION)));
        registerReceiver(mAccontBroadcastReceiver, new IntentFilter(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));
        registerReceiver(mNotificationBroadcastReceiver, new IntentFilter(Extras.key(K.FREEGAME.ACTION_NOTIFICATION)));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (mAudioManager != null)
            mAudioManager.onResume();
    }

    @Override
    public void onPause()
    {
        if (mAudioManager != null)
            mAudioManager.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        // Pending stream tasks are stopped before the video is released, then every content holder
        // is destroyed.
        destroyTasks();
        if (mAudioManager != null)
            mAudioManager.onDestroy();
        if (mGameHelper != null)
            mGameHelper.destroy();
        mSeekWhenPrepared = 0;
        mLastHolder = null;
        if (mVideoHolder != null)
        {
            mVideoHolder.releaseVideo();
            mVideoHolder.onActivityDestroy(getActivity());
            mVideoHolder.unRegisterReceiver(getActivity());
        }
        if (mHolders != null)
        {
            BaseTabHolder holder;
            for (int i = 0, size = mHolders.size(); i < size; i++)
            {
                holder = mHolders.valueAt(i);
                if (holder != null)
                    holder.destroy();
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed()
    {
        boolean handled = false;
        // Back first leaves fullscreen video and consumes the event; only otherwise is the parent
        // handler asked.
        if (mVideoHolder.isFullScreen())
        {
            mVideoHolder.setFullScreen(false);
            handled = true;
        } else
            handled = super.onBackPressed();
        return handled;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.arrow)
            mSlidingView.toggle();
    }

    @Override
    public void onToggleStart(boolean status)
    {
        // Swaps the arrow icon to match the direction the sliding view is toggling to.
        mArrowButton.setImageResource(status ? R.drawable.nl_page_game_details_arrow_hide : R.drawable.nl_page_game_details_arrow_show);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked)
    {
        // Unchecked events are ignored; switching tabs also fires one for the previously checked
        // button.
        if (checked)
        {
            ViewParent parent = button.getParent();
            if (parent == mVideoTabs)
            {
                final int checkedId = button.getId();
                // At this point the group still reports the previously checked tab, or -1 after
                // clearCheck, because the group updates its own id only after this listener runs.
                final int lastCheckedId = mVideoTabs.getCheckedRadioButtonId();
                // The pending seek is captured and cleared, so loadVideo alone decides which
                // position carries over to the new tab.
                final int lastSeek = mSeekWhenPrepared;
                mSeekWhenPrepared = 0;
                // Top-bar tabs are enabled only for the broadcast tab of a game that is not live.
                mVideoHolder.setTopBarTabsEnabled(!mGameHelper.isLiveGame && checkedId == R.id.tabs_video_broadcast);
                if (!mBlockVideoTabChecked)
                    loadVideo(checkedId, lastCheckedId, lastSeek);    // 如果手动修改tab check状态时不需要加载流.

                // Maps the tab to an analytics label; broadcast reports FULL_GAME for live games
                // and VOD otherwise.
                String videoType = null;
                switch (checkedId)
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
            } else if (parent == mContentTabs)
            {
                // Content tabs swap the visible holder: hide the old one, then create or reuse the
                // new one and show it with the game and season.
                if (mLastHolder != null)
                    mLastHolder.hide();
                mLastHolder = getTabHolder(button.getId());
                if (mLastHolder != null)
                    mLastHolder.show(this, getTaskContext(), getImageTaskContext(), mContentContainer, mGameHelper.season, mGameHelper.game);
            }
        }
    }

    @Override
    public void onClosedCaptionChanged(Configuraion.CC cc)
    {
        super.onClosedCaptionChanged(cc);
        // Reapplies the new caption configuration to the player controller.
        if (mVideoHolder != null)
            ClosedCaptionUtil.resetClosedCaption(mVideoHolder.getController(), cc);
    }

    public void onScoreChanged()
    {
        if (mScoreOff != null)
        {
            // When scores are shown the overlay is hidden and the big play button enabled; when
            // they are hidden the overlay covers the video and big play is disabled.
            boolean showScore = SettingsUtil.getDisplayScores(getActivity());
            mScoreOff.setVisibility(showScore ? View.GONE : View.VISIBLE);
            mVideoHolder.setBigPlayEnabled(showScore);
        }
    }

    /**
     * Player manager that routes stream lookup results into this fragment's state: geo-blackout
     * messages, carried-over seeks and permission messages.
     */
    private class VideoManager extends NFLVideoManager
    {

        public VideoManager(BaseAccount account)
        {
            super(account);
        }

        @Override
        public void loadVideoUrl(TaskContext context, StreamRequest request)
        {
            // A game request with no stream type shows the unavailable message instead of starting
            // a lookup.
            if (request instanceof GameStreamRequest && ((GameStreamRequest) request).streamType == null)
                releaseVideo(getResources().getString(R.string.VIDEO_URL_UNAVAILABLE));
            else
                super.loadVideoUrl(context, request);
        }

        @Override
        protected void onLoadingVideoComplete(StreamRequest request, StreamResult result, boolean succeed)
        {
            // Only successful lookups are handled here; failures are left to the base class.
            super.onLoadingVideoComplete(request, result, succeed);
            if (succeed)
            {
                if (request instanceof GameStreamRequest)
                {
                    if (result.isGeoBlackout)
                    {
                        mSeekWhenPrepared = 0;
                        mVideoHolder.releaseVideo(getResources().getString(R.string.VIDEO_GEO_BLACKOUT));
                    } else
                    {
                        GameStreamRequest gsr = (GameStreamRequest) request;
                        // The pending position carries over only to the broadcast tab, e.g. tabId
                        // broadcast with mSeekWhenPrepared 1200 gives 1200, and the condensed tab
                        // gives -1.
                        int seekTime = gsr.tabId == R.id.tabs_video_broadcast && mSeekWhenPrepared > 0 ? mSeekWhenPrepared : -1;
                        mVideoHolder.openVideo(NLMediaRequestUtil.newMediaRequest(result.streamUrl, mGameHelper.isLiveGame, mGameHelper.game, NLMediaRequestUtil.formatStreamType(gsr)));
                        mVideoHolder.seekTo(seekTime);
                    }
                } else if (request instanceof GameCoachStreamRequest)
                {
                    // Coach streams are always opened as non-live with the CF stream type.
                    if (result.isGeoBlackout)
                        mVideoHolder.releaseVideo(getResources().getString(R.string.VIDEO_GEO_BLACKOUT));
                    else
                        mVideoHolder.openVideo(
                            NLMediaRequestUtil.newMediaRequest(result.streamUrl, false, mGameHelper.game, "CF")
                        );
                }
            }
        }

        /**
         * Returns true only when GameHelper reports code 0. Codes 1, 2 and 3 release the video
         * with a subscription, blackout or product-access message; any other code releases it with
         * no message. A null game returns false without releasing anything.
         */
        private boolean checkPermission()
        {
            boolean result = false;
            if (mGameHelper.game != null)
            {
                int id = mGameHelper.checkPermission();
                if (id == 0)
                    result = true;
                else
                {
                    mSeekWhenPrepared = 0;
                    releaseVideo();
                    switch (id)
                    {
                    case 1:
                        releaseVideo(getResources().getString(R.string.VIDEO_NO_SUBSCRIPTION_GAME));
                        break;
                    case 2:
                        releaseVideo(getResources().getString(R.string.VIDEO_GEO_BLACKOUT));
                        break;
                    case 3:
                        releaseVideo(getResources().getString(R.string.VIDEO_NO_PRODUCT_ACCESS));
                        break;
                    }
                }
            }

            return result;
        }
    }

    /**
     * Snapshot of the current account, config flags and game arguments, taken once when the
     * fragment reads its parameters.
     */
    private class GameHelper
    {
        private String season;

        private Game game;

        private BaseAccount account;

        private boolean isLiveGame, isBlockout, isVip, supportCoach, supportBlackoutAudio;

        private String week;

        public GameHelper(Bundle bundle)
        {
            account = CustomData.getCurrentInstance().getAccount();
            isVip = account.isVIP();
            // Boolean.valueOf is true only for the text "true" in any case; a missing value gives
            // false.
            supportBlackoutAudio = Boolean.valueOf(ConfigManager.getValue("showBlackoutAudio"));
            supportCoach = ParseUtil.parseBoolean(ConfigManager.getValue("supportCoach", true));
            if (bundle != null)
            {
                week = bundle.getString(Extras.key(K.GAMES.WEEK));
                game = (Game) bundle.get(Extras.key(K.GAMES.GAME));
                season = (String) bundle.get(Extras.key(K.GAMES.SEASON));
                // Any game status other than final counts as live.
                isLiveGame = game.getS() != Game.S_FINAL;
            }
            // Audio-only games count as blacked out only for non-VIP accounts.
            isBlockout = !isVip && game != null && game.isAudioGame();
        }

        public int checkPermission()
        {
            // Returns the account's media permission code, which VideoManager.checkPermission maps
            // to messages.
            return account.checkMediaPermission(game, isLiveGame, supportBlackoutAudio);
        }

        public void destroy()
        {
            // After this, game and season read as null in any later call.
            game = null;
            season = null;
        }
    }

    private void initComponent()
    {
        // Configures the player controller (analytics, listeners, captions) before handing it to
        // VideoManager.
        NFLVideoController controller = (NFLVideoController) findViewById(R.id.d_video_controller);
        controller.initialize(getAnalyticsTracker());
        controller.setFullScreen(false);
        controller.setOnFullScreenChangedListener(mOnFullScreenChangedListener);
        controller.setOnRequestRestartListener(mOnRequestRestartListener);
        controller.setOnCompletionListener(mOnCompletionListener);
        controller.setOnPreparedListener(mOnPreparedListener);
        controller.setOnPreparedListener(mOnPreparedListener);
        controller.setMediaAnalytics(QualityOfServiceTracker.MEDIA_ANALYTICE_FACTORY);
        ClosedCaptionUtil.resetClosedCaption(controller, Configuraion.CC.getInstance(getActivity()));

        mVideoHolder = new VideoManager(mGameHelper.account);
        mVideoHolder.initialize(controller);
        mVideoHolder.registerReceiver(getActivity());
        mScoreOff = findViewById(R.id.score_off);
        mContentContainer = (ViewGroup) findViewById(R.id.contnet_container);
        mVideoTabs = (RadioGroup) findViewById(R.id.tabs_video);
        mContentTabs = (RadioGroup) findViewById(R.id.tabs_content);

        mSlidingView = (SlidingView) findViewById(R.id.sliding_view);
        mArrowButton = (ImageButton) findViewById(R.id.arrow);
        mArrowButton.setOnClickListener(this);


        Resources resources = getResources();

        mSlidingView.setEventsListener(this);
        mSlidingView.initialize(findViewById(R.id.top), findViewById(R.id.bottom));
        // Live games use a different maximum height for the sliding video area; the minimum is the
        // same in both cases.
        int max, min;
        if (mGameHelper.isLiveGame)
        {
            max = R.dimen.nl_video_sliding_live_max_h;
            min = R.dimen.nl_video_sliding_min_h;
        } else
        {
            max = R.dimen.nl_video_sliding_max_h;
            min = R.dimen.nl_video_sliding_min_h;
        }
        mSlidingView.setScroll(resources.getDimensionPixelSize(max), resources.getDimensionPixelSize(min));


        // The listener is set on every RadioButton child, because onCheckedChanged tells the two
        // groups apart by the button's parent.
        setOnCheckedChangeListener(mVideoTabs);
        setOnCheckedChangeListener(mContentTabs);
        // Applies the current score display setting once at startup.
        onScoreChanged();

    }

    @SuppressWarnings("deprecation")
    private void initialize()
    {
        // With coach support every video tab is shown and restyled as a segmented bar, e.g. three
        // radio buttons become left, middle and right; a single button keeps its own background.
        if (mGameHelper.supportCoach)
        {
            findViewById(R.id.tabs_video_coach).setVisibility(View.VISIBLE);
            View button, first = null, last = null;
            for (int i = 0, size = mVideoTabs.getChildCount(); i < size; i++)
            {
                button = mVideoTabs.getChildAt(i);
                button.setVisibility(View.VISIBLE);
                if (button instanceof RadioButton)
                {
                    if (first == null)
                        first = button;
                    else
                        button.setBackgroundResource(R.drawable.nl_common_tab_middle_state);
                    last = button;
                }
            }
            if (first != last)
            {
                first.setBackgroundResource(R.drawable.nl_common_tab_left_state);
                last.setBackgroundResource(R.drawable.nl_common_tab_right_state);
            }
        }

        // Resets playback state before the default tabs are checked.
        mSeekWhenPrepared = 0;
        destroyTasks();
        mVideoHolder.releaseVideo();
        resetVideoTabs();
        mBlockVideoTabChecked = true;

        BaseTabHolder holder;
        for (int i = 0, size = mHolders.size(); i < size; i++)
        {
            holder = mHolders.valueAt(i);
            if (holder != null)
                holder.destroy();
        }

        // Clearing first makes each check() fire a checked event even if that tab was already
        // checked. Content goes first, so the play-by-play holder exists before setClickable and
        // startAudioOrVideo use it.
        mContentTabs.clearCheck();
        mVideoTabs.clearCheck();
        mContentTabs.check(R.id.tab_play_by_play);
        mVideoTabs.check(R.id.tabs_video_broadcast);
        mPlayByPlayHolder.setClickable(!mGameHelper.isLiveGame);

        // Because the video tab check was blocked, this is the only load during setup.
        startAudioOrVideo();


        mBlockVideoTabChecked = false;
    }

    private void initializeAudioIfNeeded()
    {
        if (mAudioManager == null)
            mAudioManager = new GameAudioManager((ViewGroup) findViewById(R.id.audio_container), getTaskContext());
    }

    private GameParams getAnalyticsGameParams(String checkedText)
    {
        GameParams params = new GameParams();
        params.videoType = checkedText;
        params.week = mGameHelper.week;

        // Team cities are looked up by team id; any lookup failure leaves them unset and analytics
        // still gets week and video type.
        if (mGameHelper.game != null && mGameHelper.game.getAwayTeam() != null && mGameHelper.game.getAwayTeam() != null)
        {
            NFLTeamsManager manager = NFLTeamsManager.getInstance();
            try
            {
                params.awayTeam = manager.getNFLTeamByAbbr(mGameHelper.game.getAwayTeam().getId()).city;
                params.homeTeam = manager.getNFLTeamByAbbr(mGameHelper.game.getHomeTeam().getId()).city;
            } catch (Exception ignored)
            {
            }
        }
        return params;
    }

    /**
     * Releases the current video. Only if permission passes does it request a stream for the tab,
     * flagging condensed and VIP; otherwise it shows message 2 when the account allows message 1.
     */
    public void loadVideo(int checkedId)
    {
        mVideoHolder.releaseVideo();
        boolean canPlay = mVideoHolder.checkPermission();
        if (canPlay)
        {
            StreamContext context = StreamContext.newInstance(getActivity(), canPlay);
            GameStreamRequest request = new GameStreamRequest(context, mGameHelper.game, mGameHelper.season, checkedId, mGameHelper.isLiveGame, checkedId == R.id.tabs_video_condensed, mGameHelper.account.isVIP());
            mVideoHolder.loadVideoUrl(getTaskContext(), request);
        } else if (mVideoHolder.getAccount().canShowMessage(1))
            NFLMessageUtil.showNFLMessage(getActivity(), 2);
    }

    public void loadVideo(int checkedId, int lastCheckedId, int lastSeek)
    {
        loadVideo(checkedId, lastCheckedId, lastSeek, false);
    }

    /**
     * Coach switches hand playback to the play-by-play holder; other tabs request a stream. For
     * example, broadcast at position 300 switched to coach with no pending seek starts coaching at
     * 300, while a reload uses the holder's own current seek time.
     */
    public void loadVideo(int checkedId, int lastCheckedId, int lastSeek, boolean reload)
    {
        mSeekWhenPrepared = 0;
        // Condensed video disables play-by-play clicks; every other tab enables them.
        mPlayByPlayHolder.setClickable(checkedId != R.id.tabs_video_condensed);
        if (checkedId == R.id.tabs_video_coach)
        {
            if (reload)
                mPlayByPlayHolder.showCoach(mPlayByPlayHolder.getCurrentSeekTime());
            else
            {
                long toTime = 0;
                if (lastCheckedId >= 0 && lastCheckedId == R.id.tabs_video_broadcast)
                {
                    toTime = lastSeek > 0 ? lastSeek : mVideoHolder.getCurrentPosition();
                }
                mPlayByPlayHolder.showCoach((int) toTime);
            }
        } else
        {
            // Switching coach to broadcast sets the coach time as the pending seek;
            // loadVideo(checkedId) leaves it untouched, and onLoadingVideoComplete then seeks
            // there.
            if (checkedId == R.id.tabs_video_broadcast && lastCheckedId >= 0 && lastCheckedId == R.id.tabs_video_coach)
                mSeekWhenPrepared = mPlayByPlayHolder.getCurrentSeekTime();
            mPlayByPlayHolder.hideCoach();
            loadVideo(checkedId);
        }
    }

    @Override
    public void loadCoach(int id)
    {
        // -1 shows the coach-unavailable message and -2 releases with an empty message; any other
        // value is a coach clip id to load.
        if (id == -1)
            mVideoHolder.releaseVideo(getResources().getString(R.string.VIDEO_COACH_UNAVAILABLE));
        else if (id == -2)
            mVideoHolder.releaseVideo("");
        else
        {
            mVideoHolder.releaseVideo();
            boolean canPlay = mVideoHolder.checkPermission();
            if (canPlay)
            {
                StreamContext context = StreamContext.newInstance(getActivity(), canPlay);
                GameCoachStreamRequest request = new GameCoachStreamRequest(context, mGameHelper.game, id, mGameHelper.account.isVIP());
                mVideoHolder.loadVideoUrl(getTaskContext(), request);
            }
            // This message check runs whether or not permission allowed the request.
            if (mVideoHolder.getAccount().canShowMessage(4))
                NFLMessageUtil.showNFLMessage(getActivity(), 1);
        }
    }

    @Override
    public void seekTo(int time)
    {
        // Stored too, so that if the stream is not prepared yet the prepared listener still
        // applies it.
        mSeekWhenPrepared = time;
        mVideoHolder.seekTo(time);
    }

    @SuppressWarnings("deprecation")
    private void resetVideoTabs()
    {
        // Video tabs are hidden in fullscreen or for live games. Otherwise every tab not marked
        // GONE becomes visible, so a hidden coach tab stays hidden.
        if (mVideoHolder.isFullScreen() || mGameHelper.isLiveGame)
            mVideoTabs.setVisibility(View.GONE);
        else
        {
            mVideoTabs.setVisibility(View.VISIBLE);
            boolean fix = mGameHelper.isLiveGame;
            int visibility = fix ? View.INVISIBLE : View.VISIBLE;
            View child;
            for (int i = 0, size = mVideoTabs.getChildCount(); i < size; i++)
            {
                child = mVideoTabs.getChildAt(i);
                if (child.getVisibility() != View.GONE)
                    child.setVisibility(visibility);
            }
        }
    }

    private void destroyTasks()
    {
        if (mVideoHolder != null)
            mVideoHolder.destroyTask();
    }

    private BaseTabHolder getTabHolder(int id)
    {
        BaseTabHolder holder = null;
        // Negative ids, such as -1 after clearCheck, return no holder.
        if (id >= 0)
        {
            holder = mHolders.get(id);
            if (holder == null)
            {
                String type = null;
                if (id == R.id.tab_play_by_play)
                {
                    mPlayByPlayHolder = new PlayByPlayHolder(this, mGameHelper.supportCoach);
                    type = "play by play";
                    holder = mPlayByPlayHolder;
                } else if (id == R.id.tab_scoring_summary)
                {
                    type = "summary";
                    holder = new ScoringSummaryHolder();
                } else if (id == R.id.tab_stats)
                {
                    type = "stats";
                    holder = new StatsHolder();
                }
                // Only known tab ids are cached; analytics is sent on every creation attempt, with
                // a null type for an unknown id.
                if (holder != null)
                    mHolders.put(id, holder);
                GameParams params = new GameParams();
                params.type = type;
                trackGameAnalytics(params);
            }
        }
        return holder;
    }

    private void trackGameAnalytics(GameParams params)
    {
        getAnalyticsTracker().trackGame(params);
    }

    private void setOnCheckedChangeListener(RadioGroup group)
    {
        if (group != null)
        {
            final int size = group.getChildCount();
            View button;
            for (int i = 0; i < size; i++)
            {
                button = group.getChildAt(i);
                if (button instanceof RadioButton)
                    ((RadioButton) button).setOnCheckedChangeListener(this);
            }
        }
    }

    private void startAudioOrVideo()
    {
        // Blacked-out games with blackout audio enabled get the audio player with the permission
        // result, plus a toast when it is denied. Everything else loads the checked video tab with
        // no previous tab, so no broadcast position carries over.
        if (mGameHelper.isBlockout && mGameHelper.supportBlackoutAudio)
        {
            boolean canPlay = mVideoHolder.checkPermission();
            initializeAudioIfNeeded();
            mAudioManager.show(mGameHelper.game, canPlay);
            if (!canPlay)
                Toast.makeText(getActivity(), getString(R.string.VIDEO_NO_SUBSCRIPTION_GAME), Toast.LENGTH_SHORT).show();
        } else
            loadVideo(mVideoTabs.getCheckedRadioButtonId(), -1, mSeekWhenPrepared);
    }
}
