/*
 * Shows a Redzone page as a gallery of season cards, with this fragment acting as the
 * ThreeCardsGallery adapter and one radio tab per season kept in step with the visible card.
 * Configuration supplies the season list, and initComponet narrows it to the current season before
 * the tabs and gallery are built. When the gallery refreshes a card, a RedZoneTask kept per card
 * id loads that season's weeks in the background, and RedzoneHelper binds them to the card's
 * ScreenHolder and the Watch Live button. For the live season, a Handler re-evaluates every bound
 * card once a minute. Clicks on rows or Watch Live are tracked and then passed to the host
 * activity through EventsListener.
 */
package com.garlavo.android.nfl.shaw.library.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavo.android.nfl.library.adapter.bean.RedzoneContext;
import com.garlavo.android.nfl.library.analytic.param.RedZoneParams;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.RedZoneWeeks;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.fragment.NFLFragment;
import com.garlavo.android.nfl.library.parser.RedZoneWeeksParser;
import com.garlavo.android.nfl.library.util.NFLMessageUtil;
import com.garlavo.android.nfl.library.widget.ThreeCardsGallery;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.android.nfl.shaw.library.adapter.RedZoneAdapter_Shaw;
import com.garlavo.android.nfl.shaw.library.util.ShawSubscriptionUtil;
import com.garlavo.common.application.Log;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.DateUtil;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.fragment.BaseFragment;

import java.util.HashMap;

/**
 * Redzone Fragment
 */
public class RedzoneFragment_Shaw extends NFLFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ThreeCardsGallery.NormalGalleryAdapter<RelativeLayout> {

    private static final String DISPLAY_SEASONS_SEPARATOR = ",";
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour; used only when the "refreshFrequency" config value
     * cannot be parsed.
     */
    private static final long DEFAULT_REFRESH_FREQUENCY = 60 * 60 * 1000L;

    /**
     * 60 * 1000 = 60,000 ms, the period at which startRefreshHolders re-checks the week states on
     * the cards.
     */
    private static final long LIVE_REFRESH_FREQUENCY = 60 * 1000L;

    private RedzoneContext mRedzoneContext;

    private RadioGroup mTabsGroup;
    private ViewGroup mDetailsView;
    private ThreeCardsGallery mGallery;

    private String[] mSeasons;
    private int mDefaultSeason;
    /**
     * One task per gallery card id, reused across refreshView calls for that id and destroyed as a
     * group in resetGallery.
     */
    private HashMap<Long, RedZoneTask> mId2TaskRoster;
    private RedzoneHelper mRedzoneHelper;
    private EventsListener mEventsListener;
    private String mCurrentSeason;
    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * Maps card id to its holder, so tasks that finish later can find the card they load; an entry
     * is added in getScreenHolder(long, View) and removed in destoryView.
     */
    private HashMap<Long, ScreenHolder> mScreenHolders;
    private boolean mSupportArchiveRedzone;
    private Button mWatchLive;

