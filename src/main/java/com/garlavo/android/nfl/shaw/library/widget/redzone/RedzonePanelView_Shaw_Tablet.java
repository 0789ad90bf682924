/*
 * Shows a tablet red zone panel as a ThreeCardsGallery of season screens, each holding a ListView
 * of red zone weeks that a background task loads. initialize must run after inflation, because
 * onFinishInflate finds the arrow and title views that resetSeason uses. It reads the season
 * settings, keeps only the current season and builds the gallery, which then calls back getCount,
 * getInitialPosition, createView and refreshView. refreshView ties a ScreenHolder to each view by
 * gallery id and runs a RedZoneTask for that id, whose result passes through RedzoneHelper.build
 * to update the shared RedzoneContext selection and the EventsListener. For the current season, a
 * runnable re-evaluates every loaded screen each 60 s until destroy.
 */
package com.garlavo.android.nfl.shaw.library.widget.redzone;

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

import com.garlavo.android.nfl.library.adapter.bean.RedzoneContext;
import com.garlavo.android.nfl.library.analytic.AnalyticsTracker;
import com.garlavo.android.nfl.library.analytic.param.RedZoneParams;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.RedZoneWeeks;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.parser.RedZoneWeeksParser;
import com.garlavo.android.nfl.library.widget.ThreeCardsGallery;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.android.nfl.shaw.library.adapter.RedZoneAdapter_Shaw_Tablet;
import com.garlavo.android.nfl.shaw.library.util.ShawSubscriptionUtil;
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

public class RedzonePanelView_Shaw_Tablet extends LinearLayout implements View.OnClickListener, ThreeCardsGallery.NormalGalleryAdapter<RelativeLayout> {

    private static final String DISPLAY_SEASONS_SEPARATOR = ",";
    /**
     * Interval in ms (60 s) of the runnable that re-evaluates loaded weeks against the clock
     * without fetching them again.
     */
    private static final long LIVE_REFRESH_FREQUENCY = 60000;
    /**
     * One hour in ms, given to ParseUtil.parseLong as the default for the "refreshFrequency"
     * config value.
     */
    private static final long DEFAULT_REFRESH_FREQUENCY = 3600000;

    /**
     * Shared by every screen's adapter: it carries the selected week id and season, so all screens
     * draw the same selection.
     */
    private RedzoneContext mRedzoneContext = new RedzoneContext();
    private RedzoneHelper mRedzoneHelper;

    private String[] mSeasons;
    private int mDefaultSeason;
    private boolean mSupportArchiveRedzone;
    /**
     * Holders keyed by gallery id, created lazily in getScreenHolder; tasks look up their screen
     * here when they finish.
     */
    private HashMap<Long, ScreenHolder> mScreenHolders;
    /**
     * Set by destroy and cleared by initialize; while set, the live runnable stops rescheduling
     * itself.
     */
    private boolean mDestoryed;
    private Runnable mRunnable;

    private LayoutInflater mLayoutInflater;
    private ThreeCardsGallery mGallery;
    private View mSeasonLeftButton, mSeasonRightButton;
    private TextView mSeasonTitle;
    private TaskContext mTaskContext;
    private AnalyticsTracker mAnalyticsTracker;
    /**
     * One reusable task per gallery id, so refreshing an id that already has a task resets that
     * task instead of adding another.
     */
    private HashMap<Long, RedZoneTask> mId2TaskRoster;
    private EventsListener mEventsListener;
    private BaseAccount mAccount;

    public RedzonePanelView_Shaw_Tablet(Context context, AttributeSet attrs) {
        super(context, attrs);

        mLayoutInflater = LayoutInflater.from(context);
        mId2TaskRoster = new HashMap<>();
        mAccount = CustomData.getCurrentInstance().getAccount();

        // The context gets its title prefix, inflater and date format here, before any
        // ScreenHolder creates an adapter from it.
        mRedzoneContext.titlePrefix = context.getString(R.string.REDZONE_TITLE_PREFIX);
        mRedzoneContext.layoutInflater = mLayoutInflater;
        mRedzoneContext.dateFormat = DateUtil.createDateFormater("EE, yyyy/MM/dd 'ET'");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mSeasonLeftButton = findViewById(R.id.redzone_left_btn);
        mSeasonRightButton = findViewById(R.id.redzone_right_btn);
        mSeasonTitle = (TextView) findViewById(R.id.redzone_season_title);

        // resetSeason enables and disables these buttons, so initialize must not run before
        // inflation has finished.
        mSeasonLeftButton.setOnClickListener(this);
        mSeasonRightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The left arrow passes true to translate and the right arrow passes false.
        if (id == R.id.redzone_left_btn) {
            mGallery.translate(true);
        } else if (id == R.id.redzone_right_btn) {
            mGallery.translate(false);
        }
    }

