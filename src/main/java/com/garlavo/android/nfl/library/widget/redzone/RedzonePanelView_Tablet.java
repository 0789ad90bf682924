/*
 * Shows RedZone weeks for one or more seasons, one season per card of a three-card gallery, and
 * reports week selection and live-game changes to a listener. initialize reads the season list
 * from config and builds the gallery, which then pulls cards through getCount, createView and
 * refreshView. refreshView binds a ScreenHolder to the card and runs a RedZoneTask for that card's
 * screen id. The task downloads and parses the season feed in the background, and onPostExecute
 * hands the result to RedzoneHelper.build, which updates the shared selection in mRedzoneContext
 * and the card's adapter. onFinishInflate must run before initialize, because resetSeason writes
 * to the views it looks up.
 */
package com.garlavo.android.nfl.library.widget.redzone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavo.android.nfl.library.adapter.RedZoneAdapter_Tablet;
import com.garlavo.android.nfl.library.adapter.bean.RedzoneContext;
import com.garlavo.android.nfl.library.adobepass.NFLAdobePassConfigration;
import com.garlavo.android.nfl.library.analytic.AnalyticsTracker;
import com.garlavo.android.nfl.library.analytic.param.RedZoneParams;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.RedZoneWeeks;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.parser.RedZoneWeeksParser;
import com.garlavo.android.nfl.library.widget.ThreeCardsGallery;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.Log;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.DateUtil;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;

public class RedzonePanelView_Tablet extends LinearLayout implements View.OnClickListener, ThreeCardsGallery.NormalGalleryAdapter<RelativeLayout> {

    /**
     * One hour in milliseconds (3,600,000); the current season's refresh period when the
     * "refreshFrequency" config value is missing or unparseable.
     */
    private static final long DEFAULT_REFRESH_FREQUENCY = 1000 * 60 * 60;

    /**
     * One minute (60,000 ms) between runs of the live re-evaluation runnable built in
     * startRefreshHolders.
     */
    private static final long LIVE_REFRESH_FREQUENCY = 1000 * 60;

    /**
     * Splits the "redzoneDisplaySeasons" config value, so "2013,2014" yields two seasons and two
     * gallery cards.
     */
    private static final String DISPLAY_SEASONS_SEPARATOR = ",";

    private LayoutInflater mLayoutInflater;

    private TaskContext mTaskContext;

    /**
     * Shared by every card's adapter; its id and season fields hold the currently selected week,
     * which build and onItemClick both read and overwrite.
     */
    private RedzoneContext mRedzoneContext = new RedzoneContext();

    private String[] mSeasons;

    private TextView mSeasonTitle;

    private View mSeasonLeftButton, mSeasonRightButton;

    private ThreeCardsGallery mGallery;

    /**
     * One task per gallery screen id, reused when that screen is rebound to another season;
     * cleared and destroyed in resetGallery.
     */
    private HashMap<Long, RedZoneTask> mId2TaskRoster;

    private BaseAccount mAccount;

    private int mDefaultSeason;

    private AnalyticsTracker mAnalyticsTracker;

    private RedzoneHelper mRedzoneHelper;

    /**
     * Created lazily in getScreenHolder; tasks look up their card's views here by screen id, since
     * the task outlives any single bind.
     */
    private HashMap<Long, ScreenHolder> mScreenHolders;

    /**
     * Created on the first startRefreshHolders call and reposted by itself, so at most one
     * instance exists.
     */
    private Runnable mRunnable;

    private EventsListener mEventsListener;

    /**
     * Set by destroy so a run already posted stops reposting itself; initialize clears it again.
     */
    private boolean mDestoryed;

    private boolean mSupportArchiveRedzone;

    public RedzonePanelView_Tablet(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLayoutInflater = LayoutInflater.from(context);
        mId2TaskRoster = new HashMap<>();
        mAccount = CustomData.getCurrentInstance().getAccount();
        mRedzoneContext.titlePrefix = context.getString(R.string.REDZONE_TITLE_PREFIX);
        mRedzoneContext.layoutInflater = mLayoutInflater;
        // The quoted ET is a literal suffix, so a date prints like "Sun, 2014/09/07 ET".
        mRedzoneContext.dateFormat = DateUtil.createDateFormater("EE, yyyy/MM/dd 'ET'");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSeasonLeftButton = findViewById(R.id.redzone_left_btn);
        mSeasonRightButton = findViewById(R.id.redzone_right_btn);
        mSeasonTitle = (TextView) findViewById(R.id.redzone_season_title);
        mSeasonLeftButton.setOnClickListener(this);
        mSeasonRightButton.setOnClickListener(this);
        if (NFLAdobePassConfigration.isUsingAdobepass()) {
            // When isUsingAdobepass reports true, the whole season header is hidden, though the
            // gallery still pages.
            findViewById(R.id.redzone_season_panel).setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.redzone_left_btn) {
            mGallery.translate(true);
        } else if (id == R.id.redzone_right_btn) {
            mGallery.translate(false);
        }
    }

