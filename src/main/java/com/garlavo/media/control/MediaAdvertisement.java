/*
 * Lets an advertisement follow the player's media lifecycle (open, prepared with its duration,
 * release) and report its own start, prepared and stop events through the one Callback registered
 * with it, which unregisterCallback removes. The player can also pause and resume it.
 */
package com.garlavo.media.control;

/**
 * An advertisement hook of the player. An implementation may also be a View, which VideoView
 * then shows while the advertisement runs.
 */
public interface MediaAdvertisement
{
    void onMediaOpen(MediaRequest request);

    /**
     * durationMs is -1 for live media.
     */
    void onMediaPrepared(MediaRequest request, long durationMs);

    void onMediaRelease();

    void registerCallback(Callback callback);

    void unregisterCallback();

    void resumeAdvertisement();

    void pauseAdvertisement();

    interface Callback
    {
        void onAdvertisementStart(MediaAdvertisement advertisement);

        void onAdvertisementPrepared(MediaAdvertisement advertisement);

        void onAdvertisementStop(MediaAdvertisement advertisement);
    }
}
