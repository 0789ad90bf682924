/*
 * Runs a tablet Redzone screen that pairs a week-picker panel, shown through the rotatable
 * parent's popup, with a video player whose foreground view covers it when nothing can play. When
 * the panel reports a chosen week, the fragment stores the season and week, hides the popup and
 * asks the inner video holder to load it. The holder checks the account's media permission,
 * requests a stream, and opens a media request once the stream loads. An account-change broadcast
 * leaves fullscreen, reloads the stream and refreshes the panel. Controller fullscreen changes
 * reach the schedule bar holder when one is set, and onDestroy tears the holders down.
 */
package com.garlavo.android.nfl.shaw.library.fragment;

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
import com.garlavo.android.nfl.library.bean.stream.StreamContext;
import com.garlavo.android.nfl.library.bean.stream.StreamRequest;
import com.garlavo.android.nfl.library.bean.stream.StreamResult;
import com.garlavo.android.nfl.library.bean.stream.impl.RedzoneStreamRequest;
import com.garlavo.android.nfl.library.fragment.NFLRotatableFragment_Tablet;
import com.garlavo.android.nfl.library.holder.ScheduleBarHolder;
import com.garlavo.android.nfl.library.util.NFLMessageUtil;
import com.garlavo.android.nfl.library.util.NLMediaRequestUtil;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.android.nfl.shaw.library.widget.redzone.RedzonePanelView_Shaw_Tablet;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.util.StringUtil;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.impl.CommonVideoController;

public class RedzoneFragment_Shaw_Tablet extends NFLRotatableFragment_Tablet implements RedzonePanelView_Shaw_Tablet.EventsListener {

    /**
     * Option tag added to the media request that onLoadingVideoComplete builds from each loaded
     * stream.
     */
    private static final String REDZONE_OPTION = "NFLRedzone";

    private RedzonePanelView_Shaw_Tablet mRedzonePanelView;
    private ViewGroup mLeftParentViewGroup;

    private VideoHolder mVideoHolder;
    private ScheduleBarHolder mFullScreenHolder;

    private String mSeason;
    /**
     * Set only by onRedZoneWeekSelected. While it is null, loadVideo never requests a stream and
     * at most shows the foreground.
     */
    private RedZoneWeeks.RedZoneWeek mCurrentRedZoneWeek;