    @Override
    public int getCount() {
        return mSeasons.length;
    }

    @Override
    public int getInitialPosition() {
        return mDefaultSeason;
    }

    @Override
    public RelativeLayout createView(Context context) {
        return (RelativeLayout) mLayoutInflater.inflate(R.layout.nl_item_redzone_screen_row_tablet, null);
    }

    @Override
    public void refreshView(long id, RelativeLayout view, int position) {
        ScreenHolder holder = getScreenHolder(id, view);
        holder.loading.setVisibility(VISIBLE);
        holder.error.setVisibility(GONE);
        holder.list.setVisibility(GONE);

        String season = mSeasons[position];
        holder.adapter.setRedZoneWeeks(null, null, null);
        holder.adapter.notifyDataSetChanged();

        // Reuses the task already bound to this screen id, so rebinding a card does not create a
        // second task for it.
        RedZoneTask task = mId2TaskRoster.get(id);
        if (task == null) {
            task = new RedZoneTask();
            mId2TaskRoster.put(id, task);
        }
        // only the current season is refreshed periodically
        final boolean isCurrentSeason = position == mDefaultSeason;
        // reset must come before refresh or execute, because doInBackground reads the season and
        // refreshable reads the current-season flag.
        task.reset(id, season, isCurrentSeason);
        if (isCurrentSeason) {
            // The current season is fetched on a repeating period taken from config, falling back
            // to one hour; other seasons are fetched once.
            task.refresh(ParseUtil.parseLong(ConfigManager.getValue("refreshFrequency"), DEFAULT_REFRESH_FREQUENCY), true);
        } else {
            task.execute();
        }
    }

    @Override
    public void onScreenChanged(long id, RelativeLayout screen, int position) {
        resetSeason(position);
        if (mScreenHolders != null) {
            for (ScreenHolder holder : mScreenHolders.values()) {
                holder.list.setSelection(0);
            }
        }
    }

    @Override
    public void destoryView(RelativeLayout view) {
        final ScreenHolder holder = (ScreenHolder) view.getTag();
        if (holder != null) {
            holder.loading.setVisibility(VISIBLE);
            holder.error.setVisibility(GONE);
            holder.list.setVisibility(GONE);

            holder.adapter.setRedZoneWeeks(null, null, null);
            holder.adapter.notifyDataSetChanged();

            view.setTag(null);
        }
        // Removes only this view's entry from the map.
        if (mScreenHolders != null && holder != null) {
            // Removing through values() drops the entry mapped to this holder, whatever screen id
            // it was stored under.
            mScreenHolders.values().remove(holder);
        }
    }

    public void onOrientationChanged(boolean isLandScape) {
        if (mGallery != null) {
            mGallery.invalidateScroll();
        }
    }

    /**
     * Reads seasons and the default index from config, then rebuilds the gallery and tasks. For
     * "2012,2013,2014" with no index configured, the default becomes 2. With archives unsupported,
     * the list collapses to ["2014"] at index 0. The configured index must fall inside the list.
     */
    public void initialize(TaskContext taskContext, AnalyticsTracker analyticsTracker) {
        mDestoryed = false;
        mTaskContext = taskContext;
        mAnalyticsTracker = analyticsTracker;
        mSupportArchiveRedzone = ParseUtil.parseBoolean(ConfigManager.getValue("supportArchiveRedzone"));
        mSeasons = ConfigManager.getValue("redzoneDisplaySeasons").split(DISPLAY_SEASONS_SEPARATOR);
        mDefaultSeason = ParseUtil.parseInt(ConfigManager.getValue("readzoneCurrentSeasonIndex"), mSeasons.length - 1);
        if (!mSupportArchiveRedzone) {
            String currentString = mSeasons[mDefaultSeason];
            mSeasons = new String[1];
            mSeasons[0] = currentString;
            mDefaultSeason = 0;
        }
        // The header is set before the gallery is rebuilt, so the title is already correct when
        // the first cards bind.
        resetSeason(mDefaultSeason);
        resetGallery();
    }

