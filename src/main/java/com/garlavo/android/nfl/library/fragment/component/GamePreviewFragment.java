/*
 * Shows a pregame screen for one game: both teams' cities, names and helmets, the game date, and a
 * countdown to kickoff drawn across nine digit views. It also tells the hosting activity, through
 * EventsListener.onLiveVideoLoaded, when the game should move on. That happens when the countdown
 * completes, when a pregame-ready broadcast arrives, or when the optional polling task gets a
 * stream URL. The calls run in order: onAttach captures the listener, readParameters loads the
 * game, season and week, onCreate registers the receiver and builds the views, and onDestroy
 * unregisters and cancels the timer and task.
 */
package com.garlavo.android.nfl.library.fragment.component;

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
import com.garlavo.android.nfl.library.util.NFLTeamImageUtil;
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

/**
 * Implements the clock's completion callback so that reaching zero triggers the same handoff as a
 * broadcast.
 */
public class GamePreviewFragment extends NFLFragment implements ClockNumberView.OnCompletedListener {
    private static final long DELAY_SHOW_DETAILS = 0;
    /**
     * Gates the polling task; while false, initComponent never builds a GameLiveVideoTask and only
     * the countdown and broadcast can trigger the handoff.
     */
    private static boolean REFRESH_PPT = false;
    /**
     * Fallback polling interval of 60 * 1000 = 60000 ms, used when the configured refreshFrequency
     * cannot be parsed.
     */
    private static final long DEFAULT_REFRESH_FREQUENCY = 60 * 1000;
    private TextView mTeamName_Left;
    private TextView mTeamName_Right;
    private TextView mTeamCity_Left;
    private TextView mTeamCity_Right;
    private TextView mGameDate;
    private ImageView mTeamHelmet_Left;
    private ImageView mTeamHelmet_Right;
    private ClockNumberView mClockNumber_D_L;
    private ClockNumberView mClockNumber_D_M;
    private ClockNumberView mClockNumber_D_R;
    private ClockNumberView mClockNumber_H_L;
    private ClockNumberView mClockNumber_H_R;
    private ClockNumberView mClockNumber_M_L;
    private ClockNumberView mClockNumber_M_R;
    private ClockNumberView mClockNumber_S_L;
    private ClockNumberView mClockNumber_S_R;
    private BroadcastReceiver mPregameReceiver;
    private Game mGame;
    private String mSeason;
    private String mWeek;
    private GameLiveVideoTask mGameLiveVideoTask;
    private ClockNumberView.ClockCountDownTimer_Tablet mClockCountDownTimer;
    private EventsListener mEventsListener;

    /**
     * The hosting activity must implement EventsListener; any other activity fails here with a
     * ClassCastException rather than later, when the countdown ends.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mEventsListener = (EventsListener) activity;
        } catch (ClassCastException e) {
            throw newClassCastException(activity, EventsListener.class);
        }
    }

    protected int getLayout() {
        return R.layout.nl_page_game_preview;
    }

    /**
     * Missing arguments leave all three fields null, but initComponent dereferences mGame without
     * a check, so callers must always pass a game.
     */
    @Override
    protected void readParameters() {
        super.readParameters();
        Bundle b = getArguments();
        if (b != null) {
            mGame = (Game) b.getSerializable(Extras.key(K.GAMES.GAME));
            mSeason = b.getString(Extras.key(K.GAMES.SEASON));
            mWeek = b.getString(Extras.key(K.GAMES.WEEK));
        } else {
            mGame = null;
            mSeason = null;
            mWeek = null;
        }
    }

