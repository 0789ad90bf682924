/*
 * Shows a tablet schedule of weekly games: a header with a week chooser and left and right arrows
 * sits above a ThreeCardsGallery, and each gallery page lists one week's games. setSeasons
 * flattens every season's weeks into one list, builds the week-key lookup and rebuilds the
 * gallery. The gallery then calls back into this view, as its adapter, to create, refresh, change
 * and destroy pages. Each page id gets a ScreenHolder and a WeeklyGamesTask that loads that week
 * in the background and reports back through setGames or setError. All page adapters read one
 * shared GamesContext, which holds the selected game, week and season plus the account and display
 * flags.
 */
package com.garlavo.android.nfl.shaw.library.widget.game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavo.android.nfl.library.adapter.bean.GamesContext;
import com.garlavo.android.nfl.library.analytic.AnalyticsTracker;
import com.garlavo.android.nfl.library.analytic.param.GameWeekParams;
import com.garlavo.android.nfl.library.analytic.param.ScheduleParams;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.Seasons;
import com.garlavo.android.nfl.library.bean.WeeklyGames;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.util.GamesHelper;
import com.garlavo.android.nfl.library.util.PregameUtil;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.android.nfl.library.widget.ThreeCardsGallery;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.android.nfl.shaw.library.adapter.GamesAdapter_Shaw_Tablet;
import com.garlavo.android.nfl.shaw.library.fragment.GamesFragment_Shaw_Tablet;
import com.garlavo.android.nfl.shaw.library.parser.WeeklyGamesParser_Shaw;
import com.garlavo.android.nfl.shaw.library.util.ShawExcludeIdsUtil;
import com.garlavo.android.nfl.shaw.library.util.ShawSubscriptionUtil;
import com.garlavo.android.nfl.shaw.library.widget.WeekChooserView_Shaw_Base;
import com.garlavo.android.nfl.shaw.library.widget.WeekChooserView_Shaw_Tablet;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

