/*
 * Pregame card for one upcoming game: it shows the away and home teams, the game date and a day,
 * hour, minute and second countdown to kickoff, and it tells an EventsListener to play the game
 * through onLiveVideoLoaded. show first clears any earlier game with reset. It then registers a
 * pregame broadcast receiver, starts a repeating background task that looks up the stream, fills
 * the views, starts the countdown and sends an analytics event. Any of the receiver, the task
 * result or the finished countdown can fire the listener. initialize must run before show, which
 * needs its task context and tracker; resume and pause forward to the timer, and destory resets
 * and hides the card.
 */
package com.garlavo.android.nfl.shaw.library.widget.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.NFLAccountManager;
import com.garlavo.android.nfl.library.NFLTeamsManager;
import com.garlavo.android.nfl.library.analytic.AnalyticsTracker;
import com.garlavo.android.nfl.library.analytic.param.GameParams;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.stream.StreamContext;
import com.garlavo.android.nfl.library.util.GameStatusUtil;
import com.garlavo.android.nfl.library.util.PregameUtil;
import com.garlavo.android.nfl.library.widget.ClockNumberView;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.DateUtil;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.Date;

public class CountdownGameView_Shaw_Tablet extends LinearLayout implements ClockNumberView.OnCompletedListener {

	/**
	 * One hour in milliseconds (60 * 60 * 1000); the task looks up the stream only when kickoff is
	 * at most this far away.
	 */
	private static final long START_REFRESH_PPT = 60 * 60 * 1000;
	/**
	 * One minute, passed as the default to ParseUtil.parseLong when the refreshFrequency config
	 * value is read for the task's refresh interval.
	 */
	private static final long DEFAULT_REFRESH_FREQUENCY = 60 * 1000;
	/**
	 * Delay given along with the completion listener; it is 0 here.
	 */
	private static final long DELAY_SHOW_DETAILS = 0;
	/**
	 * Decides whether show starts the stream lookup task.
	 */
	private static boolean REFRESH_PPT = true;

	private TextView mTeamCity_Left;
	private TextView mTeamCity_Right;
	private TextView mTeamName_Left;
	private TextView mTeamName_Right;
	private TextView mGameDate;
	private ImageView mTeamHelmet_Left;
	private ImageView mTeamHelmet_Right;


	/**
	 * Digit views: three for days and two each for hours, minutes and seconds, all handed to the
	 * countdown timer in show.
	 */
	private ClockNumberView mClockNumber_D_L, mClockNumber_D_M, mClockNumber_D_R;
	private ClockNumberView mClockNumber_H_L, mClockNumber_H_R;
	private ClockNumberView mClockNumber_M_L, mClockNumber_M_R;
	private ClockNumberView mClockNumber_S_L, mClockNumber_S_R;

	/**
	 * Kickoff time in milliseconds; the background task reads it as well, and reset sets it to -1.
	 */
	private long mGameTimeMillis;
	private Game mGame;
	private String mWeek, mSeason;

    private AnalyticsTracker mAnalyticsTracker;

	private TaskContext mTaskContext;
    private BroadcastReceiver mPregameReceiver;
    private ClockNumberView.ClockCountDownTimer_Tablet mClockCountDownTimer;
	private GameLiveVideoTask mGameLiveVideoTask;
	private EventsListener mEventsListener;

	public CountdownGameView_Shaw_Tablet(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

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
	}

	@Override
	public void onCompleted() {
		// mGame is null after reset, so a countdown that finishes after a reset reports nothing.
		if (mEventsListener != null && mGame != null)
			mEventsListener.onLiveVideoLoaded(mGame, mWeek, mSeason);
	}

	public static interface EventsListener {
		public void onLiveVideoLoaded(Game game, String week, String season);
	}

	public void initialize(TaskContext taskContext, AnalyticsTracker tracker) {
		mTaskContext = taskContext;
        mAnalyticsTracker = tracker;

        // When the supportLiveGame config value does not parse as true, the noLiveText view is
        // made visible.
        if (!ParseUtil.parseBoolean(ConfigManager.getValue("supportLiveGame")))
        {
            findViewById(R.id.noLiveText).setVisibility(View.VISIBLE);
        }
	}

	public void setEventsListener(EventsListener eventsListener) {
		mEventsListener = eventsListener;
	}

	public void start() {

	}

	public void resume() {
		if (mClockCountDownTimer != null)
			mClockCountDownTimer.setResumed(true);
	}

	public void pause() {
		if (mClockCountDownTimer != null)
			mClockCountDownTimer.setResumed(false);
	}

	public void stop() {

	}

	public void destory() {
        reset();
		setVisibility(GONE);
	}

