/*
 * Tablet version of the network page: the fragment is a hub that wires a panel view and a video
 * view together and relays their events. The guide feed is loaded once at creation. The panel gets
 * the parsed days, while both views get their own loading and error states. Day and live
 * selections from the panel are passed on to the video view. Page changes and schedule-bar game
 * picks leave full screen and are forwarded to the host activity when it implements the games
 * listener. Account broadcasts are handed to the video view so it can react to permission changes.
 */
package com.garlavo.android.nfl.library.fragment.component;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.analytic.param.NetworkParams;
import com.garlavo.android.nfl.library.bean.NetworkEpgs;
import com.garlavo.android.nfl.library.bean.WeeklyGames;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.fragment.NFLRotatableFragment_Tablet;
import com.garlavo.android.nfl.library.ui.cc.Configuraion;
import com.garlavo.android.nfl.library.widget.network.NetworkPanelView_Tablet;
import com.garlavo.android.nfl.library.widget.network.NetworkVideoView_Tablet;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.fragment.BaseFragment;

public class NetworkFragment_Tablet extends NFLRotatableFragment_Tablet implements NetworkPanelView_Tablet.EventsListener, NetworkVideoView_Tablet.EventsListener {

    private NetworkPanelView_Tablet mNetworkPanelView;

    private NetworkVideoView_Tablet mNetworkVideoView;

    private ViewGroup mFullscreenContainer;

