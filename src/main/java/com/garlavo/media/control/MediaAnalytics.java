/*
 * Defines per-request analytics. The factory gives the player one MediaTracker per request, and
 * the player reports each playback step to it: open, preparing, prepared with its prepare time,
 * resume and pause with whether the user caused them, seek, bitrate, completion, error, reset and
 * release. The factory then gets the tracker back to destroy it. SimpleMediaTracker is an empty
 * base whose only working parts are the position-update hooks.
 */
package com.garlavo.media.control;

import com.garlavo.media.core.DataType;

/**
 * Creates one tracker per media request. The player creates it on the first open of a request
 * and destroys it when the request is released.
 */
public interface MediaAnalytics
{
    /**
     * May return null, in which case the request is not tracked.
     */
    MediaTracker createTracker(MediaControl player);

    /**
     * The tracker may be null.
     */
    void destroyTracker(MediaTracker tracker);

    interface MediaTracker
    {
        void trackOpen();

        void trackPreparing();

        void trackPrepared(long prepareMs);

        void trackResume(boolean user);

        void trackPause(boolean user);

        void trackSeek(long position);

        void trackSeekCompleted();

        void trackBitrateChanged(int bitrate);

        void trackBitrateSwitched(DataType.IdBitrate bitrate);

        void trackCompletion();

        void trackError(boolean fromPlayer);

        void trackReset(boolean opening);

        void trackRelease(boolean opening);
    }

    /**
     * Tracks nothing by itself. Subclasses override what they need; startUpdatePosition makes the
     * player call trackPositionUpdate periodically during playback.
     */
    class SimpleMediaTracker implements MediaTracker
    {
        protected MediaControl mPlayer;

        /**
         * One listener lasts for the tracker's whole life, so stopUpdatePosition hands
         * removeOnPositionUpdateListener the same object that startUpdatePosition added. The
         * listener passes each position on to trackPositionUpdate.
         */
        private final MediaControl.OnPositionUpdateListener mOnPositionUpdateListener = new MediaControl.OnPositionUpdateListener()
        {
            @Override
            public void onPositionUpdate(long currentPosition)
            {
                trackPositionUpdate(currentPosition);
            }
        };

        public SimpleMediaTracker(MediaControl player)
        {
            mPlayer = player;
        }

        /**
         * Registers on the player given to the constructor. The NullPointerException and
         * IllegalArgumentException declared by addOnPositionUpdateListener reach the caller
         * unchanged.
         */
        public void startUpdatePosition(long intervalMs)
        {
            mPlayer.addOnPositionUpdateListener(mOnPositionUpdateListener, intervalMs);
        }

        /**
         * Pairs with startUpdatePosition on the same tracker, because the listener is matched by
         * the object kept in the field.
         */
        public void stopUpdatePosition()
        {
            mPlayer.removeOnPositionUpdateListener(mOnPositionUpdateListener);
        }

        /**
         * Empty hook, called with each position while updates are running; override it to record
         * positions.
         */
        protected void trackPositionUpdate(long currentTime)
        {
        }

        @Override
        public void trackOpen()
        {
        }

        @Override
        public void trackPreparing()
        {
        }

        @Override
        public void trackPrepared(long prepareMs)
        {
        }

        @Override
        public void trackResume(boolean user)
        {
        }

        @Override
        public void trackPause(boolean user)
        {
        }

        @Override
        public void trackSeek(long position)
        {
        }

        @Override
        public void trackSeekCompleted()
        {
        }

        @Override
        public void trackBitrateChanged(int bitrate)
        {
        }

        @Override
        public void trackBitrateSwitched(DataType.IdBitrate bitrate)
        {
        }

        @Override
        public void trackCompletion()
        {
        }

        @Override
        public void trackError(boolean fromPlayer)
        {
        }

        @Override
        public void trackReset(boolean opening)
        {
        }

        @Override
        public void trackRelease(boolean opening)
        {
        }
    }
}
