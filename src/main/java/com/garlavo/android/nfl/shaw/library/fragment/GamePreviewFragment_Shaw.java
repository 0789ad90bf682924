/*
 * Shows the pregame screen for one game, with team names, helmets, the kickoff date and a
 * countdown to kickoff. The game, season and week come from the arguments, and onCreate registers
 * a pregame broadcast receiver, records analytics and builds the views. Three sources can move the
 * user on to live video: a pregame-ready broadcast, the countdown reaching zero, and
 * GameLiveVideoTask returning a URL. All three go through onLiveVideoLoaded, which forwards the
 * game to the host activity. reset tears down the polling task and the timer, both before they are
 * rebuilt and on destroy.
 */
package com.garlavo.android.nfl.shaw.library.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.NFLAccountManager;
import com.garlavo.android.nfl.library.NFLTeamsManager;
import com.garlavo.android.nfl.library.analytic.param.GameParams;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.stream.StreamContext;
import com.garlavo.android.nfl.library.fragment.NFLFragment;
import com.garlavo.android.nfl.library.util.GameStatusUtil;
import com.garlavo.android.nfl.library.util.PregameUtil;
import com.garlavo.android.nfl.library.widget.ClockNumberView;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.DateUtil;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.fragment.BaseFragment;

import java.util.Date;

public class GamePreviewFragment_Shaw extends NFLFragment implements ClockNumberView.OnCompletedListener {

    /**
     * One hour in milliseconds (3,600,000). Stream URLs are requested only once the time to
     * kickoff has dropped to this value or below.
     */
    private static final long START_REFRESH_PPT = 3600 * 1000;
    /**
     * One minute (60,000 ms), passed as the default to parseLong when the "refreshFrequency"
     * config value cannot be used.
     */
    private static final long DEFAULT_REFRESH_FREQUENCY = 60 * 1000;
    /**
     * Zero delay between the countdown reaching zero and onCompleted.
     */
    private static final long DELAY_SHOW_DETAILS = 0;
    /**
     * Static flag that gates whether initComponent starts the polling task.
     */
    private static boolean REFRESH_PPT = true;

    private TextView mTeamCity_Left, mTeamCity_Right;
    private TextView mTeamName_Left, mTeamName_Right;
    private TextView mGameDate;
    private ImageView mTeamHelmet_Left, mTeamHelmet_Right;
    private ClockNumberView mClockNumber_D_L, mClockNumber_D_R;
    private ClockNumberView mClockNumber_H_L, mClockNumber_H_R;
    private ClockNumberView mClockNumber_M_L, mClockNumber_M_R;
    private ClockNumberView mClockNumber_S_L, mClockNumber_S_R;

    private BroadcastReceiver mPregameReceiver;

    private Game mGame;
    private String mSeason;
    private String mWeek;
    /**
     * Kickoff time copied from the game in readParameters, or -1 without arguments; doInBackground
     * compares it with the current time.
     */
    private long mGameTimeMillis;
    private EventsListener mEventsListener;

