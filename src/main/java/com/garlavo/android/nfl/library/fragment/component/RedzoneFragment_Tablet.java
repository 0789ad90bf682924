/*
 * Runs the tablet Redzone page, where a week picked in the Redzone panel is loaded and played in
 * the page's video controller. onCreate registers an account-change receiver, then builds
 * everything in initComponent, then seeds the optional full-screen schedule bar with the current
 * weekly games. The panel calls onRedZoneWeekSelected, which stores the week and season that the
 * inner VideoHolder reads when it checks permission, requests a stream URL and, once loading
 * succeeds, opens the media request. Full-screen changes from the controller show or hide the
 * schedule bar, and picking a game or another page in that bar leaves full screen and passes the
 * choice to the activity's listener when there is one.
 */
package com.garlavo.android.nfl.library.fragment.component;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.NFLVideoManager;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.RedZoneWeeks;
import com.garlavo.android.nfl.library.bean.WeeklyGames;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.stream.StreamContext;
import com.garlavo.android.nfl.library.bean.stream.StreamRequest;
import com.garlavo.android.nfl.library.bean.stream.StreamResult;
import com.garlavo.android.nfl.library.bean.stream.impl.RedzoneStreamRequest;
import com.garlavo.android.nfl.library.fragment.NFLRotatableFragment_Tablet;
import com.garlavo.android.nfl.library.holder.ScheduleBarHolder;
import com.garlavo.android.nfl.library.ui.cc.ClosedCaptionUtil;
import com.garlavo.android.nfl.library.ui.cc.Configuraion;
import com.garlavo.android.nfl.library.util.NFLMessageUtil;
import com.garlavo.android.nfl.library.util.NLMediaRequestUtil;
import com.garlavo.android.nfl.library.widget.NFLVideoController;
import com.garlavo.android.nfl.library.widget.redzone.RedzonePanelView_Tablet;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.android.tracker.QualityOfServiceTracker;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.media.control.MediaControl;

