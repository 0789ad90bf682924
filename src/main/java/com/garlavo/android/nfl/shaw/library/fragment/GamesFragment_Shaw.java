/*
 * Shows the game schedule as a swipeable gallery with one card per week, covering the weeks of
 * every season laid end to end. setSeasons flattens the seasons into a single week list and a
 * lookup map, then rebuilds a ThreeCardsGallery that calls back into getCount, createView,
 * refreshView, onScreenChanged and destoryView. refreshView ties each card id to a ScreenHolder
 * and a reusable WeeklyGamesTask, which loads that week's games and delivers them through setGames
 * or setError. Broadcast receivers update the GamesContext that every adapter shares, then redraw
 * the lists. A free-game request scrolls to its week and, once that week's games load, selects the
 * game, waiting for onResume if the fragment is paused.
 */
package com.garlavo.android.nfl.shaw.library.fragment;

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
import com.garlavo.android.nfl.library.NFLTeamsManager;
import com.garlavo.android.nfl.library.adapter.bean.GamesContext;
import com.garlavo.android.nfl.library.analytic.param.GameParams;
import com.garlavo.android.nfl.library.analytic.param.GameSelectedParams;
import com.garlavo.android.nfl.library.analytic.param.GameWeekParams;
import com.garlavo.android.nfl.library.analytic.param.ScheduleParams;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.Seasons;
import com.garlavo.android.nfl.library.bean.WeeklyGames;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.fragment.NFLFragment;
import com.garlavo.android.nfl.library.util.GameStatusUtil;
import com.garlavo.android.nfl.library.util.GamesHelper;
import com.garlavo.android.nfl.library.util.PlayoffUtil;
import com.garlavo.android.nfl.library.util.PregameUtil;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.android.nfl.library.widget.ThreeCardsGallery;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.android.nfl.shaw.library.adapter.GamesAdapter_Shaw;
import com.garlavo.android.nfl.shaw.library.parser.WeeklyGamesParser_Shaw;
import com.garlavo.android.nfl.shaw.library.util.ShawExcludeIdsUtil;
import com.garlavo.android.nfl.shaw.library.util.ShawSubscriptionUtil;
import com.garlavo.android.nfl.shaw.library.widget.WeekChooserView_Shaw;
import com.garlavo.android.nfl.shaw.library.widget.WeekChooserView_Shaw_Base;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Serves as its own gallery adapter, arrow-button click handler and week-chooser listener, so
 * every navigation path ends in a gallery translate that comes back through onScreenChanged.
 */
