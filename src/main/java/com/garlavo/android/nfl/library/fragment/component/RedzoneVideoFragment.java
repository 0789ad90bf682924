/*
 * Plays the Redzone stream for one week and season passed in through the fragment arguments, with
 * the controller fixed in full screen. readParameters reads the season and serialized week,
 * onCreate registers an account receiver, keeps the current account and builds the controller, and
 * initComponent ends by starting the first load. The inner VideoHolder checks media permission,
 * requests the stream URL and opens it on success. Playback completion goes to the EventsListener,
 * and account changes and restart requests both run the same load again.
 */
package com.garlavo.android.nfl.library.fragment.component;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.NFLVideoManager;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.RedZoneWeeks;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.bean.stream.StreamContext;
import com.garlavo.android.nfl.library.bean.stream.StreamRequest;
import com.garlavo.android.nfl.library.bean.stream.StreamResult;
import com.garlavo.android.nfl.library.bean.stream.impl.RedzoneStreamRequest;
import com.garlavo.android.nfl.library.fragment.NFLFragment;
import com.garlavo.android.nfl.library.ui.cc.ClosedCaptionUtil;
import com.garlavo.android.nfl.library.ui.cc.Configuraion;
import com.garlavo.android.nfl.library.util.NLMediaRequestUtil;
import com.garlavo.android.nfl.library.widget.NFLVideoController;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.android.tracker.QualityOfServiceTracker;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.impl.CommonVideoController;

import java.util.List;

public class RedzoneVideoFragment extends NFLFragment {

    private static final String REDZONE_OPTION = "NFLRedzone";

    public static final String TAG = "RedzoneVideoFragment";

    private VideoHolder mVideoHolder;
    /**
     * Account captured once in onCreate; permission checks use this reference rather than asking
     * CustomData again.
     */
    private BaseAccount mAccount;
    private EventsListener mEventsListener;

    private RedZoneWeeks.RedZoneWeek mWeek;
    private String mSeason;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the activity to implement EventsListener, or attaching throws
        // ClassCastException; setEventsListener can replace the listener later.
        mEventsListener = (EventsListener) activity;
    }

    @Override
    protected void readParameters() {
        super.readParameters();
        Bundle bundle = getArguments();
        // Without arguments both fields stay null; loadVideo then treats the week as not live and
        // still requests with a null season and week.
        if (bundle != null) {
            mSeason = bundle.getString(Extras.key(K.REDZONE_VIDEO.SEASON));
            mWeek = (RedZoneWeeks.RedZoneWeek) bundle.getSerializable(Extras.key(K.REDZONE_VIDEO.WEEK));
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.nl_page_redzone_video;
    }

    @Override
    protected void onCreate() {
        BroadcastReceiver accountReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onAccountChanged();
            }
        };
        registerReceiver(accountReceiver, new IntentFilter(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));
        // Must come before initComponent, which builds the VideoHolder from this account and
        // starts loading at once.
        mAccount = CustomData.getCurrentInstance().getAccount();
        initComponent();
    }

    @Override
    public void onDestroyView() {
        if (mVideoHolder != null) {
            mVideoHolder.releaseVideo();
            mVideoHolder.unRegisterReceiver(getActivity());
        }
        super.onDestroyView();
    }

    public void setEventsListener(EventsListener listener) {
        mEventsListener = listener;
    }

    private MediaControl.OnCompletionListener mOnCompletionListener = new MediaControl.OnCompletionListener() {
        @Override
        public void onCompletion() {
            if (mEventsListener != null)
                mEventsListener.onCompletion();
        }
    };

    private void initComponent() {
        NFLVideoController video = (NFLVideoController) findViewById(R.id.d_video_controller);
        video.initialize(getAnalyticsTracker());
        video.setFullScreen(true);
        video.setMediaAnalytics(QualityOfServiceTracker.MEDIA_ANALYTICE_FACTORY);
        video.setOnCompletionListener(mOnCompletionListener);
        video.setOnRequestRestartListener(mOnRestartListener);
        ClosedCaptionUtil.resetClosedCaption(video, Configuraion.CC.getInstance(getActivity()));

        // The controller stays in full screen, and its full-screen button views and top bar panel
        // are hidden.
        hideViews(CommonVideoController.findViews(video, com.garlavo.media.R.id.m_full_screen));
        hideViews(CommonVideoController.findViews(video, com.garlavo.media.R.id.m_top_bar_panel));

        ClosedCaptionUtil.resetClosedCaption(video, Configuraion.CC.getInstance(getActivity()));
        mVideoHolder = new VideoHolder(mAccount);
        // The receiver and the controller are set up before the first loadVideo call at the end.
        mVideoHolder.registerReceiver(getActivity());
        mVideoHolder.initialize(video);
        mVideoHolder.loadVideo();
    }

    /**
     * A null list is accepted; each found view is set to GONE.
     */
    private void hideViews(List<View> views) {
        if (views != null) {
            for (View view : views)
                view.setVisibility(View.GONE);
        }
    }

    private void onAccountChanged() {
        mVideoHolder.loadVideo();
    }

    private class VideoHolder extends NFLVideoManager {

        public VideoHolder(BaseAccount account) {
            super(account);
        }

        @Override
        public void onLoadingVideoComplete(StreamRequest request, StreamResult result, boolean success) {
            super.onLoadingVideoComplete(request, result, success);
            if (success) {
                // Uses the fragment's mSeason and mWeek, which are only set in readParameters.
                mVideoHolder.openVideo(NLMediaRequestUtil.newMediaRequest(result.streamUrl, mSeason, mWeek, REDZONE_OPTION));
            }
        }

        private void loadVideo() {
            // Always releases first, so a reload after an account change or restart starts without
            // the old stream; a null week counts as not live.
            releaseVideo();
            boolean isLive = false;
            if (mWeek != null) {
                isLive = mWeek.isLive();
            }
            if (checkPermission(isLive)) {
                StreamContext sc = StreamContext.newInstance(getActivity(), true);
                RedzoneStreamRequest streamRequest = new RedzoneStreamRequest(sc, mSeason, mWeek);
                loadVideoUrl(getTaskContext(), streamRequest);
            }
        }

        /**
         * Checks with canAccess 2 against mAccount; codes 1 and 2 release with the no-subscription
         * text, 3 with no product access, and any other non-zero code releases with no message,
         * returning false in each case.
         */
        private boolean checkPermission(boolean isLive) {
            BaseAccount account = mAccount;
            int canAccess = 2;
            boolean permission;
            int resultPermission = account.checkMediaPermission(canAccess, isLive);
            if (resultPermission != 0) {
                permission = false;
                switch (resultPermission) {
                    case 1:
                    case 2:
                        mVideoHolder.releaseVideo(getResources().getString(R.string.VIDEO_NO_SUBSCRIPTION_CONTENT));
                        break;
                    case 3:
                        mVideoHolder.releaseVideo(getResources().getString(R.string.VIDEO_NO_PRODUCT_ACCESS));
                        break;
                    default:
                        releaseVideo();
                        break;
                }
            } else {
                permission = true;
            }
            return permission;
        }
    }

    /**
     * Ignores the position and runs the full load again, then returns true.
     */
    private MediaControl.OnRequestRestartListener mOnRestartListener = new MediaControl.OnRequestRestartListener() {
        @Override
        public boolean onRequestRestart(Long position) {
            mVideoHolder.loadVideo();
            return true;
        }
    };

    /**
     * Implemented by the host activity to be told when playback completes.
     */
    public interface EventsListener {
        void onCompletion();
    }

}
