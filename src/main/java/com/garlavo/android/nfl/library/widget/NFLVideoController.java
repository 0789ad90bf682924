/*
 * Adds analytics to CommonVideoController. Lifecycle callbacks and position updates become typed
 * events, which are written into the request's VideoParams and passed through VideoOmnitureHelper
 * to an AnalyticsTracker. initialize(tracker) must be called first, or every event is dropped.
 * On-demand videos report the 25, 50 and 75 percent milestones once per play. Live videos report
 * at widening intervals of uptime elapsed since onPrepared.
 */
package com.garlavo.android.nfl.library.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

import com.garlavo.android.nfl.library.analytic.AnalyticsTracker;
import com.garlavo.android.nfl.library.analytic.param.VideoParams;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.impl.CommonVideoController;

public class NFLVideoController extends CommonVideoController{
    private VideoOmnitureHelper mOmnitureHelper;
    private boolean mIsLive;
    private long mLiveTrackingInterval;
    private long mDuration;
    private long mCurrentPosition;
    /**
     * These are SystemClock.uptimeMillis stamps: when the last event was built, when the media was
     * opened, and when it became prepared.
     */
    private long mTrackingPosition;
    private long mVideoOpenPosition;
    private long mVideoStartedPosition;

    public NFLVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onOpen(MediaRequest mediaRequest) {
        super.onOpen(mediaRequest);
        mVideoOpenPosition = SystemClock.uptimeMillis();
    }

    @Override
    protected void onPrepared() {
        super.onPrepared();
        if(mVideoView!=null) {
            mDuration = mVideoView.getDuration();
            mIsLive = mVideoView.isLive();
        }
        mVideoStartedPosition = SystemClock.uptimeMillis();
        mLiveTrackingInterval = 0;
        // Type 1 also makes the helper clear its milestone flags and restart its elapsed-time
        // clock.
        trackOmnitureEvent(1);
    }

    @Override
    protected void onCompletion() {
        super.onCompletion();
        trackOmnitureEvent(2);
    }

    @Override
    protected void onRelease(boolean openingMedia) {
        super.onRelease(openingMedia);
        boolean isLive;
        // True when playback stopped more than 1999 ms before the end. For example, with a
        // duration of 60000, position 58000 is below 58001, so type 3 is sent, while position
        // 58500 sends nothing.
        isLive = mCurrentPosition<mDuration - 1999;
        if(isLive)
            trackOmnitureEvent(3);
    }

    @Override
    protected void onPause() {
        super.onPause();
        trackOmnitureEvent(14);
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackOmnitureEvent(12);
    }

    @Override
    protected void onPositionUpdate(long position) {
        super.onPositionUpdate(position);
        mCurrentPosition = position;
        if(mIsLive)
        {
            long offset = SystemClock.uptimeMillis() - mVideoStartedPosition;
            // mLiveTrackingInterval is the elapsed-time threshold for the next live event. At 0,
            // the first update always calls trackLiveVideo, which returns how far to move the
            // threshold.
            if(mLiveTrackingInterval==0 || offset>=mLiveTrackingInterval)
            {
                mLiveTrackingInterval += trackLiveVideo(offset);
            }
        }
        else
        {
            // Example: position 30000 of a 120000 duration gives 25.
            long percent = 100*mCurrentPosition/mDuration;

            trackVideo(percent);
        }
    }

    public void initialize(AnalyticsTracker tracker)
    {
        mOmnitureHelper = new VideoOmnitureHelper(tracker);
    }

    /**
     * The else-if chain sends at most one milestone per update, lowest unsent first. A seek to 80
     * percent therefore sends types 4, 5 and 6 on three successive updates.
     */
    private void trackVideo(long percent)
    {
        if(mOmnitureHelper==null)
            return;
        if(percent>=25 && !mOmnitureHelper.hasTrack25Percent())
        {
            trackOmnitureEvent(4);
        }
        else if(percent>=50 && !mOmnitureHelper.hasTrack50Percent())
        {
            trackOmnitureEvent(5);
        }
        else if(percent>=75 && !mOmnitureHelper.hasTrack75Percent())
        {
            trackOmnitureEvent(6);
        }
    }