public class GamesFragment_Shaw
        extends NFLFragment
        implements View.OnClickListener,
        WeekChooserView_Shaw_Base.EventsListener,
        ThreeCardsGallery.NormalGalleryAdapter<RelativeLayout> {

    /**
     * Refresh interval of one minute, in milliseconds, passed as the fallback to
     * ParseUtil.parseLong when reading the "refreshFrequency" config value.
     */
    private static final long DEFAULT_REFRESH_FREQUENCY = 60000L;

    // UI members
    private View mWeekChooser;
    private TextView mWeekChooserTxt_Week;
    private TextView mWeekChooserTxt_TimeSlot;
    private ImageButton mWeekChooserBtn_L;
    private ImageButton mWeekChooserBtn_R;
    private ViewGroup mContainer;
    /**
     * Maps gallery card ids to their holders. It is created lazily in getScreenHolder(id, view),
     * so it stays null until the first card is refreshed, and every reader checks for null.
     */
    private HashMap<Long, ScreenHolder> mScreenHolders;

    // logic members
    private PopupWindow mPopupWindow;
    /**
     * Inflated once, on the first setSeasons call, and then kept as the popup's content.
     */
    private WeekChooserView_Shaw mWeekChooserView;
    private ThreeCardsGallery mGallery;

    // context
    private GamesContext mGamesContext;

    // data
    private ArrayList<Seasons.Season.Week> mWeeks;
    /**
     * Seasons in the order setSeasons walked them; computeSeason counts weeks in this same order
     * to map a flat index back to its season.
     */
    private Seasons.Season[] mSeasons;
    /**
     * Maps a season string to week keys and then to flat indexes in mWeeks. A key is "1" for PRE
     * weeks or "2" otherwise, followed by the week value, with a single-digit value padded by "0":
     * preseason week "3" gives "103", and regular week "12" gives "212".
     */
    private HashMap<String, HashMap<String, Integer>> mWeekIntArray;
    /**
     * Flat index into mWeeks of the week currently shown; it is also the gallery's initial
     * position.
     */
    private int mCurrWeekIndex;
    /**
     * Index into mSeasons of the default season; computeSeason compares against it to set the
     * current-season flag.
     */
    private int mDefaultSeason;

    // tasks
    private HashMap<Long, WeeklyGamesTask> mId2TaskRoster;

    /**
     * A free-game selection that setGames found while the fragment was paused; onResume runs it
     * and clears it.
     */
    private FreeGameBean mFreeGameBean;

    /**
     * Game id to select automatically once its week loads; it is cleared by FreeGameBean.run.
     */
    private String mFreeGameID;
    /**
     * Flat week index of the free game. It is read only while mFreeGameID is non-null and is set
     * to -1 after the selection runs.
     */
    private int mFreeGameWeek;

    /**
     * Ids built once in onCreate and handed to the parser on every weekly load.
     */
    private Set<String> mExcludeIds;

    // interface
    private EventsListener mEventsListener;

    // single-thread mode
    private final boolean[] mIsDefaultSeason = new boolean[1];
    /**
     * Reused buffer that receives the week chooser's on-screen position in onClick.
     */
    private final int[] mTempLocation = new int[2];


    public GamesFragment_Shaw() {
        super();
    }

    @Override
    protected int getLayout() {
        return R.layout.nl_page_games;
    }

    /**
     * The host activity must implement EventsListener; otherwise attaching fails at once with the
     * exception that newClassCastException builds.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mEventsListener = (EventsListener) activity;
        } catch (ClassCastException err) {
            throw newClassCastException(activity, EventsListener.class);
        }
    }

    /**
     * Order matters here. The context and task map must exist before the receivers and
     * initComponent write to them. initComponent must then run before setSeasons, which needs the
     * popup, the arrow buttons and mContainer. Passing -1 lets setSeasons choose the default week
     * of the current season.
     */
    @Override
    protected void onCreate() {
        // analytics
        getAnalyticsTracker().trackGamePage(getAnalyticsGameParams());

        mGamesContext = new GamesContext();
        mId2TaskRoster = new HashMap<Long, WeeklyGamesTask>();
        mExcludeIds = ShawExcludeIdsUtil.buildExcludeIds();

        this.registerBroadcast();

        this.initComponent();

        CustomData customData = CustomData.getCurrentInstance();
        this.setSeasons(customData.getSeasons(), -1, customData.getCurrSeasonIndex());
    }

    /**
     * Runs a free-game selection that setGames deferred because the fragment was paused, then
     * drops it so it runs only once.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mFreeGameBean != null) {
            mFreeGameBean.run();
            mFreeGameBean = null;
        }

        // prompt message about playoff
        PlayoffUtil.promptPlayoff(getActivity());
    }

    /**
     * Each arrow moves the gallery by one card. Tapping the panel syncs the chooser to the current
     * week and opens the popup below the panel. For example, a panel with its top at 100px and a
     * height of 48px, plus a 4px y offset, places the popup at y = 152. Because of Gravity.RIGHT,
     * x is measured from the right edge.
     */
    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.weekChooserBtn_L) {
            if (mGallery != null) {
                mGallery.translate(true);
            }
        } else if (id == R.id.weekChooserBtn_R) {
            if (mGallery != null) {
                mGallery.translate(false);
            }
        } else if (id == R.id.weekChooserPanel_Txt || id == R.id.weekChooserPanel_Btn) {
            mWeekChooserView.setIndex(mCurrWeekIndex);

            final Resources resources = getResources();
            final int x = resources.getDimensionPixelSize(R.dimen.nl_week_chooser_popup_offset_x);
            final int y = resources.getDimensionPixelSize(R.dimen.nl_week_chooser_popup_offset_y);
            mWeekChooser.getLocationOnScreen(mTempLocation);
            mPopupWindow.showAtLocation(mWeekChooser, Gravity.RIGHT | Gravity.TOP, x
                    , mTempLocation[1] + mWeekChooser.getHeight() + y);

            if (getAnalyticsTracker() != null) {
                ScheduleParams scheduleParams = new ScheduleParams();
                scheduleParams.week = getAnalyticsWeek();
                getAnalyticsTracker().trackSchedulePage(scheduleParams);
            }
        }
    }

    /**
     * Closes the popup and scrolls the gallery to the flat week index. setFreeGame calls this as
     * well.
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
     * One card per week across all seasons.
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
        return (RelativeLayout) getInflater()
                .inflate(R.layout.nl_item_games_screen, null);
    }

    /**
     * Puts the card into its loading state with an empty list before fetching, so a recycled view
     * never shows the previous week's games. The card id's task is reused: reset points it at the
     * week at pos, and refresh starts it with the configured interval.
     */
    @Override
    public void refreshView(long id, RelativeLayout view, int pos) {
        ScreenHolder holder = getScreenHolder(id, view);
        holder.loading.setVisibility(View.VISIBLE);
        holder.error.setVisibility(View.GONE);
        holder.list.setVisibility(View.GONE);
        holder.adapter.setGames(null, null, -1);
        holder.adapter.notifyDataSetChanged();

        WeeklyGamesTask task = mId2TaskRoster.get(id);
        if (task == null) {
            task = new WeeklyGamesTask();
            mId2TaskRoster.put(id, task);
        }
        task.reset(id, pos);
        task.refresh(ParseUtil.parseLong(ConfigManager.getValue("refreshFrequency")
                , DEFAULT_REFRESH_FREQUENCY), true);
    }

    /**
     * Saves the position in CustomData, updates the week labels and arrow states, and scrolls
     * every cached list back to its first row.
     */
    @Override
    public void onScreenChanged(long id, RelativeLayout screen, int position) {
        CustomData.getCurrentInstance().setCurrWeekIndex(position);
        mCurrWeekIndex = position;

        resetWeek(position);

        if (mScreenHolders != null) {
            for (ScreenHolder holder : mScreenHolders.values()) {
                holder.list.setSelection(0);
            }
        }

        // analytics
        GameWeekParams gameWeekParams = new GameWeekParams();
        gameWeekParams.week = getAnalyticsWeek();
        getAnalyticsTracker().trackGameWeek(gameWeekParams);
    }

    /**
     * Clears the card's contents and its view tag, so the next refreshView on this view builds a
     * fresh holder and registers it under the new id.
     */
    @Override
    public void destoryView(RelativeLayout view) {
        ScreenHolder holder = (ScreenHolder) view.getTag();
        if (holder != null) {
            holder.loading.setVisibility(View.VISIBLE);
            holder.error.setVisibility(View.GONE);
            holder.list.setVisibility(View.GONE);
            holder.adapter.setGames(null, null, -1);
            holder.adapter.notifyDataSetChanged();
            view.setTag(null);
        }
        // Only this view's entry leaves the map; the other screens keep theirs.
        if (mScreenHolders != null && holder != null) {
            mScreenHolders.values().remove(holder);
        }
    }

    /**
     * Reports the flat week index, not the week label that getAnalyticsWeek returns. When onCreate
     * calls this, setSeasons has not run yet, so the index is still 0.
     */
    public GameParams getAnalyticsGameParams() {
        GameParams gameParams = new GameParams();
        gameParams.week = String.valueOf(mCurrWeekIndex);
        return gameParams;
    }

    /**
     * Copies the account flags, the score-display setting and shared resources into the
     * GamesContext that every GamesAdapter_Shaw reads. The popup is configured here, but its
     * content is set later, in setSeasons.
     */
    private void initComponent() {
        final Resources resources = getResources();

        final BaseAccount account = CustomData.getCurrentInstance().getAccount();
        mGamesContext.isWatchingFreeGame = account.isWatchingFreeGame();
        mGamesContext.isVip = account.isVIP();
        mGamesContext.isGbBlackout = account.isGbBlackout();

        mGamesContext.showScores = SettingsUtil.getDisplayScores(getActivity());

        mGamesContext.layoutInflater = getInflater();
        mGamesContext.redzoneFormat = resources.getString(R.string.REDZONE_GAME);
        mGamesContext.colorStateList_Normal =
                resources.getColorStateList(R.color.nl_game_list_text_state);
        mGamesContext.colorStateList_Winner =
                resources.getColorStateList(R.color.nl_game_list_winner_text_state);
        // Five live-period labels: four quarters followed by overtime.
        mGamesContext.periodTexts = new String[5];
        mGamesContext.periodTexts[0] = resources.getString(R.string.LIVE_PERIOD_1);
        mGamesContext.periodTexts[1] = resources.getString(R.string.LIVE_PERIOD_2);
        mGamesContext.periodTexts[2] = resources.getString(R.string.LIVE_PERIOD_3);
        mGamesContext.periodTexts[3] = resources.getString(R.string.LIVE_PERIOD_4);
        mGamesContext.periodTexts[4] = resources.getString(R.string.LIVE_PERIOD_OT);

        mPopupWindow = new PopupWindow(getActivity());
        mWeekChooser = findViewById(R.id.weekChooserPanel_Btn);
        mWeekChooserTxt_Week = (TextView) findViewById(R.id.weekChooserTxt_Week);
        mWeekChooserTxt_TimeSlot = (TextView) findViewById(R.id.weekChooserTxt_TimeSlot);

        mContainer = (ViewGroup) findViewById(R.id.container);
        mWeekChooserBtn_L = (ImageButton) findViewById(R.id.weekChooserBtn_L);
        mWeekChooserBtn_R = (ImageButton) findViewById(R.id.weekChooserBtn_R);

        mPopupWindow.setFocusable(true);
        mPopupWindow.setAnimationStyle(R.style.nl_popup_animation);
        mPopupWindow.setWidth(resources.getDimensionPixelSize(R.dimen.nl_week_chooser_popup_w));
        mPopupWindow.setHeight(resources.getDimensionPixelSize(R.dimen.nl_week_chooser_popup_h));
        mPopupWindow.setBackgroundDrawable(resources
                .getDrawable(R.drawable.nl_comp_week_chooser_popup_background));
        mWeekChooserBtn_L.setOnClickListener(this);
        mWeekChooserBtn_R.setOnClickListener(this);
        mWeekChooser.setOnClickListener(this);
        findViewById(R.id.weekChooserPanel_Txt).setOnClickListener(this);
    }

    /**
     * isSupportUpcoming ends up true only if the game's status is upcoming, its start time has not
     * passed, and GameStatusUtil accepts it for the account's VIP status. For example, an upcoming
     * game that started ten minutes ago gives false without GameStatusUtil being asked.
     */
    private void onGameSelected(Game game, String season) {
        boolean isSupportUpcoming = game.getS() == Game.S_UPCOMING;
        if (isSupportUpcoming) {
            long gameTimeMillis = game.getTime();
            isSupportUpcoming = gameTimeMillis >= System.currentTimeMillis();
        }
        if (isSupportUpcoming) {
            BaseAccount account = CustomData.getCurrentInstance().getAccount();
            isSupportUpcoming = GameStatusUtil.isSupportUpcoming(game, account.isVIP());
        }

        if (getAnalyticsTracker() != null) {
            GameSelectedParams gameSelectedParam = new GameSelectedParams();
            gameSelectedParam.gameType = 0;
            gameSelectedParam.week = getAnalyticsWeek();
            gameSelectedParam.awayTeam = NFLTeamsManager.getInstance()
                    .getNFLTeamByAbbr(game.getAwayTeam().getId());
            gameSelectedParam.homeTeam = NFLTeamsManager.getInstance()
                    .getNFLTeamByAbbr(game.getHomeTeam().getId());
            getAnalyticsTracker().trackGameSelected(gameSelectedParam);
        }

        if (mEventsListener != null) {
            mEventsListener.onGameSelected(game, season, getAnalyticsWeek(), isSupportUpcoming);
        }
    }

    /**
     * Walks the seasons in order and counts their weeks to find the season that holds a flat
     * index. With seasons of 4 and 17 weeks, index 5 falls in the second season, which covers
     * counts 4 to 20. An out-of-range index, or null seasons, returns null with the flag false.
     */
    private String computeSeason(int index, boolean[] outFlag) {
        outFlag[0] = false;
        if (mSeasons != null) {
            for (int i = 0, count = 0; i < mSeasons.length; i++) {
                Seasons.Season season = mSeasons[i];
                Seasons.Season.Week[] weeks = season.getWeek();
                for (int k = 0; k < weeks.length; k++, count++) {
                    if (count == index) {
                        outFlag[0] = (i == mDefaultSeason);
                        return season.getSeason();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Destroys the old gallery and every task and empties the roster, so no earlier task writes
     * into the new gallery's cards. The new gallery then reads its count and initial position from
     * this fragment.
     */
    private void resetGallery() {
        if (mGallery != null) {
            mGallery.destory();
            mContainer.removeView(mGallery);
        }

        if (!mId2TaskRoster.isEmpty()) {
            for (WeeklyGamesTask task : mId2TaskRoster.values()) {
                task.destroy();
            }
            mId2TaskRoster.clear();
        }

        mGallery = new ThreeCardsGallery(getActivity(), this, new DecelerateInterpolator());
        // disable the dead loop scrolling.
        mGallery.setLimitScrolling(true);
        mContainer.addView(mGallery);
        System.gc();
    }

    /**
     * Labels come from index, while the arrow states use mCurrWeekIndex. Each caller assigns
     * mCurrWeekIndex = index before calling, so the two agree. The left arrow is disabled on the
     * first week and the right arrow on the last.
     */
    private void resetWeek(int index) {
        Seasons.Season.Week week = mWeeks.get(index);

        mWeekChooserBtn_L.setEnabled(mCurrWeekIndex > 0);
        mWeekChooserBtn_R.setEnabled(mCurrWeekIndex < mWeeks.size() - 1);

        mWeekChooserTxt_Week.setText(week.getLabel());
        mWeekChooserTxt_TimeSlot.setText(week.getDateRange());
    }

    /**
     * Registers four receivers, for the score setting, the account state, favourite teams and
     * free-game requests. The first three do nothing once the fragment is destroyed.
     */
    private void registerBroadcast() {
        this.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!isDestroyed()) {
                    mGamesContext.showScores = SettingsUtil.getDisplayScores(getActivity());
                    notifyDataSetChanged();
                }
            }
        }, new IntentFilter(Extras.key(K.SCORES_RECEIVER.ACTION)));

        // Redraws the lists only when at least one of the three account flags actually changed.
        this.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!isDestroyed()) {
                    BaseAccount account = CustomData.getCurrentInstance().getAccount();
                    boolean isWatchingFreeGame = account.isWatchingFreeGame();
                    boolean isVip = account.isVIP();
                    boolean isGbBlackout = account.isGbBlackout();
                    boolean changed = false;
                    if (mGamesContext.isWatchingFreeGame != isWatchingFreeGame) {
                        changed = true;
                        mGamesContext.isWatchingFreeGame = isWatchingFreeGame;
                    }

                    if (mGamesContext.isGbBlackout != isGbBlackout) {
                        changed = true;
                        mGamesContext.isGbBlackout = isGbBlackout;
                    }

                    if (mGamesContext.isVip != isVip) {
                        changed = true;
                        mGamesContext.isVip = isVip;
                    }
                    if (changed) {
                        notifyDataSetChanged();
                    }
                }
            }
        }, new IntentFilter(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));

        // Re-sorts each cached card's games, since the sort order from GamesHelper can change when
        // favourite teams change.
        this.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!isDestroyed() && mScreenHolders != null) {
                    GamesHelper helper = new GamesHelper(getActivity());
                    for (ScreenHolder screenHolder : mScreenHolders.values()) {
                        final GamesAdapter_Shaw adapter = screenHolder.adapter;
                        Game[] games = helper.sort(adapter.getGames());
                        adapter.setGames(games, adapter.getSeason(), adapter.getWeek());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }, new IntentFilter(Extras.key(K.FAVORITE_TEAMS_RECEIVER.ACTION)));

        // This receiver has no isDestroyed check. It jumps to the requested week and forces a
        // reload so that setGames can select the game.
        this.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    String season = extras.getString(Extras.key(K.GAMES.SEASON));
                    String week = extras.getString(Extras.key(K.GAMES.WEEK));
                    String gameID = extras.getString(Extras.key(K.GAMES.GAME_ID));
                    setFreeGame(season, week, gameID, true);
                }
            }
        }, new IntentFilter(Extras.key(K.FREEGAME.ACTION_SHOW_FREEGAME_VIEW)));
    }

    /**
     * A currWeekIndex below zero means "use the default week of the default season". For example,
     * with default season 1, a first season of 4 weeks and a default week index of 2, it becomes 4
     * + 2 = 6. Seasons that share a season string share one inner key map.
     */
    private void setSeasons(Seasons seasons, int currWeekIndex, int defaultSeasonIndex) {
        mWeekIntArray = new HashMap<String, HashMap<String, Integer>>();

        ArrayList<Seasons.Season.Week> weeks = new ArrayList<Seasons.Season.Week>();
        mSeasons = seasons.getSeason();

        mDefaultSeason = defaultSeasonIndex;

        for (int i = 0, seasonCount = mSeasons.length; i < seasonCount; i++) {
            Seasons.Season season = mSeasons[i];
            int defaultIndex = season.getDefaultWeekIndex();
            Seasons.Season.Week[] weeksArray = season.getWeek();
            HashMap<String, Integer> seasonWeekList = mWeekIntArray.get(season.getSeason());
            if (seasonWeekList == null) {
                seasonWeekList = new HashMap<String, Integer>();
                mWeekIntArray.put(season.getSeason(), seasonWeekList);
            }
            for (int k = 0, count = weeksArray.length; k < count; k++) {
                int index = weeks.size();
                // Because currWeekIndex is set here, only the first match is taken.
                if (currWeekIndex < 0 && i == defaultSeasonIndex && k == defaultIndex) {
                    currWeekIndex = index;
                }
                Seasons.Season.Week week = weeksArray[k];
                StringBuilder keyBuilder = new StringBuilder();
                if (week.getType().equalsIgnoreCase("PRE")) {
                    keyBuilder.append("1");
                } else {
                    keyBuilder.append("2");
                }
                if (week.getValue().length() == 1) {
                    keyBuilder.append("0");
                }
                keyBuilder.append(week.getValue());
                // weeks.size() read before the add is this week's flat index.
                seasonWeekList.put(keyBuilder.toString(), weeks.size());
                weeks.add(week);
            }
        }

        mWeeks = weeks;
        mCurrWeekIndex = currWeekIndex;

        // The chooser is initialized only with the seasons from the first call.
        if (mWeekChooserView == null) {
            mWeekChooserView = (WeekChooserView_Shaw) getInflater()
                    .inflate(R.layout.shaw_nl_comp_week_chooser, null);

            mWeekChooserView.initialize(seasons, this);
            mPopupWindow.setContentView(mWeekChooserView);
        }

        resetWeek(currWeekIndex);
        resetGallery();

        // A free game passed in the arguments is applied only after resetGallery, because
        // setFreeGame calls into mGallery.
        Bundle extras = getArguments();
        if (extras != null) {
            String season = extras.getString(Extras.key(K.GAMES.SEASON));
            String week = extras.getString(Extras.key(K.GAMES.WEEK));
            String gameID = extras.getString(Extras.key(K.GAMES.GAME_ID));
            setFreeGame(season, week, gameID, true);
        }
    }

    /**
     * The holder is missing if destoryView removed the card while its task was running; the result
     * is then dropped. If the week matches the pending free game, the game with that id (compared
     * ignoring case) is selected now, or kept for onResume when the fragment is paused.
     */
    private void setGames(long id, int week, WeeklyGames weeklyGames) {
        ScreenHolder holder = getScreenHolder(id);
        if (holder == null) {
            return;
        }

        holder.loading.setVisibility(View.GONE);
        holder.error.setVisibility(View.GONE);
        holder.list.setVisibility(View.VISIBLE);

        GamesHelper helper = new GamesHelper(getActivity());
        Game[] games = helper.sort(weeklyGames.getGames());
        String season = weeklyGames.getSeason();
        holder.adapter.setGames(games, season, week);
        holder.adapter.notifyDataSetChanged();

        // week is the task's flat index, the same kind of value that setFreeGame stores in
        // mFreeGameWeek.
        if (mFreeGameID != null && mFreeGameWeek == week) {
            for (Game game : games) {
                if (mFreeGameID.equalsIgnoreCase(game.getId())) {
                    FreeGameBean bean = new FreeGameBean(game, season);
                    if (!isPaused()) {
                        bean.run();
                        mFreeGameBean = null;
                    } else {
                        mFreeGameBean = bean;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Replaces the loading spinner with the error text, but only if the card is still cached.
     */
    private void setError(long id, String error) {
        ScreenHolder holder = getScreenHolder(id);
        if (holder == null) {
            return;
        }

        holder.loading.setVisibility(View.GONE);
        holder.error.setVisibility(View.VISIBLE);
        holder.list.setVisibility(View.GONE);
        holder.error.setText(error);
    }

    /**
     * The week lookup succeeds only if week uses the key form built in setSeasons, such as "212".
     * If the season or week is unknown, the gallery does not move and mFreeGameWeek keeps its old
     * value. The immediate refresh reloads the cards so that setGames runs again while mFreeGameID
     * is set.
     */
    private void setFreeGame(String season, String week, String gameID, boolean refresh) {
        this.mFreeGameID = gameID;
        mGamesContext.isWatchingFreeGame = true;

        HashMap<String, Integer> weekList = mWeekIntArray.get(season);
        if (weekList != null) {
            Integer weekPos = weekList.get(week);
            if (weekPos != null) {
                onWeekChosen(weekPos);
                this.mFreeGameWeek = weekPos;
            }
        }

        if (refresh) {
            mGallery.refreshImmediately();
        }
    }

    private void notifyDataSetChanged() {
        if (mScreenHolders != null) {
            for (ScreenHolder holder : mScreenHolders.values()) {
                holder.adapter.notifyDataSetChanged();
            }
        }
    }

    private ScreenHolder getScreenHolder(long id) {
        return mScreenHolders != null ? mScreenHolders.get(id) : null;
    }

    /**
     * The holder lives in the view's tag and is added to mScreenHolders only when it is first
     * created for that view.
     */
    private ScreenHolder getScreenHolder(long id, View view) {
        Object tag = view.getTag();
        if (tag == null) {
            tag = new ScreenHolder(view);
            view.setTag(tag);

            if (mScreenHolders == null) {
                mScreenHolders = new HashMap<Long, ScreenHolder>();
            }
            mScreenHolders.put(id, (ScreenHolder) tag);
        }
        return (ScreenHolder) tag;
    }

    /**
     * Returns the week value with " pre" added for preseason weeks, so preseason week "3" gives "3
     * pre". If the lookup throws, for example because mWeeks is still null, the fallback is
     * mCurrWeekIndex - 1.
     */
    private String getAnalyticsWeek() {
        String week;
        Seasons.Season.Week weekObj;
        try {
            weekObj = mWeeks.get(mCurrWeekIndex);
            if (weekObj.isPreWeek()) {
                week = weekObj.getValue() + " pre";
            } else {
                week = weekObj.getValue();
            }
        } catch (Exception e) {
            week = String.valueOf(mCurrWeekIndex - 1);
        }
        return week;
    }

    // inner classes

    public interface EventsListener {
        /**
         * isSupportUpcoming carries the result that onGameSelected computed from the game's
         * status, its start time and the account.
         */
        void onGameSelected(Game game, String season, String week, boolean isSupportUpcoming);
    }

    /**
     * Holds one card's views and its own adapter, which reads the shared mGamesContext. An empty
     * header view and an empty footer view are added before the adapter is set.
     */
    private class ScreenHolder implements AdapterView.OnItemClickListener {

        public final View loading;
        public final TextView error;
        public final ListView list;
        public final GamesAdapter_Shaw adapter;

        public ScreenHolder(View view) {
            loading = view.findViewById(R.id.loading);
            error = (TextView) view.findViewById(R.id.error);
            list = (ListView) view.findViewById(R.id.list);
            adapter = new GamesAdapter_Shaw(mGamesContext);
            list.addHeaderView(getEmptyView());
            list.addFooterView(getEmptyView());
            list.setAdapter(adapter);
            list.setOnItemClickListener(this);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The subscription dialog is requested before the game is passed to the listener.
            ShawSubscriptionUtil.showDialog(getActivity());

            // the list has a header view, so shift the position by one
            onGameSelected(adapter.getItem(position - 1), adapter.getSeason());
        }

        private View getEmptyView() {
            return new View(getActivity());
        }
    }

    /**
     * One task exists per gallery card id and is reused through reset whenever the card is shown
     * for another week.
     */
    private class WeeklyGamesTask extends BaseFragment.BaseTask<WeeklyGames> {

        private long mId;
        private int mIndex;
        private String mWeekType;
        private String mWeekValue;
        private String mCurrentSeason;
        private boolean mIsCurrentSeason;
        private String[] mPeriodTexts;

        private WeeklyGamesTask() {
            super();
        }

        /**
         * Captures the week type, value and season, the current-season flag and the period texts
         * into fields, so doInBackground reads these values from its own snapshot instead of from
         * mWeeks.
         */
        public void reset(long id, int index) {
            final Seasons.Season.Week week = mWeeks.get(index);
            mIndex = index;
            mId = id;
            mWeekType = week.getType();
            mWeekValue = week.getValue();
            mCurrentSeason = computeSeason(index, mIsDefaultSeason);
            mIsCurrentSeason = mIsDefaultSeason[0];
            mPeriodTexts = mGamesContext.periodTexts;
        }

        @Override
        protected boolean onPreExecute(boolean refresh) {
            return true;
        }

        @Override
        protected WeeklyGames doInBackground()
                throws NotFoundException, ConnectionException, ParserException {
            return WeeklyGamesParser_Shaw.parse(mCurrentSeason, mWeekType, mWeekValue, mPeriodTexts
                    , mCurrentSeason, mIsCurrentSeason, mExcludeIds);
        }

        /**
         * Only the first load shows an error. Failures during a refresh leave the list already
         * shown in place. A not-found error uses the "noDataMessage" config text when present, and
         * every other case uses the connection error string.
         */
        @Override
        protected void onError(TaskError error, boolean refresh) {
            if (!refresh) {
                String message = null;
                if (error == TaskError.DATA_NOT_FOUND) {
                    message = ConfigManager.getValue("noDataMessage");
                }
                if (message == null) {
                    message = getResources().getString(R.string.CONNECTION_ERROR);
                }
                setError(mId, message);
            }
        }

        /**
         * Shows the games for this task's card id and week, then lets PregameUtil check the result
         * for a broadcast.
         */
        @Override
        protected void onPostExecute(WeeklyGames result, boolean refresh) {
            setGames(mId, mIndex, result);

            PregameUtil.trySendBroadcast(getActivity(), result);
        }

        /**
         * Refreshing stops only when the result contains at least one game and every game is
         * final. A null or empty result, or a single game not yet final among sixteen, keeps it
         * refreshing.
         */
        @Override
        protected boolean refreshable(WeeklyGames result, TaskError error) {
            boolean isRefreshable = true;
            if (result != null) {
                Game[] games = result.getGames();
                if (games != null && games.length != 0) {
                    isRefreshStopping:
                    {
                        for (Game game : games) {
                            if (game.getS() != Game.S_FINAL) {
                                break isRefreshStopping;
                            }
                        }
                        // If all the games are finished, then there is no need to refresh.
                        isRefreshable = false;
                    }
                }
            }
            return isRefreshable;
        }

    }

    /**
     * A deferred free-game selection. run selects the game and then clears the free-game id and
     * week, so later loads of that week do not select it again.
     */
    private class FreeGameBean {

        private final Game game;
        private final String season;


        FreeGameBean(Game game, String season) {
            this.game = game;
            this.season = season;
        }

        private void run() {
            onGameSelected(this.game, this.season);
            GamesFragment_Shaw.this.mFreeGameID = null;
            GamesFragment_Shaw.this.mFreeGameWeek = -1;
        }
    }

}