public class GamesView_Shaw_Tablet extends LinearLayout
		implements View.OnClickListener, PopupWindow.OnDismissListener, WeekChooserView_Shaw_Base.EventsListener,
		ThreeCardsGallery.NormalGalleryAdapter<RelativeLayout> {
	/**
	 * Default refresh period in milliseconds: 60 * 1000 = 60000, one minute. It is passed to
	 * ParseUtil.parseLong as the default for the "refreshFrequency" config value.
	 */
	private static final long DEFAULT_REFRESH_FREQUENCY = 60 * 1000;

	/**
	 * One-element out parameter that computeSeason fills with whether the week is in the default
	 * season; WeeklyGamesTask.reset reads it right after each call.
	 */
	private final boolean[] mIsDefaultSeason = new boolean[1];

	/**
	 * Screen position of mFixer, filled by getLocationOnScreen when the popup is placed in
	 * portrait.
	 */
	private final int[] mTargetLocation = new int[2];

	/**
	 * Screen position of the week chooser button, used with mTargetLocation for portrait popup
	 * placement.
	 */
	private final int[] mButtonLocation = new int[2];
	private AnalyticsTracker mAnalyticsTracker;

	private CheckBox mWeekChooser;

	private TextView mWeekChooserTopText;

	private TextView mWeekChooserBottomText;

	private View mArrowLeft;

	private View mArrowRight;

	private WeekChooserView_Shaw_Tablet mWeekChooserView;
	/**
	 * Built from the seasons in setSeasons and handed to every weekly parse.
	 */
	private Set<String> mExcludeIds;

	private PopupWindow mPopupWindow;

	private ThreeCardsGallery mGallery;

	private TaskContext mTaskContext;

	/**
	 * Portrait popup anchor, set by setPopupFixer.
	 */
	private View mFixer;

	/**
	 * Every week of every season in season order; gallery positions and mCurrWeekIndex index into
	 * this flat list.
	 */
	private ArrayList<Seasons.Season.Week> mWeeks;

	private Seasons.Season[] mSeasons;

	/**
	 * Index into mSeasons of the default season, compared in computeSeason.
	 */
	private int mDefaultSeason;

	private EventsListener mEventsListener;

	private GamesContext mGamesContext;

	private GamesFragment_Shaw_Tablet.GamesInfo_Shaw mGamesInfo;

	private boolean mHorizontal;

	/**
	 * Page id to holder, filled lazily by getScreenHolder(id, screen).
	 */
	private HashMap<Long, ScreenHolder> mScreenHolders;

	/**
	 * One task per gallery page id, reused each time that page refreshes; resetGallery destroys
	 * and clears them all.
	 */
	private HashMap<Long, WeeklyGamesTask> mId2TaskRoster;

	private LayoutInflater mLayoutInflater;

	/**
	 * Flat index of the week on screen; it is also the gallery's initial position.
	 */
	private int mCurrWeekIndex;

	/**
	 * Season string to (week key to flat index), used by setFreeGame. A key is "1" for PRE weeks
	 * or "2" otherwise, then the value zero-padded to two digits: PRE "3" gives "103", another
	 * type "12" gives "212".
	 */
	private HashMap<String, HashMap<String, Integer>> mWeekIntArray_shaw;

	/**
	 * Game id requested by setFreeGame; setGames clears it once it finds and selects that game.
	 */
	private String mPlayFreeGameID;

	/**
	 * Copies account and display settings into the shared GamesContext and loads the labels for
	 * periods 1 to 4 and overtime, which each task hands to the parser. It also prepares the
	 * chooser popup; setSeasons supplies the popup's content later.
	 */
	public GamesView_Shaw_Tablet(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLayoutInflater = LayoutInflater.from(context);
		mGamesContext = new GamesContext();
		mId2TaskRoster = new HashMap<>();
		Resources res = getResources();
		CustomData cd = CustomData.getCurrentInstance();
		BaseAccount account = cd.getAccount();

		mGamesContext.isWatchingFreeGame = account.isWatchingFreeGame();
		mGamesContext.showScores = SettingsUtil.getDisplayScores(context);
		mGamesContext.layoutInflater = mLayoutInflater;
		mGamesContext.redzoneFormat = res.getString(R.string.REDZONE_GAME);
		mGamesContext.colorStateList_Normal = res.getColorStateList(R.color.nl_game_list_text_state);
		mGamesContext.colorStateList_Winner = res.getColorStateList(R.color.nl_game_list_winner_text_state);

		mGamesContext.periodTexts = new String[5];
		mGamesContext.periodTexts[0] = res.getString(R.string.LIVE_PERIOD_1);
		mGamesContext.periodTexts[1] = res.getString(R.string.LIVE_PERIOD_2);
		mGamesContext.periodTexts[2] = res.getString(R.string.LIVE_PERIOD_3);
		mGamesContext.periodTexts[3] = res.getString(R.string.LIVE_PERIOD_4);
		mGamesContext.periodTexts[4] = res.getString(R.string.LIVE_PERIOD_OT);

		mPopupWindow = new PopupWindow(getContext());
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOnDismissListener(this);
		mPopupWindow.setWidth(res.getDimensionPixelSize(R.dimen.nl_week_chooser_popup_w_tablet));
		mPopupWindow.setHeight(res.getDimensionPixelSize(R.dimen.nl_week_chooser_popup_h_tablet));
		Drawable drawable = res.getDrawable(R.drawable.nl_comp_week_chooser_popup_background_tablet);
		mPopupWindow.setBackgroundDrawable(drawable);
	}

	/**
	 * Binds the header views, which the layout must provide; all three clickable parts route to
	 * onClick.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mWeekChooser = (CheckBox) findViewById(R.id.week_chooser);
		mWeekChooserTopText = (TextView) findViewById(R.id.week_chooser_text_top);
		mWeekChooserBottomText = (TextView) findViewById(R.id.week_chooser_text_bottom);
		mWeekChooser.setOnClickListener(this);
		mArrowLeft = findViewById(R.id.week_chooer_left);
		mArrowLeft.setOnClickListener(this);
		mArrowRight = findViewById(R.id.week_chooer_right);
		mArrowRight.setOnClickListener(this);
	}

	/**
	 * The arrows move the gallery one page. Any other registered id, which is only the chooser,
	 * opens the popup on the current week and logs a schedule view for the selected game's week.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.week_chooer_left:
			mGallery.translate(true);
			break;
		case R.id.week_chooer_right:
			mGallery.translate(false);
			break;
		default:
			// Stays checked while the popup is open; onDismiss unchecks it.
			mWeekChooser.setChecked(true);
			mWeekChooserView.setIndex(mCurrWeekIndex);
			Resources res = getResources();
			int offsetX = res.getDimensionPixelSize(R.dimen.nl_week_chooser_popup_offset_x_tablet_shaw_landscape);
			int offsetY = res.getDimensionPixelSize(R.dimen.nl_week_chooser_popup_offset_y_tablet_shaw_landscape);
			if (mHorizontal) {
				mPopupWindow.showAsDropDown(mWeekChooser, offsetX, offsetY);
			} else {
				// In portrait the popup hangs from mFixer and is shifted so its top sits under the
				// chooser. For example, with the fixer at y=100 and 50 high, the button at y=300
				// and 40 high, and an offset of 10, offsetY is 300-100-50+40+10 = 200, so the top
				// is at 150+200 = 350, which is the button's bottom (340) plus 10.
				mFixer.getLocationOnScreen(mTargetLocation);
				mWeekChooser.getLocationOnScreen(mButtonLocation);
				offsetX = mButtonLocation[0] + offsetX;
				offsetY = mButtonLocation[1] - mTargetLocation[1] - mFixer.getHeight() + mWeekChooser.getHeight()
						+ offsetY;
				mPopupWindow.showAsDropDown(mFixer, offsetX, offsetY);
			}
			if (mAnalyticsTracker != null) {
				ScheduleParams params = new ScheduleParams();
				params.week = getAnalyticsWeek(mGamesContext.week);
				mAnalyticsTracker.trackSchedulePage(params);
			}
			break;
		}

	}

	@Override
	public void onDismiss() {
		mWeekChooser.setChecked(false);

	}

	/**
	 * Called by the chooser view and by setFreeGame with a flat index into mWeeks; it closes the
	 * popup and moves the gallery to that page.
	 */
	@Override
	public void onWeekChosen(int index) {
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		if (mGallery != null) {
			mGallery.translate(index);
		}
	}

	/**
	 * Page count is the number of flattened weeks, so setSeasons must fill mWeeks before the
	 * gallery exists.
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
	public RelativeLayout createView(Context context) {
		return (RelativeLayout) mLayoutInflater.inflate(R.layout.nl_item_games_screen_tablet, null);
	}

	/**
	 * Puts the page back into its loading state, then reuses or creates this page id's task, aims
	 * it at the week and starts it with the configured refresh period.
	 */
	@Override
	public void refreshView(long id, RelativeLayout screen, int index) {
		ScreenHolder holder = getScreenHolder(id, screen);
		holder.loading.setVisibility(View.VISIBLE);
		holder.error.setVisibility(View.GONE);
		holder.list.setVisibility(View.GONE);

		// Clears the old rows so a previous week's games are not shown while this week loads.
		holder.adapter.setGames(null, null, -1);
		holder.adapter.notifyDataSetChanged();

		WeeklyGamesTask currentTask = mId2TaskRoster.get(id);
		if (currentTask == null) {
			currentTask = new WeeklyGamesTask(mTaskContext);
			mId2TaskRoster.put(id, currentTask);
		}

		currentTask.reset(id, index);

		currentTask.refresh(ParseUtil.parseLong(ConfigManager.getValue("refreshFrequency"), DEFAULT_REFRESH_FREQUENCY),
				true);
	}

	/**
	 * Updates the arrows, listener, analytics and header for the new page. With 22 weeks, index 0
	 * disables the left arrow and index 21 disables the right one.
	 */
	@Override
	public void onScreenChanged(long id, RelativeLayout screen, int index) {
		mArrowLeft.setEnabled(index > 0);
		mArrowRight.setEnabled(index < (mWeeks.size() - 1));

		if (mEventsListener != null) {
			mEventsListener.onScreenChanged(index);
		}
		mCurrWeekIndex = index;

		if (mAnalyticsTracker != null) {
			GameWeekParams params = new GameWeekParams();
			params.week = getAnalyticsWeek(index);
			mAnalyticsTracker.trackGameWeek(params);
		}

		resetWeek(index);

		// Scrolls every page's list back to its top, including pages that are not visible.
		if (mScreenHolders != null) {
			for (ScreenHolder sh : mScreenHolders.values()) {
				sh.list.setSelection(0);
			}
		}
	}

	@Override
	public void destoryView(RelativeLayout screen) {
		// Returns the page to an empty loading state and detaches its holder from the screen.
		ScreenHolder holder = (ScreenHolder) screen.getTag();
		if (holder != null) {
			holder.loading.setVisibility(View.VISIBLE);
			holder.error.setVisibility(View.GONE);
			holder.list.setVisibility(View.GONE);

			holder.adapter.setGames(null, null, -1);
			holder.adapter.notifyDataSetChanged();

			screen.setTag(null);
		}

		// Only this screen's holder is dropped. refreshView re-registers a screen,
		// since its tag is now null and a new holder gets created.
		if (mScreenHolders != null) {
			mScreenHolders.values().remove(holder);
		}
	}

	/**
	 * Stores the task context used to build every WeeklyGamesTask, and an optional tracker (null
	 * turns analytics off).
	 */
	public void initialize(TaskContext context, AnalyticsTracker analyticsTracker) {
		mTaskContext = context;
		mAnalyticsTracker = analyticsTracker;
	}

	/**
	 * VIP, blackout and permission come from the passed account; the free-game flag comes from the
	 * current CustomData account. A change in any of the three redraws all pages. A permission
	 * change always re-announces the selected game, otherwise only when triggerSelectEvent is set,
	 * and both cases report triggerByUser as false.
	 */
	public void onAccountChanged(BaseAccount account, boolean triggerSelectEvent) {
		boolean isVip = account.isVIP();
		boolean isGBBlackout = account.isGbBlackout();
		boolean selectable = account.hasPermission();

		CustomData cd = CustomData.getCurrentInstance();
		account = cd.getAccount();
		mGamesContext.isWatchingFreeGame = account.isWatchingFreeGame();

		boolean needRefreshGamesList = false;
		if (mGamesContext.isVip != isVip) {
			needRefreshGamesList = true;
			mGamesContext.isVip = isVip;
		}
		if (mGamesContext.isGbBlackout != isGBBlackout) {
			needRefreshGamesList = true;
			mGamesContext.isGbBlackout = isGBBlackout;
		}
		if (mGamesContext.selectable != selectable) {
			needRefreshGamesList = true;
			mGamesContext.selectable = selectable;
			if (mEventsListener != null && mGamesContext.game != null) {
				mEventsListener.onGameSelected(mGamesContext.game, getAnalyticsWeek(mGamesContext.week),
						mGamesContext.season, false);
			}
		} else {
			if (triggerSelectEvent && mEventsListener != null && mGamesContext.game != null) {
				mEventsListener.onGameSelected(mGamesContext.game, getAnalyticsWeek(mGamesContext.week),
						mGamesContext.season, false);
			}
		}

		if (needRefreshGamesList) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Re-reads the score display setting into the shared context and redraws every page.
	 */
	public void onScoreChanged() {
		boolean showScores = SettingsUtil.getDisplayScores(getContext());
		mGamesContext.showScores = showScores;

		notifyDataSetChanged();
	}

	public void onFavoriteTeamsChanged() {
		// Re-arrange the list cause of the change of favorite teams

		if (mScreenHolders != null) {
			final Context context = getContext();
			GamesHelper gamesHelper = new GamesHelper(context);

			// Re-sorts each page's current games with GamesHelper and keeps the page's season and
			// week.
			for (ScreenHolder sh : mScreenHolders.values()) {
				sh.adapter.setGames(gamesHelper.sort(sh.adapter.getGames()), sh.adapter.getSeason(),
						sh.adapter.getWeek());
				sh.adapter.notifyDataSetChanged();
			}
		}
	}

	public void setPopupFixer(View view) {
		mFixer = view;
	}

	public void setEventsListener(EventsListener eventsListener) {
		mEventsListener = eventsListener;
	}

	/**
	 * Flattens the seasons into mWeeks and builds the key lookup. A negative defaultWeekIndex is
	 * replaced by the flat position of the default season's default week: if season 0 has 4 weeks
	 * and season 1's default week is 2, the result is 6. The chooser is created only on the first
	 * call.
	 */
	public void setSeasons(Seasons seasons, int defaultWeekIndex, int defaultSeasonIndex) {
		mExcludeIds = ShawExcludeIdsUtil.buildExcludeIds(seasons);
		ArrayList<Seasons.Season.Week> weeks = new ArrayList<>();
		mSeasons = seasons.getSeason();
		mDefaultSeason = defaultSeasonIndex;

		mWeekIntArray_shaw = new HashMap<>();
		for (int i = 0; i < mSeasons.length; i++) {
			Seasons.Season season = mSeasons[i];
			int defaultWeek = season.getDefaultWeekIndex();
			Seasons.Season.Week[] weekArr = season.getWeek();
			// One inner map per season string; seasons with the same string share it.
			HashMap<String, Integer> WeekList = mWeekIntArray_shaw.get(season.getSeason());
			if (WeekList == null) {
				WeekList = new HashMap<>();
				mWeekIntArray_shaw.put(season.getSeason(), WeekList);
			}
			for (int j = 0; j < weekArr.length; j++) {
				int size = weeks.size();
				// Only replaced when the caller passed a negative index, so a given index wins.
				if (defaultWeekIndex < 0 && i == defaultSeasonIndex && j == defaultWeek) {
					defaultWeekIndex = size;
				}
				Seasons.Season.Week w = weekArr[j];
				StringBuilder sb = new StringBuilder();
				if (w.getType().equalsIgnoreCase("PRE")) {
					sb.append("1");
				} else {
					sb.append("2");
				}
				if (w.getValue().length() == 1) {
					sb.append("0");
				}
				sb.append(w.getValue());
				// The size before the add is this week's flat index.
				WeekList.put(sb.toString(), weeks.size());
				weeks.add(weekArr[j]);
			}
		}
		mWeeks = weeks;
		mCurrWeekIndex = defaultWeekIndex;

		if (mWeekChooserView == null) {
			mWeekChooserView = (WeekChooserView_Shaw_Tablet) mLayoutInflater
					.inflate(R.layout.shaw_nl_comp_week_chooser_tablet, null);
			mWeekChooserView.initialize(seasons, this);
			mPopupWindow.setContentView(mWeekChooserView);
		}
		// The header is set for the starting week before the gallery is rebuilt on the new weeks.
		resetWeek(defaultWeekIndex);
		resetGallery();
	}

	/**
	 * @param index
	 *            start from 0
	 */
	public void setGames(long id, int index, WeeklyGames weeklyGames) {
		// Shows the sorted games on this page. If nothing is selected yet and this is the current
		// week, it picks one from the unsorted list, skipping blacked-out games. A pending free
		// game id is matched by id only, so an absent id selects nothing. With no GamesInfo it
		// takes the first remaining game; otherwise it takes the game matching GamesInfo. If a
		// game is already selected and this page is its week, the selection moves to the fresh
		// instance that Game.isSame matches.
		ScreenHolder holder = getScreenHolder(id);
		if (holder != null) {
			holder.loading.setVisibility(View.GONE);
			holder.error.setVisibility(View.GONE);
			holder.list.setVisibility(View.VISIBLE);

			Game[] games = new GamesHelper(getContext()).sort(weeklyGames.getGames());

			String seasonString = weeklyGames.getSeason();
			holder.adapter.setGames(games, seasonString, index);
			if (mGamesContext.game == null) {
				if (index == mCurrWeekIndex) {
					// Pick the free game, the requested game or else the first selectable game

					Game[] gs = weeklyGames.getGames();
					for (int i = 0; i < gs.length; i++) {
						final Game game = gs[i];
						// when the account is gb blacked out, skip gb blacked out games
						if (mGamesContext.isGbBlackout && game.isGbBlackout()) {
							continue;
						}
						if (mPlayFreeGameID != null) {
							if (mPlayFreeGameID.equals(game.getId())) {
								mGamesContext.game = game;
								mGamesContext.week = index;
								mGamesContext.season = weeklyGames.getSeason();
								if (mEventsListener != null) {
									mEventsListener.onGameSelected(game, getAnalyticsWeek(index),
											weeklyGames.getSeason(), false);
								}
								// Cleared so later loads use the other rules.
								mPlayFreeGameID = null;
								break;
							}
						} else if (mGamesInfo == null) {
							mGamesContext.game = game;
							mGamesContext.week = index;
							mGamesContext.season = weeklyGames.getSeason();
							if (mEventsListener != null) {
								mEventsListener.onGameSelected(game, getAnalyticsWeek(index), weeklyGames.getSeason(),
										false);
							}
							break;
						} else if (mGamesInfo != null && mGamesInfo.game.getId().equals(game.getId())) {
							mGamesContext.game = game;
							mGamesContext.week = index;
							mGamesContext.season = weeklyGames.getSeason();
							if (mEventsListener != null) {
								mEventsListener.onGameSelected(game, getAnalyticsWeek(index), weeklyGames.getSeason(),
										false);
							}
							// The requested game is used once.
							mGamesInfo = null;
							break;
						}
					}
				}
			} else {
				// mGamesContext.week holds the flat page index of the selected game.
				if (index == mGamesContext.week) {
					for (Game temp : games) {
						if (Game.isSame(temp, mGamesContext.game)) {
							mGamesContext.game = temp;
							break;
						}
					}
				}
			}
			holder.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Takes effect only if set before the current week's games load with no game selected.
	 */
	public void setGamesInfo(GamesFragment_Shaw_Tablet.GamesInfo_Shaw gamesInfo) {
		mGamesInfo = gamesInfo;
	}

	/**
	 * The id is stored even when an early return follows. Otherwise the method turns on free
	 * watching and selectability and clears the selection so setGames picks this id. It jumps to
	 * the week, which must be given in the key form built by setSeasons (for example "203"), and
	 * refreshes the gallery at once when selected is set.
	 */
	public void setFreeGame(String season, String week, String gamesInfo, boolean selected) {
		mPlayFreeGameID = gamesInfo;
		if (season == null || week == null || gamesInfo == null) {
			return;
		}
		mGamesContext.isWatchingFreeGame = true;
		mGamesContext.selectable = true;
		mGamesContext.game = null;
		HashMap<String, Integer> WeekList = mWeekIntArray_shaw.get(season);
		if (WeekList != null) {
			Integer weektemp = WeekList.get(week);
			if (weektemp != null) {
				onWeekChosen(weektemp);
			}
		}
		if (selected) {
			mGallery.refreshImmediately();
		}
	}

	/**
	 * Ignored for page ids that have no holder; otherwise shows msg in place of the list.
	 */
	public void setError(long id, String msg) {
		ScreenHolder holder = getScreenHolder(id);
		if (holder != null) {
			holder.loading.setVisibility(View.GONE);
			holder.error.setVisibility(View.VISIBLE);
			holder.list.setVisibility(View.GONE);

			holder.error.setText(msg);
		}
	}

	/**
	 * week is parsed as an integer and stored where the rest of the class keeps the flat week
	 * index; a non-numeric string throws NumberFormatException.
	 */
	public void resetSelectedGame(Game game, String week, String season) {
		mGamesContext.game = game;
		mGamesContext.season = season;
		mGamesContext.week = Integer.valueOf(week);
		notifyDataSetChanged();
	}

	/**
	 * Closes any open popup, since its position was worked out for the old layout, and makes the
	 * gallery recompute its scroll.
	 */
	public void onOrientationChanged(boolean horizontal) {
		mHorizontal = horizontal;
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		if (mGallery != null) {
			mGallery.invalidateScroll();
		}
	}

	/**
	 * Shows the week's label and date range in the chooser header.
	 */
	private void resetWeek(int index) {
		Seasons.Season.Week week = mWeeks.get(index);
		mWeekChooserTopText.setText(week.getLabel());
		mWeekChooserBottomText.setText(week.getDateRange());
	}

	/**
	 * Replaces the gallery and destroys every page task, so the new gallery's pages get fresh
	 * tasks aimed at the new weeks.
	 */
	private void resetGallery() {
		if (mGallery != null) {
			mGallery.destory();
			removeView(mGallery);
		}

		if (!mId2TaskRoster.isEmpty()) {
			Collection<WeeklyGamesTask> tasks = mId2TaskRoster.values();
			for (WeeklyGamesTask task : tasks) {
				task.destroy();
			}
			mId2TaskRoster.clear();
		}

		mGallery = new ThreeCardsGallery(getContext(), this, new DecelerateInterpolator());
		mGallery.setLimitScrolling(true);
		addView(mGallery);

		// Activate GC to recycle the holders
		System.gc();
	}

	/**
	 * Returns null for unregistered ids, so setGames and setError do nothing for them.
	 */
	private ScreenHolder getScreenHolder(long id) {
		return mScreenHolders != null ? mScreenHolders.get(id) : null;
	}

	/**
	 * An untagged screen gets a new holder, is tagged with it and is registered under id. A tagged
	 * screen returns its holder and leaves the map unchanged.
	 */
	private ScreenHolder getScreenHolder(long id, View screen) {
		Object tag = screen.getTag();
		ScreenHolder holder;
		if (tag == null) {
			holder = new ScreenHolder(screen);
			screen.setTag(holder);

			if (mScreenHolders == null) {
				mScreenHolders = new HashMap<>();
			}
			mScreenHolders.put(id, holder);
		} else {
			holder = (ScreenHolder) tag;
		}
		return holder;
	}

	/**
	 * Redraws every registered page from the shared context.
	 */
	private void notifyDataSetChanged() {
		if (mScreenHolders != null) {
			for (ScreenHolder sh : mScreenHolders.values()) {
				sh.adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Walks the seasons with j counting flat weeks and returns the season string that holds
	 * weekIndex, setting the flag when it is the default season. With seasons of 4 and 17 weeks,
	 * index 5 falls in the second season. An out-of-range index returns null with the flag false.
	 */
	private String computeSeason(int weekIndex, boolean[] isDefaultSeason) {
		isDefaultSeason[0] = false;
		if (mSeasons != null) {
			for (int i = 0, j = 0; i < mSeasons.length; i++) {
				Seasons.Season season = mSeasons[i];
				Seasons.Season.Week[] weeks = season.getWeek();
				for (int k = 0; k < weeks.length; k++, j++) {
					if (j == weekIndex) {
						isDefaultSeason[0] = (i == mDefaultSeason);
						return season.getSeason();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the week's value, or index + 1 as text if the lookup throws. For example, -1 gives
	 * "0".
	 */
	private String getAnalyticsWeek(int index) {
		try {
			return mWeeks.get(index).getValue();
		} catch (Exception e) {
			return String.valueOf(index + 1);
		}
	}

	/**
	 * Callbacks to the host for selection, page changes and freshly loaded weeks.
	 */
	public static interface EventsListener {
		public void onGameSelected(Game game, String week, String season, boolean triggerByUser);

		public void onScreenChanged(int position);

		public void onCurrentWeekGameChanges(WeeklyGames weeklyGames, boolean isCurrentWeek);
	}

	/**
	 * Views and adapter of one gallery page; the adapter shares mGamesContext, so a redraw
	 * reflects the current selection.
	 */
	private class ScreenHolder implements AdapterView.OnItemClickListener {
		public final View loading;
		public final TextView error;
		public final ListView list;
		public final GamesAdapter_Shaw_Tablet adapter;

		public ScreenHolder(View screen) {
			loading = screen.findViewById(R.id.loading);
			error = (TextView) screen.findViewById(R.id.error);
			list = (ListView) screen.findViewById(R.id.list);
			adapter = new GamesAdapter_Shaw_Tablet(mGamesContext);
			list.setAdapter(adapter);
			list.setOnItemClickListener(this);
		}

		/**
		 * Every tap shows the subscription dialog. A game whose trimmed id differs, ignoring case,
		 * from the selected one becomes the selection, all pages redraw and the listener is told
		 * with triggerByUser true. Tapping the selected game again only shows the dialog.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			ShawSubscriptionUtil.showDialog(getContext());

			final Game g = adapter.getItem(position);
			final String gameID = g.getId().trim();
			// Update the data if it is new
			if (mGamesContext.game == null || !gameID.equalsIgnoreCase(mGamesContext.game.getId())) {
				final int week = adapter.getWeek();
				final String season = adapter.getSeason();
				mGamesContext.game = g;
				mGamesContext.week = week;
				mGamesContext.season = season;
				GamesView_Shaw_Tablet.this.notifyDataSetChanged();
				if (mEventsListener != null) {
					mEventsListener.onGameSelected(g, getAnalyticsWeek(week), season, true);
				}
			}
		}
	}

	/**
	 * Loads one week for one page id. reset aims it at a week, doInBackground parses, and the
	 * result or error goes back to the outer view by page id. refreshable decides whether polling
	 * continues.
	 */
	private class WeeklyGamesTask extends Task<WeeklyGames> {
		private long mId;

		private int mIndex;

		private boolean isCurrentWeek;
		private boolean mIsCurrentSeason;
		private String mCurrentSeason;
		private String mWeekValue;
		private String mWeekType;
		private String[] mPeriodTexts;

		public WeeklyGamesTask(TaskContext context) {
			super(context);
		}

		/**
		 * Copies everything doInBackground needs from the week and the shared context into fields.
		 */
		public void reset(long id, int index) {
			final Seasons.Season.Week week = GamesView_Shaw_Tablet.this.mWeeks.get(index);
			isCurrentWeek = week.isDefaultWeek();
			mIndex = index;
			mId = id;
			mWeekType = week.getType();
			mWeekValue = week.getValue();
			// computeSeason writes the shared flag array, so it is read on the next line before
			// another reset can change it.
			mCurrentSeason = GamesView_Shaw_Tablet.this.computeSeason(index, GamesView_Shaw_Tablet.this.mIsDefaultSeason);
			mIsCurrentSeason = GamesView_Shaw_Tablet.this.mIsDefaultSeason[0];
			mPeriodTexts = GamesView_Shaw_Tablet.this.mGamesContext.periodTexts;
		}

		@Override
		protected boolean onPreExecute(boolean isReload) {
			return true;
		}

		@Override
		protected WeeklyGames doInBackground() throws NotFoundException, ConnectionException, ParserException {
			// Uses the fields set in reset; mExcludeIds is read from the outer view when the parse
			// runs.
			return WeeklyGamesParser_Shaw.parse(mCurrentSeason, mWeekType, mWeekValue, mPeriodTexts, mCurrentSeason, mIsCurrentSeason, mExcludeIds);
		}

		/**
		 * Errors show only on a first load, so a failed reload leaves the games already shown.
		 * DATA_NOT_FOUND uses the configured message, and the connection error text is used when
		 * that is absent or the error is of another kind.
		 */
		@Override
		protected void onError(TaskError error, boolean isReload) {
			if (!isReload) {
				String errorMessage = null;
				if (error == TaskError.DATA_NOT_FOUND) {
					errorMessage = ConfigManager.getValue("noDataMessage");
				}
				if (errorMessage == null) {
					errorMessage = GamesView_Shaw_Tablet.this.getResources().getString(R.string.CONNECTION_ERROR);
				}
				GamesView_Shaw_Tablet.this.setError(mId, errorMessage);
			}
		}

		/**
		 * Shows the games, offers them to PregameUtil.trySendBroadcast, and passes non-null
		 * results to the listener along with whether this is the default week.
		 */
		@Override
		protected void onPostExecute(WeeklyGames result, boolean isReload) {
			GamesView_Shaw_Tablet.this.setGames(mId, mIndex, result);

			PregameUtil.trySendBroadcast(GamesView_Shaw_Tablet.this.getContext(), result);
			if (mEventsListener != null && result != null) {
				mEventsListener.onCurrentWeekGameChanges(result, isCurrentWeek);
			}
		}

		/**
		 * Polling continues while any game is not final, or when there is no result or no games.
		 * For example, 15 final games and 1 live game return true, and 16 final games return
		 * false.
		 */
		@Override
		protected boolean refreshable(WeeklyGames result, TaskError error) {
			if (result != null) {
				Game[] games = result.getGames();
				if (games != null && games.length != 0) {
					for (Game game : games) {
						if (game.getS() != Game.S_FINAL) {
							return true;
						}
					}
					return false;
				}
			}
			return true;
		}
	}
}
