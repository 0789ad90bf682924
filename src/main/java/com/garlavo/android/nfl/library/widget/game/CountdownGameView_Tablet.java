/*
 * Shows a tablet pregame countdown for one game: away team on the left, home team on the right,
 * each with helmet, city and name, plus the game date and a days/hours/minutes/seconds digit
 * clock. onFinishInflate binds the child views, and initialize must run before show() because show
 * uses the tracker and GameLiveVideoTask uses the task context. show() first calls reset() to drop
 * any previous receiver, task and timer, then stores the game, week and season that the callbacks
 * read. Up to three paths end in EventsListener.onLiveVideoLoaded: the countdown completing, a
 * pregame broadcast arriving, and GameLiveVideoTask finishing with a non-null URL (only when
 * REFRESH_PPT is true). destory() resets the view and hides it.
 */
package com.garlavo.android.nfl.library.widget.game;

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
import com.garlavo.android.nfl.library.util.NFLTeamImageUtil;
import com.garlavo.android.nfl.library.util.PregameUtil;
import com.garlavo.android.nfl.library.widget.ClockNumberView;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.connection.image.ImageTaskContext;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.DateUtil;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.Date;

public class CountdownGameView_Tablet extends LinearLayout implements ClockNumberView.OnCompletedListener
{
	private static final long DELAY_SHOW_DETAILS = 0L;
	/**
	 * Default refresh period in milliseconds (60000 = one minute), used as the fallback when
	 * parsing the "refreshFrequency" config value.
	 */
	private static final long DEFAULT_REFRESH_FREQUENCY = 60000L;
	/**
	 * Static, so all instances share it; while false, show() builds no GameLiveVideoTask and the
	 * stream-URL path never runs.
	 */
	private static boolean REFRESH_PPT = false;

	private TextView mTeamCity_Left;
	private TextView mTeamCity_Right;
	private TextView mTeamName_Left;
	private TextView mTeamName_Right;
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

	/**
	 * show() sets mGame, mWeek and mSeason and reset() nulls them, so callbacks that run after
	 * reset see null and do nothing.
	 */
	private Game mGame;

	private String mWeek;

	private String mSeason;

	private ClockNumberView.ClockCountDownTimer_Tablet mClockCountDownTimer;

	private ImageTaskContext mImageContext;

	/**
	 * Registered in show() and unregistered in reset(); because show() resets first, each view
	 * holds at most one live receiver.
	 */
	private BroadcastReceiver mPregameReceiver;

	private EventsListener mEventsListener;

	private GameLiveVideoTask mGameLiveVideoTask;

	private TaskContext mTaskContext;

	private AnalyticsTracker mAnalyticsTracker;

	public CountdownGameView_Tablet(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Left views take the away team and right views the home team, as filled in show().
		mTeamCity_Left = (TextView) findViewById(R.id.teamCity_Left);
		mTeamCity_Right = (TextView) findViewById(R.id.teamCity_Right);
		mTeamName_Left = (TextView) findViewById(R.id.teamName_Left);
		mTeamName_Right = (TextView) findViewById(R.id.teamName_Right);
		mGameDate = (TextView) findViewById(R.id.game_date);
		mTeamHelmet_Left = (ImageView) findViewById(R.id.teamHelmet_Left);
		mTeamHelmet_Right = (ImageView) findViewById(R.id.teamHelmet_Right);
		// Days get three digit slots (left, middle, right); hours, minutes and seconds get two
		// each.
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
		if (mEventsListener != null && mGame != null) {
			mEventsListener.onLiveVideoLoaded(mGame, mWeek, mSeason);
		}
	}

	/**
	 * Call before show(): show() dereferences mAnalyticsTracker, and GameLiveVideoTask hands
	 * mTaskContext to its superclass.
	 */
	public void initialize(TaskContext taskContext, ImageTaskContext imageContext, AnalyticsTracker tracker) {
		this.mTaskContext = taskContext;
		this.mImageContext = imageContext;
		this.mAnalyticsTracker = tracker;

		// Shows noLiveText unless the "supportLiveGame" config value parses to true; nothing here
		// hides it again.
		if (!ParseUtil.parseBoolean(ConfigManager.getValue("supportLiveGame"))) {
			findViewById(R.id.noLiveText).setVisibility(View.VISIBLE);
		}
	}

	public void setEventsListener(EventsListener l) {
		mEventsListener = l;
	}

	public void start() {
	}

	/**
	 * resume and pause only toggle the timer's resumed flag and do nothing before the first
	 * show().
	 */
	public void resume() {
		if (mClockCountDownTimer != null) {
			mClockCountDownTimer.setResumed(true);
		}
	}

	public void pause() {
		if (mClockCountDownTimer != null) {
			mClockCountDownTimer.setResumed(false);
		}
	}

	public void stop() {
	}

	public void destory() {
		reset();
		setVisibility(View.GONE);
	}