    /**
     * The first call, near offset 0, sends nothing and returns 60000. Calls at about 1, 2, 3 and 4
     * minutes send type 7 and step one minute, and from about 5 minutes type 7 steps five minutes.
     * Past 600000 ms, type 8 steps five minutes. Events therefore arrive near 1, 2, 3, 4, 5 and 10
     * minutes, then every 5 minutes; the one near 10 minutes is type 7 only if the offset is still
     * at most 600000.
     */
    private long trackLiveVideo(long offset)
    {
        long interval = VideoOmnitureHelper.INTERVAL_ONE_MIN;
        if(offset>59800 && offset<=VideoOmnitureHelper.INTERVAL_TEN_MIN)
        {
            interval = offset<=VideoOmnitureHelper.INTERVAL_TEN_MIN && offset>VideoOmnitureHelper.INTERVAL_FIVE_MIN-200 ? VideoOmnitureHelper.INTERVAL_FIVE_MIN : VideoOmnitureHelper.INTERVAL_ONE_MIN;
            trackOmnitureEvent(7);
        }
        else if(offset>VideoOmnitureHelper.INTERVAL_TEN_MIN)
        {
            interval = VideoOmnitureHelper.INTERVAL_FIVE_MIN;
            trackOmnitureEvent(8);
        }
        return interval;
    }

    private void trackOmnitureEvent(int type)
    {
        // Skipped until initialize has run and a video view with a media request exists.
        if(mOmnitureHelper!=null && mVideoView !=null)
        {
            MediaRequest mediaRequest = mVideoView.getMediaRequest();
            if(mediaRequest!=null)
            {
                // The params are stored on the request under the full class name of VideoParams.
                Object params = mediaRequest.getParam("com.garlavo.android.nfl.library.analytic.param.VideoParams");
                mTrackingPosition = SystemClock.uptimeMillis();
                VideoParams vp = (VideoParams)params;
                vp.type = type;
                vp.isLive = mVideoView.isLive();
                // Only type 3 sets deltaPosition here, to the milliseconds from onOpen to release.
                if(type==3)
                    vp.deltaPosition = Math.abs(mTrackingPosition - mVideoOpenPosition);
                // Live streams report a duration of -1. videoOffset is the milliseconds since
                // onPrepared.
                vp.duration = mVideoView.isLive() ? -1 : mVideoView.getDuration();
                vp.videoOffset = mTrackingPosition - mVideoStartedPosition;
                mOmnitureHelper.trackVideo(vp);
                // Cleared after the release event. onOpen sets it again.
                if(type==3)
                    mVideoOpenPosition = 0;
            }

        }
    }

    /**
     * Makes each percent milestone reach the tracker once and adds elapsed seconds to it. The
     * flags reset only on type 1.
     */
    private class VideoOmnitureHelper
    {
        public static final long INTERVAL_FIVE_MIN = 5*60*1000;
        public static final long INTERVAL_ONE_MIN = 60*1000;
        public static final long INTERVAL_TEN_MIN = 10*60*1000;
        private long currentEventPosition;
        private final AnalyticsTracker tracker;
        private boolean track_type_25 = false;
        private boolean track_type_50 = false;
        private boolean track_type_75 = false;

        public VideoOmnitureHelper(AnalyticsTracker tracker)
        {
            this.tracker = tracker;
        }

        public void trackVideo(VideoParams vp)
        {
            if (tracker != null && vp != null) {
                if (vp.type == 1) {
                    // Reset the flags
                    track_type_25 = false;
                    track_type_50 = false;
                    track_type_75 = false;
                    // Save the video start time
                    currentEventPosition = SystemClock.uptimeMillis();
                    tracker.trackVideo(vp);
                }
                else if (vp.type == 4) {
                    // Example: 95400 ms after type 1 gives deltaPosition 95. The flag is set even
                    // when the send is skipped, so each milestone reaches the tracker at most once
                    // per start.
                    if (!track_type_25) {
                        // Seconds elapsed since the video started
                        vp.deltaPosition = (SystemClock.uptimeMillis() - currentEventPosition) / 1000;
                        tracker.trackVideo(vp);
                    }
                    track_type_25 = true;
                }
                else if (vp.type == 5) {
                    if (!track_type_50) {
                        vp.deltaPosition = (SystemClock.uptimeMillis() - currentEventPosition) / 1000;
                        tracker.trackVideo(vp);
                    }
                    track_type_50 = true;
                }
                else if (vp.type == 6) {
                    if (!track_type_75) {
                        vp.deltaPosition = (SystemClock.uptimeMillis() - currentEventPosition) / 1000;
                        tracker.trackVideo(vp);
                    }
                    track_type_75 = true;
                }
                else
                    tracker.trackVideo(vp);
            }
        }

        public boolean hasTrack25Percent()
        {
            return track_type_25;
        }
        public boolean hasTrack50Percent()
        {
            return track_type_50;
        }
        public boolean hasTrack75Percent()
        {
            return track_type_75;
        }
    }
}