    @Override
    public void onAttach(Activity activity) {
        // The host must implement EventsListener, because openVideo hands the selected week to it;
        // any other activity fails here with a ClassCastException.
        super.onAttach(activity);
        try {
            mEventsListener = (EventsListener) activity;
        } catch (ClassCastException e) {
            throw newClassCastException(activity, EventsListener.class);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.shaw_nl_page_redzone;
    }

    @Override
    protected void onCreate() {
        getAnalyticsTracker().trackRedzonePage();
        // The context is shared by every card's RedZoneAdapter_Shaw, so its title parts, inflater
        // and date format are filled before initComponet creates any card.
        mRedzoneContext = new RedzoneContext();
        mId2TaskRoster = new HashMap<Long, RedZoneTask>();

        mRedzoneContext.titlePrefix = getString(R.string.REDZONE_TITLE_PREFIX);
        mRedzoneContext.titleSuffix = getString(R.string.REDZONE_TITLE_SUFFIX);
        mRedzoneContext.layoutInflater = getInflater();
        mRedzoneContext.dateFormat = DateUtil.createDateFormater("EE, yyyy/MM/dd");

        initComponet();

        BaseAccount account = CustomData.getCurrentInstance().getAccount();
        // The permission message is shown only when the check returns a non-zero code and the
        // account also allows message 3.
        int code = account.checkMediaPermission(2, false);
        if (code != 0 && account.canShowMessage(3)) {
            NFLMessageUtil.showNFLMessage(getActivity(), 3);
        }
    }

    @Override
    public void onDestroyView() {
        // destroy also runs from onDestroy; a second removeCallbacks does nothing, so calling both
        // is harmless.
        destroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        destroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The tag is the live week that RedzoneHelper.build stores on the Watch Live button, the
        // only view that gets this listener.
        RedZoneWeeks.RedZoneWeek week = (RedZoneWeeks.RedZoneWeek) v.getTag();

        // The season is read and tracked only when the default index is inside mSeasons, but
        // openVideo runs either way with whatever mCurrentSeason already holds.
        if (mSeasons != null && mDefaultSeason < mSeasons.length) {
            mCurrentSeason = mSeasons[mDefaultSeason];
            trackOmnitureEvent(mCurrentSeason, week);
        }

        openVideo(week);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // The group's checked id gates the handling; when no button is checked it returns -1
            // and nothing is translated.
            final int lastId = mTabsGroup.getCheckedRadioButtonId();
            if (lastId >= 0) {
                final int length = mSeasons != null ? mSeasons.length : 0;

                // With at most two tabs the gallery moves by direction, not by index: children are
                // walked in order and the first one matching either id decides. Example with tabs
                // A and B, where B was checked: checking A finds A first, so translate(true);
                // checking B while A was checked finds A (the last id) first, so translate(false).
                if (length <= 2) {
                    final int currId = buttonView.getId();
                    final int c = mTabsGroup.getChildCount();
                    for (int i = 0; i < c; i++) {
                        final int childId = mTabsGroup.getChildAt(i).getId();
                        if (childId == currId) {
                            mGallery.translate(true);
                            break;
                        } else if (childId == lastId) {
                            mGallery.translate(false);
                            break;
                        }
                    }
                } else {
                    // With three or more tabs the tab's position maps straight to a card position,
                    // and an index outside the season range is ignored.
                    final int index = mTabsGroup.indexOfChild(buttonView);
                    if (index >= 0 && index < length) {
                        mGallery.translate(index);
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        // Card count equals the season count; after initComponet this is 1.
        return mSeasons.length;
    }

    @Override
    public int getInitialPosition() {
        return mDefaultSeason;
    }

    @Override
    public RelativeLayout createView(Context context) {
        // Inflated with no parent, so the gallery decides where and how the card is attached.
        return (RelativeLayout) getInflater().inflate(R.layout.nl_item_redzone_screen_row, null);
    }

    @Override
    public void refreshView(long id, RelativeLayout view, int pos) {
        // Every refresh starts the card in the loading state with an empty adapter, so data from
        // an earlier season or load is never shown while the new one loads.
        final ScreenHolder holder = getScreenHolder(id, view);
        holder.loading.setVisibility(View.VISIBLE);
        holder.error.setVisibility(View.GONE);
        holder.list.setVisibility(View.GONE);
        holder.adapter.setRedZoneWeeks(null, null, null);
        holder.adapter.notifyDataSetChanged();

        RedZoneTask redZoneTask = mId2TaskRoster.get(id);
        if (redZoneTask == null) {
            redZoneTask = new RedZoneTask();
            mId2TaskRoster.put(id, redZoneTask);
        }

        // Only the card at the default season position loads live data and keeps refreshing; other
        // positions load once through execute.
        final boolean hasLive = pos == mDefaultSeason;
        redZoneTask.reset(id, mSeasons[pos], hasLive);

        if (hasLive) {
            final String name = "refreshFrequency";
            final long defFrequency = DEFAULT_REFRESH_FREQUENCY;
            // The refresh period comes from the "refreshFrequency" config value, with one hour
            // passed as the default.
            long refreshFrequency = ParseUtil.parseLong(ConfigManager.getValue(name), defFrequency);

            redZoneTask.refresh(refreshFrequency, true);
        } else {
            redZoneTask.execute();
        }
    }

    @Override
    public void onScreenChanged(long id, RelativeLayout view, int pos) {
        // Keeps the checked tab in step with the card the gallery moved to; the tab listener then
        // fires as for a user tap.
        resetSeason(pos);
        if (mScreenHolders != null) {
            // Every bound card's list is scrolled back to its first row, not just the one now in
            // view.
            for (ScreenHolder holder : mScreenHolders.values()) {
                holder.list.setSelection(0);
            }
        }
    }

    @Override
    public void destoryView(RelativeLayout view) {
        // The holder comes from the view tag set in getScreenHolder; a view never refreshed has no
        // tag and is left alone.
        ScreenHolder holder = (ScreenHolder) view.getTag();
        if (holder != null) {
            holder.loading.setVisibility(View.VISIBLE);
            holder.error.setVisibility(View.GONE);
            holder.list.setVisibility(View.GONE);
            holder.adapter.setRedZoneWeeks(null, null, null);
            holder.adapter.notifyDataSetChanged();
            // Clearing the tag makes the next refreshView on this view build a fresh holder and
            // register it again.
            view.setTag(null);
        }

        if (mScreenHolders != null && holder != null) {
            // Only this view's entry is removed. A card re-enters the map when refreshView runs on
            // a view whose tag is empty.
            mScreenHolders.values().remove(holder);
        }
    }

    private void destroy() {
        // Only the live-refresh post is cancelled here; running tasks are destroyed only in
        // resetGallery.
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    private void initComponet() {
        mWatchLive = (Button) findViewById(R.id.redzone_WatchLive);
        mDetailsView = (ViewGroup) findViewById(R.id.redzone_DetailsView);
        mTabsGroup = (RadioGroup) findViewById(R.id.redzone_TabsGroup);

        mSupportArchiveRedzone = ParseUtil.parseBoolean(ConfigManager.getValue("supportArchiveRedzone"));
        // Seasons come from a comma-separated config value, for example "2013,2014,2015" gives
        // three entries.
        mSeasons = ConfigManager.getValue("redzoneDisplaySeasons").split(DISPLAY_SEASONS_SEPARATOR);

        // When the index value cannot be parsed, mSeasons.length - 1 is passed as the default, so
        // "2013,2014,2015" selects "2015" at index 2.
        mDefaultSeason = ParseUtil.parseInt(ConfigManager.getValue("readzoneCurrentSeasonIndex"), mSeasons.length - 1);

        // The list is reduced to the selected season alone, so from here on there is one tab, one
        // card, and the default position is 0.
        String currentSeason = mSeasons[mDefaultSeason];
        mSeasons = new String[1];
        mSeasons[0] = currentSeason;
        mDefaultSeason = 0;

        // Tabs must exist before resetSeason checks one, and the gallery is built last, after the
        // season list is final.
        resetTabs();
        resetSeason(mDefaultSeason);
        resetGallery();
    }

    private void resetSeason(int pos) {
        // The tab at pos must exist; with one tab, any pos other than 0 gives a null child and the
        // cast then fails.
        if (mTabsGroup != null) {
            ((RadioButton) mTabsGroup.getChildAt(pos)).setChecked(true);
        }
    }

    private void resetTabs() {
        // Old tabs are removed first so that tab index matches season index, which
        // onCheckedChanged relies on.
        mTabsGroup.removeAllViews();
        final int length = mSeasons.length;
        for (int i = 0; i < length; i++) {
            RadioButton tab = (RadioButton) getInflater().inflate(R.layout.nl_item_redzone_tab, mTabsGroup, false);
            tab.setText(mSeasons[i]);
            // Background depends on position, giving grouped left, middle and right segments; see
            // getTabBackground.
            tab.setBackgroundResource(getTabBackground(i, length));
            tab.setOnCheckedChangeListener(this);
            mTabsGroup.addView(tab, new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    @SuppressWarnings("deprecation")
    private void resetGallery() {
        if (mGallery != null) {
            mGallery.destory();
            mDetailsView.removeView(mGallery);
        }

        // Tasks from the previous gallery are destroyed and forgotten so none of them writes into
        // cards of the new gallery.
        if (!mId2TaskRoster.isEmpty()) {
            for (RedZoneTask task : mId2TaskRoster.values()) {
                task.destroy();
            }

            mId2TaskRoster.clear();
        }

        mGallery = new ThreeCardsGallery(getActivity(), this, new DecelerateInterpolator());
        // A new gallery is made on each call, with this fragment as its adapter and a decelerating
        // scroll animation.
        mGallery.setLimitScrolling(true);
        mDetailsView.addView(mGallery);
        System.gc();
    }

    private int getTabBackground(int posi, int length) {
        // A single tab gets the full background; otherwise with length 3, position 0 is left, 1 is
        // middle and 2 is right.
        if (length <= 1) {
            return R.drawable.nl_main_tab_background_full_state;
        } else if (posi == 0) {
            return R.drawable.nl_common_tab_left_state;
        } else if (posi < length - 1) {
            return R.drawable.nl_common_tab_middle_state;
        } else {
            return R.drawable.nl_common_tab_right_state;
        }
    }

    private ScreenHolder getScreenHolder(long id) {
        // Returns null once destoryView has dropped the card, which makes task callbacks for that
        // card do nothing.
        return mScreenHolders != null ? mScreenHolders.get(id) : null;
    }

    private ScreenHolder getScreenHolder(long id, View view) {
        Object  holder = view.getTag();
        // A holder is built and registered under id only when the view has none yet; a view that
        // already has one keeps it.
        if (holder == null) {
            holder = new ScreenHolder(view);
            view.setTag(holder);
            if (mScreenHolders == null) {
                mScreenHolders = new HashMap<Long, ScreenHolder>();
            }
            mScreenHolders.put(id, (ScreenHolder) holder);
        }
        return (ScreenHolder) holder;
    }

    private void openVideo(RedZoneWeeks.RedZoneWeek week) {
        // The host is told only for an available week and only when showDialog returns false.
        if ((week != null) && week.isAvailable() && !ShawSubscriptionUtil.showDialog(getActivity())) {
            if (mEventsListener != null) {
                mEventsListener.onOpenRedzoneVideo(mCurrentSeason, week);
            }
        }
    }

    private void trackOmnitureEvent(String season, RedZoneWeeks.RedZoneWeek redZoneWeek) {
        // Each analytics field is copied from the week; redZoneWeek must be non-null here, unlike
        // in openVideo.
        if (getAnalyticsTracker() != null) {
            RedZoneParams params = new RedZoneParams();
            boolean isAvaliable = redZoneWeek.isAvailable();
            boolean isLive = redZoneWeek.isLive();
            int week = redZoneWeek.getWeek();
            params.isAvailable = isAvaliable;
            params.isLive = isLive;
            params.week = week;
            params.season = season;
            getAnalyticsTracker().trackRedZone(params);
        }
    }

    private RedzoneHelper getRedzoneHelper() {
        // Created lazily, so the "redzoneLiveStartOffset" config value is read once, at first use.
        if (mRedzoneHelper == null) {
            mRedzoneHelper = new RedzoneHelper();
        }
        return mRedzoneHelper;
    }

    private void startRefreshHolders() {
        if (mHandler == null) {
            mHandler = new Handler();
        }

        // The runnable is built once; later calls remove its pending post before posting again, so
        // at most one post is ever waiting.
        if (mRunnable == null) {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!isDestroyed()) {
                        Log.d("Redzone", "Refreshing Redzone live.");
                        if (mScreenHolders != null) {
                            RedzoneHelper helper = getRedzoneHelper();
                            // reset is called once per tick, so all cards are judged against the
                            // same instant.
                            helper.reset();
                            for (ScreenHolder holder : mScreenHolders.values()) {
                                // Passing false means an adapter is rebound only when the weeks
                                // report that their state changed at this time.
                                helper.build(holder, holder.adapter.getWeeks(), holder.adapter.getSeason(), false);
                            }
                        }
                        // The runnable reposts itself each minute until the fragment is destroyed;
                        // destroy also removes any pending post.
                        mHandler.postDelayed(this, LIVE_REFRESH_FREQUENCY);
                    }
                }
            };
        } else {
            mHandler.removeCallbacks(mRunnable);
        }

        mHandler.postDelayed(mRunnable, LIVE_REFRESH_FREQUENCY);
    }

    public interface EventsListener {
        public void onOpenRedzoneVideo(String season, RedZoneWeeks.RedZoneWeek week);
    }

    private class RedzoneHelper {

        /**
         * Offset passed to RedZoneWeeks.setTime with every evaluation; it is 0 when the config
         * value cannot be parsed.
         */
        private final long mTimeOffset = ParseUtil.parseLong(ConfigManager.getValue("redzoneLiveStartOffset"), 0);
        private long mTime;

        RedzoneHelper() {
        }

        /**
         * Must run before build, since build uses mTime; otherwise every check would use time 0.
         */
        void reset() {
            mTime = System.currentTimeMillis();
        }

        void build(ScreenHolder holder, RedZoneWeeks weeks, String season, boolean changed) {
            if (holder != null && weeks != null) {
                // setTime runs before the check so that the week states are always updated, even
                // when changed forces a rebind.
                boolean weeksChanged = weeks.setTime(mTime, mTimeOffset);
                if (weeksChanged || changed) {
                    holder.adapter.setRedZoneWeeks(weeks.getArchives(), weeks, season);
                    holder.adapter.notifyDataSetChanged();
                    RedZoneWeeks.RedZoneWeek redZoneLive = weeks.getLive();
                    // The Watch Live button is changed only when the weeks have a live entry;
                    // otherwise it keeps its earlier tag, state and listener.
                    if (redZoneLive != null) {
                        mWatchLive.setTag(redZoneLive);
                        // An unavailable live week disables the button and removes its listener,
                        // so onClick can only see an available week.
                        if (redZoneLive.isAvailable()) {
                            mWatchLive.setEnabled(true);
                            mWatchLive.setOnClickListener(RedzoneFragment_Shaw.this);
                        } else {
                            mWatchLive.setEnabled(false);
                            mWatchLive.setOnClickListener(null);
                        }
                    }
                }
            }
        }
    }

    private class RedZoneTask extends BaseFragment.BaseTask<RedZoneWeeks> {

        private long mId;
        private String mSeason;
        private boolean mHasLive;

        /**
         * Must be called before each run, since one task object serves every load of the same
         * card.
         */
        public void reset(long id, String season, boolean hasLive) {
            mHasLive = hasLive;
            mId = id;
            mSeason = season;
        }

        @Override
        protected boolean onPreExecute(boolean refreshing) {
            return true;
        }

        @Override
        protected RedZoneWeeks doInBackground() throws NotFoundException, ConnectionException, ParserException {
            final String name = "redZoneFeedUrl";
            final String defVal = null;
            // The season is passed to ConfigManager as a named parameter for building the feed
            // URL.
            final String[][] params = new String[][]{{"season", mSeason}};

            String redZoneFeedUrl = ConfigManager.getValue(name, defVal, params);

            // mHasLive and the archive setting tell the parser which parts of the feed to produce.
            return RedZoneWeeksParser.parse(redZoneFeedUrl, mHasLive, mSupportArchiveRedzone);
        }

        @Override
        protected void onError(TaskError error, boolean refreshing) {
            // Errors during a periodic refresh are ignored, so an earlier good list stays visible;
            // only a first-load error replaces the loading view.
            if (!refreshing) {
                final ScreenHolder holder = getScreenHolder(mId);
                if (holder != null) {
                    String msg = null;
                    // A missing-data error shows the configurable "noDataMessage"; any other
                    // error, or a missing message, falls back to CONNECTION_ERROR.
                    if (error == TaskError.DATA_NOT_FOUND) {
                        msg = ConfigManager.getValue("noDataMessage");
                    }
                    if (msg == null) {
                        msg = getResources().getString(R.string.CONNECTION_ERROR);
                    }
                    holder.loading.setVisibility(View.GONE);
                    holder.error.setVisibility(View.VISIBLE);
                    holder.list.setVisibility(View.GONE);
                    holder.error.setText(msg);
                }
            }
        }

        @Override
        protected void onPostExecute(RedZoneWeeks result, boolean refreshing) {
            // When the card was destroyed while loading, no holder is found and the result is
            // dropped.
            ScreenHolder holder = getScreenHolder(mId);
            if (holder != null) {
                holder.loading.setVisibility(View.GONE);
                holder.error.setVisibility(View.GONE);
                holder.list.setVisibility(View.VISIBLE);

                RedzoneHelper helper = getRedzoneHelper();
                helper.reset();
                // true forces the rebind even if the weeks report no change, since the adapter was
                // cleared in refreshView.
                helper.build(holder, result, mSeason, true);
                if (mHasLive) {
                    // Each successful live load restarts the one-minute timer.
                    startRefreshHolders();
                }
            }
        }

        @Override
        protected boolean refreshable(RedZoneWeeks result, TaskError error) {
            // Only the live card's task reports itself refreshable.
            return mHasLive;
        }

    }

    private class ScreenHolder implements AdapterView.OnItemClickListener {

        public final View loading;
        public final TextView error;
        public final ListView list;

        public final RedZoneAdapter_Shaw adapter;

        public ScreenHolder(View view) {
            loading = view.findViewById(R.id.loading);
            error = (TextView) view.findViewById(R.id.error);
            list = (ListView) view.findViewById(R.id.list);

            // Each card gets its own adapter over the shared RedzoneContext, and the holder
            // handles its own row clicks.
            adapter = new RedZoneAdapter_Shaw(mRedzoneContext);
            list.setAdapter(adapter);
            list.setOnItemClickListener(this);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Season is taken from the card's adapter rather than the tab, so tracking and the
            // host get the season the row was loaded for.
            mCurrentSeason = adapter.getSeason();
            RedZoneWeeks.RedZoneWeek week = adapter.getItem(position);
            trackOmnitureEvent(mCurrentSeason, week);
            openVideo(week);
        }
    }
}