	public void show(Game game, String week, String season, long gameTimeMillis) {
		// Resetting first cancels the old timer, destroys the old task and unregisters the old
		// receiver, so repeated show() calls don't stack callbacks.
		reset();
		mWeek = week;
		mSeason = season;
		mGame = game;
		mPregameReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The cast or the lookup may throw. Any exception is swallowed and the game shown
				// in this view is used instead.
				Game game = null;
				try {
					game = (Game) intent.getSerializableExtra(Extras.key(K.PREGAME_READY_RECEIVER.GAME));
				} catch (Exception e) {
				}
				if (game == null) {
					game = mGame;
				}
				if (mEventsListener != null && game != null) {
					mEventsListener.onLiveVideoLoaded(game, mWeek, mSeason);
				}
			}
		};
		PregameUtil.registerReceiver(getContext(), mPregameReceiver, game);

		if (REFRESH_PPT) {
			mGameLiveVideoTask = new GameLiveVideoTask(game, season);
			mGameLiveVideoTask.refresh(ParseUtil.parseLong(ConfigManager.getValue("refreshFrequency", true),
					DEFAULT_REFRESH_FREQUENCY));
		}

		NFLTeamsManager.NFLTeam homeNFLTeam, awayNFLTeam;
		NFLTeamsManager manager = NFLTeamsManager.getInstance();
		awayNFLTeam = manager.getNFLTeamByAbbr(game.getAwayTeam().getId());
		homeNFLTeam = manager.getNFLTeamByAbbr(game.getHomeTeam().getId());

		mGameDate.setText(getGameDate(game));
		mTeamCity_Left.setText(awayNFLTeam.city);
		mTeamCity_Right.setText(homeNFLTeam.city);
		mTeamName_Left.setText(awayNFLTeam.team);
		mTeamName_Right.setText(homeNFLTeam.team);

		NFLTeamImageUtil.setTeamImage(mImageContext, awayNFLTeam, mTeamHelmet_Left, awayNFLTeam.res_Helmet_L);
		NFLTeamImageUtil.setTeamImage(mImageContext, homeNFLTeam, mTeamHelmet_Right, homeNFLTeam.res_Helmet_R);

		if (mClockCountDownTimer != null) {
			mClockCountDownTimer.cancel();
		}
		// The countdown runs from the caller's gameTimeMillis, while the date text comes from
		// game.getTime(); the two are separate inputs.
		mClockCountDownTimer = new ClockNumberView.ClockCountDownTimer_Tablet(gameTimeMillis);
		mClockCountDownTimer.setDays(mClockNumber_D_L, mClockNumber_D_M, mClockNumber_D_R);
		mClockCountDownTimer.setHours(mClockNumber_H_L, mClockNumber_H_R);
		mClockCountDownTimer.setMinutes(mClockNumber_M_L, mClockNumber_M_R);
		mClockCountDownTimer.setSeconds(mClockNumber_S_L, mClockNumber_S_R);
		// This view is the completion listener, so onCompleted receives the end of the countdown.
		mClockCountDownTimer.setOnCompletedListener(this, DELAY_SHOW_DETAILS);
		mClockCountDownTimer.start();

		setVisibility(View.VISIBLE);

		// Analytics are skipped when isAllBlankSpace reports the team names blank; the tracked
		// team fields carry the cities, not the names.
		if (!StringUtil.isAllBlankSpace(awayNFLTeam.team, homeNFLTeam.team)) {
			GameParams params = new GameParams();
			params.pageType = "PAGE_PREGAME";
			params.type = "pregame";
			params.week = mWeek;
			params.awayTeam = awayNFLTeam.city;
			params.homeTeam = homeNFLTeam.city;
			mAnalyticsTracker.trackGame(params);
		}

	}

	/**
	 * Clears everything show() set up: the receiver, the stored game fields, the refresh task and
	 * the countdown timer.
	 */
	private void reset() {
		PregameUtil.unregisterReceiver(getContext(), mPregameReceiver);
		mPregameReceiver = null;
		mWeek = null;
		mSeason = null;
		mGame = null;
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
		Date date = new Date(game.getTime());
		// The pattern gives the full weekday, full month and unpadded day, for example "Sunday,
		// September 7".
		return DateUtil.format(date, "EEEE, MMMM d", true);
	}

	/**
	 * Receives the game, week and season once a pregame video may be shown.
	 */
	public interface EventsListener {
		public void onLiveVideoLoaded(Game game, String week, String season);
	}

	/**
	 * Fetches a pregame stream URL in the background and notifies the listener when a non-null
	 * result arrives.
	 */
	private class GameLiveVideoTask extends Task<String> {
		/**
		 * Returned when the game isn't eligible for an upcoming stream; being non-null, it still
		 * reaches onPostExecute and notifies the listener.
		 */
		private static final String FAKE_URL = "FAKE_URL";
		private final Game mGame;
		private final String mSeason;

		private StreamContext mStreamContext;
		private final BaseAccount mAccount;

		public GameLiveVideoTask(Game game, String season) {
			super(CountdownGameView_Tablet.this.mTaskContext);
			mGame = game;
			mSeason = season;
			// The account is read once at construction, so later account changes don't affect this
			// task.
			mAccount = CustomData.getCurrentInstance().getAccount();
		}

		@Override
		protected boolean onPreExecute(boolean refreshed) {
			// Builds a fresh StreamContext before each run and returns true.
			mStreamContext = StreamContext.newInstance(CountdownGameView_Tablet.this.getContext(), false);
			return true;
		}

		@Override
		protected String doInBackground() throws NotFoundException, ConnectionException, ParserException {
			// VIP status decides both eligibility and the audio type requested.
			boolean isVip = mAccount.isVIP();
			Game game = mGame;
			if (!GameStatusUtil.isSupportUpcoming(game, isVip)) {
				return FAKE_URL;
			}
			return NFLAccountManager.getPreGameStreamUrl(mStreamContext, game.getId(),
					GameStatusUtil.getAudioType(game, isVip));
		}

		@Override
		protected void onError(TaskError error, boolean refreshed) {
		}

		@Override
		protected void onPostExecute(String result, boolean refreshed) {
			// Passes the task's own game together with the view's current week and season.
			if (result != null && mEventsListener != null) {
				mEventsListener.onLiveVideoLoaded(mGame, mWeek, mSeason);
			}
		}

		@Override
		protected boolean refreshable(String result, TaskError error) {
			// Reports refreshable only while no URL has been obtained.
			return result == null;
		}
	}
}