    public void destroy() {
        // Only the live runnable is cancelled here; the tasks are destroyed only in resetGallery.
        mDestoryed = true;
        if (mRunnable != null) {
            removeCallbacks(mRunnable);
        }
    }

    public void setAudioPlayRedzoneLive(boolean autoPlay) {
        // Creates the helper early so this flag overrides the "isAutoPlayRedZoneLive" config
        // default read in its constructor.
        if (mRedzoneHelper == null) {
            mRedzoneHelper = new RedzoneHelper();
        }
        mRedzoneHelper.mAutoPlayLive = autoPlay;
    }

    public void setEventsListener(EventsListener listener) {
        mEventsListener = listener;
    }

    private void resetSeason(int position) {
        // Title shows the season string itself; the arrows are enabled only where a neighbouring
        // season exists.
        mSeasonTitle.setText(mSeasons[position]);
        mSeasonLeftButton.setEnabled(position > 0);
        mSeasonRightButton.setEnabled(position < mSeasons.length - 1);
    }

    private void resetGallery() {
        // Tears down any previous gallery and its tasks before building a new one, so
        // re-initializing does not leave old cards fetching in the background.
        if (mGallery != null) {
            mGallery.destory();
            removeView(mGallery);
        }
        if (!mId2TaskRoster.isEmpty()) {
            for (RedZoneTask task : mId2TaskRoster.values()) {
                task.destroy();
            }
            mId2TaskRoster.clear();
        }
        mGallery = new ThreeCardsGallery(getContext(), this, new DecelerateInterpolator());
        // The new gallery reads its count and start position from this view through getCount and
        // getInitialPosition.
        mGallery.setLimitScrolling(true);
        addView(mGallery);
        System.gc();
    }

    private RedzoneHelper getRedzoneHelper() {
        if (mRedzoneHelper == null) {
            mRedzoneHelper = new RedzoneHelper();
        }
        return mRedzoneHelper;
    }

    private ScreenHolder getScreenHolder(final long screenId) {
        return mScreenHolders != null ? mScreenHolders.get(screenId) : null;
    }

    private ScreenHolder getScreenHolder(final long screenId, final View view) {
        // The holder is cached in the view's tag, so it is built once per inflated view; a new
        // holder is also registered under the screen id for the tasks to find.
        Object tag = view.getTag();
        ScreenHolder holder = tag == null ? null : (ScreenHolder) tag;
        if (tag == null) {
            holder = new ScreenHolder(view);
            view.setTag(holder);
            if (mScreenHolders == null) {
                mScreenHolders = new HashMap<>();
            }
            mScreenHolders.put(screenId, holder);
        }
        return holder;
    }

    public void notifyDataSetChanged() {
        if (mScreenHolders != null) {
            for (ScreenHolder holder : mScreenHolders.values()) {
                holder.adapter.notifyDataSetChanged();
            }
        }
    }

