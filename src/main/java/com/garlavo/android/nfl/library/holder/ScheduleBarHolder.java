/*
 * Drives a schedule bar that lists one week's games in a horizontal list, with a week label, a
 * loading spinner, optional redzone and network shortcuts and a row of video tabs. The constructor
 * loads score colors, builds the video tabs, finds the views, applies account and blackout rules,
 * then feeds the current WeeklyGames from CustomData into a HorizontalAdapter. GameHelper holds
 * the shared state: last week seen, current-week flag, whether the selected game is live, and its
 * id. The adapter, the video tabs and show/hide all read that state. Taps go to an EventsListener
 * or VideoTabsManager supplied by the caller, and registerReceiver must be paired with
 * unRegisterReceiver so score broadcasts can redraw the rows.
 */
package com.garlavo.android.nfl.library.holder;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.NFLTeamsManager;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.WeeklyGames;
import com.garlavo.android.nfl.library.bean.WeeklyGamesExtras;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.game.GameTeam;
import com.garlavo.android.nfl.library.util.GameStatusUtil;
import com.garlavo.android.nfl.library.util.GeoBlackoutUtil;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.android.nfl.library.widget.NlListView;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.util.DateUtil;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.Date;

public class ScheduleBarHolder {

    /**
     * Read once per class load and shared by every instance; Boolean.valueOf yields true only for
     * the text "true" in any case, so a missing or other value turns the feature off.
     */
    private static Boolean sScheduleBarAvailable = Boolean.valueOf(ConfigManager.getValue("scheduleBarAvailable"));
    /**
     * The key is looked up exactly as spelled here, so it must match the config entry character
     * for character.
     */
    private static Boolean sRedzoneAvailable = Boolean.valueOf(ConfigManager.getValue("redzoneAvailbile"));

    private HorizontalAdapter mAdapter;
    private View mRedzone;
    private View mContainer;
    private TextView mWeekTxt;
    private NlListView mListView;
    private View mLoading;
    private LayoutInflater mLayoutInflater;
    private GameHelper mGameHelper;
    private BroadcastReceiver mReceiver;

    private EventsListener mEventsListener;

    private BaseAccount mAccount;

    private VideoTabs mTabs;
    private VideoTabsManager mVideoTabs;
    /**
     * Set by isRedzoneVisibile during initComponent; while true, setCurrentWeeklyGames leaves the
     * redzone control alone, so it stays GONE as set in initComponent.
     */
    private boolean mIsRedzoneBlocked;

    public static boolean isScheduleBarAvailable() {
        return sScheduleBarAvailable;
    }

    public static boolean isRedzoneAvailable() {
        return sRedzoneAvailable;
    }

    /**
     * The steps run in this order on purpose: colors first, because the adapter's holders read
     * them. The tabs and views are next, because setCurrentWeeklyGames uses mListView, mLoading
     * and mRedzone. If CustomData has no weekly games yet, the spinner stays visible until a later
     * call supplies them.
     */
    public ScheduleBarHolder(TaskContext tasks, View contentView) {
        Context context = contentView.getContext();
        Resources resources = context.getResources();
        SCORECOLOR_NORMAL = resources.getColorStateList(R.color.nl_game_list_text_state);
        SCORECOLOR_WINNER = resources.getColorStateList(R.color.nl_game_list_winner_text_state);
        mGameHelper = new GameHelper();
        mTabs = new VideoTabs(contentView); // first initialize the Video Tabs
        initComponent(context, contentView);
        setCurrentWeeklyGames(CustomData.getCurrentInstance().getWeeklyGames(), CustomData.getCurrentInstance().hasRedZoneLive());
    }

