/*
 * Adds quality-of-service reporting to the media control layer. The static factory creates a
 * tracker only when a media request carries QosParams under QosParams.KEY, starts its periodic
 * position updates, and stops them when the tracker is destroyed. NeuQosTracker lets the base
 * tracker handle each player callback first, then forwards open, prepared, bitrate, position,
 * error, completion, reset and release to an NLQosTracker. It keeps a fallback bitrate, divided by
 * 1000, for snapshots taken when the player reports no current bitrate.
 */
package com.garlavo.android.tracker;

import com.garlavo.android.tracker.qos.NLQosTracker;
import com.garlavo.android.tracker.qos.bean.QosParams;
import com.garlavo.media.control.MediaAnalytics;
import com.garlavo.media.control.MediaConfigurator;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaError;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.core.DataType;

import java.util.Map;

/**
 * A analytic which provide quality of service tracking for application's common
 * code structure<br/>
 * 
 */
public class QualityOfServiceTracker {
    public static final MediaAnalytics MEDIA_ANALYTICE_FACTORY = new MediaAnalytics() {

        @Override
        public MediaAnalytics.MediaTracker createTracker(MediaControl mediaControl) {
            MediaRequest request = mediaControl.getMediaRequest();
            // A null return means media without QosParams is not tracked.
            NeuQosTracker tracker = null;
            Object object = request.getParam(QosParams.KEY);
            // A missing value or a value of another type leaves the tracker null.
            if (object != null && object instanceof QosParams) {
                QosParams params = (QosParams) object;
                tracker = new NeuQosTracker(mediaControl, params);
                // UPDATE_POSITION is the interval handed to the base tracker for periodic position
                // updates.
                tracker.startUpdatePosition(UPDATE_POSITION);
            }

            return tracker;
        }

        @Override
        public void destroyTracker(MediaAnalytics.MediaTracker mediaTracker) {
            // Only the position updates are stopped, and the NLQosTracker receives no call here.
            if (mediaTracker != null && mediaTracker instanceof NeuQosTracker) {
                ((NeuQosTracker) mediaTracker).stopUpdatePosition();
            }
        }

        private static final int UPDATE_POSITION = 5000;
    };

    private static class NeuQosTracker extends MediaAnalytics.SimpleMediaTracker {
        private final NLQosTracker mTracker;

        public NeuQosTracker(MediaControl mediaControl, QosParams params) {
            super(mediaControl);
            mTracker = new NLQosTracker(params);
        }

        @Override
        public void trackOpen() {
            super.trackOpen();
            MediaConfigurator configurator = mPlayer.getConfigurator();
            if (configurator != null) {
                // The configured default bandwidth is the bitrate fallback until a switch or a
                // reading replaces it.
                mDefaultBitrate = configurator.getDefaultBandwidth();
            }

            // request start to track the player
            mTracker.trackOpen();
        }

        @Override
        public void trackPrepared(long duration) {
            super.trackPrepared(duration);
            // track the start up time
            mTracker.trackStartupTime(duration);
            mTracker.trackStreamType(mPlayer.isLive());
            mTracker.trackWindowMode(mPlayer.isFullScreen());

            MediaConfigurator configurator = mPlayer.getConfigurator();
            // A positive default bandwidth is reported as a manual bitrate choice, while zero or a
            // missing configurator reports false.
            boolean isBitrateSwitchedManually = configurator != null && configurator.getDefaultBandwidth() > 0;
            mTracker.trackBitrateSwitched(isBitrateSwitchedManually);

            DataType.IdBitrate idBitrate = mPlayer.getCurrentBitrate();
            // For example a current bitrate of 2500000 gives 2500, and a null value gives
            // mDefaultBitrate, which is 0 if it was never set.
            int bitrate = idBitrate == null ? mDefaultBitrate : idBitrate.bitrate / 1000;
            mTracker.trackPlayerUpdate(mPlayer.getCurrentPosition(), mPlayer.getDuration(), bitrate, mPlayer.getBytesLoaded(),
                    mPlayer.getDropFrameCount(), mPlayer.isFullScreen());
            // One snapshot is sent before tracking starts, so the first report has the position
            // and bitrate at startup.
            mTracker.startTrack();
        }

        @Override
        public void trackRelease(boolean openingMedia) {
            super.trackRelease(openingMedia);
            mTracker.trackRelease();
        }

        @Override
        public void trackReset(boolean openingMedia) {
            super.trackReset(openingMedia);
            // request stop previous player
            mTracker.trackReset();
        }

        @Override
        public void trackError(boolean isMediaPlayerError) {
            super.trackError(isMediaPlayerError);
            // record the error information
            MediaError error = mPlayer.getLastError();
            // With no recorded error, -1 and a null message are reported.
            mTracker.trackError(error == null ? -1 : error.what, error == null ? null : error.message);
        }

        @Override
        public void trackCompletion() {
            super.trackCompletion();
            // record the completion and request destory
            mTracker.trackCompletion();
            // The completion is recorded before tracking stops.
            mTracker.stopTrack();
        }

        @Override
        public void trackBitrateSwitched(DataType.IdBitrate idBitrate) {
            super.trackBitrateSwitched(idBitrate);
            // record the switched bitrate
            if (idBitrate != null) {
                // Updating the fallback means later snapshots without a current bitrate report the
                // switched value.
                mDefaultBitrate = idBitrate.bitrate / 1000;
                mTracker.trackBitrateSwitched(mDefaultBitrate);
            }
        }

        public void trackCodecInformationReady(Map<String, String> map) {
            mTracker.trackCodecInformationReady(map);
        }

        @Override
        protected void trackPositionUpdate(long currentTime) {
            super.trackPositionUpdate(currentTime);
            DataType.IdBitrate idBitrate = mPlayer.getCurrentBitrate();
            int bitrate = idBitrate == null ? mDefaultBitrate : idBitrate.bitrate / 1000;
            mTracker.trackPlayerUpdate(currentTime, mPlayer.getDuration(), bitrate, mPlayer.getBytesLoaded(), mPlayer.getDropFrameCount(),
                    mPlayer.isFullScreen());
        }

        /**
         * Holds a bitrate divided by 1000, or the configured default bandwidth, and stays 0 until
         * either is set.
         */
        private int mDefaultBitrate;
    }
}
