/*
 * Shows a tablet game schedule as a swipeable gallery of week screens, each a list of games, with
 * a week-chooser popup and a scores toggle above it. The view is the gallery's own adapter: the
 * gallery asks it for the week count and start position, then has it create, refresh and destroy
 * screens. Each screen id gets a ScreenHolder and a reusable WeeklyGamesTask, whose results come
 * back through setGames or setError. One shared GamesContext carries the selected game, display
 * flags and period labels to every list adapter. initialize must run before setSeasons, because
 * setSeasons builds the gallery whose screens capture the task and image contexts.
 */
package com.garlavo.android.nfl.library.widget.game;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.adapter.GamesAdapter_Tablet;
import com.garlavo.android.nfl.library.adapter.bean.GamesContext;
import com.garlavo.android.nfl.library.analytic.AnalyticsTracker;
import com.garlavo.android.nfl.library.analytic.param.GameWeekParams;
import com.garlavo.android.nfl.library.analytic.param.SettingsParams;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.Seasons;
import com.garlavo.android.nfl.library.bean.WeeklyGames;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.component.AbstractWeeklyGamesTaskManager;
import com.garlavo.android.nfl.library.fragment.component.GamesFragment_Tablet;
import com.garlavo.android.nfl.library.util.GamesHelper;
import com.garlavo.android.nfl.library.util.PregameUtil;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.android.nfl.library.widget.ThreeCardsGallery;
import com.garlavo.android.nfl.shaw.library.widget.WeekChooserView_Shaw_Base;
import com.garlavo.android.nfl.shaw.library.widget.WeekChooserView_Shaw_Tablet;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.image.ImageTaskContext;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own click, checkbox, popup-dismiss, week-chooser and gallery-adapter listener, so
 * every callback updates the same fields directly.
 */
public class GamesView_Tablet extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, PopupWindow.OnDismissListener, WeekChooserView_Shaw_Base.EventsListener, ThreeCardsGallery.NormalGalleryAdapter<RelativeLayout> {
    private CheckBox mWeekChooser;
    private CheckBox mScoresToggle;
    private TextView mWeekChooserTopText;
    private TextView mWeekChooserBottomText;
    private WeekChooserView_Shaw_Tablet mWeekChooserView;
    private PopupWindow mPopupWindow;

    private LayoutInflater mLayoutInflater;

    private GamesContext mGamesContext;

    /**
     * One loader per gallery screen id, created lazily in refreshView and reused across scrolls;
     * resetGallery destroys and clears them all.
     */
    private HashMap<Long, AbstractWeeklyGamesTaskManager> mId2TaskRoster;
    /**
     * Created on the first bind in getScreenHolder; setGames and setError look results up here, so
     * a result for an id with no holder is dropped.
     */
    private HashMap<Long, ScreenHolder> mScreenHolders;
    private TaskContext mTaskContext;
    private ImageTaskContext mImageContext;

    private ThreeCardsGallery mGallery;

    private GamesFragment_Tablet.GamesInfo mGamesInfo;

    private ArrayList<Seasons.Season.Week> mWeeks;
    private Seasons.Season[] mSeasons;

    /**
     * Maps a season string to week keys and then to the flat week index, for example preseason
     * week "3" becomes "103" and regular week "12" becomes "212"; setFreeGame resolves its season
     * and week through it.
     */
    private HashMap<String, HashMap<String, Integer>> mWeekIntArray;

    /**
     * One-element array used as an out parameter, so computeSeason can return the season string
     * and the default-season flag together.
     */
    private final boolean[] mIsDefaultSeason = new boolean[1];
    /**
     * Reused buffer for getLocationOnScreen, holding x and y of the week chooser button.
     */
    private final int[] mButtonLocation = new int[2];
    private EventsListener mEventsListener;
    private View mFixer;
    /**
     * Index into mWeeks, which holds the weeks of all seasons in a single sequence, not a week
     * within one season.
     */
    private int mCurrWeekIndex;

    /**
     * Set while onScoreChanged moves the toggle in code, so onCheckedChanged does not save and
     * broadcast the value again.
     */
    private boolean mBlockScoresChecked;
    /**
     * Set during refreshImmediately so refreshView keeps the shown lists instead of dropping back
     * to the loading state.
     */
    private boolean mBlockResetGames;

    /**
     * Id of a free game waiting to be selected; setGames clears it once a loaded current week
     * contains it.
     */
    private String mPlayFreeGameID;

