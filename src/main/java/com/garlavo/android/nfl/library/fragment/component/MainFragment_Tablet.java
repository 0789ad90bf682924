/*
 * Drives a tablet main screen's schedule panel and pay-TV sign-in display, reporting everything to
 * the hosting activity through EventsListener. onCreate picks the default season and week from
 * CustomData, starts a weekly-games task when the schedule bar is available and starts a redzone
 * feed task when redzone is available. Redzone results are kept in a lazily built RedzoneHelper,
 * which is re-evaluated against the clock every minute on mHandler. When Adobe Pass is used, a
 * broadcast receiver rechecks authorization and pushes the provider name and logo, or clears them.
 * onDestroy stops both tasks and the per-minute loop.
 */
package com.garlavo.android.nfl.library.fragment.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.garlavo.android.adobepass.bean.NLMvpd;
import com.garlavo.android.adobepass.interfaces.NLMvpdSupporter;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerLogout;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.adobepass.NFLAdobePassAccount;
import com.garlavo.android.nfl.library.adobepass.NFLAdobePassConfigration;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.RedZoneWeeks;
import com.garlavo.android.nfl.library.bean.Seasons;
import com.garlavo.android.nfl.library.bean.WeeklyGames;
import com.garlavo.android.nfl.library.component.AbstractWeeklyGamesTaskManager;
import com.garlavo.android.nfl.library.holder.ScheduleBarHolder;
import com.garlavo.android.nfl.library.parser.RedZoneWeeksParser;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageFetchingCallback;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

public class MainFragment_Tablet extends MainFragment_Base {

    /**
     * The hosting activity must implement this. Passing null to the name and image callbacks
     * clears them. The WeeklyGames overload carries schedule data, while the Boolean overload
     * carries the live redzone week's availability.
     */
    public interface EventsListener extends MainFragment_Base.EventsListener_Base {

        void onFullScreenScheduleChanged(WeeklyGames wg);

        void onFullScreenScheduleChanged(Boolean availble);

        void onAdobePassNameChanged(String name);

        void onAdobePassImageChanged(Bitmap v);

    }

    /**
     * 1000 * 60 * 60 = 3,600,000 ms, one hour, passed to the redzone task's refresh call.
     */
    private static final long LIVE_REFRESH_FREQUENCY = 1000 * 60 * 60;
    /**
     * 1000 * 60 = 60,000 ms, one minute, the delay between local redzone re-evaluations.
     */
    private static final long DEFAULT_REFRESH_FREQUENCY = 1000 * 60;

    private String mSeasonValue;
    private Seasons.Season mSeason;
    private WeeklyGamesTask mWeeklyGamesTaskManager;
    private RedZoneLiveGameTask mRedZoneGameTask;
    private MyHandler mHandler;
    private Runnable mRunnable;
    private EventsListener mEventsListener;