    @Override
    public int getCount() {
        // mSeasons is only set in initialize, which is also where the gallery that calls this is
        // created.
        return mSeasons.length;
    }

    @Override
    public int getInitialPosition() {
        return mDefaultSeason;
    }

    @Override
    public RelativeLayout createView(Context context) {
        return (RelativeLayout) mLayoutInflater.inflate(R.layout.shaw_nl_item_redzone_screen_row_tablet, null);
    }

    @Override
    public void refreshView(long id, RelativeLayout view, int pos) {
        //get the view holder
        final ScreenHolder screenHolder = getScreenHolder(id, view);
        //render the view
        screenHolder.loading.setVisibility(VISIBLE);
        // The screen stays in its loading state until the task's onPostExecute or onError switches
        // it.
        screenHolder.error.setVisibility(GONE);
        screenHolder.list.setVisibility(GONE);

        //apply season`s data
        final String season = mSeasons[pos];

        //clear adapter`s data
        screenHolder.adapter.setRedZoneWeeks(null, null, null);
        // Emptying the adapter first keeps a reused view from showing another season's weeks while
        // the new data loads.
        screenHolder.adapter.notifyDataSetChanged();
        //build the task or find the suitable refresh task to work
        RedZoneTask redZoneTask = mId2TaskRoster.get(id);
        // The first refresh of an id creates its task; later refreshes reuse it with new
        // parameters.
        if (redZoneTask == null) {
            redZoneTask = new RedZoneTask();
            mId2TaskRoster.put(id, redZoneTask);
        }
        // Because initialize leaves a single season at index 0, position 0 is the default season
        // and takes the repeating path.
        final boolean isCurrent = pos == mDefaultSeason;
        redZoneTask.reset(id, season, isCurrent);
        if (isCurrent) {//request for the live
            // The repeat interval comes from config and falls back to one hour; refreshable keeps
            // the task repeating only for the current season.
            final long refreshFrequency = ParseUtil.parseLong(ConfigManager.getValue("refreshFrequency"), DEFAULT_REFRESH_FREQUENCY);
            redZoneTask.refresh(refreshFrequency, true);
        } else {//just request for once
            // Other seasons are fetched once, with no periodic refresh.
            redZoneTask.execute();
        }
    }

    /**
     * Updates the title and arrows for the new position, then scrolls every screen's list back to
     * its first row.
     */
    @Override
    public void onScreenChanged(long id, RelativeLayout screen, int position) {
        //get the current season by position
        resetSeason(position);
        //scroll the holders to top
        if (mScreenHolders != null)
            for (ScreenHolder holder : mScreenHolders.values())
                holder.list.setSelection(0);
    }

    @Override
    public void destoryView(RelativeLayout view) {
        // Only this view's entry leaves the holder map, so the other screens' pending tasks still
        // find their holders. refreshView registers this view again.
        final ScreenHolder screenHolder = (ScreenHolder) view.getTag();
        if (screenHolder != null) {
            screenHolder.loading.setVisibility(VISIBLE);
            screenHolder.error.setVisibility(GONE);
            screenHolder.list.setVisibility(GONE);

            screenHolder.adapter.setRedZoneWeeks(null, null, null);
            screenHolder.adapter.notifyDataSetChanged();

            view.setTag(null);
        }
        if (mScreenHolders != null && screenHolder != null) {
            // The gallery id is not passed here, so the holder is removed by value from the map.
            mScreenHolders.values().remove(screenHolder);
        }
    }

    /**
     * Only asks the gallery to recompute its scroll; the orientation flag does not change the
     * behavior.
     */
    public void onOrientationChanged(boolean isHorizontal) {
        if (mGallery != null) mGallery.invalidateScroll();
    }

