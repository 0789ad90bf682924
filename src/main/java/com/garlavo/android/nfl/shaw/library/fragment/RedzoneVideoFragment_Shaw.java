/*
 * Plays one Redzone week in fullscreen. The season and week are read from the fragment arguments.
 * onCreate registers an account receiver, builds the video holder and at once requests the stream
 * if the account's media permission allows it. Playback completion goes to an EventsListener:
 * onAttach requires the host activity to implement it, and setEventsListener can replace it later.
 * Account broadcasts and controller restart requests both rerun the same load.
 */
package com.garlavo.android.nfl.shaw.library.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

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
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.util.StringUtil;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.VideoView;
import com.garlavo.media.control.impl.CommonVideoController;

public class RedzoneVideoFragment_Shaw extends NFLFragment  {

    private static final String REDZONE_OPTION = "NFLRedzone";

    private VideoHolder mVideoHolder;
    /**
     * Set from the activity in onAttach and replaceable through setEventsListener. It is checked
     * for null before each completion is forwarded.
     */
    private EventsListener mEventsListener;

    private BaseAccount mAccount;

    private String mSeason;
    private RedZoneWeeks.RedZoneWeek mWeek;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement EventsListener fails at attach time, with an
            // exception built from the activity and the interface.
            mEventsListener = (EventsListener) activity;
        } catch (ClassCastException e) {
            throw newClassCastException(activity, EventsListener.class);
        }
    }

    @Override
    protected void readParameters() {
        super.readParameters();
        Bundle data = getArguments();
        if (data != null) {
            mSeason = data.getString(Extras.key(K.REDZONE_VIDEO.SEASON));
            mWeek = (RedZoneWeeks.RedZoneWeek) data.getSerializable(Extras.key(K.REDZONE_VIDEO.WEEK));
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.nl_page_redzone_video;
    }


    @Override
    protected void onCreate() {
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onAccountChanged();
            }
        }, new IntentFilter(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));

        // The account is read once here. Every later permission check, including those after
        // account broadcasts, uses this stored object.
        mAccount = CustomData.getCurrentInstance().getAccount();
        initComponent();

        // Registration comes after initComponent because the holder is created there.
        mVideoHolder.registerReceiver(getActivity());
        mVideoHolder.loadVideo();
    }


    @Override
    public void onDestroy() {
        if (mVideoHolder != null) {
            mVideoHolder.releaseVideo();
            mVideoHolder.onActivityDestroy(getActivity());
            mVideoHolder.unRegisterReceiver(getActivity());
        }
        super.onDestroy();
    }

    public void setEventsListener(EventsListener eventsListener) {
        mEventsListener = eventsListener;
    }

    private void initComponent() {
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        final CommonVideoController videoController = (CommonVideoController) findViewById(R.id.d_video_controller);
        // On the controller, which hands the player's events on once it binds the video view.
        videoController.setOnCompletionListener(mOnCompletionListener);
        videoController.setOnRequestRestartListener(mOnRequestRestartListener);
        // The controller starts in fullscreen, and this fragment attaches no fullscreen-change
        // listener.
        videoController.setFullScreen(true);
        mVideoHolder = new VideoHolder(mAccount);
        mVideoHolder.initialize(videoController);
    }

    private void onAccountChanged() {
        mVideoHolder.loadVideo();
    }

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

    private class VideoHolder extends NFLVideoManager {

        public VideoHolder(BaseAccount account) {
            super(account);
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
        }

        /**
         * Always releases the current video first, so a denied check leaves nothing playing. A
         * null week counts as not live.
         */
        private void loadVideo() {
            releaseVideo();
            boolean isLive = mWeek != null && mWeek.isLive();
            if (checkPermission(isLive)) {
                StreamContext context = StreamContext.newInstance(getActivity(), true);
                RedzoneStreamRequest request = new RedzoneStreamRequest(context, mSeason, mWeek);
                loadVideoUrl(getTaskContext(), request);
            }
        }

        /**
         * 0 allows playback. 1 and 2 release the video with VIDEO_NO_SUBSCRIPTION_CONTENT, and 3
         * with VIDEO_NO_PRODUCT_ACCESS. Any other code releases it without a message.
         */
        private boolean checkPermission(boolean isLive) {
            boolean can = false;
            int perm = mAccount.checkMediaPermission(2, isLive);
            switch (perm) {
                case 0:
                    can = true;
                    break;
                case 1:
                case 2:
                    releaseVideo(R.string.VIDEO_NO_SUBSCRIPTION_CONTENT);
                    break;
                case 3:
                    releaseVideo(R.string.VIDEO_NO_PRODUCT_ACCESS);
                    break;
                default:
                    releaseVideo();
            }
            return can;
        }

    }

    public interface EventsListener {
        void onCompletion();
    }

    /**
     * Passes the controller's completion event to the current events listener, if any.
     */
    private MediaControl.OnCompletionListener mOnCompletionListener = new MediaControl.OnCompletionListener() {
        @Override
        public void onCompletion() {
            if (mEventsListener != null) {
                mEventsListener.onCompletion();
            }
        }
    };

    /**
     * Ignores backupPosition and repeats the full permission check and stream request, returning
     * true.
     */
    private MediaControl.OnRequestRestartListener mOnRequestRestartListener = new MediaControl.OnRequestRestartListener() {
        @Override
        public boolean onRequestRestart(Long backupPosition) {
            mVideoHolder.loadVideo();
            return true;
        }
    };
}
