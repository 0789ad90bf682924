/*
 * Tablet sliding view with a network video player on top and one day's programme schedule below.
 * onFinishInflate sets up the controller, an optional full-screen schedule bar and the
 * VideoHolder. initialize(fragment) must follow it to supply the task context and inflater and to
 * start the first stream load. Every load goes through VideoHolder.loadVideoUrl, which releases
 * the current video and checks the account's media permission, and only a successful result opens
 * the returned stream URL. Full-screen changes reported by the controller hide the bottom panel
 * and hand the whole area to the top view in onMeasure and onLayout.
 */
package com.garlavo.android.nfl.library.widget.network;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlavo.android.nfl.library.NFLVideoManager;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.NetworkEpgs;
import com.garlavo.android.nfl.library.bean.WeeklyGames;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.stream.StreamContext;
import com.garlavo.android.nfl.library.bean.stream.StreamRequest;
import com.garlavo.android.nfl.library.bean.stream.StreamResult;
import com.garlavo.android.nfl.library.bean.stream.impl.NetworkStreamRequest;
import com.garlavo.android.nfl.library.fragment.component.NetworkFragment_Tablet;
import com.garlavo.android.nfl.library.holder.ScheduleBarHolder;
import com.garlavo.android.nfl.library.ui.cc.ClosedCaptionUtil;
import com.garlavo.android.nfl.library.ui.cc.Configuraion;
import com.garlavo.android.nfl.library.util.NFLMessageUtil;
import com.garlavo.android.nfl.library.util.NLMediaRequestUtil;
import com.garlavo.android.nfl.library.widget.NFLVideoController;
import com.garlavo.android.nfl.library.widget.SlidingView;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.android.tracker.QualityOfServiceTracker;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.media.control.MediaControl;

public class NetworkVideoView_Tablet extends SlidingView implements View.OnClickListener, ScheduleBarHolder.EventsListener {

    /**
     * Passed with each successful stream URL when the media request is built.
     */
    private static final String NETWORK_OPTION = "NFLNetwork";

    private LayoutInflater mLayoutInflater;

    private BaseAccount mAccount;

    private ImageButton mArrowButton;

    /**
     * Set only by the controller's full-screen callback; read by measure, layout and
     * resetTopBlock.
     */
    private boolean mFullscreen;

    private boolean mHorizontal;

    private TaskContext mTaskContext;

    private View mTopBlock;

    private ScheduleBarHolder mFullScreenHolder;

    private ScheduleManager mScheduleManager;

    private VideoHolder mVideoHolder;

    private EventsListener mEventsListener;

    public NetworkVideoView_Tablet(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; this turns drawing back on for this view.
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTopBlock = findViewById(R.id.top_block);
        mArrowButton = findViewById(R.id.arrow);
        mArrowButton.setOnClickListener(this);

        mAccount = CustomData.getCurrentInstance().getAccount();
        View bottom = findViewById(R.id.bottom);
        mScheduleManager = new ScheduleManager(bottom);
        // The schedule stays in the loading state until the host calls showEpgContent or
        // showEpgError.
        mScheduleManager.showEpgLoading();
        NFLVideoController controller = findViewById(R.id.d_video_controller);
        controller.editTexts().setTitleText(getResources().getString(R.string.NFL_NETWORK)).commit();
        controller.setMediaAnalytics(QualityOfServiceTracker.MEDIA_ANALYTICE_FACTORY);
        controller.setOnFullScreenChangedListener(mOnFullScreenChangedListener);
        controller.setOnRequestRestartListener(mOnRequestRestartListener);
        ClosedCaptionUtil.resetClosedCaption(controller, Configuraion.CC.getInstance(getContext()));
        // The full-screen bar is only built when available; otherwise mFullScreenHolder stays
        // null, which is why every later use checks for null.
        if (ScheduleBarHolder.isScheduleBarAvailable()) {
            ViewGroup topBar = controller.findViewById(com.garlavo.media.nfl.R.id.m_fullscreen_container);
            View fullScreenBar = LayoutInflater.from(getContext()).inflate(R.layout.nl_player_fullscreen_bar, topBar, false);
            topBar.addView(fullScreenBar);
            mFullScreenHolder = new ScheduleBarHolder(mTaskContext, fullScreenBar);
            mFullScreenHolder.setCurrentWeek(true);
            mFullScreenHolder.registerReceiver(getContext());
            mFullScreenHolder.setEventsListener(this);
        }
        mVideoHolder = new VideoHolder(mAccount);
        // Registered here and unregistered in destory, so destory must be called to balance it.
        mVideoHolder.registerReceiver(getContext());
        mVideoHolder.initialize(controller);
        initialize(findViewById(R.id.top), bottom);
    }