    public void initialize(TaskContext taskContext, AnalyticsTracker analyticsTracker) {
        mDestoryed = false;
        mTaskContext = taskContext;
        mAnalyticsTracker = analyticsTracker;
        mSupportArchiveRedzone = ParseUtil.parseBoolean(ConfigManager.getValue("supportArchiveRedzone"));
        // Seasons come as one comma-separated config string; for example "2019,2020,2021" yields
        // three entries.
        mSeasons = ConfigManager.getValue("redzoneDisplaySeasons").split(DISPLAY_SEASONS_SEPARATOR);
        // Without the index setting, the last season is the default; with three entries that is
        // index 2.
        mDefaultSeason = ParseUtil.parseInt(ConfigManager.getValue("readzoneCurrentSeasonIndex"), mSeasons.length - 1);
        // just show current season
        final String currentSeason = mSeasons[mDefaultSeason];
        mSeasons = new String[1];
        mSeasons[0] = currentSeason;
        // The index must match the one-element array, since getInitialPosition and refreshView
        // compare positions against it.
        mDefaultSeason = 0;
        //set the season
        resetSeason(mDefaultSeason);
        //reinitialize gallery
        resetGallery();
    }

    /**
     * The flag stops a run that is already executing from posting again, and removeCallbacks drops
     * the pending post.
     */
    public void destroy() {
        //set destroyed
        mDestoryed = true;
        //if there are redzone runnable, remove it
        if (mRunnable != null) removeCallbacks(mRunnable);
    }

    /**
     * Overrides the "isAutoPlayRedZoneLive" config value that the helper's constructor read; the
     * helper is created first if needed.
     */
    public void setAudioPlayRedzoneLive(boolean autoPlayLive) {
        getRedzoneHelper().mAutoPlayLive = autoPlayLive;
    }

    public void setEventsListener(EventsListener eventsListener) {
        mEventsListener = eventsListener;
    }

    private void resetSeason(int index) {
        //setting title
        mSeasonTitle.setText(mSeasons[index]);
        //setting arrows
        mSeasonLeftButton.setEnabled(index > 0);
        mSeasonRightButton.setEnabled(index < (mSeasons.length - 1));
    }

