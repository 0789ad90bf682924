/*
 * Shows a paged gallery of red zone seasons, one card per season, where each card loads that
 * season's weeks from a configured feed and lets the user open a week's video or the live stream.
 * Season names come from configuration and also become radio tabs. Checking a tab slides the
 * gallery, and a gallery page change checks the matching tab. refreshView ties each gallery card
 * id to a ScreenHolder and a reusable RedZoneTask in two id-keyed maps. Only the default season's
 * task repeats; once it delivers, a handler re-evaluates live state every minute and updates the
 * watch-live button.
 */
package com.garlavo.android.nfl.library.fragment.component;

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

import com.garlavo.android.nfl.library.adapter.RedZoneAdapter;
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
 * Serves as the click listener for the watch-live button, the checked-change listener for every
 * season tab, and the adapter that the gallery calls back for its card count, creation, refresh,
 * page change and teardown.
 */
public class RedzoneFragment extends NFLFragment implements
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        ThreeCardsGallery.NormalGalleryAdapter<RelativeLayout> {
    /**
     * One hour in milliseconds, used as the refresh period for the default season's task when the
     * "refreshFrequency" config value does not parse.
     */
    private static final long DEFAULT_REFRESH_FREQUENCY = 60 * 60 * 1000;

    /**
     * One minute in milliseconds, the delay between the handler's live re-evaluations.
     */
    private static final long LIVE_REFRESH_FREQUENCY = 60 * 1000;

    /**
     * Splits the "redzoneDisplaySeasons" config value, so "2011,2012,2013" yields three seasons
     * and three tabs.
     */
    private static final String DISPLAY_SEASONS_SEPARATOR = ",";

    /**
     * Must be implemented by the hosting activity; onAttach enforces this, and openVideo hands it
     * the chosen season and week.
     */
    public static interface EventsListener {
        void onOpenRedzoneVideo(String season, RedZoneWeeks.RedZoneWeek redzone);
    }

    private EventsListener mEventsListener;

    private Button mWatchLive;

    private ViewGroup mDetailsView;

    private RadioGroup mTabsGroup;

    private ThreeCardsGallery mGallery;

    private RedzoneContext mRedzoneContext;

    private Handler mHandler;

    private Runnable mRunnable;

    private RedzoneHelper mRedzoneHelper;

    /**
     * Keyed by gallery card id; lets a task find the holder of the card it loads for, and lets the
     * live runnable walk every visible card.
     */
    private HashMap<Long, ScreenHolder> mScreenHolders;

    /**
     * Keyed by gallery card id so each card reuses one task across refreshes; cleared when the
     * gallery is rebuilt.
     */
    private HashMap<Long, RedZoneTask> mId2TaskRoster;

    private String[] mSeasons;

    /**
     * Index into mSeasons of the season treated as current; only its card gets a repeating,
     * live-aware task.
     */
    private int mDefaultSeason;

    /**
     * Season passed to the listener on the next open, set just before each open by a list item
     * click or the live button.
     */
    private String mCurrentSeason;

    /**
     * When false, mSeasons is trimmed down to the default season alone.
     */
    private boolean mSupportArchiveRedzone;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A failed cast is rethrown through newClassCastException, naming the interface the
        // activity lacks.
        try {
            mEventsListener = (EventsListener) activity;
        } catch (ClassCastException e) {
            throw newClassCastException(activity, EventsListener.class);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.nl_page_redzone;
    }

    @Override
    protected void onCreate() {
        getAnalyticsTracker().trackRedzonePage();
        // The shared context's strings, inflater and date format are filled before initComponet
        // builds the gallery, since every card adapter is created from this context.
        mRedzoneContext = new RedzoneContext();
        mId2TaskRoster = new HashMap<Long, RedZoneTask>();
        mRedzoneContext.titlePrefix = getString(R.string.REDZONE_TITLE_PREFIX);
        mRedzoneContext.titleSuffix = getString(R.string.REDZONE_TITLE_SUFFIX);
        mRedzoneContext.layoutInflater = getInflater();
        mRedzoneContext.dateFormat = DateUtil.createDateFormater("EE, yyyy/MM/dd");
        initComponet();
        BaseAccount account = CustomData.getCurrentInstance().getAccount();
        int status = account.checkMediaPermission(2, false);
        // A nonzero media permission status shows the message only when the account also allows
        // it.
        if (status != 0 && account.canShowMessage(3))
            NFLMessageUtil.showNFLMessage(getActivity(), 3);
    }

    @Override
    public void onDestroyView() {
        // Both destruction callbacks call destroy; removing callbacks that are no longer pending
        // does nothing, so the second call is harmless.
        destroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        destroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // The live stream belongs to the default season, so the current season is taken from that
        // index, bounds-checked, before tracking; week -1 marks the event as live.
        if (mSeasons != null && mDefaultSeason < mSeasons.length) {
            mCurrentSeason = mSeasons[mDefaultSeason];
            trackOmnitureEvent(mCurrentSeason, -1, true);
        }
        // The tag is the live week that RedzoneHelper.build stores on the button.
        openVideo((RedZoneWeeks.RedZoneWeek) view.getTag());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking the previous button also reaches this listener, so only the newly checked one
        // drives the gallery.
        if (isChecked) {
            // Read as the previously checked button while the new check is handled; a negative id
            // means none was checked yet, and the gallery is then left alone.
            int lastChangedBtnId = mTabsGroup.getCheckedRadioButtonId();
            if (lastChangedBtnId >= 0) {
                int length = mSeasons != null ? mSeasons.length : 0;
                if (length <= 2) {
                    // With two tabs at most, slide towards whichever of the two buttons comes first
                    int currChangedBtnId = buttonView.getId();
                    // Example: new button at index 0 and old at index 1; the loop meets the new
                    // one first and calls translate(true), while the reverse order calls
                    // translate(false).
                    for (int j = 0, count = mTabsGroup.getChildCount(); j < count; j++) {
                        int buttonNextId = mTabsGroup.getChildAt(j).getId();
                        if (buttonNextId == currChangedBtnId) {
                            mGallery.translate(true);
                            break;
                        } else if (buttonNextId == lastChangedBtnId) {
                            mGallery.translate(false);
                            break;
                        }
                    }
                } else {
                    // With three or more tabs the gallery jumps straight to the tab's index,
                    // ignored if it falls outside the season count.
                    int position = mTabsGroup.indexOfChild(buttonView);
                    if (position >= 0 && position < length) {
                        mGallery.translate(position);
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        // Requires initComponet to have filled mSeasons first.
        return mSeasons.length;
    }

    @Override
    public int getInitialPosition() {
        return mDefaultSeason;
    }

    @Override
    public RelativeLayout createView(Context context) {
        // Inflated without a parent; the gallery attaches and positions it.
        RelativeLayout layout = (RelativeLayout) getInflater().inflate(R.layout.nl_item_redzone_screen_row, null);
        return layout;
    }

    @Override
    public void refreshView(long id, RelativeLayout view, int pos) {
        // The card is first reset to loading with an empty list, so data from the season it showed
        // before never lingers.
        ScreenHolder holder = getScreenHolder(id, view);
        holder.loading.setVisibility(View.VISIBLE);
        holder.error.setVisibility(View.GONE);
        holder.list.setVisibility(View.GONE);
        holder.adapter.setRedZoneWeeks(null, null, null);
        holder.adapter.notifyDataSetChanged();
        RedZoneTask task = mId2TaskRoster.get(id);
        if (task == null) {
            task = new RedZoneTask();
            mId2TaskRoster.put(id, task);
        }
        // Example: seasons "2012,2013" with default index 1; position 1 gets a repeating live
        // task, and position 0 loads once.
        boolean isNeedRefresh = pos == mDefaultSeason;
        task.reset(id, mSeasons[pos], isNeedRefresh);
        if (isNeedRefresh) {
            // The second argument is passed as true, and the period falls back to one hour when
            // the config value does not parse.
            task.refresh(ParseUtil.parseLong(ConfigManager.getValue("refreshFrequency"),
                    DEFAULT_REFRESH_FREQUENCY), true);
        } else {
            task.execute();
        }
    }

    @Override
    public void onScreenChanged(long id, RelativeLayout screen, int position) {
        // Keeps the checked tab in step with the page the gallery landed on, then every card's
        // list scrolls back to its first row.
        resetSeason(position);

        if (mScreenHolders != null) {
            for (ScreenHolder holders : mScreenHolders.values()) {
                holders.list.setSelection(0);
            }
        }
    }

    @Override
    public void destoryView(RelativeLayout view) {
        // The tag is cleared so this view gets a fresh holder on its next refresh. Only this
        // view's entry is then removed from the id map.
        ScreenHolder holder = (ScreenHolder) view.getTag();
        if (holder != null) {
            holder.loading.setVisibility(View.VISIBLE);
            holder.error.setVisibility(View.GONE);
            holder.list.setVisibility(View.GONE);
            holder.adapter.setRedZoneWeeks(null, null, null);
            holder.adapter.notifyDataSetChanged();
            view.setTag(null);
        }
        if (mScreenHolders != null && holder != null)
            mScreenHolders.values().remove(holder);
    }

    private void destroy() {
        // Only the live loop is stopped here; loading tasks are not touched.
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    private void initComponet() {
        mWatchLive = (Button) findViewById(R.id.redzone_WatchLive);
        mDetailsView = (ViewGroup) findViewById(R.id.redzone_DetailsView);
        mTabsGroup = (RadioGroup) findViewById(R.id.redzone_TabsGroup);
        mSupportArchiveRedzone = ParseUtil.parseBoolean(ConfigManager.getValue("supportArchiveRedzone"));
        // Seasons are read and optionally trimmed before the tabs are built, and the tabs exist
        // before resetSeason checks one by index.
        mSeasons = ConfigManager.getValue("redzoneDisplaySeasons").split(DISPLAY_SEASONS_SEPARATOR);
        // Without a parseable index the last season is the default, so "2011,2012,2013" defaults
        // to index 2, "2013".
        mDefaultSeason = ParseUtil.parseInt(ConfigManager.getValue("readzoneCurrentSeasonIndex"),
                                            mSeasons.length - 1);
        // Example: with archives off and default index 2 of three seasons, mSeasons becomes just
        // that season and the default index becomes 0.
        if (!mSupportArchiveRedzone) {
            String currentSeason = mSeasons[mDefaultSeason];
            mSeasons = new String[1];
            mSeasons[0] = currentSeason;
            mDefaultSeason = 0;
        }
        resetTabs();
        resetSeason(mDefaultSeason);
        resetGallery();
    }

    /**
     * Checking the tab fires onCheckedChanged, which moves the gallery when a tab was already
     * checked; a tab already checked fires nothing.
     */
    private void resetSeason(int position) {
        if (mTabsGroup != null) {
            ((RadioButton) mTabsGroup.getChildAt(position)).setChecked(true);
        }
    }

    private void resetTabs() {
        mTabsGroup.removeAllViews();
        for (int i = 0; i < mSeasons.length; i++) {
            RadioButton btn = (RadioButton) getInflater().inflate(R.layout.nl_item_redzone_tab, mTabsGroup, false);
            btn.setText(mSeasons[i]);
            btn.setBackgroundResource(getTabBackground(i, mSeasons.length));
            btn.setOnCheckedChangeListener(this);
            // Each tab gets weight 1, so all tabs share the group's width equally.
            mTabsGroup.addView(btn, new RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /**
     * The old gallery is destroyed and removed, and every task is destroyed and forgotten, so no
     * task outlives the card ids it was created for.
     */
    private void resetGallery()  {
        if (mGallery != null) {
            mGallery.destory();
            mDetailsView.removeView(mGallery);
        }
        if (!mId2TaskRoster.isEmpty()) {
            for (RedZoneTask task: mId2TaskRoster.values()) {
                task.destroy();
            }
            mId2TaskRoster.clear();
        }
        mGallery = new ThreeCardsGallery(getActivity(), this, new DecelerateInterpolator());
        mGallery.setLimitScrolling(true);
        mDetailsView.addView(mGallery);
        System.gc();
    }

    /**
     * Example: with three tabs, index 0 gets the left style, 1 the middle and 2 the right; a
     * single tab gets the full style.
     */
    private int getTabBackground(int index, int length) {
        return length <= 1 ? R.drawable.nl_main_tab_background_full_state
                     : (index == 0 ? R.drawable.nl_common_tab_left_state
                       : (index < length - 1 ? R.drawable.nl_common_tab_middle_state
                                             : R.drawable.nl_common_tab_right_state));
    }

    private ScreenHolder getScreenHolder(long id) {
        // Returns null once a card's holder has been removed, letting a late task skip its UI
        // update.
        return mScreenHolders != null ? mScreenHolders.get(id) : null;
    }

    private ScreenHolder getScreenHolder(long id, View screen) {
        // The holder is cached on the view's tag and registered under the id only when it is first
        // created.
        Object obj = screen.getTag();
        if (obj == null) {
            obj = new ScreenHolder(screen);
            screen.setTag(obj);
            if (mScreenHolders == null) {
                mScreenHolders = new HashMap<Long, ScreenHolder>();
            }
            mScreenHolders.put(id, (ScreenHolder) obj);
        }
        return (ScreenHolder) obj;
    }

    private void openVideo(RedZoneWeeks.RedZoneWeek redzone) {
        // Weeks that are missing or report unavailable are ignored, so nothing is tracked past
        // this point and no video opens.
        if (redzone == null || !redzone.isAvailable()) {
            return;
        }
        if (mEventsListener != null) {
            // mCurrentSeason is assigned by list item clicks and by the live button.
            mEventsListener.onOpenRedzoneVideo(mCurrentSeason, redzone);
        }
    }

    private void trackOmnitureEvent(String season, int week, boolean isLive) {
        RedZoneParams params = new RedZoneParams();
        params.isLive = isLive;
        // A week is recorded only for archive events with a non-negative week.
        if (!isLive && week >= 0)
            params.week = week;
        try {
            params.season = season;
        } catch (Exception e) {
        }
        getAnalyticsTracker().trackRedZone(params);
    }

    private RedzoneHelper getRedzoneHelper() {
        // Created lazily and shared by every task and by the live runnable; callers reset it first
        // so all holders in one pass use the same timestamp.
        if (mRedzoneHelper == null)
            mRedzoneHelper = new RedzoneHelper();
        return mRedzoneHelper;
    }

    private void startRefreshHolders() {
        // The handler and runnable are created once; a later call removes the pending post so only
        // one live loop is ever scheduled.
        if (mHandler == null)
            mHandler = new Handler();
        if (mRunnable == null) {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    // Each run reposts itself while the fragment is alive, so the loop continues
                    // until destroy removes it.
                    if (!isDestroyed()) {
                        Log.d("Redzone", "Refreshing Redzone live.");
                        if (mScreenHolders != null) {
                            RedzoneHelper helper = getRedzoneHelper();
                            helper.reset();
                            for (ScreenHolder holder : mScreenHolders.values()) {
                                // forceChanged is false, so only cards whose state changed with
                                // the clock are redrawn.
                                helper.build(holder, holder.adapter.getWeeks(), holder.adapter.getSeason(), false);
                            }
                        }
                        mHandler.postDelayed(this, LIVE_REFRESH_FREQUENCY);
                    }
                }
            };
        } else {
            mHandler.removeCallbacks(mRunnable);
        }
        mHandler.postDelayed(mRunnable, LIVE_REFRESH_FREQUENCY);
    }

    /**
     * One instance per gallery card, reused through reset when the card shows another season.
     */
    private class RedZoneTask extends BaseFragment.BaseTask<RedZoneWeeks> {
        private long mId;
        private String mSeason;
        private boolean mHasLive;

        public void reset(long id, String season, boolean hasLive) {
            mHasLive = hasLive;
            mId = id;
            mSeason = season;
        }

        @Override
        protected boolean onPreExecute(boolean refresh) {
            return true;
        }

        @Override
        protected RedZoneWeeks doInBackground() throws
                NotFoundException,
                ConnectionException,
                ParserException {
            // The card's season is substituted into the configured feed URL.
            String url = ConfigManager.getValue("redZoneFeedUrl", null, new String[][]{{"season", mSeason}});
            RedZoneWeeks info = RedZoneWeeksParser.parse(url, mHasLive, mSupportArchiveRedzone);
            return info;
        }

        @Override
        protected void onError(TaskError error, boolean refresh) {
            // Errors on a repeat refresh leave the current list in place; only a first load shows
            // the error text.
            if (!refresh) {
                ScreenHolder holder = getScreenHolder(mId);
                if (holder != null) {
                    String errorText = null;
                    // A missing feed shows the configured no-data message, and any other error, or
                    // a missing config message, shows the connection error string.
                    if (error == TaskError.DATA_NOT_FOUND) {
                        errorText = ConfigManager.getValue("noDataMessage");
                    }
                    if (errorText == null)
                        errorText = getResources().getString(R.string.CONNECTION_ERROR);
                    holder.loading.setVisibility(View.GONE);
                    holder.error.setVisibility(View.VISIBLE);
                    holder.list.setVisibility(View.GONE);
                    holder.error.setText(errorText);
                }
            }
        }

        @Override
        protected void onPostExecute(RedZoneWeeks result, boolean refresh) {
            // The holder may be gone if the card was torn down while loading.
            ScreenHolder holder = getScreenHolder(mId);
            if (holder != null) {
                holder.loading.setVisibility(View.GONE);
                holder.error.setVisibility(View.GONE);
                holder.list.setVisibility(View.VISIBLE);
                RedzoneHelper helper = getRedzoneHelper();
                helper.reset();
                helper.build(holder, result, mSeason, true);
                // Only the default season's task starts the one-minute live loop.
                if (mHasLive)
                    startRefreshHolders();
            }
        }

        @Override
        protected boolean refreshable(RedZoneWeeks result, TaskError error) {
            // Only the live, default-season task is refreshable, whatever the result or error.
            return mHasLive;
        }
    }

    /**
     * Wraps one card's loading, error and list views; the adapter is created here from the shared
     * context.
     */
    private class ScreenHolder implements AdapterView.OnItemClickListener {
        public final ListView list;
        public final TextView error;
        public final View loading;
        public final RedZoneAdapter adapter;

        public ScreenHolder(View view) {
            loading = view.findViewById(R.id.loading);
            error = (TextView) view.findViewById(R.id.error);
            list = (ListView) view.findViewById(R.id.list);
            adapter = new RedZoneAdapter(mRedzoneContext);
            list.setAdapter(adapter);
            list.setOnItemClickListener(this);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The season comes from the clicked card's adapter, so it matches the list that was
            // tapped.
            mCurrentSeason = adapter.getSeason();
            trackOmnitureEvent(mCurrentSeason, adapter.getItem(position).getWeek(), false);
            openVideo(adapter.getItem(position));
        }
    }

    private class RedzoneHelper {
        /**
         * Config offset, default 0, passed with the current time to setTime to decide each week's
         * live state.
         */
        private final long mTimeOffset = ParseUtil.parseLong(ConfigManager.getValue("redzoneLiveStartOffset"), 0);
        private long mTime;

        RedzoneHelper() {
        }

        void reset() {
            mTime = System.currentTimeMillis();
        }

        void build(ScreenHolder holder, RedZoneWeeks info, String season, boolean forceChanged) {
            if (holder == null || info == null) {
                return;
            }
            // setTime reports whether the weeks' state changed at this time; a first delivery
            // forces a redraw anyway.
            boolean changed = info.setTime(mTime, mTimeOffset);
            if (changed || forceChanged) {
                holder.adapter.setRedZoneWeeks(info.getArchives(), info, season);
                holder.adapter.notifyDataSetChanged();
                RedZoneWeeks.RedZoneWeek redzone = info.getLive();
                // With no live week the watch-live button keeps its previous tag, enablement and
                // listener.
                if (redzone != null) {
                    mWatchLive.setTag(redzone);
                    if (redzone.isAvailable()) {
                        mWatchLive.setEnabled(true);
                        mWatchLive.setOnClickListener(RedzoneFragment.this);
                    } else {
                        mWatchLive.setEnabled(false);
                        mWatchLive.setOnClickListener(null);
                    }
                }
            }
        }
    }
}
