/*
 * Shows a network video player above a per-day program guide that the user can expand one day at a
 * time. onCreate reads the current account, builds the player controller and its VideoHolder, and
 * then starts NetworkTask. NetworkTask fetches the guide feed in the background and turns each day
 * into a tappable row whose detail list is cached per day in mScheduleManager. The watch button,
 * the controller's restart request and the account broadcast all go through
 * VideoHolder.loadVideoUrl. That method checks media permission before a stream is requested and
 * opens the player only when loading succeeds.
 */
package com.garlavo.android.nfl.library.fragment.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.NFLVideoManager;
import com.garlavo.android.nfl.library.analytic.AnalyticsTracker;
import com.garlavo.android.nfl.library.analytic.param.NetworkParams;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.NetworkEpgs;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.bean.stream.StreamContext;
import com.garlavo.android.nfl.library.bean.stream.StreamRequest;
import com.garlavo.android.nfl.library.bean.stream.StreamResult;
import com.garlavo.android.nfl.library.bean.stream.impl.NetworkStreamRequest;
import com.garlavo.android.nfl.library.fragment.NFLFragment;
import com.garlavo.android.nfl.library.ui.cc.ClosedCaptionUtil;
import com.garlavo.android.nfl.library.ui.cc.Configuraion;
import com.garlavo.android.nfl.library.util.NFLMessageUtil;
import com.garlavo.android.nfl.library.util.NLMediaRequestUtil;
import com.garlavo.android.nfl.library.widget.NFLVideoController;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.android.tracker.QualityOfServiceTracker;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.fragment.BaseFragment;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.VideoView;

import java.util.ArrayList;
import java.util.HashMap;

public class NetworkFragment extends NFLFragment implements View.OnClickListener {

    /**
     * Passed as the option string with every media request that onLoadingVideoComplete opens.
     */
    private static final String NETWORK_OPTION = "NFLNetwork";

    private NetworkTask mNetworkTask;

    private VideoHolder mVideoHolder;

    /**
     * Restarting rebuilds a fresh NetworkStreamRequest instead of resuming, so the stream URL is
     * fetched again through the same permission check as the watch button.
     */
    private MediaControl.OnRequestRestartListener mOnRequestRestartListener = new MediaControl.OnRequestRestartListener() {


        @Override
        public boolean onRequestRestart(Long paramLong) {
            StreamContext context = StreamContext.newInstance(getActivity(), true);
            StreamRequest request = new NetworkStreamRequest(context);
            mVideoHolder.loadVideoUrl(getTaskContext(), request);
            return true;
        }
    };
    /**
     * Read once in onCreate and shared by VideoHolder's constructor and its permission check.
     */
    private BaseAccount mAccount;
    /**
     * Keyed by the day string from the feed, so a second row for the same day reuses the first
     * day's holder and detail views instead of building new ones.
     */
    private HashMap<String, ScheduleManager> mScheduleManager;

    @Override
    protected int getLayout() {
        return R.layout.nl_page_network;
    }