    /**
     * Created once per fragment in onCreate and set as the indicator of every logo ImageTask.
     */
    private Object mIndicator;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mEventsListener = (EventsListener) activity;
        } catch (ClassCastException e) {
            // The activity's failed cast is rethrown as whatever newClassCastException builds,
            // naming the interface that was expected.
            throw newClassCastException(activity, EventsListener.class);
        }
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        mIndicator = new Object();
        // The handler must exist before the redzone task starts, because that task's onPostExecute
        // calls startRefreshRedzone, which posts to it.
        mHandler = new MyHandler();

        CustomData customData = CustomData.getCurrentInstance();
        Seasons seasons = customData.getSeasons();
        if (seasons != null) {
            Seasons.Season[] season = seasons.getSeason();
            int index = seasons.getDefaultSeasonIndex();
            if (season != null) {
                // The default season index is used directly as an array index, so it must lie
                // within the season array.
                mSeason = season[index];
                mSeasonValue = mSeason.getSeason();
                // mSeasonValue is set here, before any task runs, because RedZoneLiveGameTask
                // reads it in doInBackground. If seasons are missing it stays null.
                customData.setCurrentSeason(mSeasonValue);
            }
        }
        if (ScheduleBarHolder.isScheduleBarAvailable() && mSeason != null) {
            //---------------------------schedule bar task
            Seasons.Season season = mSeason;
            String seasonValue = season.getSeason();
            int index = season.getDefaultWeekIndex();
            Seasons.Season.Week[] weeks = season.getWeek();
            if (weeks != null && weeks.length > 0) {
                // The default week index is used unchecked; the length test above only rules out
                // an empty array.
                Seasons.Season.Week week = weeks[index];
                String weekValue = week.getValue();
                customData.setCurrentWeek(weekValue);
                customData.setCurrentWeekLabel(week.getLabel());
                mWeeklyGamesTaskManager = new WeeklyGamesTask(getTaskContext());
                mWeeklyGamesTaskManager
                        .reset(-1, -1, true,
                                seasonValue, true, week.getType(), weekValue,
                                getPeriodTexts());
                mWeeklyGamesTaskManager.refresh();
            }
        }
        //---------------------------redzone task
        if (ScheduleBarHolder.isRedzoneAvailable()) {
            mRedZoneGameTask =
                    new RedZoneLiveGameTask();
            // The redzone task is started even when no season was found.
            mRedZoneGameTask.refresh(LIVE_REFRESH_FREQUENCY, true);
        }

        if (NFLAdobePassConfigration.isUsingAdobepass()) {
            BroadcastReceiver mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onAdobepassChanged();
                }
            };
            IntentFilter filter =
                    new IntentFilter(Extras.key(K.ADOBE_PASS_RECEIVER.ACTION));
            // Each broadcast on the Adobe Pass action re-runs the authorization check.
            registerReceiver(mReceiver, filter);
            // Runs the check once immediately so the name and logo are set without waiting for a
            // broadcast.
            onAdobepassChanged();
        }
    }

    @Override
    public void onDestroy() {
        if (mWeeklyGamesTaskManager != null) {
            mWeeklyGamesTaskManager.destroy();
        }
        if (mRedZoneGameTask != null) {
            mRedZoneGameTask.destroy();
        }
        destroyRefreshRedzone();
        super.onDestroy();
    }

    private void onAdobepassChanged() {
        // Does nothing before onAttach has stored a listener.
        if (mEventsListener != null) {
            NFLAdobePassAccount account = NFLAdobePassAccount.getInstance();
            account.checkIsAuthZ(new NFLAdobePassAccount.NFLAdobeListenerCheckIsAuthZ() {
                @Override
                public void onSuccess() {
                    checkAuthorizationSuccess();
                }

                @Override
                public void onFailed(AdobeFailedSupporter.AdobeError adobeError) {
                    checkAuthorizationFailed();
                }
            });
        }
    }

    /**
     * The name and image are cleared at once, before logout finishes. The account page is then
     * shown whether logout succeeds or fails.
     */
    protected void checkAuthorizationFailed() {
        NFLAdobePassAccount.getInstance().logout(new AdobeListenerLogout() {
            @Override
            public void onFailed(AdobeFailedSupporter.AdobeError adobeError) {
                mEventsListener.onShowAccountPage(null);
            }

            @Override
            public void onSuccess() {
                mEventsListener.onShowAccountPage(null);
            }
        });
        mEventsListener.onAdobePassNameChanged(null);
        mEventsListener.onAdobePassImageChanged(null);
    }

    /**
     * Nothing is reported when no current MVPD is set. Otherwise the name callback always fires
     * and the image callback fires with either a bitmap or null.
     */
    protected void checkAuthorizationSuccess() {
        NFLAdobePassAccount account = NFLAdobePassAccount.getInstance();
        NLMvpd mvpd = account.getNFLAdobePassConfig().getCurrentMvpd();
        if (mvpd != null) {
            String provider = mvpd.getName();
            // Falls back to the Adobe MVPD's display name only when the MVPD's own name is null.
            // Both can be null, and the null then goes into the format string.
            if (provider == null && mvpd.getAdobeMvpd() != null) {
                provider = mvpd.getAdobeMvpd().getDisplayName();
            }
            String displayName = getString(R.string.ADOBEPASS_PROVIDER_LOGIN_INFO, provider);
            mEventsListener.onAdobePassNameChanged(displayName);
            String id = mvpd.getId();
            // A blank id skips the logo fetch and clears the image instead.
            if (!StringUtil.isAllBlankSpace(id)) {
                String logoUrl = mvpd.getLogoUrl(NLMvpdSupporter.NLMvpdLogoType.LIGHT_BG);
                Callback callback = new Callback(mEventsListener);
                ImageTask imageTask = ImageTask.obtain(getImageTaskContext());
                imageTask.callback = callback;
                imageTask.uri = logoUrl;
                imageTask.indicator = mIndicator;
                ImageFetcher fetcher = ImageFetcher.getTemporaryFetcher();
                fetcher.execute(imageTask);
                // If the fetch completed during execute, the callback has already delivered the
                // bitmap and used is true. Otherwise the image is cleared now and the bitmap
                // arrives later if the fetch succeeds.
                if (!callback.used) {
                    mEventsListener.onAdobePassImageChanged(null);
                }
            } else {
                mEventsListener.onAdobePassImageChanged(null);
            }
        }
    }

    /**
     * Static so it holds only the listener, not the fragment. Only completion is acted on; start,
     * failure and cancel are ignored.
     */
    private static class Callback implements ImageFetchingCallback {
        boolean used = false;
        private EventsListener mEventsListener;

        Callback(EventsListener listener) {
            mEventsListener = listener;
        }

        @Override
        public void onFetchingStarted(ImageTask imageTask) {

        }

        @Override
        public void onFetchingFailed(ImageTask imageTask, int reason) {

        }

        @Override
        public void onFetchingCanceled(ImageTask imageTask) {

        }

        @Override
        public void onFetchingCompleted(ImageTask imageTask, Bitmap bitmap) {
            if (mEventsListener != null) {
                // Set before notifying so checkAuthorizationSuccess can tell whether a synchronous
                // completion already sent the image.
                used = true;
                mEventsListener.onAdobePassImageChanged(bitmap);
            }
        }
    }

    private class WeeklyGamesTask extends AbstractWeeklyGamesTaskManager {

        public WeeklyGamesTask(TaskContext taskContext) {
            super(taskContext);
        }

        @Override
        public void onError(TaskError taskError, boolean refreshing) {

        }

        /**
         * Forwards each result, refreshes included, straight to the listener.
         */
        @Override
        public void onPostExecute(WeeklyGames weeklyGames, boolean refreshing) {
            if (mEventsListener != null) {
                mEventsListener.onFullScreenScheduleChanged(weeklyGames);
            }
        }
    }

    /**
     * Loads the season's redzone weeks, hands them to RedzoneHelper and starts the per-minute
     * re-evaluation loop. refreshable returns true for any data or error.
     */
    private class RedZoneLiveGameTask extends Task<RedZoneWeeks> {

        public RedZoneLiveGameTask() {
            super(MainFragment_Tablet.this.getTaskContext());
        }

        @Override
        protected boolean onPreExecute(boolean refreshing) {
            return true;
        }

        @Override
        protected RedZoneWeeks doInBackground()
                throws NotFoundException, ConnectionException, ParserException {
            // The feed address comes from the redzoneFeedUrl config entry, given the current
            // season value under the name season.
            String value = ConfigManager.getValue("redZoneFeedUrl", null,
                    new String[][]{
                            {"season", mSeasonValue}
                    });
            return RedZoneWeeksParser.parse(value, true,
                    ParseUtil
                            .parseBoolean(ConfigManager.getValue("supportArchiveRedzone")));
        }

        @Override
        protected void onPostExecute(RedZoneWeeks data, boolean refreshing) {
            RedzoneHelper redzoneHelper = getRedzoneHelper();
            redzoneHelper.reset();
            // The order matters: reset snapshots the current time first, then the new weeks are
            // stored, then build evaluates them against that time.
            redzoneHelper.resetWeeklyRedzone(data);
            redzoneHelper.build();
            // Called after every successful load, and it replaces any pending run rather than
            // adding a second one.
            startRefreshRedzone();
        }

        @Override
        protected void onError(TaskError taskError, boolean refreshing) {

        }

        @Override
        protected boolean refreshable(RedZoneWeeks data, TaskError error) {
            return true;
        }
    }

    /**
     * Evaluates the latest redzone weeks against the current time. The offset is read once, when
     * getRedzoneHelper first builds this object, from redzoneLiveStartOffset with 0 as the
     * fallback passed in.
     */
    private class RedzoneHelper {
        private long mTime;
        private final long mTimeOffset =
                ParseUtil.parseLong(ConfigManager.getValue("redzoneLiveStartOffset"), 0L);
        private RedZoneWeeks mRedZoneWeeks;

        private void reset() {
            mTime = System.currentTimeMillis();
        }

        private void resetWeeklyRedzone(RedZoneWeeks redZoneWeeks) {
            mRedZoneWeeks = redZoneWeeks;
        }

        /**
         * Reports only when setTime finds a live week and getLive returns it; no message is sent
         * when nothing is live.
         */
        private void build() {
            if (mRedZoneWeeks != null) {
                boolean haveLive = mRedZoneWeeks.setTime(mTime, mTimeOffset);
                if (haveLive) {
                    RedZoneWeeks.RedZoneWeek live = mRedZoneWeeks.getLive();
                    if (live != null && mEventsListener != null) {
                        mEventsListener.onFullScreenScheduleChanged(Boolean.valueOf(live.isAvailable()));
                    }
                }
            }
        }
    }

    /**
     * Lazily creates a single helper, so the task and the per-minute runnable share the same
     * stored weeks.
     */
    private RedzoneHelper getRedzoneHelper() {
        if (mRedzoneHelper == null) {
            mRedzoneHelper = new RedzoneHelper();
        }
        return mRedzoneHelper;
    }

    private RedzoneHelper mRedzoneHelper;

    /**
     * Returns five resource strings in this fixed order (LIVE_PERIOD_1 to 4, then LIVE_PERIOD_OT),
     * passed to the weekly-games task's reset.
     */
    private String[] getPeriodTexts() {
        String[] texts = {getString(R.string.LIVE_PERIOD_1), getString(R.string.LIVE_PERIOD_2),
                getString(R.string.LIVE_PERIOD_3), getString(R.string.LIVE_PERIOD_4),
                getString(R.string.LIVE_PERIOD_OT)};
        return texts;
    }

    /**
     * Keeps at most one pending run. The first call builds the runnable; later calls cancel the
     * queued run before posting again. Each run re-snapshots the time and rebuilds from the stored
     * weeks without refetching, then queues itself again 60,000 ms later. It stops once
     * isDestroyed reports true.
     */
    private void startRefreshRedzone() {
        if (mRunnable == null) {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!isDestroyed()) {
                        RedzoneHelper helper = getRedzoneHelper();
                        helper.reset();
                        helper.build();
                        mHandler.postDelayed(this, DEFAULT_REFRESH_FREQUENCY);
                    }
                }
            };
        } else {
            mHandler.removeCallbacks(mRunnable);
        }
        mHandler.postDelayed(mRunnable, DEFAULT_REFRESH_FREQUENCY);
    }

    /**
     * Cancels any queued per-minute run so it cannot fire after onDestroy.
     */
    private void destroyRefreshRedzone() {
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * HandlerLeak suppresses Android lint's warning about a non-static inner Handler. This handler
     * adds no message handling and is used only to post and remove runnables.
     */
    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
}