    /**
     * Stays null when the host activity does not implement the listener, so every forward checks
     * for null first.
     */
    private GamesFragment_Tablet.EventsListener mEventsListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof GamesFragment_Tablet.EventsListener) {
            mEventsListener = (GamesFragment_Tablet.EventsListener) activity;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.nl_page_network_tablet;
    }

    @Override
    protected void onCreate() {
        getAnalyticsTracker().trackNetworkPage();

        // Registered before initComponent, which is why the receiver checks that the video view
        // exists.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mNetworkVideoView != null) {
                    mNetworkVideoView.onAccountChanged();
                }
            }
        }, new IntentFilter(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));

        initComponent();
        new NetworkTask().execute();
    }

    @Override
    protected void onOrientationChanged(boolean horizontal) {
        super.onOrientationChanged(horizontal);
        // No null check here: the video view must already have been set up by initComponent.
        mNetworkVideoView.onOrientationChanged(horizontal);
    }

    @Override
    public void onDestroy() {
        if (mNetworkVideoView != null) {
            mNetworkVideoView.destory(getActivity());
        }
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed to leave full screen while the player is in full screen. Otherwise back
        // falls through to the default handling.
        if (mNetworkVideoView.isFullscreen()) {
            mNetworkVideoView.setFullscreen(false);
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public void setFullScreen(boolean fullScreen, Object obj) {
        if (mNetworkVideoView != null) {
            mNetworkVideoView.setFullscreen(fullScreen);
        }
    }

    @Override
    public void setFullScreenScheduleChanged(WeeklyGames weeklyGames, Boolean isRedzoneLive) {
        if (mNetworkVideoView != null) {
            mNetworkVideoView.setFullScreenScheduleChanged(weeklyGames, isRedzoneLive);
        }
    }

    @Override
    public void onEpgSelected(NetworkEpgs.Epgs4Day epdDay, boolean hidePopup) {
        // The popup is hidden only when the panel asks for it; the chosen day is always shown in
        // the video view.
        if (hidePopup) {
            hidePopup();
        }

        mNetworkVideoView.showEpgContent(epdDay);
        // The day is lowercased before tracking, while the phone fragment sends the day exactly as
        // the feed gives it.
        trackOmniture(2, epdDay.getDay().toLowerCase());
    }

    @Override
    public void onLiveClicked() {
        hidePopup();
        mNetworkVideoView.loadVideo();
        trackOmniture(1, null);
    }

    @Override
    public void onPageChanged(int page) {
        // page 2 is the network page itself
        if (page != 2) {
            // Full screen is left before the activity switches pages, so the player is not left in
            // full screen behind another page.
            mNetworkVideoView.setFullscreen(false);
            if (mEventsListener != null) {
                mEventsListener.onPageChanged(page, null);
            }
        }
    }

    @Override
    public void onGameSelectedByScheduleBar(Game game, String week, String season) {
        mNetworkVideoView.setFullscreen(false);
        if (mEventsListener != null) {
            GamesFragment_Tablet.GamesInfo info = new GamesFragment_Tablet.GamesInfo();
            info.game = game;
            info.season = season;
            info.week = week;
            // Forwarded as page 3 together with the chosen game, week and season; full screen has
            // already been left above.
            mEventsListener.onPageChanged(3, info);
        }
    }

    @Override
    public void onClosedCaptionChanged(Configuraion.CC option) {
        super.onClosedCaptionChanged(option);
        mNetworkVideoView.onClosedCaptionChanged(option);
    }

    private void initComponent() {
        mFullscreenContainer = (ViewGroup) findViewById(R.id.container_fullscreen);
        // Inflated without a parent and given to the inherited initialize together with the
        // container, instead of being added here.
        mNetworkPanelView = (NetworkPanelView_Tablet) getInflater().inflate(R.layout.nl_comp_network_panel_view_tablet, null);
        mNetworkPanelView.setEventsListener(this);
        mNetworkVideoView = (NetworkVideoView_Tablet) findViewById(R.id.network_video);
        mNetworkVideoView.initialize(this);
        mNetworkVideoView.setEventsListener(this);
        trackOmniture(1, null);

        initialize(mNetworkPanelView, (ViewGroup) findViewById(R.id.container));
    }

    private void trackOmniture(int type, String week) {
        NetworkParams params = new NetworkParams();
        params.type = type;
        params.networkWeek = week;

        getAnalyticsTracker().trackNetwork(params);
    }

    /**
     * Only the panel receives the parsed guide; the video view gets guide days later through
     * onEpgSelected.
     */
    private class NetworkTask extends BaseFragment.BaseTask<NetworkEpgs> {

        @Override
        protected boolean onPreExecute(boolean refresh) {
            mNetworkPanelView.showEpgLoading();
            mNetworkVideoView.showEpgLoading();

            return true;
        }

        @Override
        protected NetworkEpgs doInBackground()
                throws NotFoundException, ConnectionException, ParserException {
            String url = ConfigManager.getValue("networkEpgFeedUrl");
            NetworkEpgs epgs = new NetworkEpgs();
            return CommonParser.parse(url, epgs);
        }

        @Override
        protected boolean refreshable(NetworkEpgs result, TaskError error) {
            // Returns true for every result and error, so the base task treats every outcome of
            // this load as refreshable.
            return true;
        }

        @Override
        protected void onError(TaskError error, boolean refresh) {
            mNetworkPanelView.showEpgError(getErrorString(error, "noDataMessage_Network_Panel"));
            // The two views can show different texts because each looks up its own config key
            // before the shared fallbacks.
            mNetworkVideoView.showEpgError(getErrorString(error, "noDataMessage_Network_Video"));
        }

        @Override
        protected void onPostExecute(NetworkEpgs result, boolean refresh) {
            mNetworkPanelView.showEpgContent(result, refresh);
        }

        /**
         * Same fallback order as the phone fragment: a connection error goes straight to the
         * CONNECTION_ERROR string. Other errors try the given key, then noDataMessage, and then
         * that same string.
         */
        private String getErrorString(TaskError error, String key) {
            String errorString = null;
            if (error != TaskError.CONNECTION_ERROR) {
                errorString = ConfigManager.getValue(key);
                if (errorString == null) {
                    errorString = ConfigManager.getValue("noDataMessage");
                }
            }
            if (errorString == null) {
                errorString = getString(R.string.CONNECTION_ERROR);
            }
            return errorString;
        }
    }
}