    private ClockNumberView.ClockCountDownTimer mClockCountDownTimer;
    private GameLiveVideoTask mGameLiveVideoTask;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement EventsListener; otherwise attaching fails with a
            // descriptive ClassCastException.
            mEventsListener = (EventsListener) activity;
        } catch (ClassCastException e) {
            throw newClassCastException(activity, EventsListener.class);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.shaw_nl_page_game_preview;
    }

    @Override
    protected void readParameters() {
        super.readParameters();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mGame = (Game) bundle.getSerializable(Extras.key(K.GAMES.GAME));
            mSeason = bundle.getString(Extras.key(K.GAMES.SEASON));
            mWeek = bundle.getString(Extras.key(K.GAMES.WEEK));
            mGameTimeMillis = mGame.getTime();
        } else {
            mGame = null;
            mSeason = null;
            mWeek = null;
            mGameTimeMillis = -1;
        }
    }

    @Override
    protected void onCreate() {
        // A broadcast whose game extra is missing or cannot be read still triggers navigation,
        // because a null game makes onLiveVideoLoaded fall back to mGame.
        mPregameReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Game game = null;
                try {
                    game = (Game) intent.getSerializableExtra(Extras.key(K.PREGAME_READY_RECEIVER.GAME));
                } catch (Exception ignored) {
                }
                onLiveVideoLoaded(game);

            }
        };

        // Depends on readParameters having already set mGame.
        PregameUtil.registerReceiver(getActivity(), mPregameReceiver, mGame);

        getAnalyticsTracker().trackGame(getAnalyticsGameParams());

        initComponent();
    }


    @Override
    public void onResume() {
        // Keeps the timer's resumed flag in step with the fragment, set before super.onResume and
        // cleared after super.onPause.
        if (mClockCountDownTimer != null) {
            mClockCountDownTimer.setResumed(true);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mClockCountDownTimer != null) {
            mClockCountDownTimer.setResumed(false);
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before the task and timer are torn down.
        PregameUtil.unregisterReceiver(getActivity(), mPregameReceiver);
        mPregameReceiver = null;
        super.onDestroy();
        reset();
    }

    @Override
    public void onCompleted() {
        onLiveVideoLoaded(null);
    }

    public GameParams getAnalyticsGameParams() {
        GameParams params = new GameParams();
        params.pageType = "PAGE_PREGAME";
        params.week = mWeek;
        // Team cities are looked up by team id; any lookup failure is swallowed, so the params are
        // still returned with those fields unset.
        if (mGame != null && mGame.getAwayTeam() != null && mGame.getHomeTeam() != null) {
            NFLTeamsManager nflTeamsManager = NFLTeamsManager.getInstance();
            try {
                params.awayTeam = nflTeamsManager.getNFLTeamByAbbr(this.mGame.getAwayTeam().getId()).city;
                params.homeTeam = nflTeamsManager.getNFLTeamByAbbr(this.mGame.getHomeTeam().getId()).city;
            } catch (Exception ignored) {
            }
        }
        return params;
    }

    protected void initComponent() {

        mTeamCity_Left = (TextView) findViewById(R.id.teamCity_Left);
        mTeamCity_Right = (TextView) findViewById(R.id.teamCity_Right);
        mTeamName_Left = (TextView) findViewById(R.id.teamName_Left);
        mTeamName_Right = (TextView) findViewById(R.id.teamName_Right);
        mGameDate = (TextView) findViewById(R.id.game_date);
        mTeamHelmet_Left = (ImageView) findViewById(R.id.teamHelmet_Left);
        mTeamHelmet_Right = (ImageView) findViewById(R.id.teamHelmet_Right);
        mClockNumber_D_L = (ClockNumberView) findViewById(R.id.CDC_D_L);
        mClockNumber_D_R = (ClockNumberView) findViewById(R.id.CDC_D_R);
        mClockNumber_H_L = (ClockNumberView) findViewById(R.id.CDC_H_L);
        mClockNumber_H_R = (ClockNumberView) findViewById(R.id.CDC_H_R);
        mClockNumber_M_L = (ClockNumberView) findViewById(R.id.CDC_M_L);
        mClockNumber_M_R = (ClockNumberView) findViewById(R.id.CDC_M_R);
        mClockNumber_S_L = (ClockNumberView) findViewById(R.id.CDC_S_L);
        mClockNumber_S_R = (ClockNumberView) findViewById(R.id.CDC_S_R);

        // Cancels any task and timer from an earlier run, so a second call does not leave two
        // pollers or two countdowns running.
        reset();

        if(REFRESH_PPT){
            mGameLiveVideoTask = new GameLiveVideoTask(mGame, mSeason);
            // Polls at the configured frequency, or every 60,000 ms when no frequency is
            // configured.
            mGameLiveVideoTask.refresh(ParseUtil.parseLong(ConfigManager.getValue("refreshFrequency", true), DEFAULT_REFRESH_FREQUENCY));
        }

        NFLTeamsManager nflTeamsManager = NFLTeamsManager.getInstance();
        NFLTeamsManager.NFLTeam awayTeam = nflTeamsManager.getNFLTeamByAbbr(mGame.getAwayTeam().getId());
        NFLTeamsManager.NFLTeam homeTeam = nflTeamsManager.getNFLTeamByAbbr(mGame.getHomeTeam().getId());

        mGameDate.setText(getGameDate(mGame));
        mTeamCity_Left.setText(awayTeam.city);
        mTeamCity_Right.setText(homeTeam.city);
        mTeamName_Left.setText(awayTeam.team);
        mTeamName_Right.setText(homeTeam.team);
        // The away team always takes the left side and its left-facing helmet; the home team takes
        // the right.
        mTeamHelmet_Left.setImageResource(awayTeam.res_Helmet_L);
        mTeamHelmet_Right.setImageResource(homeTeam.res_Helmet_R);

        if (mClockCountDownTimer != null) {
            mClockCountDownTimer.cancel();
        }

        // The countdown targets the game's own time and fills two digit views each for days,
        // hours, minutes and seconds; when it reaches zero, onCompleted fires.
        mClockCountDownTimer = new ClockNumberView.ClockCountDownTimer(mGame.getTime());
        mClockCountDownTimer.setDays(mClockNumber_D_L, mClockNumber_D_R);
        mClockCountDownTimer.setHours(mClockNumber_H_L, mClockNumber_H_R);
        mClockCountDownTimer.setMinutes(mClockNumber_M_L, mClockNumber_M_R);
        mClockCountDownTimer.setSeconds(mClockNumber_S_L, mClockNumber_S_R);
        mClockCountDownTimer.setOnCompletedListener(this, DELAY_SHOW_DETAILS);
        mClockCountDownTimer.start();
    }

    private void reset() {
        if (mGameLiveVideoTask != null) {
            mGameLiveVideoTask.destroy();
            mGameLiveVideoTask = null;
        }
        if (mClockCountDownTimer != null) {
            mClockCountDownTimer.cancel();
            mClockCountDownTimer = null;
        }
    }

    private String getGameDate(Game game) {
        // Formats the kickoff as full weekday name, full month name and day of month, with no
        // year.
        return DateUtil.format(new Date(game.getTime()), "EEEE, MMMM d", true);
    }

    private void onLiveVideoLoaded(Game game) {
        // A null argument means the caller has no newer game data, so the game from the arguments
        // is used.
        Game liveGame = game != null ? game : mGame;
        // Hidden under the game's screen it opened, the preview opens nothing more.
        if (mEventsListener != null && !isHidden()) {
            mEventsListener.onLiveVideoLoaded(liveGame, mSeason, mWeek);
        }
    }

    public interface EventsListener {
        void onLiveVideoLoaded(Game game, String season, String week);
    }

    private class GameLiveVideoTask extends BaseFragment.BaseTask<String> {

        private static final String FAKE_URL = "FAKE_URL";

        /**
         * Shadows the fragment's field with the game handed to the constructor.
         */
        private final Game mGame;
        /**
         * Captured once, at construction; permission and VIP status are read from this same
         * account on each run.
         */
        private final BaseAccount mAccount;
        private boolean mHasPermission;
        private StreamContext mStreamContext;

        public GameLiveVideoTask(Game game, String season) {
            mGame = game;
            mAccount = CustomData.getCurrentInstance().getAccount();
        }

        @Override
        protected boolean onPreExecute(boolean isRefreshing) {
            // Permission and the stream context are recomputed on every run before the background
            // work starts.
            mHasPermission = mAccount.hasPermission();

            mStreamContext = StreamContext.newInstance(getActivity(), false);
            return true;
        }

        @Override
        protected String doInBackground() throws NotFoundException, ConnectionException, ParserException {
            String streamUrl = null;
            if (mHasPermission) {
                long currentTime = System.currentTimeMillis();
                // Example: at 30 minutes before kickoff the gap is 1,800,000 ms, which is not
                // above 3,600,000, so a URL is fetched; at 90 minutes (5,400,000 ms) the result
                // stays null. After kickoff the gap is negative and always passes.
                if (mGameTimeMillis - currentTime <= START_REFRESH_PPT) {
                    boolean isVIP = mAccount.isVIP();
                    // When upcoming streams are not supported for this game, FAKE_URL still gives
                    // a non-null result, so onPostExecute triggers navigation without a real
                    // stream URL.
                    streamUrl = GameStatusUtil.isSupportUpcoming(mGame, isVIP)
                            ? NFLAccountManager.getPreGameStreamUrl(mStreamContext, mGame.getId(), GameStatusUtil.getAudioType(mGame, isVIP))
                            : FAKE_URL;
                }
            }
            // null means there is no permission or kickoff is still more than an hour away.
            return streamUrl;
        }

        @Override
        protected void onError(TaskError pE, boolean isRefreshing) {

        }

        @Override
        protected void onPostExecute(String result, boolean isRefreshing) {
            if (result != null) {
                // Only the fact that a URL was found matters here; the URL itself is discarded,
                // and the stored game is forwarded.
                onLiveVideoLoaded(null);
            }
        }

        @Override
        protected boolean refreshable(String result, TaskError pError) {
            // Returns true only while no URL has been produced, so polling continues until a URL
            // or FAKE_URL comes back.
            return result == null;
        }
    }

}