    private boolean mHorizontal;

    /**
     * Position in mSeasons of the default season; computeSeason compares season positions against
     * it.
     */
    private int mDefaultSeason;

    private AnalyticsTracker mAnalyticsTracker;

    public GamesView_Tablet(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        mLayoutInflater = LayoutInflater.from(context);

        mGamesContext = new GamesContext();
        mId2TaskRoster = new HashMap<Long, AbstractWeeklyGamesTaskManager>();

        final Resources resources = getResources();
        // Read from the current CustomData account at construction; onAccountChanged reads it
        // again on every account change.
        mGamesContext.isWatchingFreeGame = CustomData.getCurrentInstance().getAccount().isWatchingFreeGame();
        mGamesContext.showScores = SettingsUtil.getDisplayScores(context);
        mGamesContext.layoutInflater = mLayoutInflater;
        mGamesContext.redzoneFormat = resources.getString(R.string.REDZONE_GAME);
        mGamesContext.colorStateList_Normal = resources.getColorStateList(R.color.nl_game_list_text_state);
        mGamesContext.colorStateList_Winner = resources.getColorStateList(R.color.nl_game_list_winner_text_state);
        // Four period labels plus overtime; refreshView hands this array to every task reset.
        mGamesContext.periodTexts = new String[5];
        mGamesContext.periodTexts[0] = resources.getString(R.string.LIVE_PERIOD_1);
        mGamesContext.periodTexts[1] = resources.getString(R.string.LIVE_PERIOD_2);
        mGamesContext.periodTexts[2] = resources.getString(R.string.LIVE_PERIOD_3);
        mGamesContext.periodTexts[3] = resources.getString(R.string.LIVE_PERIOD_4);
        mGamesContext.periodTexts[4] = resources.getString(R.string.LIVE_PERIOD_OT);

        // A dismissal by any path calls onDismiss, which unchecks the week chooser, so the
        // checkbox's checked state tracks whether the popup is open.
        mPopupWindow = new PopupWindow(getContext());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOnDismissListener(this);
        mPopupWindow.setWidth(resources.getDimensionPixelSize(R.dimen.nl_week_chooser_popup_w_tablet));
        mPopupWindow.setHeight(resources.getDimensionPixelSize(R.dimen.nl_week_chooser_popup_h_tablet));
        mPopupWindow.setBackgroundDrawable(resources.getDrawable(R.drawable.nl_comp_week_chooser_popup_background_tablet));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mWeekChooser = (CheckBox) findViewById(R.id.week_chooser);
        mScoresToggle = (CheckBox) findViewById(R.id.scores_toggle);
        mWeekChooserTopText = (TextView) findViewById(R.id.week_chooser_text_top);
        mWeekChooserBottomText = (TextView) findViewById(R.id.week_chooser_text_bottom);

        findViewById(R.id.week_chooser_container).setOnClickListener(this);

        // The stored setting is applied before the listener is attached, so the initial state is
        // not saved or broadcast again.
        mScoresToggle.setChecked(mGamesContext.showScores);
        mScoresToggle.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(final View v) {
        // A checked week chooser means the popup is already open, so another click is ignored;
        // mWeekChooserView exists only after setSeasons.
        if (v.getId() == R.id.week_chooser_container && !mWeekChooser.isChecked()) {
            mWeekChooser.setChecked(true);
            mWeekChooserView.setIndex(mCurrWeekIndex);

            mWeekChooser.getLocationOnScreen(mButtonLocation);
            // The popup's left edge sits half a button width left of the button and its top just
            // under it, so a button at (400, 100) sized 200 by 60 gives (300, 160); in portrait
            // mFixer serves as the anchor instead.
            mPopupWindow.showAtLocation(mHorizontal ? v : mFixer, Gravity.TOP | Gravity.LEFT,
                    mButtonLocation[0] - mWeekChooser.getWidth() / 2,
                    mButtonLocation[1] + mWeekChooser.getHeight()
            );
        }
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Only the scores toggle is handled; programmatic changes from onScoreChanged are skipped
        // via mBlockScoresChecked.
        if (buttonView.getId() == R.id.scores_toggle && !mBlockScoresChecked) {
            mGamesContext.showScores = isChecked;
            SettingsUtil.setDisplayScores(getContext(), isChecked);
            notifyDataSetChanged();

            // Other components receive the new score setting through this broadcast; the local
            // lists were already redrawn just above.
            final Intent intent = new Intent(Extras.key(K.SCORES_RECEIVER.ACTION));
            intent.putExtra(Extras.key(K.SCORES_RECEIVER.SHOW_SCORE), isChecked);
            getContext().sendBroadcast(intent);

            if (mAnalyticsTracker != null) {
                final SettingsParams settingsParams = new SettingsParams(6);
                settingsParams.displayScore = isChecked;
                mAnalyticsTracker.trackSettings(settingsParams);
            }
        }
    }

    @Override
    public void onDismiss() {
        mWeekChooser.setChecked(false);
    }

    @Override
    public void onWeekChosen(final int index) {
        // Picking a week closes the popup first, then scrolls the gallery to the chosen flat
        // index.
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        if (mGallery != null) {
            mGallery.translate(index);
        }
    }

    @Override
    public int getCount() {
        // The total of weeks across all seasons; it requires setSeasons to have filled mWeeks.
        return mWeeks.size();
    }

    @Override
    public int getInitialPosition() {
        // A rebuilt gallery opens on the current week, which setSeasons computes before it calls
        // resetGallery.
        return mCurrWeekIndex;
    }

    @Override
    public RelativeLayout createView(final Context context) {
        // Inflated with no parent; the gallery attaches the returned layout itself.
        return (RelativeLayout) mLayoutInflater.inflate(R.layout.nl_item_games_screen_tablet, null);
    }

    @Override
    public void refreshView(final long id, final RelativeLayout view, final int pos) {
        // Gets or creates the holder bound to this view, then unless blocked clears it to the
        // loading state before a new load.
        final ScreenHolder holder = getScreenHolder(id, view);
        if (!mBlockResetGames) {
            holder.loading.setVisibility(View.VISIBLE);
            holder.error.setVisibility(View.GONE);
            holder.list.setVisibility(View.GONE);
            // A null game array with week -1 empties the adapter, so old games of a recycled
            // screen do not flash.
            holder.adapter.setGames(null, null, -1);
            holder.adapter.notifyDataSetChanged();
        }

        AbstractWeeklyGamesTaskManager task = mId2TaskRoster.get(id);
        if (task == null) {
            task = new WeeklyGamesTask(mTaskContext);
            mId2TaskRoster.put(id, task);
        }

        final Seasons.Season.Week week = mWeeks.get(pos);
        // The task for a screen id is reused across scrolls; reset() rebinds it to the new flat
        // position before refresh(). computeSeason runs first so mIsDefaultSeason[0] holds the
        // flag for this position.
        final String season = computeSeason(pos, mIsDefaultSeason);
        task.reset(pos, id, mIsDefaultSeason[0], season,
                week.isDefaultWeek(), week.getType(), week.getValue(), mGamesContext.periodTexts);
        task.refresh();
    }

    @Override
    public void onScreenChanged(final long id, final RelativeLayout screen, final int position) {
        if (mEventsListener != null) {
            mEventsListener.onScreenChanged(position);
        }
        mCurrWeekIndex = position;
        if (mAnalyticsTracker != null) {
            final GameWeekParams params = new GameWeekParams();
            params.week = getAnalyticsWeek(position);
            mAnalyticsTracker.trackGameWeek(params);
        }

        resetWeek(position);

        if (mScreenHolders != null) {
            // All holders are reset, not only the new screen, so neighbouring weeks also start at
            // the top when reached.
            for (final ScreenHolder holder : mScreenHolders.values()) {
                holder.list.setSelection(0);
            }
        }
    }

    @Override
    public void destoryView(final RelativeLayout view) {
        // Clears the holder's view state and unbinds it from the view, so the next refreshView on
        // this view builds a new holder.
        final ScreenHolder holder = (ScreenHolder) view.getTag();
        if (holder != null) {
            holder.loading.setVisibility(View.VISIBLE);
            holder.error.setVisibility(View.GONE);
            holder.list.setVisibility(View.GONE);
            holder.adapter.setGames(null, null, -1);
            holder.adapter.notifyDataSetChanged();
            view.setTag(null);
        }
        if (mScreenHolders != null) {
            // Removes the first map entry whose value is this holder; the task for that id stays
            // in mId2TaskRoster for reuse.
            mScreenHolders.values().remove(holder);
        }
    }

    /**
     * Must run before the gallery builds screens, because new tasks take mTaskContext and new
     * holders take mImageContext.
     */
    public void initialize(final TaskContext taskContext, final ImageTaskContext imageContext, final AnalyticsTracker analyticsTracker) {
        mTaskContext = taskContext;
        mImageContext = imageContext;
        mAnalyticsTracker = analyticsTracker;
    }

    /**
     * Updates the VIP, blackout and permission flags in the shared context and redraws the lists
     * only when one of them changed.
     */
    public void onAccountChanged(final BaseAccount account, final boolean playVideo) {
        final boolean isVip = account.isVIP();
        final boolean isGbBlackout = account.isGbBlackout();
        final boolean selectable = account.hasPermission();
        boolean updateAdapter = false;

        // Taken from the current CustomData account, not from the argument, and a change here
        // alone does not trigger a redraw.
        mGamesContext.isWatchingFreeGame = CustomData.getCurrentInstance().getAccount().isWatchingFreeGame();

        if (mGamesContext.isVip != isVip) {
            updateAdapter = true;
            mGamesContext.isVip = isVip;
        }

        if (mGamesContext.isGbBlackout != isGbBlackout) {
            updateAdapter = true;
            mGamesContext.isGbBlackout = isGbBlackout;
        }

        if (mGamesContext.selectable != selectable) {
            updateAdapter = true;
            mGamesContext.selectable = selectable;
            // A change in permission re-announces the selected game so the listener can act on the
            // new rights; otherwise a replay happens only when playVideo asks for it.
            if (mEventsListener != null && mGamesContext.game != null) {
                mEventsListener.onGameSelected(mGamesContext.game, getAnalyticsWeek(mGamesContext.week), mGamesContext.season, false);
            }
        } else if (playVideo && mEventsListener != null && mGamesContext.game != null) {
            mEventsListener.onGameSelected(mGamesContext.game, getAnalyticsWeek(mGamesContext.week), mGamesContext.season, false);
        }

        if (updateAdapter) {
            notifyDataSetChanged();
        }
    }

    /**
     * Syncs the toggle and lists from the stored setting; the block flag keeps onCheckedChanged
     * from saving and broadcasting it again.
     */
    public void onScoreChanged() {
        final boolean showScores = SettingsUtil.getDisplayScores(getContext());
        mBlockScoresChecked = true;
        mScoresToggle.setChecked(showScores);
        mGamesContext.showScores = showScores;
        notifyDataSetChanged();
        mBlockScoresChecked = false;
    }

    /**
     * Re-sorts every bound screen's current games and keeps each screen's season and week.
     */
    public void onFavoriteTeamsChanged() {
        if (mScreenHolders != null) {
            final GamesHelper gamesHelper = new GamesHelper(getContext());
            for (final ScreenHolder holder : mScreenHolders.values()) {
                holder.adapter.setGames(
                        gamesHelper.sort(holder.adapter.getGames()),
                        holder.adapter.getSeason(),
                        holder.adapter.getWeek()
                );
                holder.adapter.notifyDataSetChanged();
            }
        }
    }

    public void setPopupFixer(final View v) {
        mFixer = v;
    }

    public void setEventsListener(final EventsListener eventsListener) {
        mEventsListener = eventsListener;
    }

    /**
     * Flattens all seasons' weeks into mWeeks; a negative index means the default week of the
     * default season, so seasons of 3 and 4 weeks with default season 1 and its default week 2
     * give index 5.
     */
    public void setSeasons(final Seasons seasons, int index, final int defaultSeason) {
        final ArrayList<Seasons.Season.Week> weeks = new ArrayList<Seasons.Season.Week>();
        mSeasons = seasons.getSeason();
        mDefaultSeason = defaultSeason;
        mWeekIntArray = new HashMap<String, HashMap<String, Integer>>();
        for (int i = 0; i < mSeasons.length; i++) {
            final Seasons.Season season = mSeasons[i];
            final int defaultWeek = season.getDefaultWeekIndex();
            final Seasons.Season.Week[] apiWeeks = season.getWeek();
            // Seasons sharing one season string also share one key map.
            HashMap<String, Integer> weekIntMap = mWeekIntArray.get(season.getSeason());
            if (weekIntMap == null) {
                weekIntMap = new HashMap<String, Integer>();
                mWeekIntArray.put(season.getSeason(), weekIntMap);
            }
            for (int j = 0; j < apiWeeks.length; j++) {
                final int currIndex = weeks.size();
                // Only the first matching position is taken, because index is no longer negative
                // after it is set.
                if (index < 0 && i == defaultSeason && j == defaultWeek) {
                    index = currIndex;
                }

                // Key: "1" for preseason, "2" otherwise, followed by the two-digit week value
                final Seasons.Season.Week week = apiWeeks[j];
                StringBuilder sb = new StringBuilder();
                if (week.getType().equalsIgnoreCase("PRE")) {
                    sb.append("1");
                } else {
                    sb.append("2");
                }
                if (week.getValue().length() == 1) {
                    sb.append("0");
                }
                sb.append(week.getValue());
                // The stored value is the week's flat index, equal to currIndex because the week
                // is added right after.
                weekIntMap.put(sb.toString(), weeks.size());
                weeks.add(week);
            }
        }
        mWeeks = weeks;
        mCurrWeekIndex = index;

        // The chooser is inflated once; later calls keep the first seasons object it was
        // initialized with.
        if (mWeekChooserView == null) {
            mWeekChooserView = (WeekChooserView_Shaw_Tablet) mLayoutInflater.inflate(R.layout.nl_comp_week_chooser_tablet, null);
            mWeekChooserView.initialize(seasons, this);
            mPopupWindow.setContentView(mWeekChooserView);
        }
        resetWeek(index);
        // Rebuilding the gallery destroys every task and screen, so all weeks load again for the
        // new seasons.
        resetGallery();
    }

    /**
     * Shows a loaded week, then on the current week picks a game automatically if none is
     * selected, in this order: a pending free game, else with no restore info the first game, else
     * the game in mGamesInfo.
     */
    public void setGames(final long id, final int index, final WeeklyGames g) {
        final ScreenHolder holder = getScreenHolder(id);
        if (holder == null) {
            return;
        }

        holder.loading.setVisibility(View.GONE);
        holder.error.setVisibility(View.GONE);
        holder.list.setVisibility(View.VISIBLE);

        // The adapter gets a sorted array, while the selection loop below reads g.getGames()
        // again.
        Game[] games = new GamesHelper(getContext()).sort(g.getGames());
        String season = g.getSeason();
        holder.adapter.setGames(games, season, index);

        if (mGamesContext.game == null) {
            if (index == mCurrWeekIndex) {
                games = g.getGames();
                for (int i = 0; i < games.length; i++) {
                    final Game game = games[i];

                    // Blackout games are skipped only for a blackout account, so such a user is
                    // never auto-sent into a blocked game.
                    if (mGamesContext.isGbBlackout && game.isGbBlackout()) {
                        continue;
                    }

                    // While a free game id is pending, only that game can be selected; if this
                    // week lacks it, nothing is chosen and the id stays pending.
                    if (mPlayFreeGameID != null) {
                        if (mPlayFreeGameID.equals(game.getId())) {
                            mGamesContext.game = game;
                            mGamesContext.week = index;
                            mGamesContext.season = g.getSeason();

                            if (mEventsListener != null) {
                                mEventsListener.onGameSelected(game, getAnalyticsWeek(index), g.getSeason(), false);
                            }

                            mPlayFreeGameID = null;
                            break;
                        }
                    } else if (mGamesInfo == null) {
                        mGamesContext.game = game;
                        mGamesContext.week = index;
                        mGamesContext.season = g.getSeason();

                        if (mEventsListener != null) {
                            mEventsListener.onGameSelected(game, getAnalyticsWeek(index), g.getSeason(), false);
                        }
                        break;
                    } else {
                        // Restores the game saved in GamesInfo; it is cleared after the match, so
                        // later loads fall back to the first game.
                        if (mGamesInfo.game.getId().equals(game.getId())) {
                            mGamesContext.game = game;
                            mGamesContext.week = index;
                            mGamesContext.season = g.getSeason();

                            if (mEventsListener != null) {
                                mEventsListener.onGameSelected(game, getAnalyticsWeek(index), g.getSeason(), false);
                            }

                            mGamesInfo = null;
                            break;
                        }
                    }
                }
            }
        } else if (index == mGamesContext.week) {
            // A reload of the selected game's week swaps in the fresh object that Game.isSame
            // matches, so the context holds current data.
            for (final Game game : games) {
                if (Game.isSame(game, mGamesContext.game)) {
                    mGamesContext.game = game;
                    break;
                }
            }
        }

        holder.adapter.notifyDataSetChanged();
    }

    public void setGamesInfo(final GamesFragment_Tablet.GamesInfo gamesInfo) {
        mGamesInfo = gamesInfo;
    }

    /**
     * The id is recorded even if season or week is null, so a later current-week load can still
     * select it.
     */
    public void setFreeGame(final String season, final String week, final String id, final boolean immediately) {
        mPlayFreeGameID = id;
        if (season == null || week == null || id == null) {
            return;
        }

        mGamesContext.isWatchingFreeGame = true;
        mGamesContext.selectable = true;
        // Clearing the selection sends the next current-week setGames through the automatic
        // selection path.
        mGamesContext.game = null;

        // The week must use the same key form setSeasons builds, such as "212"; an unknown season
        // or week leaves the gallery where it is.
        HashMap<String, Integer> weekIntMap = mWeekIntArray.get(season);
        if (weekIntMap != null) {
            Integer integer = weekIntMap.get(week);
            if (integer != null) {
                onWeekChosen(integer.intValue());
            }
        }

        if (immediately) {
            // Unlike refreshImmediately below, this does not set mBlockResetGames, so screens drop
            // back to loading while they reload.
            mGallery.refreshImmediately();
        }
    }

    public void refreshImmediately() {
        // The finally block restores the flag even if the refresh throws, so later scrolls reset
        // screens as usual.
        mBlockResetGames = true;
        try {
            mGallery.refreshImmediately();
        } finally {
            mBlockResetGames = false;
        }
    }

    /**
     * Replaces a screen's list with the message; ids with no bound holder are ignored.
     */
    public void setError(final long id, final String error) {
        final ScreenHolder holder = getScreenHolder(id);
        if (holder == null) {
            return;
        }

        holder.loading.setVisibility(View.GONE);
        holder.error.setVisibility(View.VISIBLE);
        holder.list.setVisibility(View.GONE);

        holder.error.setText(error);
    }

    public void resetSelectedGame(final Game game, final String selectedWeek, String selectedSeason) {
        mGamesContext.game = game;
        mGamesContext.season = selectedSeason;
        // selectedWeek is parsed as a flat week index, the same number setGames stores in the
        // context.
        mGamesContext.week = Integer.valueOf(selectedWeek);

        notifyDataSetChanged();
    }

    public void onOrientationChanged(boolean horizontal) {
        mHorizontal = horizontal;
        // An open popup is dismissed because its position and anchor were computed for the old
        // orientation.
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        if (mGallery != null) {
            mGallery.invalidateScroll();
        }
    }

    private void resetWeek(final int index) {
        final Seasons.Season.Week week = mWeeks.get(index);
        mWeekChooserTopText.setText(week.getLabel());
        mWeekChooserBottomText.setText(week.getDateRange());
    }

    private void resetGallery() {
        // The old gallery and every task are destroyed before the new gallery is added, so no old
        // task can post into a new screen.
        if (mGallery != null) {
            mGallery.destory();
            removeView(mGallery);
            mGallery = null;
        }

        if (!mId2TaskRoster.isEmpty()) {
            for (final AbstractWeeklyGamesTaskManager task : mId2TaskRoster.values()) {
                task.destroy();
            }
            mId2TaskRoster.clear();
        }

        final ThreeCardsGallery gallery = new ThreeCardsGallery(getContext(), this, new DecelerateInterpolator());
        gallery.setLimitScrolling(true);
        addView(gallery);

        mGallery = gallery;

        // Only a request to collect the memory of the discarded gallery.
        System.gc();
    }

    private ScreenHolder getScreenHolder(final long id) {
        return mScreenHolders != null ? mScreenHolders.get(id) : null;
    }

    /**
     * The holder lives in the view's tag; the id map entry is written only when the view first
     * gets a holder, under the id given then.
     */
    private ScreenHolder getScreenHolder(final long id, final View view) {
        Object tag = view.getTag();

        ScreenHolder holder;
        if (tag == null) {
            holder = new ScreenHolder(view);
            view.setTag(holder);
            if (mScreenHolders == null) {
                mScreenHolders = new HashMap<Long, ScreenHolder>();
            }
            mScreenHolders.put(id, holder);
        } else {
            holder = (ScreenHolder) tag;
        }

        return holder;
    }

    /**
     * All lists share mGamesContext, so any change to selection or flags needs this redraw of
     * every bound adapter.
     */
    private void notifyDataSetChanged() {
        if (mScreenHolders != null) {
            for (final ScreenHolder holder : mScreenHolders.values()) {
                holder.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Walks seasons and weeks in the same order setSeasons flattens them; with seasons of 3 and 4
     * weeks, index 4 returns the second season's string with the flag set only if mDefaultSeason
     * is 1.
     */
    private String computeSeason(final int index, final boolean[] defaultSeason) {
        defaultSeason[0] = false;
        if (mSeasons != null) {
            int globalIndex = 0;
            for (int i = 0; i < mSeasons.length; i++) {
                final Seasons.Season season = mSeasons[i];
                final Seasons.Season.Week[] weeks = season.getWeek();
                for (int j = 0; j < weeks.length; j++) {
                    if (globalIndex == index) {
                        defaultSeason[0] = i == mDefaultSeason;
                        return season.getSeason();
                    }
                    globalIndex++;
                }
            }
        }
        // An index past the last week, or no seasons yet, returns null with the flag false.
        return null;
    }

    /**
     * Returns the week's value string; on any exception, such as no seasons yet or a bad index, it
     * falls back to the one-based index, so index 4 gives "5".
     */
    private String getAnalyticsWeek(final int index) {
        String week;
        try {
            week = mWeeks.get(index).getValue();
        } catch (final Exception cause) {
            week = String.valueOf(index + 1);
        }
        return week;
    }

    public interface EventsListener {
        /**
         * isTap is true only for a user click in ScreenHolder; automatic and restored selections
         * pass false.
         */
        void onGameSelected(Game game, String week, String season, boolean isTap);

        void onCurrentWeekGameChanges(WeeklyGames g, boolean currentWeek);

        void onScreenChanged(int index);
    }

    /**
     * The id and index come from the last reset call in refreshView, so results reach the screen
     * that started the load.
     */
    private class WeeklyGamesTask extends AbstractWeeklyGamesTaskManager {

        public WeeklyGamesTask(final TaskContext taskContext) {
            super(taskContext);
        }

        @Override
        public void onError(final TaskError error, final boolean isCached) {
            // Errors on the cached path are ignored, so only a failed live load replaces the list
            // with a message.
            if (!isCached) {
                String message = null;
                if (error == TaskError.DATA_NOT_FOUND) {
                    // DATA_NOT_FOUND uses the configured text; other errors, or a missing config
                    // value, use the connection error string.
                    message = ConfigManager.getValue("noDataMessage");
                }

                if (message == null) {
                    message = getResources().getString(R.string.CONNECTION_ERROR);
                }

                setError(getID(), message);
            }
        }

        @Override
        public void onPostExecute(final WeeklyGames result, final boolean isCached) {
            setGames(getID(), getIndex(), result);
            // The broadcast and listener run after the screen has been updated.
            PregameUtil.trySendBroadcast(getContext(), result);
            if (mEventsListener != null && result != null) {
                mEventsListener.onCurrentWeekGameChanges(result, isCurrentWeek());
            }
        }
    }

    private class ScreenHolder implements AdapterView.OnItemClickListener {
        public final View loading;

        public final TextView error;

        public final ListView list;

        public final GamesAdapter_Tablet adapter;

        public ScreenHolder(final View view) {
            loading = view.findViewById(R.id.loading);
            error = (TextView) view.findViewById(R.id.error);

            list = (ListView) view.findViewById(R.id.list);
            // Every screen's adapter shares mGamesContext, so a selection made in one list shows
            // in all after notifyDataSetChanged.
            adapter = new GamesAdapter_Tablet(mGamesContext, mImageContext);
            list.setAdapter(adapter);
            list.setOnItemClickListener(this);
        }

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            final Game game = (Game) adapter.getItem(position);
            final String gameId = game.getId().trim();
            // Ids are trimmed and compared case-insensitively; clicking the game already selected
            // does nothing.
            if (mGamesContext.game == null || !gameId.equalsIgnoreCase(mGamesContext.game.getId())) {
                final int week = adapter.getWeek();
                final String season = adapter.getSeason();

                mGamesContext.game = game;
                mGamesContext.week = week;
                mGamesContext.season = season;
                // All lists are redrawn so the old selection highlight clears on other screens
                // before the listener is told.
                notifyDataSetChanged();

                if (mEventsListener != null) {
                    mEventsListener.onGameSelected(game, getAnalyticsWeek(week), season, true);
                }
            }
        }
    }
}