    private MediaControl.OnFullScreenChangedListener mOnFullScreenChangedListener = new MediaControl.OnFullScreenChangedListener() {
        @Override
        public void onFullScreenChanged(boolean fullScreen) {
            mFullscreen = fullScreen;
            // Any running slide animation is stopped before the layout mode switches.
            // super.setFullscreen is called directly because this class's own setFullscreen routes
            // into the player, whose callback ends here.
            abortAnimation();
            resetTopBlock();
            NetworkVideoView_Tablet.super.setFullscreen(fullScreen);
            if (fullScreen) {
                getBottomView().setVisibility(GONE);
                if (mFullScreenHolder != null) mFullScreenHolder.showDirectly();
            } else {
                getBottomView().setVisibility(VISIBLE);
                if (mFullScreenHolder != null) mFullScreenHolder.hideDirectly();
            }
        }
    };

    private MediaControl.OnRequestRestartListener mOnRequestRestartListener = new MediaControl.OnRequestRestartListener() {
        @Override
        public boolean onRequestRestart(Long seekPosition) {
            // The seek position is ignored; a restart reloads the stream from a fresh request.
            loadVideo();
            return true;
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In full screen only the top view is measured, at exactly the resolved size of this view;
        // the bottom view is GONE.
        if (mFullscreen) {
            int measuredWidth = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            int measuredHeight = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
            getTopView().measure(childWidthMeasureSpec, childHeightMeasureSpec);
            setMeasuredDimension(measuredWidth, measuredHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mFullscreen) {
            View topView = getTopView();
            // The top view is placed at the origin and fills the whole view.
            topView.layout(0, 0, topView.getMeasuredWidth(), topView.getMeasuredHeight());
        } else {
            super.onLayout(changed, l, t, r, b);
        }
    }

    @Override
    protected void onToggleStart(boolean shown) {
        super.onToggleStart(shown);
        mArrowButton.setImageResource(shown ? R.drawable.nl_page_games_video_game_arrow_hide_tablet : R.drawable.nl_page_games_video_game_arrow_show_tablet);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.arrow) toggle();
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        mVideoHolder.setFullScreen(fullscreen);
    }

    @Override
    public void onPageChanged(int page) {
        if (mEventsListener != null) mEventsListener.onPageChanged(page);
    }

    @Override
    public void onGameSelectedByScheduleBar(Game game, String week, String season) {
        if (mEventsListener != null) mEventsListener.onGameSelectedByScheduleBar(game, week, season);
    }

    public void initialize(NetworkFragment_Tablet fragment) {
        mTaskContext = fragment.getTaskContext();
        mLayoutInflater = fragment.getInflater();
        // The cast holds because onFinishInflate gave VideoHolder an NFLVideoController.
        NFLVideoController controller = (NFLVideoController) mVideoHolder.getController();
        controller.initialize(fragment.getAnalyticsTracker());
        NetworkStreamRequest request = new NetworkStreamRequest(StreamContext.newInstance(getContext(), true));
        mVideoHolder.loadVideoUrl(mTaskContext, request);
    }

    public void onClosedCaptionChanged(Configuraion.CC cc) {
        ClosedCaptionUtil.resetClosedCaption(mVideoHolder.getController(), cc);
    }

    public void onOrientationChanged(boolean isHorizontal) {
        mHorizontal = isHorizontal;
        Resources res = getResources();
        // Only the minimum slide height depends on orientation; the maximum is the same for both.
        int min = isHorizontal ? R.dimen.nl_video_sliding_min_land_h_tablet : R.dimen.nl_video_sliding_min_port_h_tablet;
        setScroll(res.getDimensionPixelSize(R.dimen.nl_video_sliding_max_h_tablet), res.getDimensionPixelSize(min));
        // Together with mFullscreen this decides whether the top block is shown.
        resetTopBlock();
    }

    public void onAccountChanged() {
        StreamContext streamContext = StreamContext.newInstance(getContext(), true);
        NetworkStreamRequest request = new NetworkStreamRequest(streamContext);
        mVideoHolder.loadVideoUrl(mTaskContext, request);
    }

    public void showEpgContent(NetworkEpgs.Epgs4Day epgs4Day) {
        mScheduleManager.showEpgContent(epgs4Day);
    }

    public void showEpgLoading() {
        mScheduleManager.showEpgLoading();
    }

    public void showEpgError(String message) {
        mScheduleManager.showEpgError(message);
    }

    public void setEventsListener(EventsListener listener) {
        mEventsListener = listener;
    }

    public void setFullScreenScheduleChanged(WeeklyGames weeklyGames, Boolean hasRedzoneLive) {
        if (mFullScreenHolder != null) mFullScreenHolder.setCurrentWeeklyGames(weeklyGames, hasRedzoneLive);
    }

    public void loadVideo() {
        StreamContext streamContext = StreamContext.newInstance(getContext(), true);
        NetworkStreamRequest request = new NetworkStreamRequest(streamContext);
        mVideoHolder.loadVideoUrl(mTaskContext, request);
    }

    public void destory(Context context) {
        // Receivers are unregistered first, then the holder is destroyed, which cancels its task,
        // releases the video and hides this view.
        mVideoHolder.unRegisterReceiver(getContext());
        mVideoHolder.onActivityDestroy(context);
        mVideoHolder.destroy();
        if (mFullScreenHolder != null) mFullScreenHolder.unRegisterReceiver(getContext());
    }

    private void resetTopBlock() {
        // For example, portrait and not full screen shows the block; landscape or full screen
        // hides it.
        mTopBlock.setVisibility(!mFullscreen && !mHorizontal ? VISIBLE : GONE);
    }

    /**
     * Gets the schedule-bar callbacks that this view forwards from its full-screen bar.
     */
    public interface EventsListener extends ScheduleBarHolder.EventsListener {

    }

    private class VideoHolder extends NFLVideoManager {

        public VideoHolder(BaseAccount account) {
            super(account);
        }

        @Override
        public void loadVideoUrl(TaskContext taskContext, StreamRequest request) {
            // The current video is released before every load, so playback stops even when
            // permission is denied.
            releaseVideo();
            if (checkPermission()) {
                super.loadVideoUrl(taskContext, request);
            } else {
                // The message is shown only when the account's canShowMessage(2) allows it.
                if (getAccount().canShowMessage(2)) {
                    NFLMessageUtil.showNFLMessage(NetworkVideoView_Tablet.this.getContext(), 4);
                }
            }
        }

        @Override
        public void onLoadingVideoComplete(StreamRequest request, StreamResult result, boolean success) {
            super.onLoadingVideoComplete(request, result, success);
            if (success) {
                // Only successful results are opened; the stream URL is wrapped together with
                // NETWORK_OPTION.
                mVideoHolder.openVideo(NLMediaRequestUtil.newMediaRequest(result.streamUrl, NETWORK_OPTION));
            }
        }

        private void destroy() {
            destroyTask();
            releaseVideo();
            NetworkVideoView_Tablet.this.setVisibility(GONE);
        }

        /**
         * Any nonzero permission code denies playback. Codes 1 and 2 release with
         * VIDEO_NO_SUBSCRIPTION_CONTENT, 3 releases with VIDEO_NO_PRODUCT_ACCESS, and any other
         * nonzero code, for example 4, releases without a message id.
         */
        private boolean checkPermission() {
            boolean allowed = true;
            int permission = NetworkVideoView_Tablet.this.mAccount.checkMediaPermission(1, true);
            if (permission != 0) {
                int messageID = 0;
                switch (permission) {
                    case 1:
                    case 2:
                        messageID = R.string.VIDEO_NO_SUBSCRIPTION_CONTENT;
                        break;
                    case 3:
                        messageID = R.string.VIDEO_NO_PRODUCT_ACCESS;
                        break;
                }
                if (messageID > 0) {
                    releaseVideo(messageID);
                } else {
                    releaseVideo();
                }
                allowed = false;
            }
            return allowed;
        }
    }

    /**
     * Switches the bottom panel between the loading, error and schedule states for one day.
     */
    private class ScheduleManager {

        private ScrollView mScroll;

        private View mLoadingPanel;

        private TextView mError;

        private View mLoading;

        private ViewGroup mContentContainer;

        public ScheduleManager(View root) {
            mScroll = root.findViewById(R.id.content_scroll);
            mLoadingPanel = root.findViewById(R.id.loading_panel);
            mLoading = root.findViewById(R.id.progress);
            mError = root.findViewById(R.id.error);
            mContentContainer = root.findViewById(R.id.content_container);
        }

        public void showEpgLoading() {
            mLoadingPanel.setVisibility(VISIBLE);
            mLoading.setVisibility(VISIBLE);
            mError.setVisibility(GONE);
        }

        public void showEpgError(String message) {
            // On error the loading panel stays visible, but its progress indicator is swapped for
            // the message text.
            mLoadingPanel.setVisibility(VISIBLE);
            mLoading.setVisibility(GONE);
            mError.setVisibility(VISIBLE);
            mError.setText(message);
        }

        public void showEpgContent(NetworkEpgs.Epgs4Day epgs4Day) {
            // Hiding the whole panel reveals the schedule. Rows are inflated with mLayoutInflater,
            // which is only set by initialize(fragment), so that call must come first.
            mLoadingPanel.setVisibility(GONE);
            mContentContainer.removeAllViews();
            for (NetworkEpgs.Epg epg : epgs4Day.getEpgs()) {
                View rootView = mLayoutInflater.inflate(R.layout.nl_item_network_epg_row_tablet, mContentContainer, false);
                ((TextView) rootView.findViewById(R.id.quarterDetailsTxt_Title)).setText(epg.getTime());
                ((TextView) rootView.findViewById(R.id.quarterDetailsTxt_Des)).setText(epg.getT());
                mContentContainer.addView(rootView);
            }
            // Scrolling back to the top makes each newly shown day start at its first entry.
            mScroll.scrollTo(0, 0);
        }
    }
}