    private void startRefreshHolders() {
        // Cancelling the pending run before posting means repeated calls keep one pending run and
        // push the next one a full minute away.
        if (mRunnable == null) {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!mDestoryed) {
                        Log.d("Redzone", "Refreshing Redzone live.");
                        if (mScreenHolders != null) {
                            final RedzoneHelper helper = getRedzoneHelper();
                            helper.reset();
                            for (ScreenHolder holder : mScreenHolders.values()) {
                                // Passes setup false, so a card's rows are rebuilt only when
                                // setTime reports that some game's timing changed since the last
                                // run.
                                helper.build(holder, holder.adapter.getWeeks(), holder.adapter.getSeason(), false, false);
                            }
                        }
                        postDelayed(this, LIVE_REFRESH_FREQUENCY);
                    }
                }
            };
        } else {
            removeCallbacks(mRunnable);
        }
        postDelayed(mRunnable, LIVE_REFRESH_FREQUENCY);
    }

    private void selectRedZoneWeek(String season, RedZoneWeeks.RedZoneWeek week) {
        // The week number goes into analytics only for non-live weeks; a live selection is tracked
        // without it.
        int classification = week.getWeek();
        if (mAnalyticsTracker != null) {
            RedZoneParams parmas = new RedZoneParams();
            parmas.isLive = week.isLive();
            if (!parmas.isLive) {
                parmas.week = classification;
            }
            parmas.season = season;
            mAnalyticsTracker.trackRedZone(parmas);
        }
        if (mEventsListener != null) {
            // Selections from a user tap or an auto-play always report hasVideo true; build
            // reports false when the selection is dropped.
            mEventsListener.onRedZoneWeekSelected(season, week, true);
        }
    }

    private class ScreenHolder implements AdapterView.OnItemClickListener {
        public final View loading;
        public final TextView error;
        public final ListView list;
        public final RedZoneAdapter_Tablet adapter;

        public ScreenHolder(View parent) {
            this.loading = parent.findViewById(R.id.loading);
            this.error = (TextView) parent.findViewById(R.id.error);
            this.list = (ListView) parent.findViewById(R.id.list);
            if (NFLAdobePassConfigration.isUsingAdobepass()) {
                this.list.setVerticalScrollBarEnabled(false);
            }
            this.adapter = new RedZoneAdapter_Tablet(mRedzoneContext);
            this.adapter.setBaseAccount(mAccount);
            this.list.setAdapter(this.adapter);
            this.list.setOnItemClickListener(this);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            RedZoneWeeks.RedZoneWeek week = adapter.getItem(position);
            String weekId = week.getId();
            String season = adapter.getSeason();
            // Reselecting the same non-live week in the same season does nothing; a live week is
            // always reselected, so tapping it again re-fires the selection events.
            if (week.isLive() || mRedzoneContext.id == null || !mRedzoneContext.id.equals(weekId) || mRedzoneContext.season == null || !mRedzoneContext.season.equals(season)) {
                mRedzoneContext.id = weekId;
                mRedzoneContext.season = season;
                notifyDataSetChanged();
                selectRedZoneWeek(season, week);
            }
        }

        public void showContent() {
            loading.setVisibility(GONE);
            error.setVisibility(GONE);
            list.setVisibility(VISIBLE);
        }

        public void showErrorMsg(String errorMsg) {
            loading.setVisibility(GONE);
            error.setVisibility(VISIBLE);
            list.setVisibility(GONE);
            error.setText(errorMsg);
        }
    }

    private class RedzoneHelper {
        private boolean mAutoPlayLive;
        /**
         * Offset passed with the current time to setTime when each game's live state is computed;
         * it defaults to 0.
         */
        private final long mTimeOffset = ParseUtil.parseLong(ConfigManager.getValue("redzoneLiveStartOffset"), 0);
        private long mTime;
        /**
         * Outputs of the last build call: found tells whether the stored selection survived, and
         * canAutoPlay tells whether auto-play is still pending, which onPostExecute reads back.
         */
        boolean found, canAutoPlay;

        RedzoneHelper() {
            this.mAutoPlayLive = ParseUtil.parseBoolean(ConfigManager.getValue("isAutoPlayRedZoneLive"));
        }

        void reset() {
            // Fixes one timestamp per pass, so every card evaluated in one runnable pass uses the
            // same time.
            this.mTime = System.currentTimeMillis();
        }

        /**
         * Refreshes a card only when game times changed or on setup. It keeps the stored selection
         * only if that week is in this season and is either not live or is available, and
         * otherwise clears the selection and notifies the listener. It auto-selects the live week
         * at most once, while it is allowed, and always reports a live week's availability.
         */
        void build(ScreenHolder holder, RedZoneWeeks weeks, String season, boolean setup, boolean canAutoPlay) {
            this.found = false;
            this.canAutoPlay = canAutoPlay;
            if (holder != null && weeks != null) {
                boolean isGamesTimeChanged = weeks.setTime(mTime, mTimeOffset);
                if (isGamesTimeChanged || setup) {
                    ArrayList<RedZoneWeeks.RedZoneWeek> totalWeeks = weeks.getTotalWeeks();
                    if (mRedzoneContext.id != null && mRedzoneContext.season != null && mRedzoneContext.season.equals(season)) {
                        for (RedZoneWeeks.RedZoneWeek totalWeek : totalWeeks) {
                            if (mRedzoneContext.id.equals(totalWeek.getId())) {
                                // A selected live week that is no longer available counts as not
                                // found, so the selection is cleared below.
                                found = !totalWeek.isLive() || totalWeek.isAvailable();
                                break;
                            }
                        }
                        if (!this.found) {
                            mRedzoneContext.id = null;
                            mRedzoneContext.season = null;
                            if (mEventsListener != null) {
                                mEventsListener.onRedZoneWeekSelected(null, null, false);
                            }
                        }
                    }
                    RedZoneWeeks.RedZoneWeek liveWeek = weeks.getLive();
                    if (liveWeek != null) {
                        // After the live week is auto-selected, canAutoPlay turns false; this is
                        // how the owning task learns not to auto-play again.
                        if (!this.found && this.canAutoPlay && this.mAutoPlayLive) {
                            this.canAutoPlay = false;
                            mRedzoneContext.id = liveWeek.getId();
                            mRedzoneContext.season = season;
                            selectRedZoneWeek(season, liveWeek);
                        }

                        if (mEventsListener != null) {
                            mEventsListener.onRedZoneGamesChanged(weeks, liveWeek.isAvailable());
                        }
                    }

                    holder.adapter.setRedZoneWeeks(totalWeeks, weeks, season);
                    holder.adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Loads one season's weeks for one gallery screen; mId routes the result to whichever holder
     * currently owns that screen.
     */
    private class RedZoneTask extends Task<RedZoneWeeks> {

        private long mId;

        private String mSeason;

        private boolean mIsCurrentSeason;

        /**
         * Stays true until an auto-play has happened for this task. If build auto-selects on the
         * first result, it becomes false and later refreshes never auto-play.
         */
        private boolean mFirstRefresh = true;

        public RedZoneTask() {
            super(mTaskContext);
        }

        public void reset(long id, String season, boolean isCurrentSeason) {
            this.mIsCurrentSeason = isCurrentSeason;
            this.mId = id;
            this.mSeason = season;
        }

        @Override
        protected boolean onPreExecute(boolean isRefresh) {
            return true;
        }

        @Override
        protected RedZoneWeeks doInBackground() throws NotFoundException, ConnectionException, ParserException {
            // Fills the season into the "redZoneFeedUrl" config template before parsing.
            final String redZoneUrl = ConfigManager.getValue("redZoneFeedUrl", null, new String[][]{{"season", mSeason}});
            return RedZoneWeeksParser.parse(redZoneUrl, mIsCurrentSeason, mSupportArchiveRedzone);
        }

        @Override
        protected void onError(TaskError error, boolean isRefresh) {
            // Errors during periodic refreshes are ignored so the last good list stays visible;
            // only a first load shows an error, using the "noDataMessage" config text when the
            // data is not found.
            if (!isRefresh) {
                String errorTxt = getResources().getString(R.string.CONNECTION_ERROR);
                if (error == TaskError.DATA_NOT_FOUND) {
                    errorTxt = ConfigManager.getValue("noDataMessage");
                }
                // The holder may be gone if the card was destroyed while loading, so the result is
                // dropped then.
                final ScreenHolder holder = getScreenHolder(mId);
                if (holder != null) {
                    holder.showErrorMsg(errorTxt);
                }
            }
        }

        @Override
        protected void onPostExecute(RedZoneWeeks weeks, boolean isRefresh) {
            final ScreenHolder holder = getScreenHolder(mId);
            if (holder != null) {
                holder.showContent();
                final RedzoneHelper helper = getRedzoneHelper();
                helper.reset();
                helper.build(holder, weeks, mSeason, true, mFirstRefresh);
                // Carries the helper's answer forward: true going in becomes false once the live
                // week is auto-selected, and false stays false.
                mFirstRefresh = helper.canAutoPlay;
                if (mIsCurrentSeason) {
                    // Only the current season starts the one-minute live re-evaluation that runs
                    // across all bound cards.
                    startRefreshHolders();
                }
            }
        }

        @Override
        protected boolean refreshable(RedZoneWeeks weeks, TaskError error) {
            // Ties repeated refreshing to the current-season flag set in reset, matching the
            // refresh-versus-execute choice made in refreshView.
            return mIsCurrentSeason;
        }
    }

    /**
     * Implemented by the host. Games-changed reports a live week's availability, and week-selected
     * passes nulls and false when a stored selection becomes invalid.
     */
    public interface EventsListener {

        void onRedZoneGamesChanged(RedZoneWeeks weeks, boolean ready);

        void onRedZoneWeekSelected(String season, RedZoneWeeks.RedZoneWeek week, boolean hasVideo);
    }
}