    @Override
    protected void onCreate() {
        getAnalyticsTracker().trackNetworkPage();

        // The account must be read before initComponent, because VideoHolder is built with it and
        // checkPermission below reads it.
        mAccount = CustomData.getCurrentInstance().getAccount();
        mScheduleManager = new HashMap<String, ScheduleManager>();
        initComponent();
        mNetworkTask = new NetworkTask();
        mNetworkTask.execute();

        // A denied permission also puts the denial text on the player through checkPermission; the
        // extra message pop-up appears only when the account allows it.
        if (!mVideoHolder.checkPermission()) {
            if (mAccount.canShowMessage(2)) {
                NFLMessageUtil.showNFLMessage(getActivity(), 4);
            }
        }

        // On an account broadcast the stream is reloaded only if the player is currently shown, so
        // the new account's permissions take effect without starting playback the user never asked
        // for.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mVideoHolder.isVideoViewVisibiele()) {
                    StreamContext streamContext = StreamContext.newInstance(context, true);
                    StreamRequest request = new NetworkStreamRequest(streamContext);
                    mVideoHolder.loadVideoUrl(getTaskContext(), request);
                }
            }
        }, new IntentFilter(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));
    }

    @Override
    public void onDestroy() {
        // The player is released and its receiver unregistered before the task is stopped and the
        // base class runs its own teardown.
        if (mVideoHolder != null) {
            mVideoHolder.releaseVideo();
            mVideoHolder.unRegisterReceiver(getActivity());
            mVideoHolder.onActivityDestroy(getActivity());
        }
        if (mNetworkTask != null) {
            mNetworkTask.destroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed to leave full screen while the player is in full screen. Otherwise back
        // falls through to the default handling.
        if (mVideoHolder.isFullScreen()) {
            mVideoHolder.setFullScreen(false);
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        StreamContext context = StreamContext.newInstance(getActivity(), true);
        StreamRequest request = new NetworkStreamRequest(context);
        mVideoHolder.loadVideoUrl(getTaskContext(), request);
        // Tracked with type 1, the same value the tablet fragment sends when live is clicked.
        trackOmniture(1, null);
    }

    @Override
    public void onClosedCaptionChanged(Configuraion.CC option) {
        super.onClosedCaptionChanged(option);
        if (mVideoHolder != null) {
            ClosedCaptionUtil.resetClosedCaption(mVideoHolder.getController(), option);
        }
    }

    private void initComponent() {
        // The controller gets its analytics, restart listener and current caption setting before
        // VideoHolder wraps it, so the first load already uses them.
        NFLVideoController controller = (NFLVideoController) findViewById(R.id.d_video_controller);
        controller.initialize(getAnalyticsTracker());
        controller.setFullScreen(false);
        controller.setOnRequestRestartListener(mOnRequestRestartListener);
        controller.setMediaAnalytics(QualityOfServiceTracker.MEDIA_ANALYTICE_FACTORY);
        ClosedCaptionUtil.resetClosedCaption(controller, Configuraion.CC.getInstance(getActivity()));

        mVideoHolder = new VideoHolder(mAccount);
        mVideoHolder.initialize(controller);
        mVideoHolder.registerReceiver(getActivity());

        findViewById(R.id.nl_watch).setOnClickListener(this);
    }

    private void trackOmniture(int type, String week) {
        NetworkParams params = new NetworkParams();
        params.type = type;
        params.networkWeek = week;

        AnalyticsTracker analytic = getAnalyticsTracker();
        if (analytic != null) {
            analytic.trackNetwork(params);
        }
    }

    /**
     * Pairs one inflated day row with its detail container and switches between the collapsed and
     * expanded look by hiding the container and swapping the row background.
     */
    private class ScheduleManager {

        private View parent;

        private ViewGroup content;

        public ScheduleManager(View parent, ViewGroup content, String title) {
            this.parent = parent;
            this.content = content;

            TextView titleView = (TextView) parent.findViewById(R.id.nl_title);
            titleView.setText(title);
        }

        public void hideEpgDetails() {
            content.setVisibility(View.GONE);
            parent.setBackgroundResource(R.drawable.nl_comp_network_show_state);
        }

        public void showEpgDetails() {
            content.setVisibility(View.VISIBLE);
            parent.setBackgroundResource(R.drawable.nl_comp_network_show_sel_state);
        }
    }

    /**
     * Runs once from onCreate. It toggles the loading panel and the scroller between the loading,
     * error and content states and builds one expandable row per day from the parsed feed.
     */
    private class NetworkTask extends BaseFragment.BaseTask<NetworkEpgs> {

        private View mLoadingPanel;

        private View mLoading;

        private TextView mError;

        private ViewGroup mContentGrounp;

        private ScrollView mScroller;

        public NetworkTask() {
            super();

            mLoadingPanel = findViewById(R.id.nl_loading_panel);
            mLoading = mLoadingPanel.findViewById(R.id.loading);
            mError = (TextView) mLoadingPanel.findViewById(R.id.error);
            mContentGrounp = (LinearLayout) findViewById(R.id.nl_container);
            mScroller = (ScrollView) findViewById(R.id.nl_scroller);
        }

        /**
         * Id of the row that is currently expanded, or -1 when every row is collapsed.
         */
        private int mLastViewId = -1;

        @Override
        protected boolean onPreExecute(boolean refresh) {
            mLoadingPanel.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.VISIBLE);
            mError.setVisibility(View.GONE);
            mScroller.setVisibility(View.GONE);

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
        protected void onError(TaskError error, boolean refresh) {
            mLoadingPanel.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
            mError.setVisibility(View.VISIBLE);
            mError.setText(getErrorString(error, "noDataMessage_Network_Panel"));
            mScroller.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(NetworkEpgs result, boolean refresh) {
            mLoadingPanel.setVisibility(View.GONE);
            mLoading.setVisibility(View.GONE);
            mError.setVisibility(View.GONE);
            mScroller.setVisibility(View.VISIBLE);

            LayoutInflater inflater = getInflater();
            // Rows are added in feed order; an empty day list leaves the container empty with the
            // scroller still visible.
            ArrayList<NetworkEpgs.Epgs4Day> datas = result.getEpg4days();

            mContentGrounp.removeAllViews();
            for (final NetworkEpgs.Epgs4Day epg : datas) {
                final ViewGroup container = (ViewGroup) inflater
                        .inflate(R.layout.nl_item_network_show_row, mContentGrounp, false);
                // The row id comes from the day's hash code, and the click handler compares ids to
                // tell a second tap on the open row from a tap on another row.
                container.setId(epg.hashCode());
                final ScheduleManager holder = getEpgHolder(epg, container, inflater);
                mContentGrounp.addView(container);
                final String day = epg.getDay();

                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every tap first collapses all days. Tapping the open row then leaves
                        // everything closed, and any other row is expanded and tracked. For
                        // example, tapping A opens A, tapping A again closes it, and tapping B
                        // then opens only B.
                        mScroller.smoothScrollTo(0,0);
                        for (ScheduleManager temp : mScheduleManager.values()) {
                            temp.hideEpgDetails();
                        }

                        if (mLastViewId != -1 && v.getId() == mLastViewId) {
                            mLastViewId = -1;

                        } else {
                            mLastViewId = v.getId();
                            holder.showEpgDetails();
                            trackOmniture(2, day);
                        }
                    }
                });
            }
        }

        /**
         * Builds the detail views only the first time a day is seen. Each entry is inflated, given
         * its time and the text from getT, and appended to the row's inner container before the
         * holder is cached under the day.
         */
        private ScheduleManager getEpgHolder(NetworkEpgs.Epgs4Day epg4Day, ViewGroup parent,
                                             LayoutInflater inflater) {
            View view;
            TextView textview;
            String day = epg4Day.getDay();
            ScheduleManager holder = mScheduleManager.get(day);

            if (holder == null) {
                ViewGroup content = (ViewGroup) parent.findViewById(R.id.nl_container);
                holder = new ScheduleManager(parent, content, day);

                for (NetworkEpgs.Epg epg : epg4Day.getEpgs()) {
                    view = inflater.inflate(R.layout.nl_item_network_show_details, parent, false);
                    textview = (TextView) view.findViewById(R.id.nl_title);
                    textview.setText(epg.getTime());

                    textview = (TextView) view.findViewById(R.id.nl_description);
                    textview.setText(epg.getT());
                    content.addView(view);
                }

                mScheduleManager.put(day, holder);
            }

            return holder;
        }

        /**
         * A connection error skips the configured texts. Any other error uses the config value for
         * key, then the generic noDataMessage, and if both are missing it falls back to the
         * CONNECTION_ERROR string. For example, a parser error with only noDataMessage set shows
         * noDataMessage.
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

    /**
     * Adds a permission gate and view visibility to the inherited video manager. The actual stream
     * lookup is left to the superclass, and playback starts from the completion callback.
     */
    private class VideoHolder extends NFLVideoManager {


        public VideoHolder(BaseAccount account) {
            super(account);
        }

        @Override
        public void loadVideoUrl(TaskContext context, StreamRequest paramter) {
            // The old stream is released and the view made visible before the check, so a denied
            // request still shows the player area with the denial message that checkPermission
            // posts.
            releaseVideo();
            setVideoViewVisibile(true);

            if (checkPermission()) {
                super.loadVideoUrl(context, paramter);
            }
        }

        @Override
        protected void onLoadingVideoComplete(StreamRequest request, StreamResult result, boolean success) {
            super.onLoadingVideoComplete(request, result, success);

            if (success) {
                // Only a successful lookup opens the player. On failure nothing is opened here,
                // and the superclass callback has already run.
                mVideoHolder.openVideo(NLMediaRequestUtil.newMediaRequest(result.streamUrl, NETWORK_OPTION));
            }
        }

        private void setVideoViewVisibile(boolean visibile) {
            VideoView video = getVideoView();
            if (video != null) {
                video.setVisibility(visibile ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Uses isShown, so a video view inside a hidden parent counts as not visible even if its
         * own visibility is VISIBLE.
         */
        private boolean isVideoViewVisibiele() {
            VideoView video = getVideoView();
            if (video != null) {
                return video.isShown();
            }

            return false;
        }

        private boolean checkPermission() {
            // A result of 0 lets playback continue. Results 1 and 2 choose the no-subscription
            // text, and every other non-zero result chooses the no-product-access text; either
            // text is passed to releaseVideo and the method returns false.
            int error = mAccount.checkMediaPermission(1, true);
            switch (error) {
                case 0:
                    break;

                default:
                    int messageId = 0;
                    if (error == 1 || error == 2) {
                        messageId = R.string.VIDEO_NO_SUBSCRIPTION_CONTENT;
                    } else {
                        messageId = R.string.VIDEO_NO_PRODUCT_ACCESS;
                    }

                    releaseVideo(getResources().getString(messageId));
                    return false;
            }

            return true;
        }

    }
}