    @Override
    protected void onCreate() {
        // A failed cast or read of the broadcast's game leaves updated null, and onLiveVideoLoaded
        // then falls back to the game from the arguments.
        mPregameReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Game updated = null;
                try {
                    updated = (Game) intent.getSerializableExtra(Extras.key(K.PREGAME_READY_RECEIVER.GAME));
                } catch (Exception e) {
                }
                onLiveVideoLoaded(updated);
            }
        };
        // The receiver is registered against this game so that only its pregame-ready broadcast
        // reaches the fragment.
        PregameUtil.registerReceiver(getActivity(), mPregameReceiver, mGame);

        getImageTaskContext().create();
        getAnalyticsTracker().trackGame(getAnalyticsGameParams());

        initComponent();
    }

    /**
     * The timer is marked resumed before the fragment itself resumes, and marked paused only after
     * super.onPause, so it is paused for as long as the fragment is.
     */
    @Override
    public void onResume() {
        if (mClockCountDownTimer != null) {
            mClockCountDownTimer.setResumed(true);
        }
        super.onResume();
    }

    public void onPause() {
        super.onPause();
        if (mClockCountDownTimer != null) {
            mClockCountDownTimer.setResumed(false);
        }
    }

    /**
     * Unregisters first so a late broadcast cannot call into a destroyed fragment, then reset
     * cancels the timer and destroys any polling task.
     */
    @Override
    public void onDestroy() {
        PregameUtil.unregisterReceiver(getActivity(), mPregameReceiver);
        mPregameReceiver = null;
        super.onDestroy();
        reset();
    }


    @Override
    public void onCompleted() {
        onLiveVideoLoaded(null);
    }

    /**
     * Team cities are filled only when both teams are present; a failed team lookup is swallowed,
     * leaving those fields unset while pageType and week are still sent.
     */
    public GameParams getAnalyticsGameParams() {
        GameParams params = new GameParams();
        params.pageType = "PAGE_PREGAME";
        params.week = mWeek;
        if (mGame != null && mGame.getAwayTeam() != null && mGame.getHomeTeam() != null) {
            NFLTeamsManager nflTeamsManager = NFLTeamsManager.getInstance();
            try{
            params.awayTeam = nflTeamsManager.getNFLTeamByAbbr(mGame.getAwayTeam().getId()).city;
            params.homeTeam = nflTeamsManager.getNFLTeamByAbbr(mGame.getHomeTeam().getId()).city;
            }catch (Exception e){
            }
        }
        return params;
    }

    /**
     * Calls reset first so that rebuilding the screen never leaves an earlier task or timer
     * running alongside the new one.
     */
    protected void initComponent() {
        mTeamCity_Left = (TextView) findViewById(R.id.teamCity_Left);
        mTeamCity_Right = (TextView) findViewById(R.id.teamCity_Right);
        mTeamName_Left = (TextView) findViewById(R.id.teamName_Left);
        mTeamName_Right = (TextView) findViewById(R.id.teamName_Right);
        mGameDate = (TextView) findViewById(R.id.game_date);

        mTeamHelmet_Left = (ImageView) findViewById(R.id.teamHelmet_Left);
        mTeamHelmet_Right = (ImageView) findViewById(R.id.teamHelmet_Right);

        mClockNumber_D_L = (ClockNumberView) findViewById(R.id.CDC_D_L);
        mClockNumber_D_M = (ClockNumberView) findViewById(R.id.CDC_D_M);
        mClockNumber_D_R = (ClockNumberView) findViewById(R.id.CDC_D_R);
        mClockNumber_H_L = (ClockNumberView) findViewById(R.id.CDC_H_L);
        mClockNumber_H_R = (ClockNumberView) findViewById(R.id.CDC_H_R);
        mClockNumber_M_L = (ClockNumberView) findViewById(R.id.CDC_M_L);
        mClockNumber_M_R = (ClockNumberView) findViewById(R.id.CDC_M_R);
        mClockNumber_S_L = (ClockNumberView) findViewById(R.id.CDC_S_L);
        mClockNumber_S_R = (ClockNumberView) findViewById(R.id.CDC_S_R);
        reset();

        if (REFRESH_PPT) {
            mGameLiveVideoTask = new GameLiveVideoTask(mGame, mSeason);
            // The interval in milliseconds comes from the config value refreshFrequency, with
            // DEFAULT_REFRESH_FREQUENCY passed to ParseUtil.parseLong as its default.
            mGameLiveVideoTask.refresh(ParseUtil.parseLong(ConfigManager.getValue("refreshFrequency", true), DEFAULT_REFRESH_FREQUENCY));
        }

        NFLTeamsManager nflTeamsManager = NFLTeamsManager.getInstance();
        // The left column shows the game's away team, held in the variable homeTeam, and the right
        // column shows the home team, held in awayTeam.
        NFLTeamsManager.NFLTeam homeTeam = nflTeamsManager.getNFLTeamByAbbr(mGame.getAwayTeam().getId());
        NFLTeamsManager.NFLTeam awayTeam = nflTeamsManager.getNFLTeamByAbbr(mGame.getHomeTeam().getId());

        mGameDate.setText(getGameDate(mGame));
        mTeamCity_Left.setText(homeTeam.city);
        mTeamCity_Right.setText(awayTeam.city);
        mTeamName_Left.setText(homeTeam.team);
        mTeamName_Right.setText(awayTeam.team);
        // Each side passes its own helmet resource, res_Helmet_L or res_Helmet_R.
        NFLTeamImageUtil.setTeamImage(getImageTaskContext(), homeTeam, mTeamHelmet_Left, homeTeam.res_Helmet_L);
        NFLTeamImageUtil.setTeamImage(getImageTaskContext(), awayTeam, mTeamHelmet_Right, awayTeam.res_Helmet_R);

        if (mClockCountDownTimer != null) {
            // if the clock count down timer were already exist, stop and reset!
            mClockCountDownTimer.cancel();
        }
        // The timer counts down to the game's start time. Days take three digit views, so counts
        // up to 999 fit, while hours, minutes and seconds take two views each.
        mClockCountDownTimer = new ClockNumberView.ClockCountDownTimer_Tablet(mGame.getTime());
        mClockCountDownTimer.setDays(mClockNumber_D_L, mClockNumber_D_M, mClockNumber_D_R);
        mClockCountDownTimer.setHours(mClockNumber_H_L, mClockNumber_H_R);
        mClockCountDownTimer.setMinutes(mClockNumber_M_L, mClockNumber_M_R);
        mClockCountDownTimer.setSeconds(mClockNumber_S_L, mClockNumber_S_R);
        // The delay passed here is DELAY_SHOW_DETAILS, which is 0, so onCompleted is requested
        // without an added wait once the clock reaches zero.
        mClockCountDownTimer.setOnCompletedListener(this, DELAY_SHOW_DETAILS);
        mClockCountDownTimer.start();
    }

    /**
     * Safe to call repeatedly: each member is released only if present and is then nulled, so a
     * second call does nothing.
     */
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
        // Formats the start time as the full weekday name, full month name and day of month, with
        // no year or time.
        return DateUtil.format(new Date(game.getTime()), "EEEE, MMMM d", true);
    }

    /**
     * A null argument comes from the countdown, the polling task or a failed broadcast read, and
     * in each case the fragment's own game is reported instead.
     */
    private void onLiveVideoLoaded(Game game) {
        if (game == null) {
            game = mGame;
        }
        // Hidden under the game's screen it opened, the preview opens nothing more.
        if (mEventsListener != null && !isHidden()) {
            mEventsListener.onLiveVideoLoaded(game, mSeason, mWeek);
        }
    }

    public interface EventsListener {
        void onLiveVideoLoaded(Game game, String season, String week);
    }

    /**
     * Polls for the pregame stream; the season argument is accepted but not stored.
     */
    private class GameLiveVideoTask extends BaseFragment.BaseTask<String> {
        private static final String FAKE_URL = "FAKE_URL";
        private final Game mGame;
        private final BaseAccount mAccount;
        private StreamContext mStreamContext;

        public GameLiveVideoTask(Game game, String season) {
            mGame = game;
            // The account is captured once at construction, but its VIP flag is reread on every
            // run.
            mAccount = CustomData.getCurrentInstance().getAccount();
        }

        @Override
        protected boolean onPreExecute(boolean refresh) {
            // A new stream context is built before each run, so a refresh does not reuse the
            // previous one.
            mStreamContext = StreamContext.newInstance(getActivity(), false);
            return true;
        }

        @Override
        protected String doInBackground() throws NotFoundException, ConnectionException, ParserException {
            boolean isVIP = mAccount.isVIP();
            Game game = mGame;
            // Games that do not support an upcoming stream for this account return FAKE_URL
            // instead of calling the server, and that non-null value still triggers the handoff.
            return GameStatusUtil.isSupportUpcoming(game, isVIP) ? NFLAccountManager.getPreGameStreamUrl(mStreamContext, game.getId(),
                    GameStatusUtil.getAudioType(game, isVIP)) : FAKE_URL;
        }

        @Override
        protected void onError(TaskError error, boolean refresh) {

        }

        @Override
        protected void onPostExecute(String url, boolean refresh) {
            // Any non-null result, real or FAKE_URL, hands the fragment's own game to the
            // listener.
            if (url != null) {
                onLiveVideoLoaded(null);
            }
        }

        @Override
        protected boolean refreshable(String url, TaskError error) {
            // Only a null result asks for another refresh, so polling stops after the first URL is
            // obtained.
            return url == null;
        }
    }

}