public class RedzoneFragment_Tablet extends NFLRotatableFragment_Tablet implements RedzonePanelView_Tablet.EventsListener,
        ScheduleBarHolder.EventsListener {

    /**
     * Option string given to NLMediaRequestUtil.newMediaRequest when a loaded Redzone stream is
     * opened.
     */
    private static final String REDZONE_OPTION = "NFLRedzone";

    private VideoHolder mVideoHolder;
    private ViewGroup mLeftParentViewGroup;
    private RedzonePanelView_Tablet mRedzonePanelView;
    /**
     * Week chosen in the panel; while it is null, loadVideo shows the foreground view instead of
     * requesting a stream.
     */
    private RedZoneWeeks.RedZoneWeek mCurrentRedZoneWeek;
    private String mSeason;
    /**
     * Set only when the attached activity implements the listener, so each use checks for null
     * first.
     */
    private GamesFragment_Tablet.EventsListener mEventsListener;
    /**
     * Schedule bar placed inside the controller's full-screen container; it stays null when
     * ScheduleBarHolder.isScheduleBarAvailable() is false, so every use is guarded.
     */
    private ScheduleBarHolder mFullScreenHolder;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof GamesFragment_Tablet.EventsListener)
            mEventsListener = (GamesFragment_Tablet.EventsListener) activity;
    }

    @Override
    protected int getLayout() {
        return R.layout.nl_page_redzone_tablet;
    }

    @Override
    protected void onCreate() {
        getAnalyticsTracker().trackRedzonePage();
        BroadcastReceiver accountReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onAccountChanged();
            }
        };
        // An account broadcast goes to onAccountChanged, which reloads the video for the new
        // account and refreshes the panel.
        registerReceiver(accountReceiver, new IntentFilter(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));
        // initComponent must run first, because it creates mFullScreenHolder, which the next call
        // fills with the current weekly games.
        initComponent();
        setFullScreenScheduleChanged(CustomData.getCurrentInstance().getWeeklyGames(), false);
    }

    @Override
    public void onDestroy() {
        // Destroys the panel and the player, then unregisters the receivers that initComponent
        // registered on the activity, before the base class finishes.
        if (mRedzonePanelView != null) {
            mRedzonePanelView.destroy();
        }
        if (mVideoHolder != null) {
            mVideoHolder.releaseVideo();
            mVideoHolder.onActivityDestroy(getActivity());
            mVideoHolder.unRegisterReceiver(getActivity());
        }
        if (mFullScreenHolder != null) {
            mFullScreenHolder.unRegisterReceiver(getActivity());
        }
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // Back first leaves full screen and consumes the press; only a windowed player lets the
        // base class handle it.
        if (mVideoHolder.isFullScreen()) {
            mVideoHolder.setFullScreen(false);
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void setFullScreen(boolean fullscreen, Object object) {
        // Shows the loading indicator and hides the foreground overlay before switching modes,
        // then sets the panel's live Redzone audio flag to true.
        if (mVideoHolder != null) {
            mVideoHolder.toggleLoading(true);
            mVideoHolder.setVideoForegroundVisibile(false);
            mVideoHolder.setFullScreen(fullscreen);
            mRedzonePanelView.setAudioPlayRedzoneLive(true);
        }
    }

    @Override
    public void setFullScreenScheduleChanged(WeeklyGames weeklyGames, Boolean hasRedzoneLive) {
        if (mFullScreenHolder != null) {
            // Passes only the games with a null second argument, while onRedZoneGamesChanged does
            // the reverse and passes only the live flag.
            mFullScreenHolder.setCurrentWeeklyGames(weeklyGames, null);
        }
    }

    @Override
    public void onRedZoneWeekSelected(String season, RedZoneWeeks.RedZoneWeek week, boolean needShowToast) {
        // The week and season must be stored before loadVideo runs, because loadVideo reads
        // mCurrentRedZoneWeek and builds its request from mSeason.
        mCurrentRedZoneWeek = week;
        mSeason = season;
        hidePopup();
        mVideoHolder.loadVideo(needShowToast);
    }

    @Override
    public void onRedZoneGamesChanged(RedZoneWeeks redZoneWeeks, boolean hasLive) {
        // Stores the live flag on the shared CustomData instance and mirrors it into the
        // full-screen bar.
        CustomData.getCurrentInstance().setRedZoneLive(hasLive);
        if (mFullScreenHolder != null) {
            mFullScreenHolder.setCurrentWeeklyGames(null, hasLive);
        }
    }

    @Override
    public void onGameSelectedByScheduleBar(Game game, String week, String season) {
        // Leaves full screen, then hands the chosen game with its season and week to the activity
        // as page 3.
        mVideoHolder.setFullScreen(false);
        if (mEventsListener != null) {
            GamesFragment_Tablet.GamesInfo gamesInfo = new GamesFragment_Tablet.GamesInfo();
            gamesInfo.game = game;
            gamesInfo.season = season;
            gamesInfo.week = week;
            mEventsListener.onPageChanged(3, gamesInfo);
        }
    }

    @Override
    public void onPageChanged(int page) {
        // Page 1 is ignored; for any other page the player leaves full screen and the page number
        // is forwarded with no extra info.
        if (page != 1) {
            mVideoHolder.setFullScreen(false);
            if (mEventsListener != null) {
                mEventsListener.onPageChanged(page, null);
            }
        }
    }

    @Override
    public void onClosedCaptionChanged(Configuraion.CC cc) {
        super.onClosedCaptionChanged(cc);
        // Applies the new caption settings to this page's own player controller as well.
        ClosedCaptionUtil.resetClosedCaption(mVideoHolder.getController(), cc);
    }

    private void initComponent() {
        NFLVideoController mVideoController = (NFLVideoController) findViewById(R.id.d_video_controller);
        mVideoController.initialize(getAnalyticsTracker());
        // Starts windowed; mOnFullScreenChangedListener keeps the schedule bar in step whenever
        // the mode changes.
        mVideoController.setFullScreen(false);
        mVideoController.setOnFullScreenChangedListener(mOnFullScreenChangedListener);
        mVideoController.setOnRequestRestartListener(mOnRequestRestartListener);
        mVideoController.setMediaAnalytics(QualityOfServiceTracker.MEDIA_ANALYTICE_FACTORY);
        ClosedCaptionUtil.resetClosedCaption(mVideoController, Configuraion.CC.getInstance(getActivity()));
        // The VideoHolder constructor looks up the foreground view, so the page layout must
        // already be inflated at this point.
        mVideoHolder = new VideoHolder(CustomData.getCurrentInstance().getAccount());
        mVideoHolder.initialize(mVideoController);
        mVideoHolder.registerReceiver(getActivity());

        LayoutInflater inflater = getInflater();
        if (ScheduleBarHolder.isScheduleBarAvailable()) {
            // Inflated against the container for its layout params but not attached, then added to
            // the container explicitly on the next line.
            View fullScreenBar = inflater.inflate(R.layout.nl_player_fullscreen_bar,
                    (ViewGroup) mVideoController.findViewById(com.garlavo.media.nfl.R.id.m_fullscreen_container), false);
            ((ViewGroup) mVideoController.findViewById(com.garlavo.media.nfl.R.id.m_fullscreen_container)).addView(fullScreenBar);
            mFullScreenHolder = new ScheduleBarHolder(getTaskContext(), fullScreenBar);
            mFullScreenHolder.registerReceiver(getActivity());
            mFullScreenHolder.setCurrentWeek(true);
            mFullScreenHolder.setEventsListener(this);
        }

        mLeftParentViewGroup = (ViewGroup) findViewById(R.id.container);
        // The panel is inflated with no parent and handed, with the left container, to the base
        // class's initialize.
        mRedzonePanelView = (RedzonePanelView_Tablet) inflater
                .inflate(R.layout.nl_comp_redzone_panel_view_tablet, null);
        mRedzonePanelView.initialize(getTaskContext(), getAnalyticsTracker());
        mRedzonePanelView.setEventsListener(this);
        mLeftParentViewGroup.removeView(mRedzonePanelView);

        initialize(mRedzonePanelView, mLeftParentViewGroup);
    }

    /**
     * Leaves full screen and reloads with the toast flag set, so a missing week brings up the
     * foreground; the panel is then told its data changed.
     */
    private void onAccountChanged() {
        if (mVideoHolder != null) {
            mVideoHolder.setFullScreen(false);
            mVideoHolder.loadVideo(true);
        }
        if (mRedzonePanelView != null) {
            mRedzonePanelView.notifyDataSetChanged();
        }
    }

    /**
     * Shows the schedule bar only while the player is in full screen and hides it again on exit.
     */
    private MediaControl.OnFullScreenChangedListener mOnFullScreenChangedListener = new MediaControl.OnFullScreenChangedListener() {
        @Override
        public void onFullScreenChanged(boolean isFullScreen) {
            if (mFullScreenHolder != null) {
                if (isFullScreen) {
                    mFullScreenHolder.showDirectly();
                } else {
                    mFullScreenHolder.hideDirectly();
                }
            }
        }
    };

    /**
     * Ignores the position and reloads the whole stream for the current week, then returns true.
     */
    private MediaControl.OnRequestRestartListener mOnRequestRestartListener = new MediaControl.OnRequestRestartListener() {
        @Override
        public boolean onRequestRestart(Long position) {
            mVideoHolder.loadVideo(true);
            return true;
        }
    };

    /**
     * Ties NFLVideoManager to this page: it reads mCurrentRedZoneWeek and mSeason, checks the
     * account's media permission, requests a stream URL through loadVideoUrl and opens the stream
     * when onLoadingVideoComplete reports success. The foreground view covers the player when no
     * week is chosen or a live week is not available.
     */
    private class VideoHolder extends NFLVideoManager {

        private View mVideoForeground;

        public VideoHolder(BaseAccount account) {
            super(account);
            mVideoForeground = findViewById(R.id.video_foreground);
        }

        @Override
        public void onLoadingVideoComplete(StreamRequest request, StreamResult result, boolean success) {
            super.onLoadingVideoComplete(request, result, success);
            if (success) {
                // The cast holds because loadVideo only issues RedzoneStreamRequest objects;
                // season and week are taken from the request, not the fields, so the opened stream
                // matches the week that was requested even if the selection changed meanwhile.
                RedzoneStreamRequest streamRequest = (RedzoneStreamRequest) request;
                mVideoHolder.openVideo(NLMediaRequestUtil.newMediaRequest(result.streamUrl
                        , streamRequest.season, streamRequest.week, REDZONE_OPTION));
            }
        }

        /**
         * Picks the live label first, then the week's description, then the prefix plus the week
         * number, and commits a null title when there is no week; a non-live week 5 with no
         * description shows the prefix, a space and 5.
         */
        private void setTitle(RedZoneWeeks.RedZoneWeek week) {
            String text = null;
            if (week != null) {
                if (week.isLive()) {
                    text = getString(R.string.REDZONE_TITLE_LIVE);
                } else {
                    text = week.getDescription();
                    if (text == null) {
                        text = getString(R.string.REDZONE_TITLE_PREFIX) + " " + week.getWeek();
                    }
                }
            }
            getController().editTexts().setTitleText(text).commit();
        }

        private void setVideoForegroundVisibile(boolean visibile) {
            mVideoForeground.setVisibility(visibile ? View.VISIBLE : View.GONE);
        }

        /**
         * The flag only matters when no week is chosen, where it decides whether the foreground is
         * shown. With a week, the title is set and the foreground hidden, then permission gates
         * the load; a live week that is not available gets the foreground instead of a request.
         */
        private void loadVideo(boolean needShowPermissionToast) {
            RedZoneWeeks.RedZoneWeek week = mCurrentRedZoneWeek;
            if (week == null) {
                if (needShowPermissionToast) {
                    showForeground(true);
                }
                return;
            }
            setTitle(week);
            mVideoForeground.setVisibility(View.GONE);
            final boolean isLive = week.isLive();
            if (checkPermission(isLive)) {
                if (isLive && !week.isAvailable()) {
                    showForeground(true);
                } else {
                    // Stops any current stream before asking for the new URL.
                    releaseVideo();
                    StreamContext sc = StreamContext.newInstance(getActivity(), true);
                    RedzoneStreamRequest streamRequest = new RedzoneStreamRequest(sc, mSeason, week);
                    loadVideoUrl(getTaskContext(), streamRequest);
                }
            } else {
                // checkPermission has already released the video with a message; an NFL message is
                // shown as well only if the account allows it.
                BaseAccount account = getAccount();
                if (account.canShowMessage(3)) {
                    NFLMessageUtil.showNFLMessage(getActivity(), 3);
                }
            }
        }

        /**
         * When the flag is true the player leaves full screen before the foreground view is made
         * visible.
         */
        private void showForeground(boolean shouldFullScreen) {
            if (shouldFullScreen) {
                mVideoHolder.setFullScreen(false);
            }
            mVideoForeground.setVisibility(View.VISIBLE);
        }

        /**
         * Asks the account with canAccess 2 and the live flag; a result of 0 allows playback.
         * Codes 1 and 2 share the no-subscription text, 3 gives no product access and 4 no Redzone
         * content, while any other non-zero code releases with resource id 0; every denial
         * releases the video and returns false.
         */
        private boolean checkPermission(boolean isLive) {
            BaseAccount account = getAccount();
            int canAccess = 2;
            boolean permission;
            int resultPermission = account.checkMediaPermission(canAccess, isLive);
            if (resultPermission != 0) {
                permission = false;
                int resId = 0;
                switch (resultPermission) {
                    case 1:
                    case 2:
                        resId = R.string.VIDEO_NO_SUBSCRIPTION_CONTENT;
                        break;
                    case 3:
                        resId = R.string.VIDEO_NO_PRODUCT_ACCESS;
                        break;
                    case 4:
                        resId = R.string.VIDEO_NO_REDZONE_CONTENT;
                        break;
                }
                releaseVideo(resId);
            } else {
                permission = true;
            }
            return permission;
        }
    }
}