    /**
     * A null weeklyGames leaves the list and spinner untouched, but the redzone branch below still
     * runs. Example: a first call with week 5 moves GameHelper from -1 to 5 and sets the title; a
     * second call with week 5 skips it.
     */
    public void setCurrentWeeklyGames(WeeklyGames weeklyGames, Boolean hasRedZoneLive) {
        if (weeklyGames != null) {
            setLoadingViewVisibile(false);
            // isWeek also stores the new week, so the title is refreshed only when the week number
            // changes between calls.
            if (!mGameHelper.isWeek(weeklyGames.getWeek())) {
                setWeekTitle();
            }

            // The adapter is created lazily on the first non-null data and reused afterwards, so
            // the list keeps one adapter instance.
            if (mAdapter == null) {
                mAdapter = new HorizontalAdapter(weeklyGames);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.setGames(weeklyGames);
                mAdapter.notifyDataSetChanged();
            }
        }

        // the redzone control is only touched when the state is known and redzone is not blocked
        if (hasRedZoneLive != null && !mIsRedzoneBlocked) {
            // hasRedZoneLive == false ==> hide control
            // hasRedZoneLive == true  ==> show control
            if (!hasRedZoneLive) {
                mRedzone.setVisibility(View.GONE);
            } else {
                mRedzone.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * resetGame must run before resetVideoTabs, which reads the live flag it sets; game must be
     * non-null since its id is read. The adapter redraw runs before the bar is shown or hidden for
     * the new week flag.
     */
    public void setCurrentGame(Game game, boolean isCurrentWeek) {
        mGameHelper.resetGame(game);
        mGameHelper.setCurrentWeek(isCurrentWeek);
        mTabs.resetVideoTabs();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (isCurrentWeek)
            showDirectly();
        else
            hideDirectly();
    }

    /**
     * Only stores the flag; visibility changes on the next show or showDirectly call.
     */
    public void setCurrentWeek(boolean isCurrentWeek) {
        mGameHelper.setCurrentWeek(isCurrentWeek);
    }

    public void setEventsListener(EventsListener listener) {
        mEventsListener = listener;
    }

    public void setVideoTabs(VideoTabsManager videoTabs) {
        mVideoTabs = videoTabs;
    }

    /**
     * RadioGroup.check changes the checked button without firing the buttons' click listeners, so
     * mVideoTabs is not called back here.
     */
    public void checkId(int id) {
        mTabs.check(id);
    }

    public boolean isCurrentWeek() {
        return mGameHelper.isCurrentWeek;
    }

    public boolean isShown() {
        return mContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides only when currently visible; a bar that is already GONE is left as is.
     */
    public void hide() {
        if (isShown()) {
            mContainer.setVisibility(View.GONE);
        }
    }

    public void hideDirectly() {
        if (isShown()) {
            mContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows only when the selected game is in the current week and the config enables the bar;
     * otherwise the current visibility is kept.
     */
    public void show() {
        if (mGameHelper.isCurrentWeek && sScheduleBarAvailable) {
            mContainer.setVisibility(View.VISIBLE);
        }
    }

    public void showDirectly() {
        if (mGameHelper.isCurrentWeek && sScheduleBarAvailable) {
            mContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The null check makes repeated calls register a single receiver. Each broadcast only redraws
     * rows, and getView re-reads scores and status from the Game objects.
     */
    public void registerReceiver(Context context) {
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            };
            context.registerReceiver(mReceiver, new IntentFilter(Extras.key(K.SCORES_RECEIVER.ACTION)));
        }
    }

    /**
     * Clearing the field after unregistering lets registerReceiver register again later.
     */
    public void unRegisterReceiver(Context context) {
        if (mReceiver != null) {
            context.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private void setLoadingViewVisibile(boolean visibile) {
        if (!visibile) {
            mLoading.setVisibility(View.GONE);
        } else {
            if (visibile) {

                mLoading.setVisibility(View.VISIBLE);


            }
        }
    }

    /**
     * The label comes from CustomData's current week, not from the week number passed to
     * setCurrentWeeklyGames.
     */
    private void setWeekTitle() {
        if (mWeekTxt != null) {
            mWeekTxt.setText(CustomData.getCurrentInstance().getCurrentWeekLabel());
        }
    }

    /**
     * The redzone starts GONE and only gets a click listener when account rules allow it. The
     * network view is made visible only when isNetworkVisibile allows it, and otherwise keeps its
     * layout visibility.
     */
    private void initComponent(Context context, View contentView) {
        mContainer = contentView;
        mLayoutInflater = LayoutInflater.from(context);

        mListView = (NlListView) contentView.findViewById(R.id.schedule_games);
        mWeekTxt = (TextView) contentView.findViewById(R.id.week);
        mLoading = mContainer.findViewById(R.id.progress);
        mRedzone = contentView.findViewById(R.id.schedule_redzone);
        mRedzone.setVisibility(View.GONE);
        setLoadingViewVisibile(true);

        mAccount = CustomData.getCurrentInstance().getAccount();
        final String country = mAccount.getCountry();
        final Boolean isVip = mAccount.isVIP();

        // Even when allowed, the redzone stays hidden until setCurrentWeeklyGames receives
        // hasRedZoneLive as true.
        if (isRedzoneVisibile(country, isVip)) {
            mRedzone.setOnClickListener(mOnClickListener);
        }

        if (isNetworkVisibile(country, isVip)) {
            View network = contentView.findViewById(R.id.schedule_network);
            network.setVisibility(View.VISIBLE);
            network.setOnClickListener(mOnClickListener);
        }
    }

    // The network icon is shown if the user is VIP, or if it is enabled in the config and the country is not blacked out.
    private boolean isNetworkVisibile(String country, boolean isVip) {
        // config value "networkAvailbile" enables the network icon
        return (isVip) || (Boolean.valueOf(ConfigManager.getValue("networkAvailbile")) && !GeoBlackoutUtil.isNetworkBlackout(country));
    }

    /**
     * VIP accounts are never blocked. A non-VIP account is blocked only when redzone is enabled in
     * config and the country is in a redzone blackout. Example: non-VIP with the config flag off
     * gives not blocked and visible. The flag is reset to false on every call.
     */
    private boolean isRedzoneVisibile(String country, boolean isVip) {
        boolean visible = true;
        mIsRedzoneBlocked = false;
        if (!isVip) {
            if (sRedzoneAvailable && GeoBlackoutUtil.isRedzoneBlackout(country)) {
                mIsRedzoneBlocked = true;
            }
            if (mIsRedzoneBlocked) {
                visible = false;
            }
        }

        return visible;
    }

    /**
     * One listener serves both the redzone and network views, dispatched by view id; with no
     * EventsListener set the tap is dropped.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.schedule_redzone:
                    if (mEventsListener != null) {
                        mEventsListener.onPageChanged(EventsListener.PAGE_REDZONE);
                    }
                    break;
                case R.id.schedule_network:
                    if (mEventsListener != null) {
                        mEventsListener.onPageChanged(EventsListener.PAGE_NETWORK);
                    }
                    break;
            }
        }
    };

    private class GameHelper {

        /**
         * -1 guarantees the first real week number differs, so the first non-null data always sets
         * the week title.
         */
        private int week = -1;
        private boolean isCurrentWeek;
        private boolean isLiveGame;
        private String mCurrentGameId;

        /**
         * Compare-and-store: returns true only when the same week was passed on the previous call,
         * and otherwise records the new week.
         */
        public boolean isWeek(int week) {
            if (this.week != week) {
                this.week = week;
                return false;
            }

            return true;
        }

        public void resetGame(Game game) {
            mCurrentGameId = game.getId();
            // Any status other than final counts as live, including upcoming games; resetVideoTabs
            // hides the video tabs for such games.
            isLiveGame = game.getS() != Game.S_FINAL;
        }

        public void setCurrentWeek(boolean isCurrentWeek) {
            this.isCurrentWeek = isCurrentWeek;
        }
    }
    private class VideoTabs implements View.OnClickListener {

        private View mContainer;
        private RadioGroup mVideoGroup;

        /**
         * Only RadioButton children are wired to this listener. The coach tab is added when the
         * "supportCoach" lookup, given true as its second argument, parses as true.
         */
        public VideoTabs(View view) {
            mContainer = view.findViewById(R.id.tabs_video_container);
            mVideoGroup = (RadioGroup) view.findViewById(R.id.tabs_video);
            View exitFullScreen = view.findViewById(R.id.tabs_video_fullscreen);
            exitFullScreen.setOnClickListener(this);
            int c = mVideoGroup.getChildCount();
            for (int i = 0; i < c; i++) {
                View child = mVideoGroup.getChildAt(i);
                if (child instanceof RadioButton) {
                    ((RadioButton) child).setOnClickListener(this);
                }
            }
            if (ParseUtil.parseBoolean(ConfigManager.getValue("supportCoach", true))) {
                supportCoachTab(view);
            }
        }

        /**
         * The fullscreen button asks the manager to leave fullscreen, and any other id is a radio
         * button forwarded to the manager. With no manager set, taps only change the group's own
         * checked state.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.tabs_video_fullscreen:
                    if (mVideoTabs != null) {
                        mVideoTabs.setFullScreen(false);
                    }
                    break;
                default:
                    if (mVideoTabs != null) {
                        mVideoTabs.check(id);
                    }
                    break;
            }
        }

        /**
         * The tab container is hidden while the selected game is live and shown for a final game.
         */
        public void resetVideoTabs() {
            if (mGameHelper.isLiveGame) {
                mContainer.setVisibility(View.GONE);
            } else {
                mContainer.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Every child is made visible, then backgrounds are restyled. With radio buttons A, B, C
         * the loop gives B and C the middle style, then A gets left and C is overwritten with
         * right. With one radio button or none, first equals last and no edge style is applied.
         */
        public void supportCoachTab(View view) {
            view.findViewById(R.id.tabs_video_coach).setVisibility(View.VISIBLE);
            View firstButton = null;
            View lastButton = null;
            int c = mVideoGroup.getChildCount();
            for (int i = 0; i < c; i++) {
                View child = mVideoGroup.getChildAt(i);
                child.setVisibility(View.VISIBLE);
                if (child instanceof RadioButton) {
                    if (firstButton == null) {
                        firstButton = child;
                    } else {
                        child.setBackgroundResource(R.drawable.nl_video_top_tab_middle_state);
                    }
                    lastButton = child;
                }
            }
            if (firstButton != lastButton) {
                firstButton.setBackgroundResource(R.drawable.nl_video_top_tab_left_state);
                lastButton.setBackgroundResource(R.drawable.nl_video_top_tab_right_state);
            }
        }

        public void check(int id) {
            mVideoGroup.check(id);
        }
    }

    /**
     * Besides the games array, the adapter keeps the season and week text of the last WeeklyGames
     * it got, passed along when a row is tapped.
     */
    private class HorizontalAdapter extends BaseAdapter implements android.view.View.OnClickListener, android.view.View.OnLongClickListener {
        private Game[] mGames;
        private int mGamesCount;

        public HorizontalAdapter(WeeklyGames weeklyGames) {
            super();
            setGames(weeklyGames);
        }

        /**
         * A null WeeklyGames clears the games but keeps the previous season and week; a null games
         * array gives a count of 0.
         */
        public void setGames(WeeklyGames weeklyGames) {
            if (weeklyGames != null) {
                mGames = weeklyGames.getGames();
                mGamesCount = mGames != null ? mGames.length : 0;
                mSeason = weeklyGames.getSeason();
                mWeek = String.valueOf(weeklyGames.getWeek());
            } else {
                mGames = null;
                mGamesCount = 0;
            }
        }

        @Override
        public int getCount() {
            return mGamesCount;
        }

        @Override
        public Game getItem(int position) {
            // Positions come from the list within getCount, so the index stays in range while the
            // array is unchanged.
            return mGames != null ? mGames[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through the Holder stored as the view tag. Click listeners are
         * attached only when a row is first inflated. reset clears winner colors and redzone views
         * left over from the previous game bound to that row.
         */
        @Override
        @SuppressLint("SimpleDateFormat")
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.nl_player_fullscreen_schedule_item_tablet, parent, false);
                holder = new Holder(convertView, position);
                convertView.setTag(holder);
                convertView.setOnClickListener(this);
                convertView.setOnLongClickListener(this);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.reset();
            Game game = getItem(position);

            if (game != null) {
                GameTeam awayTeam = game.getAwayTeam();
                GameTeam homeTeam = game.getHomeTeam();
                NFLTeamsManager.NFLTeam alertTeam = NFLTeamsManager.getInstance().getNFLTeamByAbbr(awayTeam.getId());
                NFLTeamsManager.NFLTeam homeAlertTeam = NFLTeamsManager.getInstance().getNFLTeamByAbbr(homeTeam.getId());
                int s = game.getS();
                final boolean upcoming = isUpcomingGame(game);
                final int awayP = awayTeam.getP();
                final int homeP = homeTeam.getP();
                // Strict comparisons, so a tie marks neither side as winner; 21 to 17 for the away
                // team sets only awayWin.
                final boolean awayWin = (awayP > homeP);
                final boolean homeWin = (homeP > awayP);
                final boolean displayScore = SettingsUtil.getDisplayScores(mContainer.getContext());
                final boolean isRedzone = !StringUtil.isAllBlankSpace(game.getRedzoneText());
                boolean isBlockout = false;
                WeeklyGamesExtras.GameExtras extras = game.getGameExtras();
                if(extras != null) {
                    isBlockout = extras.isBlocked();
                }
                final boolean isVip = mAccount.isVIP();

                // Numeric scores are shown only for status codes 1 and 2; other codes keep the "-"
                // placeholder when scores are enabled.
                final boolean hasScore = s == 2 || s == 1;

                holder.awayTeamScore.setTextColor(SCORECOLOR_NORMAL);
                holder.homeTeamScore.setTextColor(SCORECOLOR_NORMAL);
                holder.status.setTextColor(SCORECOLOR_NORMAL);
                holder.redzone.setVisibility(View.GONE);


                // For a blocked game seen by a non-VIP account, the status stays "-" and the
                // blackout overlay covers the row.
                String status = "-";
                // 1. if the game is blocked and the user is not vip, show the blackout, otherwise show period information.
                // 2. For pre-game, show start time.
                if (isBlockout && !isVip) {
                    holder.blockout.setVisibility(View.VISIBLE);
                    holder.blockout.setClickable(upcoming);
                } else {
                    holder.blockout.setVisibility(View.GONE);
                    status = game.getPeriodText();
                    // Pre-game text is parsed as day name, month, day and clock time with an ET
                    // suffix, then shortened to a zero-padded hour and minute with AM/PM. If
                    // parsing fails, the original text is shown.
                    if (s == 0 && !StringUtil.isAllBlankSpace(status)) {
                        Date date = DateUtil.parse(status, "EEE MMM d, h:mm aa 'ET'");
                        if (date != null) {
                            status = DateUtil.format(date, "hh:mm aa");
                        }
                    }
                }

                // With scores turned off in settings both scores are empty strings, and no redzone
                // or winner highlighting is applied.
                String leftScore = displayScore ? "-" : "";
                String rightScore = displayScore ? "-" : "";
                if (displayScore) {
                    if (hasScore) {
                        leftScore = String.valueOf(awayP);
                        rightScore = String.valueOf(homeP);
                    }

                    // A live redzone marker takes precedence over winner coloring, so only one of
                    // the two is shown.
                    if (isRedzone) {
                        holder.redzone.setVisibility(View.VISIBLE);
                        holder.redzoneBg.setVisibility(View.VISIBLE);
                    } else {
                        if (awayWin) {
                            holder.awayTeamScore.setTextColor(SCORECOLOR_WINNER);
                        } else if (homeWin) {
                            holder.homeTeamScore.setTextColor(SCORECOLOR_WINNER);
                        }
                    }
                }

                // The position is updated on every bind, since a recycled row may now show a
                // different game.
                holder.position = position;
                holder.awayTeamLogo.setImageResource(alertTeam.res_Logo);
                holder.awayTeamScore.setText(leftScore);
                holder.homeTeamLogo.setImageResource(homeAlertTeam.res_Logo);
                holder.homeTeamScore.setText(rightScore);
                holder.status.setText(status);
                // Upcoming rows are disabled, so Android does not deliver their clicks to onClick.
                convertView.setEnabled(!upcoming);
            }

            return convertView;
        }

        /**
         * The id is compared case-insensitively with the current game. It is stored before the
         * listener is told, so repeated taps on the same game fire once. With no current id yet,
         * equalsIgnoreCase(null) is false, so the first tap always fires.
         */
        @Override
        public void onClick(View v) {
            Holder holder = (Holder) v.getTag();
            Game game = getItem(holder.position);
            String id = game.getId();
            if (!id.equalsIgnoreCase(mGameHelper.mCurrentGameId)) {
                mGameHelper.mCurrentGameId = id;

                if (mEventsListener != null) {
                    mEventsListener.onGameSelectedByScheduleBar(game, mWeek, mSeason);
                }
            }
        }

        /**
         * Caches the row's child views so getView avoids repeated findViewById lookups.
         */
        private class Holder {
            public final ImageView awayTeamLogo;
            public final TextView awayTeamScore;
            public final ImageView homeTeamLogo;
            public final TextView homeTeamScore;
            public final TextView redzone;
            public final TextView status;
            public final View blockout;
            public final View redzoneBg;
            public int position;

            public Holder(View contentView, int position) {
                this.position = position;
                awayTeamLogo = (ImageView) contentView.findViewById(R.id.away_logo);
                awayTeamScore = (TextView) contentView.findViewById(R.id.away_score);
                homeTeamLogo = (ImageView) contentView.findViewById(R.id.home_logo);
                homeTeamScore = (TextView) contentView.findViewById(R.id.home_score);
                redzone = (TextView) contentView.findViewById(R.id.redzone);
                status = (TextView) contentView.findViewById(R.id.state);
                blockout = contentView.findViewById(R.id.blockout);
                redzoneBg = contentView.findViewById(R.id.redzone_bg);
            }

            public void reset() {
                awayTeamScore.setTextColor(SCORECOLOR_NORMAL);
                homeTeamScore.setTextColor(SCORECOLOR_NORMAL);
                redzoneBg.setVisibility(View.GONE);
                redzone.setVisibility(View.GONE);
            }

        }

        /**
         * Returning false leaves the long press unconsumed.
         */
        @Override
        public boolean onLongClick(View v) {
            return false;
        }

        /**
         * A game is upcoming only if its status is upcoming and its start time is still in the
         * future; GameStatusUtil then decides for the account's VIP flag. Example: upcoming status
         * with a past start time gives false.
         */
        private boolean isUpcomingGame(Game game) {
            boolean upcoming = game.getS() == Game.S_UPCOMING;
            if (upcoming) {
                long time = game.getTime();
                if (time < System.currentTimeMillis()) {
                    upcoming = false;
                }
            }

            return upcoming ? GameStatusUtil.isSupportUpcoming(game, mAccount.isVIP()) : upcoming;
        }

        private String mSeason;
        private String mWeek;
    }

    /**
     * Loaded in the constructor and read by Holder.reset and getView for normal and winner score
     * text.
     */
    private final ColorStateList SCORECOLOR_NORMAL;
    private final ColorStateList SCORECOLOR_WINNER;

    /**
     * Supplied by the caller through setVideoTabs; receives fullscreen exit and tab selections
     * from VideoTabs.
     */
    public interface VideoTabsManager {

        public void setFullScreen(boolean flag);

        public void check(int id);
    }

    /**
     * Supplied through setEventsListener; onPageChanged receives PAGE_REDZONE or PAGE_NETWORK from
     * the bar's shortcut views.
     */
    public interface EventsListener {
        int PAGE_REDZONE = 1;
        int PAGE_NETWORK = 2;
        int PAGE_GAMS = 3;

        void onGameSelectedByScheduleBar(Game game, String week, String season);

        void onPageChanged(int page);
    }

}
