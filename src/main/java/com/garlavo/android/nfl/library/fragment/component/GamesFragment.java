/*
 * Shows a swipeable gallery with one screen of games for each week across all seasons, plus arrow
 * buttons and a popup week chooser to move between screens. setSeasons flattens every season's
 * weeks into one list and a season-to-week-key-to-position map, then rebuilds the gallery. The
 * gallery calls refreshView for each screen, which runs a WeeklyGamesTask per screen id whose
 * result reaches that screen's ScreenHolder through setGames or setError. Broadcast receivers
 * redraw the lists on score, account and favorite-team changes. A free-game broadcast or the
 * fragment arguments jump to a week and select the game once that week loads, deferring the
 * selection to onResume if the fragment is paused.
 */
package com.garlavo.android.nfl.library.fragment.component;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.adapter.GamesAdapter;
import com.garlavo.android.nfl.library.adapter.bean.GamesContext;
import com.garlavo.android.nfl.library.analytic.param.GameParams;
import com.garlavo.android.nfl.library.analytic.param.GameWeekParams;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.Seasons;
import com.garlavo.android.nfl.library.bean.WeeklyGames;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.component.AbstractWeeklyGamesTaskManager;
import com.garlavo.android.nfl.library.fragment.NFLFragment;
import com.garlavo.android.nfl.library.util.GameStatusUtil;
import com.garlavo.android.nfl.library.util.GamesHelper;
import com.garlavo.android.nfl.library.util.PlayoffUtil;
import com.garlavo.android.nfl.library.util.PregameUtil;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.android.nfl.library.widget.ThreeCardsGallery;
import com.garlavo.android.nfl.shaw.library.widget.WeekChooserView_Shaw;
import com.garlavo.android.nfl.shaw.library.widget.WeekChooserView_Shaw_Base;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * UI fragment for each list of schedule/teams/games in weekly.
 */