	public void show(Game game, String week, String season, long gameTimeMillis) {
        reset();

		mWeek = week;
		mSeason = season;
		mGame = game;
		mGameTimeMillis = gameTimeMillis;

        // The receiver prefers the Game carried in the broadcast; if the extra is absent or
        // reading it throws, it falls back to the game being shown.
        mPregameReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Game game = null;
                try {
                    game = (Game) intent.getSerializableExtra(Extras.key(K.PREGAME_READY_RECEIVER.GAME));
                } catch (Exception e) {
                }

                if (game == null)
                    game = mGame;

                if (mEventsListener != null && game != null)
                    mEventsListener.onLiveVideoLoaded(game, mWeek, mSeason);
            }
        };
        PregameUtil.registerReceiver(getContext(), mPregameReceiver, game);

		if (REFRESH_PPT)
		{
			// The task's constructor takes mTaskContext, so initialize must have run before this
			// point.
			mGameLiveVideoTask = new GameLiveVideoTask(game, season);
			mGameLiveVideoTask.refresh(ParseUtil.parseLong(ConfigManager.getValue("refreshFrequency", true), DEFAULT_REFRESH_FREQUENCY));
		}

		NFLTeamsManager manager = NFLTeamsManager.getInstance();

		// The away team goes on the left and the home team on the right, each looked up by team
		// id.
		NFLTeamsManager.NFLTeam team_Left = manager.getNFLTeamByAbbr(game.getAwayTeam().getId());
		NFLTeamsManager.NFLTeam team_Right = manager.getNFLTeamByAbbr(game.getHomeTeam().getId());

		mGameDate.setText(getGameDate(game));
		mTeamCity_Left.setText(team_Left.city);
		mTeamCity_Right.setText(team_Right.city);
		mTeamName_Left.setText(team_Left.team);
		mTeamName_Right.setText(team_Right.team);
		mTeamHelmet_Left.setImageResource(team_Left.res_Helmet_L);
		mTeamHelmet_Right.setImageResource(team_Right.res_Helmet_R);

		if (mClockCountDownTimer != null)
			mClockCountDownTimer.cancel();

		mClockCountDownTimer = new ClockNumberView.ClockCountDownTimer_Tablet(gameTimeMillis);
		mClockCountDownTimer.setDays(mClockNumber_D_L, mClockNumber_D_M, mClockNumber_D_R);
		mClockCountDownTimer.setHours(mClockNumber_H_L, mClockNumber_H_R);
		mClockCountDownTimer.setMinutes(mClockNumber_M_L, mClockNumber_M_R);
		mClockCountDownTimer.setSeconds(mClockNumber_S_L, mClockNumber_S_R);

		// onCompleted fires the listener when the countdown reaches zero.
		mClockCountDownTimer.setOnCompletedListener(this, DELAY_SHOW_DETAILS);
		mClockCountDownTimer.start();

		setVisibility(VISIBLE);

        // Analytics is sent unless isAllBlankSpace reports the team names as blank; the cities go
        // in as the away and home team.
        if (!StringUtil.isAllBlankSpace(team_Left.team, team_Right.team))
        {
            GameParams params = new GameParams();
            params.pageType = "PAGE_PREGAME";
            params.type = "pregame";
            params.week = mWeek;
            params.awayTeam = team_Left.city;
            params.homeTeam = team_Right.city;
            mAnalyticsTracker.trackGame(params);
        }
	}

    private void reset()
    {
        // Unregisters and drops everything that show set up, so a second show or a destory leaves
        // no earlier receiver, task or timer running.
        PregameUtil.unregisterReceiver(getContext(), mPregameReceiver);
        mPregameReceiver = null;

        mWeek = null;
        mSeason = null;
        mGame = null;
        mGameTimeMillis = -1;

        if (mGameLiveVideoTask != null)
        {
            mGameLiveVideoTask.destroy();
            mGameLiveVideoTask = null;
        }

        if (mClockCountDownTimer != null)
        {
            mClockCountDownTimer.cancel();
            mClockCountDownTimer = null;
        }
    }

	private String getGameDate(Game game) {
		Date date = new Date(game.getTime());
		// Formats the date as the full weekday name, the full month name and the day number.
		return DateUtil.format(date, "EEEE, MMMM d", true);
	}

	private class GameLiveVideoTask extends Task<String> {

		/**
		 * Non-null marker returned when the game is not a supported upcoming stream, so
		 * onPostExecute still fires the listener and refreshable returns false.
		 */
		private static final String FAKE_URL = "FAKE_URL";

		/**
		 * These shadow the outer mGame and mSeason and keep the values given at construction.
		 */
		private final Game mGame;
		private final String mSeason;
		private final BaseAccount mAccount;
		private boolean mHasPermission;
		private StreamContext mStreamContext;

		public GameLiveVideoTask(Game game, String season) {
			super(mTaskContext);
			mGame = game;
			mSeason = season;
			mAccount = CustomData.getCurrentInstance().getAccount();
		}

		@Override
		protected boolean onPreExecute(boolean isRefreshing) {
			// Permission and stream context are captured here, before doInBackground runs.
			mHasPermission = mAccount.hasPermission();
			mStreamContext = StreamContext.newInstance(CountdownGameView_Shaw_Tablet.this.getContext(), false);
			return true;
		}

		@Override
		protected String doInBackground() throws NotFoundException, ConnectionException, ParserException {

			// Example: with kickoff 90 minutes away the gap is 5,400,000 ms, over the 3,600,000
			// limit, so the result stays null; at 30 minutes the lookup runs. The mGameTimeMillis
			// used here is the outer field.
			String url = null;

			// only look up the stream within an hour of kickoff
			if (mHasPermission && mGameTimeMillis - System.currentTimeMillis() <= START_REFRESH_PPT) {
                boolean hasVIPPermission = mAccount.isVIP();
                Game game = mGame;
                boolean valid = GameStatusUtil.isSupportUpcoming(game, hasVIPPermission);
				url = valid ? NFLAccountManager.getPreGameStreamUrl(mStreamContext, game.getId(), GameStatusUtil.getAudioType(game, hasVIPPermission)) : FAKE_URL;
			}

			return url;
		}

		@Override
		protected void onPostExecute(String result, boolean isRefreshing) {
			if (result != null)
			{
                // Passes the task's own game and season together with the outer week.
                if (mEventsListener != null)
                    mEventsListener.onLiveVideoLoaded(mGame, mWeek, mSeason);
			}
		}

		@Override
		protected boolean refreshable(String result, TaskError error) {
			// The task counts as refreshable only while no URL has been found.
			return result == null;
		}

		@Override
		protected void onError(TaskError error, boolean isRefreshing) {
		}
	}
}
