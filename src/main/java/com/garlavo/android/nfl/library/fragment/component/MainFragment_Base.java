/*
 * Forms the abstract base of a headless main-screen fragment that relays account, country,
 * preview, score and free-game events to its host activity through EventsListener_Base. On
 * activity creation it reads parameters, registers broadcast receivers, asks for a location fix
 * unless the arguments report one, may start a periodic availability check, and runs the account
 * logic once. Each account broadcast re-enters onAccountChanged. That method keeps the last user
 * name and country in fields, so only real changes fire callbacks, and it restarts the account
 * polling task. Results from that task can send the same account broadcast back, which closes the
 * loop.
 */
package com.garlavo.android.nfl.library.fragment.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.NFLAccountManager;
import com.garlavo.android.nfl.library.adobepass.NFLAdobePassConfigration;
import com.garlavo.android.nfl.library.analytic.param.OrientationParams;
import com.garlavo.android.nfl.library.bean.Block;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.fragment.NFLFragment;
import com.garlavo.android.nfl.library.util.LocationUtil;
import com.garlavo.android.nfl.library.util.NFLMessageUtil;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

/**
 * Implements LocationListener so the fragment can pass itself to
 * LocationUtil.requestLocationUpdates and to LocationManager.removeUpdates.
 */
abstract class MainFragment_Base extends NFLFragment implements LocationListener {
    /**
     * Assigned only in onCreate. Later account broadcasts re-read this same object instead of
     * fetching a new one from CustomData.
     */
    protected BaseAccount mAccount;