    private void resetGallery() {
        //re-initialize gallery
        if (mGallery != null) {
            mGallery.destory();
            removeView(mGallery);
        }
        // The old tasks belong to the old gallery's ids, so they are destroyed and the roster is
        // cleared; refreshView then creates new ones.
        if (!mId2TaskRoster.isEmpty()) {
            for (RedZoneTask task : mId2TaskRoster.values())
                task.destroy();
            mId2TaskRoster.clear();
        }

        // This view acts as the gallery's adapter, so the gallery calls back into getCount,
        // createView and refreshView.
        mGallery = new ThreeCardsGallery(getContext(), this, new DecelerateInterpolator());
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

    /**
     * Returns null until refreshView has registered the id, or after destoryView has removed its
     * holder.
     */
    private ScreenHolder getScreenHolder(long id) {
        return mScreenHolders != null ? mScreenHolders.get(id) : null;
    }

    /**
     * The holder is cached in the view's tag; on first use it is created, tagged and registered
     * under the id.
     */
    private ScreenHolder getScreenHolder(long id, View view) {
        ScreenHolder screenHolder = (ScreenHolder) view.getTag();
        if (screenHolder == null) {
            screenHolder = new ScreenHolder(view);
            view.setTag(screenHolder);
            if (mScreenHolders == null) mScreenHolders = new HashMap<>();
            mScreenHolders.put(id, screenHolder);
            return screenHolder;
        }
        return screenHolder;
    }

    /**
     * Redraws every screen, for example after a click changes the shared selection.
     */
    public void notifyDataSetChanged() {
        if (mScreenHolders != null) {
            for (ScreenHolder holder : mScreenHolders.values()) {
                holder.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Keeps a single runnable: if it already exists, its pending post is cancelled before
     * reposting, so only one chain runs. Each run rebuilds every holder with force false, so a
     * list changes only when setTime reports that the week states changed. Each current-season
     * task result restarts the 60 s wait.
     */
    private void startRefreshHolders() {
        if (mRunnable == null) {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!mDestoryed) {
                        Log.d("Redzone", "Refreshing Redzone live.");
                        if (mScreenHolders != null) {
                            RedzoneHelper redzoneHelper = getRedzoneHelper();
                            // The time is taken once per run, so every holder is judged against
                            // the same instant.
                            redzoneHelper.reset();
                            for (ScreenHolder holder : mScreenHolders.values()) {
                                redzoneHelper.build(holder,
                                        holder.adapter.getWeeks(),
                                        holder.adapter.getSeason(),
                                        false, false);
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

    /**
     * Reports the week's availability, live state, number and season to analytics, then tells the
     * listener that the user made the selection.
     */
    private void selectRedZoneWeek(String season, RedZoneWeeks.RedZoneWeek week) {
        final int weekIndex = week.getWeek();
        // tracking ...
        if (mAnalyticsTracker != null) {
            RedZoneParams params = new RedZoneParams();
            final boolean isAvailable = week.isAvailable();
            final boolean isLive = week.isLive();
            params.isAvailable = isAvailable;
            params.isLive = isLive;
            params.week = weekIndex;
            params.season = season;
            mAnalyticsTracker.trackRedZone(params);
        }
        // callback ...
        if (mEventsListener != null) {
            mEventsListener.onRedZoneWeekSelected(season, week, true);
        }
    }

    public static interface EventsListener {

        /**
         * build also calls this with null season and week, and fromUser false, when it clears a
         * selection that is no longer valid.
         */
        void onRedZoneWeekSelected(String season, RedZoneWeeks.RedZoneWeek week, boolean fromUser);

        /**
         * isOnline is the availability of the live week; build calls this only when a live week
         * exists.
         */
        void onRedZoneGamesChanged(RedZoneWeeks redZoneWeeks, boolean isOnline);

    }

    private class RedzoneHelper {

        /**
         * Set by reset; build compares week times against it, so reset has to be called before
         * build.
         */
        private long mTime;
        private boolean mAutoPlayLive;
        /**
         * Offset read from "redzoneLiveStartOffset", 0 when not set, and passed to setTime
         * together with mTime.
         */
        private final long mTimeOffset;
        /**
         * Output of build: it starts as the caller's value and becomes false only when build
         * auto-selects the live week.
         */
        boolean canAutoPlay;
        boolean found;

        RedzoneHelper() {
            mAutoPlayLive = ParseUtil.parseBoolean(ConfigManager.getValue("isAutoPlayRedZoneLive"));
            mTimeOffset = ParseUtil.parseLong(ConfigManager.getValue("redzoneLiveStartOffset"), 0L);
        }

        void reset() {
            mTime = System.currentTimeMillis();
        }

        void build(ScreenHolder screenHolder, RedZoneWeeks redZoneWeeks, String season, boolean force, boolean canAutoPlay) {
            boolean changed;
            found = false;
            this.canAutoPlay = canAutoPlay;
            if (screenHolder != null && redZoneWeeks != null) {
                // setTime tells whether the weeks' states changed at this time; without a change
                // or force, nothing below runs.
                changed = redZoneWeeks.setTime(mTime, mTimeOffset);
                if (changed || force) {
                    ArrayList<RedZoneWeeks.RedZoneWeek> weeks = redZoneWeeks.getTotalWeeks();
                    // The selection is only checked against this screen when it belongs to this
                    // screen's season.
                    if (mRedzoneContext.id != null &&
                            mRedzoneContext.season != null &&
                            mRedzoneContext.season.equals(season)) {
                        for (RedZoneWeeks.RedZoneWeek week : weeks) {
                            if (mRedzoneContext.id.equals(week.getId())) {
                                // The selected week stays valid unless it is live but not
                                // available. If its id is missing from the list, found stays false
                                // and the selection is cleared.
                                found = !week.isLive() || week.isAvailable();
                                break;
                            }
                        }
                        //if the selected week is no longer valid, reset the selection
                        if (!found) {
                            mRedzoneContext.id = null;
                            mRedzoneContext.season = null;
                            if (mEventsListener != null) {
                                mEventsListener.onRedZoneWeekSelected(null, null, false);
                            }
                        }
                    }
                    RedZoneWeeks.RedZoneWeek live = redZoneWeeks.getLive();
                    if (live != null) {
                        // Selects the live week when no valid selection was found, this call
                        // allows auto-play and auto-play is enabled. Clearing canAutoPlay tells
                        // the task that auto-play has been used.
                        if (!found && canAutoPlay && mAutoPlayLive) {
                            this.canAutoPlay = false;
                            mRedzoneContext.id = live.getId();
                            mRedzoneContext.season = season;
                            selectRedZoneWeek(season, live);
                        }
                        if (mEventsListener != null) {
                            mEventsListener.onRedZoneGamesChanged(redZoneWeeks, live.isAvailable());
                        }
                    }
                    // Adapter data is set after the selection work, so the redraw uses the updated
                    // context.
                    screenHolder.adapter.setRedZoneWeeks(weeks, redZoneWeeks, season);
                    screenHolder.adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Binds one gallery screen's loading, error and list views; its adapter shares mRedzoneContext
     * with every other screen.
     */
    private class ScreenHolder implements AdapterView.OnItemClickListener {

        public final View loading;
        public final TextView error;
        public final ListView list;
        public final RedZoneAdapter_Shaw_Tablet adapter;

        public ScreenHolder(View root) {
            loading = root.findViewById(R.id.loading);
            error = (TextView) root.findViewById(R.id.error);
            list = (ListView) root.findViewById(R.id.list);
            adapter = new RedZoneAdapter_Shaw_Tablet(mRedzoneContext);
            adapter.setBaseAccount(mAccount);
            list.setAdapter(adapter);
            list.setOnItemClickListener(this);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The subscription dialog is shown on every click, before the selection check.
            ShawSubscriptionUtil.showDialog(getContext());
            RedZoneWeeks.RedZoneWeek week = adapter.getItem(position);
            String redNewId = week.getId();
            String redNewSeason = adapter.getSeason();
            // select the week when it is live or differs from the current selection
            if (week.isLive() || mRedzoneContext.id == null ||
                    !mRedzoneContext.id.equals(redNewId) ||
                    mRedzoneContext.season == null ||
                    !mRedzoneContext.season.equals(redNewSeason)) {
                mRedzoneContext.id = redNewId;
                mRedzoneContext.season = redNewSeason;
                // Every screen is redrawn, since a selection on one screen changes what the others
                // highlight.
                notifyDataSetChanged();
                // tracking and callback ...
                selectRedZoneWeek(redNewSeason, week);
            }
        }

        public void showContent() {
            loading.setVisibility(GONE);
            error.setVisibility(GONE);
            list.setVisibility(VISIBLE);
        }

        public void showErrorMsg(String msg) {
            loading.setVisibility(GONE);
            error.setVisibility(VISIBLE);
            list.setVisibility(GONE);
            error.setText(msg);
        }
    }

    private class RedZoneTask extends Task<RedZoneWeeks> {

        private boolean mIsCurrentSeason;
        private long mId;
        private String mSeason;
        /**
         * Starts true and becomes false once a build auto-selects the live week, so later results
         * on this task no longer auto-play; reset does not restore it.
         */
        private boolean mFirstRefresh = true;

        public RedZoneTask() {
            super(mTaskContext);
        }

        @Override
        protected boolean onPreExecute(boolean background) {
            return true;
        }

        @Override
        protected RedZoneWeeks doInBackground() throws NotFoundException, ConnectionException, ParserException {
            // The season is given as a parameter to the "redZoneFeedUrl" config lookup to get this
            // season's feed URL.
            String dataURL = ConfigManager.getValue("redZoneFeedUrl",
                    null, new String[][]{{"season", mSeason}});
            return RedZoneWeeksParser.parse(dataURL, mIsCurrentSeason, mSupportArchiveRedzone);
        }

        @Override
        protected void onError(TaskError error, boolean background) {
            // When background is true, the error is not shown and the screen keeps its current
            // state.
            if (!background) {
                String errorString = getResources().getString(R.string.CONNECTION_ERROR);
                // Missing data shows the configured "noDataMessage" instead of the generic
                // connection error.
                if (error == TaskError.DATA_NOT_FOUND) {
                    errorString = ConfigManager.getValue("noDataMessage");
                }
                // The holder is found by id, so nothing is shown if destoryView has already
                // removed this screen.
                ScreenHolder screenHolder = getScreenHolder(mId);
                if (screenHolder != null) {
                    screenHolder.showErrorMsg(errorString);
                }
            }
        }

        @Override
        protected void onPostExecute(RedZoneWeeks redZoneWeeks, boolean background) {
            ScreenHolder screenHolder = getScreenHolder(mId);
            if (screenHolder != null) {
                screenHolder.showContent();

                RedzoneHelper redzoneHelper = getRedzoneHelper();
                redzoneHelper.reset();
                // force is true, so the adapter is filled even when setTime reports no change.
                redzoneHelper.build(screenHolder, redZoneWeeks, mSeason, true, mFirstRefresh);
                mFirstRefresh = redzoneHelper.canAutoPlay;
                if (mIsCurrentSeason) {
                    startRefreshHolders();
                }
            }
        }

        @Override
        protected boolean refreshable(RedZoneWeeks result, TaskError error) {
            // Only the current season's task repeats; other seasons run once.
            return mIsCurrentSeason;
        }

        /**
         * Must run before execute or refresh, since doInBackground and the callbacks read these
         * fields.
         */
        public void reset(long id, String season, boolean isCurrentSeason) {
            this.mIsCurrentSeason = isCurrentSeason;
            this.mId = id;
            this.mSeason = season;
        }
    }
}