    /**
     * Set only when the host activity implements the interface, and cleared in onDetach so no
     * detached activity is referenced.
     */
    private OnPopupDismissedListener mOnPopupDismissedListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnPopupDismissedListener) {
            mOnPopupDismissedListener = (OnPopupDismissedListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mOnPopupDismissedListener = null;
    }

    @Override
    protected int getLayout() {
        return R.layout.shaw_nl_page_redzone_tablet;
    }

    @Override
    public void onPopupDismissed() {
        if (mOnPopupDismissedListener != null) {
            mOnPopupDismissedListener.onPopupDismissed();
        }
    }

    @Override
    protected void onCreate() {
        getAnalyticsTracker().trackRedzonePage();

        // The receiver calls onAccountChanged, which checks its holders for null, so a broadcast
        // that arrives early does no harm.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onAccountChanged();
            }
        }, new IntentFilter(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));
        // initComponent must run first: it creates the holders that setFullScreenScheduleChanged
        // and the listeners use.
        initComponent();
        setFullScreenScheduleChanged(CustomData.getCurrentInstance().getWeeklyGames(), false);
    }

    @Override
    public void onDestroy() {
        // The video holder is released and its activity hooks run before its receiver is
        // unregistered, and the base cleanup runs last.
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
        boolean rs;
        // While the video is fullscreen, Back only leaves fullscreen and consumes the press by
        // returning true. Otherwise the parent decides.
        if (mVideoHolder.isFullScreen()) {
            mVideoHolder.setFullScreen(false);
            rs = true;
        } else {
            rs = super.onBackPressed();
        }
        return rs;
    }

    @Override
    public void setFullScreen(boolean fullscreen, Object obj) {
        // Before switching, the holder shows loading and hides the foreground, and the panel gets
        // true through setAudioPlayRedzoneLive.
        if (mVideoHolder != null) {
            mVideoHolder.toggleLoading(true);
            mVideoHolder.setVideoForegroundVisibile(false);
            mRedzonePanelView.setAudioPlayRedzoneLive(true);
            mVideoHolder.setFullScreen(fullscreen);
        }
    }

    @Override
    public void setFullScreenScheduleChanged(WeeklyGames game, Boolean redZoneLive) {
        // Only the weekly games are forwarded. The redZoneLive argument is not used here, and the
        // live flag reaches the holder through onRedZoneGamesChanged.
        if (mFullScreenHolder != null) {
            mFullScreenHolder.setCurrentWeeklyGames(game, null);
        }
    }

    @Override
    public void onRedZoneWeekSelected(String season, RedZoneWeeks.RedZoneWeek week, boolean redZoneLive) {
        // Both fields must be set before loadVideo, which reads the week and season from them and
        // not from arguments.
        mCurrentRedZoneWeek = week;
        mSeason = season;
        hidePopup();
        mVideoHolder.loadVideo(redZoneLive);
    }

    @Override
    public void onRedZoneGamesChanged(RedZoneWeeks games, boolean redZoneLive) {
        // The live flag is stored on the shared CustomData instance. The holder then gets null
        // games together with the flag.
        CustomData.getCurrentInstance().setRedZoneLive(redZoneLive);

        if (mFullScreenHolder != null) {
            mFullScreenHolder.setCurrentWeeklyGames(null, redZoneLive);
        }
    }

    private void initComponent() {
        LayoutInflater inflater = getInflater();

        // Both controller listeners are attached before the holder is initialized with the same
        // controller.
        final CommonVideoController videoController = (CommonVideoController) findViewById(R.id.d_video_controller);
        videoController.setOnFullScreenChangedListener(mOnFullScreenChangedListener);
        videoController.setOnRequestRestartListener(mOnRequestRestartListener);
        mVideoHolder = new VideoHolder(CustomData.getCurrentInstance().getAccount());
        mVideoHolder.initialize(videoController);
        mVideoHolder.registerReceiver(getActivity());

        mLeftParentViewGroup = (ViewGroup) findViewById(R.id.container);
        // The panel is inflated with no parent and handed, together with the container, to the
        // parent's initialize, which places it.
        mRedzonePanelView =
                (RedzonePanelView_Shaw_Tablet) inflater.inflate(R.layout.shaw_nl_comp_redzone_panel_view_tablet, null);
        mRedzonePanelView.initialize(getTaskContext(), getAnalyticsTracker());
        mRedzonePanelView.setEventsListener(this);
        mLeftParentViewGroup.removeView(mRedzonePanelView);
        this.initialize(mRedzonePanelView, mLeftParentViewGroup);
    }

    /**
     * Drops fullscreen and reloads with true, so a screen with no week selected shows the
     * foreground.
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
     * Example: a live week gives "S NFL Redzone Live" for season "S". A week 5 with a blank
     * description gives "S NFL Redzone Week 5". Any other week gives the season, a space and the
     * description.
     */
    private String getVideoDescription(String season, RedZoneWeeks.RedZoneWeek week) {
        String desc = null;
        String gameDec = week.getDescription();
        if (week.isLive()) {
            desc = season + " NFL Redzone Live";
        } else if (StringUtil.isBlankSpace(gameDec)) {
            desc = season + " NFL Redzone Week " + week.getWeek();
        } else {
            desc = season + " " + week.getDescription();
        }
        return desc;
    }

    /**
     * Video manager bound to the account from CustomData at construction time. It also owns the
     * foreground overlay, found in the fragment layout.
     */
    private class VideoHolder extends NFLVideoManager {
        private final View mVideoForeground;

        public VideoHolder(BaseAccount account) {
            super(account);
            mVideoForeground = findViewById(R.id.video_foreground);
        }

        @Override
        public void initialize(CommonVideoController controller) {
            super.initialize(controller);
        }

        @Override
        public void onLoadingVideoComplete(StreamRequest request,
                                           StreamResult result,
                                           boolean succ) {
            super.onLoadingVideoComplete(request, result, succ);
            if (succ) {
                // The cast holds because loadVideo builds only RedzoneStreamRequest objects.
                // Season and week come back from the request, not from the fields.
                RedzoneStreamRequest streamRequest = (RedzoneStreamRequest) request;
                openVideo(NLMediaRequestUtil.newMediaRequest(result.streamUrl, streamRequest.season, streamRequest.week, REDZONE_OPTION));
            }
        }

        // Builds the title for the given week; the result is not applied anywhere.
        public void setTitle(RedZoneWeeks.RedZoneWeek week) {
            String title = null;
            if (week != null) {
                if (week.isLive()) {
                    title = getString(R.string.REDZONE_TITLE_LIVE);
                } else {
                    if (week.getDescription() == null) {
                        String prefix = getString(R.string.REDZONE_TITLE_PREFIX);
                        int weekNum = week.getWeek();
                        title = prefix + " " + weekNum;
                    }
                }
            }
        }

        public void setVideoForegroundVisibile(boolean visibile) {
            mVideoForeground.setVisibility(visibile ? View.VISIBLE : View.GONE);
        }

        /**
         * The flag matters only when no week is selected: true leaves fullscreen and shows the
         * foreground, and false changes nothing. For a live week that is not available, the
         * foreground is shown. Otherwise permission decides between releasing the current video
         * and requesting a fresh stream, or showing account message 3 if the account allows it.
         */
        private void loadVideo(boolean showFullScreenWhenForegroundVisible) {
            RedZoneWeeks.RedZoneWeek week = mCurrentRedZoneWeek;
            if (week == null) {
                if (showFullScreenWhenForegroundVisible) {
                    showForeground(true);
                }
            } else {
                setTitle(week);
                // The foreground is hidden up front, so it stays visible only if a later branch
                // calls showForeground.
                mVideoForeground.setVisibility(View.GONE);

                boolean isLive = week.isLive();
                if (isLive && !week.isAvailable()) {
                    showForeground(true);
                } else {
                    // A denied check has already released the video with its message string before
                    // the else branch runs.
                    if (checkPermission(isLive)) {
                        releaseVideo();
                        StreamContext context = StreamContext.newInstance(getActivity(), true);
                        RedzoneStreamRequest request = new RedzoneStreamRequest(context, mSeason, week);
                        loadVideoUrl(getTaskContext(), request);
                    } else {
                        BaseAccount account = getAccount();
                        if (account.canShowMessage(3)) {
                            NFLMessageUtil.showNFLMessage(getActivity(), 3);
                        }
                    }
                }
            }
        }

        /**
         * Goes through the fragment's mVideoHolder, which is this instance once initComponent has
         * run.
         */
        private void showForeground(boolean setFullScreenToFalse) {
            if (setFullScreenToFalse) {
                mVideoHolder.setFullScreen(false);
            }
            mVideoForeground.setVisibility(View.VISIBLE);
        }

        /**
         * Maps the account's permission code. 0 allows playback. 1 and 2 release the video with
         * SHAW_NO_ACCESS, 3 with VIDEO_NO_PRODUCT_ACCESS and 4 with VIDEO_NO_REDZONE_CONTENT. Any
         * other code denies playback without releasing the video.
         */
        private boolean checkPermission(boolean isLive) {
            boolean can = false;
            BaseAccount account = getAccount();
            int perm = account.checkMediaPermission(2, isLive);
            switch (perm) {
                case 0:
                    can = true;
                    break;
                case 1:
                case 2:
                    releaseVideo(R.string.SHAW_NO_ACCESS);
                    break;
                case 3:
                    releaseVideo(R.string.VIDEO_NO_PRODUCT_ACCESS);
                    break;
                case 4:
                    releaseVideo(R.string.VIDEO_NO_REDZONE_CONTENT);
                    break;
                default:
            }
            return can;
        }

    }

    /**
     * Entering fullscreen shows the schedule bar holder directly, and leaving it hides the holder,
     * when one is set.
     */
    private MediaControl.OnFullScreenChangedListener mOnFullScreenChangedListener = new MediaControl.OnFullScreenChangedListener() {
        @Override
        public void onFullScreenChanged(boolean isFullScreen) {
            if (isFullScreen) {
                if (mFullScreenHolder != null) {
                    mFullScreenHolder.showDirectly();
                }
            } else {
                if (mFullScreenHolder != null) {
                    mFullScreenHolder.hideDirectly();
                }
            }
        }
    };

    /**
     * Ignores backupPosition, reloads the selected week through loadVideo(true) and reports the
     * restart as handled.
     */
    private MediaControl.OnRequestRestartListener mOnRequestRestartListener = new MediaControl.OnRequestRestartListener() {
        @Override
        public boolean onRequestRestart(Long backupPosition) {
            mVideoHolder.loadVideo(true);
            return true;
        }
    };

    /**
     * Implemented by the host activity so that popup dismissals in the panel reach it.
     */
    public interface OnPopupDismissedListener {
        void onPopupDismissed();
    }
}