public class GamesFragment extends NFLFragment implements View.OnClickListener, WeekChooserView_Shaw_Base.EventsListener,
		ThreeCardsGallery.NormalGalleryAdapter<RelativeLayout> {

	/**
	 * Implemented by the hosting activity; it receives game picks from list taps and from the
	 * free-game path, with watchable computed by onGameSelected.
	 */
	public static interface EventsListener {
		public void onGameSelected(Game game, String season, String week, boolean watchable);
	}

	private EventsListener mEventsListener;
	private ImageButton mWeekChooserBtn_L;
	private ImageButton mWeekChooserBtn_R;
	private TextView mWeekChooserTxt_Week;
	private TextView mWeekChooserTxt_TimeSlot;
	private View mWeekChooser;
	private PopupWindow mPopupWindow;
	private WeekChooserView_Shaw mWeekChooserView;
	private GamesContext mGamesContext;
	private Seasons.Season[] mSeasons;
	private ArrayList<Seasons.Season.Week> mWeeks;
	private ViewGroup mContainer;
	private ThreeCardsGallery mGallery;
	/**
	 * Keyed by gallery screen id and created lazily in getScreenHolder, so it stays null until the
	 * first screen is refreshed; every reader checks for null.
	 */
	private HashMap<Long, ScreenHolder> mScreenHolders;
	/**
	 * Holds one task per gallery screen id, reused across refreshes of that screen; resetGallery
	 * destroys and clears them all.
	 */
	private HashMap<Long, AbstractWeeklyGamesTaskManager> mId2TaskRoster;
	/**
	 * Free-game selection found while the fragment was paused; onResume runs it and clears it.
	 */
	private FreeGameBean mFreeGameBean;

	/**
	 * Position in the flattened mWeeks list, which is also the gallery position.
	 */
	private int mCurrWeekIndex;
	/**
	 * Index into mSeasons that computeSeason compares against to flag the default season.
	 */
	private int mDefaultSeason;
	/**
	 * Flattened week position in which setGames looks for the pending free game; FreeGameBean.run
	 * sets it to -1.
	 */
	private int mFreeGameWeek;
	private String mFreeGameID;
	/**
	 * One-element out-parameter that computeSeason fills and refreshView reads straight after,
	 * reused between calls.
	 */
	private final boolean[] mIsDefaultSeason = new boolean[1];
	private final int[] mTempLocation = new int[2];
	/**
	 * Season string to week key to flattened position, built in setSeasons and read by
	 * setFreeGame.
	 */
	private HashMap<String, HashMap<String, Integer>> mWeekIntArray;

	/**
	 * Casts the host to EventsListener, so a host without it fails at attach time with the
	 * exception from newClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mEventsListener = (EventsListener) activity;
		} catch (ClassCastException cce) {
			throw newClassCastException(activity, EventsListener.class);
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.nl_page_games;
	}

	/**
	 * Order matters: mGamesContext and mId2TaskRoster must exist before initComponent fills the
	 * context and setSeasons calls resetGallery, which iterates the roster. The page is tracked
	 * before setSeasons, so the tracked week is still 0.
	 */
	@Override
	protected void onCreate() {
		getAnalyticsTracker().trackGamePage(getAnalyticsGameParams());

		mGamesContext = new GamesContext();
		mId2TaskRoster = new HashMap<Long, AbstractWeeklyGamesTaskManager>();

		registerBroadcast();
		initComponent();

		CustomData model = CustomData.getCurrentInstance();
		// Passing -1 makes setSeasons pick the default week of the default season.
		setSeasons(model.getSeasons(), -1, model.getCurrSeasonIndex());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs a free-game selection that setGames deferred because the fragment was paused.
		if (mFreeGameBean != null) {
			mFreeGameBean.run();
			mFreeGameBean = null;
		}

		// Prompt playoff when user enters game page.
		PlayoffUtil.promptPlayoff(getActivity());
	}

	@Override
	public void onHiddenChanged(final boolean hidden) {
		super.onHiddenChanged(hidden);
		// A game's preview shown above this page waits for the broadcast of this page's refresh,
		// so the refresh goes on while the page is hidden.
		getTaskContext().resume();
	}

	/**
	 * The arrows move the gallery one screen (true for left). The panel opens the popup at offsetX
	 * from the right edge and just below the panel: for a panel at screen y 200 with height 60 and
	 * offsetY 10, the popup top is at 270.
	 */
	@Override
	public void onClick(final View v) {
		final int id = v.getId();
		if (id == R.id.weekChooserBtn_L) {
			if (mGallery != null) {
				mGallery.translate(true);
			}
		} else if (id == R.id.weekChooserBtn_R) {
			if (mGallery != null) {
				mGallery.translate(false);
			}
		} else if (id == R.id.weekChooserPanel_Txt || id == R.id.weekChooserPanel_Btn) {
			// Syncs the chooser with the current week before it is shown.
			mWeekChooserView.setIndex(mCurrWeekIndex);
			final Resources res = getResources();
			final int popupOffsetX = res.getDimensionPixelSize(R.dimen.nl_week_chooser_popup_offset_x);
			final int popupOffsetY = res.getDimensionPixelSize(R.dimen.nl_week_chooser_popup_offset_y);
			mWeekChooser.getLocationOnScreen(mTempLocation);
			mPopupWindow.showAtLocation(mWeekChooser, Gravity.TOP | Gravity.RIGHT, popupOffsetX, mTempLocation[1]
					+ mWeekChooser.getHeight() + popupOffsetY);
		}
	}

	/**
	 * Also called by setFreeGame to jump to a week programmatically.
	 */
	@Override
	public void onWeekChosen(final int index) {
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		if (mGallery != null) {
			mGallery.translate(index);
		}
	}

	/**
	 * Gallery adapter callback: one screen per flattened week.
	 */
	@Override
	public int getCount() {
		return mWeeks.size();
	}

	@Override
	public int getInitialPosition() {
		return mCurrWeekIndex;
	}

	@Override
	public RelativeLayout createView(final Context context) {
		return (RelativeLayout) getInflater().inflate(R.layout.nl_item_games_screen, null);
	}

	/**
	 * Puts the screen back in its loading state and clears its old list, then resets and refreshes
	 * this id's task for the position's season and week; the task later reports to setGames or
	 * setError under the same id.
	 */
	@Override
	public void refreshView(final long id, final RelativeLayout screen, final int position) {
		final ScreenHolder holder = getScreenHolder(id, screen);

		holder.loading.setVisibility(View.VISIBLE);
		holder.error.setVisibility(View.GONE);
		holder.list.setVisibility(View.GONE);
		holder.adapter.setGames(null, null, -1);
		holder.adapter.notifyDataSetChanged();

		AbstractWeeklyGamesTaskManager task = mId2TaskRoster.get(id);
		if (task == null) {
			task = new WeeklyGamesTask(getTaskContext());
			mId2TaskRoster.put(id, task);
		}

		final Seasons.Season.Week week = mWeeks.get(position);
		// Must run before task.reset, because it fills mIsDefaultSeason[0], which reset reads.
		final String season = computeSeason(position, mIsDefaultSeason);
		task.reset(position, id, this.mIsDefaultSeason[0], season, week.isDefaultWeek(), week.getType(), week.getValue(),
				mGamesContext.periodTexts);
		task.refresh();
	}

	/**
	 * Saves the position in CustomData, updates the chooser labels and buttons, scrolls every list
	 * back to the top and tracks the week.
	 */
	@Override
	public void onScreenChanged(final long id, final RelativeLayout screen, final int position) {
		// resetWeek reads mCurrWeekIndex, so it is assigned first.
		CustomData.getCurrentInstance().setCurrWeekIndex(position);
		mCurrWeekIndex = position;
		resetWeek(position);
		if (mScreenHolders != null) {
			for (final ScreenHolder holder : mScreenHolders.values()) {
				holder.list.setSelection(0);
			}
		}
		GameWeekParams params = new GameWeekParams();
		params.week = getAnalyticsWeek();
		getAnalyticsTracker().trackGameWeek(params);
	}

	@Override
	public void destoryView(final RelativeLayout screen) {
		// Called by the gallery when a screen is discarded; reverts the screen to loading and
		// drops its holder so the next refresh builds a new one.
		final ScreenHolder holder = (ScreenHolder) screen.getTag();

		if (holder != null) {
			holder.loading.setVisibility(View.VISIBLE);
			holder.error.setVisibility(View.GONE);
			holder.list.setVisibility(View.GONE);
			holder.adapter.setGames(null, null, -1);
			holder.adapter.notifyDataSetChanged();
			screen.setTag(null);
		}
		// Removes only this screen's entry from the id-to-holder map. refreshView registers
		// a holder again when it meets an untagged screen.
		if (mScreenHolders != null && holder != null) {
			mScreenHolders.values().remove(holder);
		}
	}

	/**
	 * Reports the flattened position as the week, unlike getAnalyticsWeek, which reports the week
	 * value.
	 */
	public GameParams getAnalyticsGameParams() {
		GameParams params = new GameParams();
		params.week = String.valueOf(mCurrWeekIndex);
		return params;
	}

	public void refreshImmediately() {
		mGallery.refreshImmediately();
	}

	/**
	 * Fills the shared GamesContext that every GamesAdapter reads, finds the header views and
	 * configures the popup. The popup content is set later, in setSeasons.
	 */
	private void initComponent() {
		final Resources res = getResources();
		final BaseAccount account = CustomData.getCurrentInstance().getAccount();

		mGamesContext.isWatchingFreeGame = account.isWatchingFreeGame();
		mGamesContext.isVip = account.isVIP();
		mGamesContext.isGbBlackout = account.isGbBlackout();
		mGamesContext.showScores = SettingsUtil.getDisplayScores(getActivity());
		mGamesContext.layoutInflater = getInflater();
		mGamesContext.redzoneFormat = res.getString(R.string.REDZONE_GAME);
		mGamesContext.colorStateList_Normal = res.getColorStateList(R.color.nl_game_list_text_state);
		mGamesContext.colorStateList_Winner = res.getColorStateList(R.color.nl_game_list_winner_text_state);
		// Five period labels, taken from the LIVE_PERIOD_1 to LIVE_PERIOD_4 and LIVE_PERIOD_OT
		// strings in that order.
		mGamesContext.periodTexts = new String[5];
		mGamesContext.periodTexts[0] = res.getString(R.string.LIVE_PERIOD_1);
		mGamesContext.periodTexts[1] = res.getString(R.string.LIVE_PERIOD_2);
		mGamesContext.periodTexts[2] = res.getString(R.string.LIVE_PERIOD_3);
		mGamesContext.periodTexts[3] = res.getString(R.string.LIVE_PERIOD_4);
		mGamesContext.periodTexts[4] = res.getString(R.string.LIVE_PERIOD_OT);

		mPopupWindow = new PopupWindow(getActivity());
		mWeekChooser = findViewById(R.id.weekChooserPanel_Btn);
		mWeekChooserTxt_Week = (TextView) findViewById(R.id.weekChooserTxt_Week);
		mWeekChooserTxt_TimeSlot = (TextView) findViewById(R.id.weekChooserTxt_TimeSlot);
		mContainer = (ViewGroup) findViewById(R.id.container);
		mWeekChooserBtn_L = (ImageButton) findViewById(R.id.weekChooserBtn_L);
		mWeekChooserBtn_R = (ImageButton) findViewById(R.id.weekChooserBtn_R);

		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.nl_popup_animation);
		mPopupWindow.setWidth(res.getDimensionPixelSize(R.dimen.nl_week_chooser_popup_w));
		mPopupWindow.setHeight(res.getDimensionPixelSize(R.dimen.nl_week_chooser_popup_h));
		mPopupWindow.setBackgroundDrawable(res.getDrawable(R.drawable.nl_comp_week_chooser_popup_background));

		mWeekChooserBtn_L.setOnClickListener(this);
		mWeekChooserBtn_R.setOnClickListener(this);
		mWeekChooser.setOnClickListener(this);
		findViewById(R.id.weekChooserPanel_Txt).setOnClickListener(this);
	}

	/**
	 * A game is watchable only if its status is upcoming, its start time is still ahead, and
	 * GameStatusUtil allows it for the account's VIP state. For example, an upcoming game whose
	 * time passed a minute ago is not watchable.
	 */
	private void onGameSelected(final Game game, final String season) {
		boolean watchable = game.getS() == Game.S_UPCOMING;
		if (watchable) {
			final long gameTime = game.getTime();
			if (gameTime < System.currentTimeMillis()) {
				watchable = false;
			}
		}
		if (watchable) {
			final BaseAccount account = CustomData.getCurrentInstance().getAccount();
			watchable = GameStatusUtil.isSupportUpcoming(game, account.isVIP());
		}
		if (mEventsListener != null) {
			mEventsListener.onGameSelected(game, season, getAnalyticsWeek(), watchable);
		}
	}

	/**
	 * Finds the season that contains the week at the given position of the flattened
	 * week list.
	 */
	private String computeSeason(final int index, final boolean[] isDefaultSeason) {
		// Walks the seasons in the same order setSeasons flattened them. With seasons of 4 and 17
		// weeks, index 5 falls on the second season's second week. When mSeasons is null or the
		// index is past the total, it returns null with the flag false.
		isDefaultSeason[0] = false;
		if (mSeasons != null) {
			int nextIndex = 0;
			for (int i = 0; i < mSeasons.length; i++) {
				final Seasons.Season season = mSeasons[i];
				final Seasons.Season.Week[] weeks = season.getWeek();
				for (int j = 0; j < weeks.length; j++) {
					if (nextIndex == index) {
						isDefaultSeason[0] = i == mDefaultSeason; // whether it is the default season
						return season.getSeason();
					}
					nextIndex++;
				}
			}
		}
		return null;
	}

	/**
	 * Destroys the old gallery and every task before building a fresh gallery that uses this
	 * fragment as its adapter, so the new screens start with no cached tasks.
	 */
	private void resetGallery() {
		if (mGallery != null) {
			mGallery.destory();
			mContainer.removeView(mGallery);
		}

		if (!mId2TaskRoster.isEmpty()) {
			for (final AbstractWeeklyGamesTaskManager task : mId2TaskRoster.values()) {
				task.destroy();
			}
			mId2TaskRoster.clear();
		}

		mGallery = new ThreeCardsGallery(getActivity(), this, new DecelerateInterpolator());
		mGallery.setLimitScrolling(true);
		mContainer.addView(mGallery);

		System.gc();
	}

	/**
	 * Enables the arrows from mCurrWeekIndex, not from index, so callers must update
	 * mCurrWeekIndex first; the labels come from the week at index.
	 */
	private void resetWeek(final int index) {
		final Seasons.Season.Week currWeek = mWeeks.get(index);
		mWeekChooserBtn_L.setEnabled(mCurrWeekIndex > 0);
		mWeekChooserBtn_R.setEnabled(mCurrWeekIndex < mWeeks.size() - 1);
		mWeekChooserTxt_Week.setText(currWeek.getLabel());
		mWeekChooserTxt_TimeSlot.setText(currWeek.getDateRange());
	}

	private void registerBroadcast() {
		// Re-reads the display-scores setting and redraws every list.
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				if (!isDestroyed()) {
					mGamesContext.showScores = SettingsUtil.getDisplayScores(getActivity());
					notifyDataSetChanged();
				}
			}
		}, new IntentFilter(Extras.key(K.SCORES_RECEIVER.ACTION)));

		// Compares three account flags with the context and redraws only when at least one
		// changed.
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				if (!isDestroyed()) {
					final BaseAccount account = CustomData.getCurrentInstance().getAccount();
					final boolean watchingFreeGame = account.isWatchingFreeGame();
					final boolean vip = account.isVIP();
					final boolean gbBlackout = account.isGbBlackout();
					boolean notifyDataSetChanged = false;

					if (mGamesContext.isWatchingFreeGame != watchingFreeGame) {
						notifyDataSetChanged = true;
						mGamesContext.isWatchingFreeGame = watchingFreeGame;
					}
					if (mGamesContext.isGbBlackout != gbBlackout) {
						notifyDataSetChanged = true;
						mGamesContext.isGbBlackout = gbBlackout;
					}
					if (mGamesContext.isVip != vip) {
						notifyDataSetChanged = true;
						mGamesContext.isVip = vip;
					}

					if (notifyDataSetChanged) {
						notifyDataSetChanged();
					}
				}
			}
		}, new IntentFilter(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));

		// Re-sorts each screen's current games, keeping its season and week, so favorite-team
		// order is applied without reloading.
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				if (!isDestroyed() && mScreenHolders != null) {
					final GamesHelper helper = new GamesHelper(getActivity());
					for (final ScreenHolder holder : mScreenHolders.values()) {
						final Game[] games = helper.sort(holder.adapter.getGames());
						holder.adapter.setGames(games, holder.adapter.getSeason(), holder.adapter.getWeek());
						holder.adapter.notifyDataSetChanged();
					}
				}
			}
		}, new IntentFilter(Extras.key(K.FAVORITE_TEAMS_RECEIVER.ACTION)));

		/*
		 * Moves the gallery to the season and week of the announced free game and
		 * refreshes it, so the free game is selected once its week has loaded.
		 */
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				final Bundle data = intent.getExtras();
				if (data != null) {
					setFreeGame(data.getString(Extras.key(K.GAMES.SEASON)), data.getString(Extras.key(K.GAMES.WEEK)),
							data.getString(Extras.key(K.GAMES.GAME_ID)), true);
				}
			}
		}, new IntentFilter(Extras.key(K.FREEGAME.ACTION_SHOW_FREEGAME_VIEW)));
	}

	/**
	 * Flattens all weeks into mWeeks and builds mWeekIntArray. A negative currWeekIndex is
	 * replaced by the flat position of the default season's default week; a non-negative one is
	 * kept.
	 */
	private void setSeasons(final Seasons seasons, final int currWeekIndex, final int defaultSeason) {
		mWeekIntArray = new HashMap<String, HashMap<String, Integer>>();
		int weekIndex = currWeekIndex;
		final ArrayList<Seasons.Season.Week> weeks = new ArrayList<Seasons.Season.Week>();

		mSeasons = seasons.getSeason();

		mDefaultSeason = defaultSeason;

		for (int seasonIndex = 0; seasonIndex < mSeasons.length; seasonIndex++) {
			final Seasons.Season season = mSeasons[seasonIndex];
			final int defaultWeek = season.getDefaultWeekIndex();
			final Seasons.Season.Week[] weeksArray = season.getWeek();

			HashMap<String, Integer> seasonWeekList = mWeekIntArray.get(season.getSeason());
			if (seasonWeekList == null) {
				seasonWeekList = new HashMap<String, Integer>();
				mWeekIntArray.put(season.getSeason(), seasonWeekList);
			}

			for (int weekArrayIndex = 0; weekArrayIndex < weeksArray.length; weekArrayIndex++) {
				final int size = weeks.size();
				// Checked before the add, so size is the position this week is about to get.
				if ((weekIndex < 0) && (seasonIndex == defaultSeason) && (weekArrayIndex == defaultWeek)) {
					weekIndex = size;
				}

				final Seasons.Season.Week week = weeksArray[weekArrayIndex];
				final StringBuilder sb = new StringBuilder();

				// Key is "1" for a week of type PRE (any case), else "2", then the value
				// zero-padded to two digits: PRE week "3" gives "103", another type with week "12"
				// gives "212". A repeated key in one season keeps the later position.
				if (week.getType().equalsIgnoreCase("PRE")) {
					sb.append("1");
				} else {
					sb.append("2");
				}
				if (week.getValue().length() == 1) {
					sb.append("0");
				}
				sb.append(week.getValue());

				seasonWeekList.put(sb.toString(), weeks.size());

				weeks.add(week);
			}
		}

		mWeeks = weeks;
		mCurrWeekIndex = weekIndex;

		// The chooser view is built and attached to the popup only on the first call.
		if (mWeekChooserView == null) {
			mWeekChooserView = (WeekChooserView_Shaw) getInflater().inflate(R.layout.nl_comp_week_chooser, null);
			mWeekChooserView.initialize(seasons, this);
			mPopupWindow.setContentView(mWeekChooserView);
		}

		resetWeek(weekIndex);
		resetGallery();

		// Arguments may name a free game to jump to and select at startup.
		Bundle data = getArguments();
		if (data != null) {
			setFreeGame(data.getString(Extras.key(K.GAMES.SEASON)), data.getString(Extras.key(K.GAMES.WEEK)),
					data.getString(Extras.key(K.GAMES.GAME_ID)), true);
		}
	}

	/**
	 * Runs with a screen id from the task. If that screen was destroyed meanwhile, the holder is
	 * null and the result is dropped. When a free game is pending for this week, the game is
	 * matched by id, ignoring case, and selected now or deferred to onResume.
	 */
	private void setGames(final long id, final int index, final WeeklyGames weeklyGames) {
		final ScreenHolder holder = getScreenHolder(id);
		if (holder != null) {
			holder.loading.setVisibility(View.GONE);
			holder.error.setVisibility(View.GONE);
			holder.list.setVisibility(View.VISIBLE);
			final Game[] games = new GamesHelper(getActivity()).sort(weeklyGames.getGames());
			final String season = weeklyGames.getSeason();
			holder.adapter.setGames(games, season, index);
			holder.adapter.notifyDataSetChanged();
			if ((mFreeGameID != null) && (mFreeGameWeek == index)) {
				for (final Game game : games) {
					if (mFreeGameID.equalsIgnoreCase(game.getId())) {
						final FreeGameBean bean = new FreeGameBean(game, season);
						if (!isPaused()) {
							bean.run();
							mFreeGameBean = null;
						} else {
							mFreeGameBean = bean;
						}
						return;
					}
				}
			}
		}
	}

	/**
	 * Replaces the loading view with the error text for this screen only.
	 */
	private void setError(final long id, final String error) {
		final ScreenHolder holder = getScreenHolder(id);
		if (holder != null) {
			holder.loading.setVisibility(View.GONE);
			holder.error.setVisibility(View.VISIBLE);
			holder.list.setVisibility(View.GONE);
			holder.error.setText(error);
		}
	}

	/**
	 * Specify a free game into the current games' list, then refresh and select the
	 * gallery for it.
	 */
	private void setFreeGame(final String season, final String week, final String gameID, final boolean forceRefresh) {
		// Records the game id and flags the context as watching a free game. The week string must
		// follow the key format built in setSeasons; an unknown season or week leaves the gallery
		// and mFreeGameWeek unchanged.
		mFreeGameID = gameID;
		mGamesContext.isWatchingFreeGame = true;
		final HashMap<String, Integer> seasonWeekList = mWeekIntArray.get(season);
		Integer result = null;
		if (seasonWeekList != null) {
			result = seasonWeekList.get(week);
			if (result != null) {
				onWeekChosen(result);
				mFreeGameWeek = result;
			}
		}
		// A forced refresh reloads the screens, so setGames runs again and can match the free
		// game.
		if (forceRefresh) {
			mGallery.refreshImmediately();
		}
	}

	/**
	 * Redraws every live screen from the shared GamesContext without reloading data.
	 */
	private void notifyDataSetChanged() {
		if (mScreenHolders != null) {
			for (final ScreenHolder holder : mScreenHolders.values()) {
				holder.adapter.notifyDataSetChanged();
			}
		}
	}

	private ScreenHolder getScreenHolder(final long id) {
		return (mScreenHolders != null) ? mScreenHolders.get(id) : null;
	}

	/**
	 * The first time a screen is seen it is untagged, so a holder is created, tagged and
	 * registered under id. Later calls reuse the tag without updating the map.
	 */
	private ScreenHolder getScreenHolder(final long id, final View screen) {
		Object tmpObject = screen.getTag();
		ScreenHolder holder;
		if (tmpObject == null) {
			holder = new ScreenHolder(screen);
			screen.setTag(holder);
			if (mScreenHolders == null) {
				mScreenHolders = new HashMap<Long, ScreenHolder>();
			}
			mScreenHolders.put(id, holder);
		} else {
			holder = (ScreenHolder) tmpObject;
		}
		return holder;
	}

	/**
	 * Loads the games of one week and shows them on its screen.
	 */
	private class WeeklyGamesTask extends AbstractWeeklyGamesTaskManager {
		public WeeklyGamesTask(final TaskContext taskContext) {
			super(taskContext);
		}

		@Override
		public void onError(final TaskError error, final boolean forRefresh) {
			if (!forRefresh) {
				String errorText = null;
				if (error == TaskError.DATA_NOT_FOUND) {
					errorText = ConfigManager.getValue("noDataMessage");
				}
				if (errorText == null) {
					errorText = getResources().getString(R.string.CONNECTION_ERROR);
				}
				setError(getID(), errorText);
			}
		}

		@Override
		public void onPostExecute(final WeeklyGames weeklyGames, final boolean forRefresh) {
			setGames(getID(), getIndex(), weeklyGames);
			PregameUtil.trySendBroadcast(getActivity(), weeklyGames);
		}

	}

	/**
	 * Pending free-game selection. run reports the game and then clears the free-game state, so
	 * later loads do not select it again.
	 */
	private class FreeGameBean {
		private final Game game;
		private final String season;

		FreeGameBean(final Game game, final String season) {
			this.game = game;
			this.season = season;
		}

		private void run() {
			onGameSelected(game, season);
			mFreeGameID = null;
			mFreeGameWeek = -1;
		}
	}

	/**
	 * Views of one gallery screen, plus its adapter, which reads the shared GamesContext. The
	 * empty header and footer views add a blank row at each end of the list.
	 */
	private class ScreenHolder implements AdapterView.OnItemClickListener {
		public final View loading;
		public final TextView error;
		public final ListView list;
		public final GamesAdapter adapter;

		public ScreenHolder(final View parent) {
			loading = parent.findViewById(R.id.loading);
			error = (TextView) parent.findViewById(R.id.error);
			list = (ListView) parent.findViewById(R.id.list);
			adapter = new GamesAdapter(mGamesContext, getImageTaskContext());
			list.addHeaderView(getEmptyView());
			list.addFooterView(getEmptyView());
			list.setAdapter(adapter);
			list.setOnItemClickListener(this);
		}

		@Override
		public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
			// the list has a header view, so item positions are shifted by one
			onGameSelected(adapter.getItem(position - 1), adapter.getSeason());
		}

		private View getEmptyView() {
			return new View(getActivity());
		}
	}

	/**
	 * Returns the current week's value, with " pre" appended for a preseason week. On any
	 * exception, such as an index out of range, it returns the index minus one as text, so -1
	 * gives "-2".
	 */
	private String getAnalyticsWeek() {
		String week;
		try {
			final Seasons.Season.Week currWeek = mWeeks.get(mCurrWeekIndex);
			if (currWeek.isPreWeek()) {
				week = currWeek.getValue() + " pre";
			} else {
				week = currWeek.getValue();
			}
		} catch (Exception e) {
			week = String.valueOf(mCurrWeekIndex - 1);
		}
		return week;
	}
}