    private EventsListener_Base mEventsListener_Base;
    /**
     * The one polling task in use. It is destroyed before it is replaced, so repeated account
     * changes never leave two tasks polling.
     */
    private ChechAccountTask mChechAccountTask;
    private CheckBlockTask mCheckBlockTask;
    /**
     * Last user name seen, compared case-insensitively so only a real change of user triggers a
     * games refresh.
     */
    private String mUserName;
    private String mLastCountry;
    /**
     * Stays false until the first onAccountChanged, which makes that first call report the country
     * even when it is null.
     */
    private boolean mHasCountry;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement EventsListener_Base. Otherwise attaching fails with
            // the exception built by newClassCastException.
            mEventsListener_Base = (EventsListener_Base) activity;
        } catch (ClassCastException e) {
            throw newClassCastException(activity, EventsListener_Base.class);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Parameters are read before onCreate so that the setup below can use them.
        readParameters();

        onCreate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null gives this fragment no view of its own; it only coordinates events for
        // the host.
        return null;
    }

    @Override
    protected int getLayout() {
        return -1;
    }

    @Override
    protected void onCreate() {
        // Receivers are registered before the first onAccountChanged, so account broadcasts sent
        // from then on are handled.
        registerBroadcast();

        mHasCountry = false;
        mAccount = CustomData.getCurrentInstance().getAccount();

        initLocation();
        initBlock();
        // The first run passes true, so a user without permission is sent to the account page at
        // start-up.
        onAccountChanged(true, null);
    }

    @Override
    public void onDestroy() {
        // Stops location updates before the fragment goes away, so the manager no longer calls
        // back into this listener.
        removeLocationUpdates();

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Any orientation other than landscape, including undefined, is tracked as false.
        boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        getAnalyticsTracker().trackOrientation(new OrientationParams(landscape));
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first non-null fix ends updates. The location itself is not kept here.
        if (location != null) {
            removeLocationUpdates();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    private void initLocation() {
        boolean hasValidLocation = false;
        Bundle arguments = getArguments();
        if (null != arguments) {
            // Defaults to false, so missing arguments or a missing key both lead to a location
            // request.
            hasValidLocation = arguments.getBoolean(Extras.key(K.MAIN.HAS_VALID_LOCATION), hasValidLocation);
        }
        if (!hasValidLocation) {
            LocationUtil.requestLocationUpdates(getActivity(), this);
        }
    }

    private void initBlock() {
        // Boolean.valueOf yields true only for the text "true" in any case. A null or other value
        // skips the availability check entirely.
        if (Boolean.valueOf(ConfigManager.getValue("gameRewindDisableVideo"))) {
            String url = ConfigManager.getValue("locServer_AppAvail");
            if (!StringUtil.isBlankSpace(url)) {
                mCheckBlockTask = new CheckBlockTask(getTaskContext(), url);
                String disableVideo = ConfigManager.getValue("disableVideo");
                // The default interval is 300 seconds, or 300000 ms. The disableVideo value counts
                // seconds, so "60" gives 60000 ms.
                long ms = 300 * 1000;
                if (!StringUtil.isBlankSpace(disableVideo)) {
                    ms = Long.valueOf(disableVideo) * 1000;
                }
                mCheckBlockTask.refresh(ms, true);
            }
        }
    }

    private void onAccountChanged(boolean showAccountPage, Bundle extra) {
        if (mEventsListener_Base != null) {
            String userName = mAccount.getUserName();
            // For example, "Bob" followed by "bob" gives no refresh. A name changing to null
            // refreshes once, and null followed by null does nothing.
            if (userName != null && !userName.equalsIgnoreCase(mUserName)) {
                mUserName = userName;
                mEventsListener_Base.onRefreshGamesImmediately();
            } else if (userName == null && mUserName != null) {
                mUserName = userName;
                mEventsListener_Base.onRefreshGamesImmediately();
            }

            // VIP accounts are treated as having no country. Otherwise " ca " becomes "CA", and a
            // blank value becomes null.
            String country = mAccount.isVIP() ? null : mAccount.getCountry();
            if (country != null) {
                country = country.trim().toUpperCase();
                if (country.length() <= 0) {
                    country = null;
                }
            }
            boolean changed = false;
            // The country is reported on the first call regardless of its value. After that, "CA"
            // then "CA" reports nothing, while "CA" then null reports null.
            if (!mHasCountry) {
                changed = true;
                mHasCountry = true;
            } else {
                if (country == null) {
                    if (mLastCountry != null) {
                        changed = true;
                    }
                } else if (!country.equals(mLastCountry)) {
                    changed = true;
                }
            }
            if (changed) {
                mLastCountry = country;
                mEventsListener_Base.onCountryChanged(mLastCountry);
            }
        }

        // The old poller is destroyed even when no new one is started, so losing the subscription
        // stops polling.
        if (mChechAccountTask != null) {
            mChechAccountTask.destroy();
        }
        // Polling runs only for subscribed accounts that are not on the Adobe Pass path, at the
        // account's own session poll interval.
        if (mAccount.hasSubscription() && !NFLAdobePassConfigration.isUsingAdobepass()) {
            mChechAccountTask = new ChechAccountTask();
            mChechAccountTask.refresh(mAccount.getSessionPollInterval(), true);
        }

        if (mEventsListener_Base != null) {
            long remainingPreviewMillis = mAccount.remainingPreviewMillis();
            // A value of -1 means the preview is disabled and 0 means it has ended. Any other
            // value starts the preview with the remaining time and the total duration.
            if (remainingPreviewMillis == -1) {
                mEventsListener_Base.onPreviewDisabled();
            } else if (remainingPreviewMillis == 0) {
                mEventsListener_Base.onPreviewStopped();
            } else {
                mEventsListener_Base.onPreviewStarted(remainingPreviewMillis, mAccount.getPreviewDuration());
            }
        }

        if (showAccountPage) {
            showAccountPage(extra);
        }
    }

    private void showAccountPage(Bundle extra) {
        // The account page is requested only when the account lacks permission. Users with
        // permission see nothing, even when the caller asked for the page.
        if (mEventsListener_Base != null && !mAccount.hasPermission()) {
            mEventsListener_Base.onShowAccountPage(extra);
        }
    }

    private void showAccountErrorDialog(int errorCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.ALERT_DIALOG_TITLE_ALERT);
        // Only codes 1 and 2 have a message, and any other code throws. The polling task calls
        // this only with code 1.
        if (errorCode == 1) {
            builder.setMessage(R.string.ACCOUNT_ERROR_NO_ACCESS);
        } else if (errorCode == 2) {
            builder.setMessage(R.string.ACCOUNT_ERROR_BLACKOUT);
        } else {
            throw new IllegalArgumentException("Error accountCode.");
        }
        // Dismissing the dialog by either the OK button or cancel leads to the same
        // permission-gated account page.
        builder.setNegativeButton(R.string.ALERT_DIALOG_BUTTON_OK, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                showAccountPage(null);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                showAccountPage(null);
            }
        });
        builder.show();
    }

    private void removeLocationUpdates() {
        Context context = getActivity();
        if (context != null) {
            LocationManager locationManager = LocationUtil.getLocationManager(context);
            if (null != locationManager) {
                locationManager.removeUpdates(this);
            }
        }
    }

    private void registerBroadcast() {
        registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // If the extra is absent it defaults to true, so a plain account broadcast also
                // shows the account page when permission is missing.
                boolean showAccountPage = intent.getBooleanExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), true);
                onAccountChanged(showAccountPage, intent.getExtras());
            }
        }, new IntentFilter(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));

        // Both this action and the next open the account page directly, without checking
        // permission, and pass along the intent's extras.
        registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (mEventsListener_Base != null) {
                    mEventsListener_Base.onShowAccountPage(intent.getExtras());
                }
            }
        }, new IntentFilter(Extras.key(K.MESSAGE.ACTION_SHOW_ACCOUNT)));

        registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (mEventsListener_Base != null) {
                    mEventsListener_Base.onShowAccountPage(intent.getExtras());
                }
            }
        }, new IntentFilter(Extras.key(K.SHOW_ACCOUNT_PAGE_RECEIVER.ACTION)));

        registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (mEventsListener_Base != null) {
                    // The stored display-scores setting is read here rather than anything carried
                    // in the intent.
                    boolean showScore = SettingsUtil.getDisplayScores(getActivity());
                    mEventsListener_Base.onScoreChanged(showScore);
                }
            }
        }, new IntentFilter(Extras.key(K.SCORES_RECEIVER.ACTION)));

        registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (mEventsListener_Base != null) {
                    mEventsListener_Base.onShowFreeGame(intent.getExtras());
                }
            }
        }, new IntentFilter(Extras.key(K.FREEGAME.ACTION_SHOW_FREEGAME_VIEW)));

        registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (mEventsListener_Base != null) {
                    mEventsListener_Base.onShowFreeGamePage();
                }
            }
        }, new IntentFilter(Extras.key(K.FREEGAME.ACTION_SHOW_FREEGAME_PAGE)));
    }

    private class CheckBlockTask extends Task<Block> {
        private final String url;

        public CheckBlockTask(final TaskContext taskContext, final String url) {
            super(taskContext);
            this.url = url;
        }

        @Override
        protected boolean onPreExecute(boolean refresh) {
            return true;
        }

        @Override
        protected Block doInBackground() throws NotFoundException, ConnectionException, ParserException {
            // Fetches the URL and fills a new Block. Connection or parse failures go to onError,
            // which ignores them.
            return CommonParser.parse(url, new Block());
        }

        @Override
        protected void onPostExecute(Block block, boolean refresh) {
            // The blocked state is the inverse of availability. It is stored in CustomData and
            // broadcast only when it differs from the stored value, so repeated identical results
            // stay silent.
            boolean isBlock = !block.isAvailable();
            boolean isBlock_old = CustomData.getCurrentInstance().isGameRewindIsBlock();
            if (isBlock_old != isBlock) {
                CustomData.getCurrentInstance().setGameRewindIsBlock(isBlock);
                Intent intent = new Intent(Extras.key(K.BLOCK.ACTION));
                intent.putExtra(Extras.key(K.BLOCK.BLOCK), isBlock);
                getActivity().sendBroadcast(intent);
            }
        }

        @Override
        protected boolean refreshable(Block block, TaskError error) {
            // Always returns true, so the check keeps repeating whatever the result or error.
            return true;
        }

        @Override
        protected void onError(TaskError error, boolean refresh) {

        }
    }

    private class ChechAccountTask extends Task<Integer> {

        public ChechAccountTask() {
            // Uses the enclosing fragment's task context, so the poller is tied to this fragment.
            super(getTaskContext());
        }

        @Override
        protected boolean onPreExecute(boolean refresh) {
            return true;
        }

        @Override
        protected Integer doInBackground() throws NotFoundException, ConnectionException,
                ParserException {
            return NFLAccountManager.checkAccount();
        }

        @Override
        protected void onPostExecute(Integer code, boolean refresh) {
            // Code 1 clears the account and broadcasts an account change with the page suppressed,
            // so onAccountChanged runs first and the dialog then leads to the page. Code 2 shows
            // message 5 to users who are not VIP. Code 3 marks no product access and broadcasts
            // with the page requested. Code 0 and any other code do nothing here.
            switch (code) {
                case 1:
                    NFLAccountManager.clearAccount();

                    Intent intent = new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
                    intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), false);
                    getActivity().sendBroadcast(intent);

                    showAccountErrorDialog(code);

                    break;
                case 2:
                    if (!mAccount.isVIP()) {
                        NFLMessageUtil.showNFLMessage(getActivity(), 5);
                    }
                    break;
                case 3:
                    mAccount.setNoProductAccess(true);

                    intent = new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
                    intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), true);
                    getActivity().sendBroadcast(intent);

                    break;
            }
        }

        @Override
        protected boolean refreshable(Integer code, TaskError error) {
            // Keep polling when no result came back (e.g. on error)
            boolean good = true;
            if (null != code) {
                // Codes 0 and 3 keep polling, and code 2 keeps it only for VIP accounts. Every
                // other code, including 1, stops polling.
                switch (code) {
                    case 0:
                    case 3:
                        break;
                    case 2:
                        good = mAccount.isVIP();
                        break;
                    default:
                        good = false;
                        break;
                }
            }
            return good;
        }

        @Override
        protected void onError(TaskError error, boolean refresh) {
        }
    }

    /**
     * Callbacks the host activity must implement. Each one is reached only while the listener
     * reference is set.
     */
    protected interface EventsListener_Base {

        void onShowAccountPage(Bundle extras);

        /**
         * Called with the remaining preview milliseconds and the account's preview duration, in
         * that order.
         */
        void onPreviewStarted(long p1, long p2);

        void onPreviewStopped();

        void onPreviewDisabled();

        void onShowFreeGame(Bundle extras);

        void onShowFreeGamePage();

        /**
         * Called only when the user name changes, not on every account broadcast.
         */
        void onRefreshGamesImmediately();

        void onScoreChanged(boolean display);

        /**
         * The country is upper-case and trimmed, or null for VIP accounts and blank values.
         */
        void onCountryChanged(String country);
    }
}
