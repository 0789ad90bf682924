/*
 * Declares what a caller can do with a player and hear back from it. That covers configuration and
 * strategy, opening a MediaRequest, play, pause, seek and release, state and statistics queries,
 * the choice of bitrate, audio stream and caption channel, full screen and screen-on,
 * advertisements and analytics. Single-slot listeners cover prepared, ID3 data, completion, error,
 * restart requests and full-screen changes, while position listeners are added with an interval
 * and removed again. Callback carries the detailed events that WrappedCallback forwards and
 * AudioService.Events partly handles.
 */
package com.garlavo.media.control;

import com.garlavo.media.core.DataType;
import com.garlavo.media.core.NeuPlayer;

import java.util.List;
import java.util.Map;

/**
 * The player-control contract. MediaPlayerManager does the work, VideoView forwards each call to
 * it, and VideoController forwards to the VideoView it is bound to.
 */
public interface MediaControl
{
    /**
     * The automatic bitrate choice: id -1 (VideoController.BitrateSelector.BITRATE_ID_AUTO).
     */
    DataType.IdBitrate BITRATE_AUTO = new DataType.IdBitrate(-1, 0);

    void setConfigurator(MediaConfigurator configurator);

    MediaConfigurator getConfigurator();

    void setMediaStrategy(MediaStrategy strategy);

    MediaStrategy getMediaStrategy();

    int getCurrentDecoder();

    NeuPlayer getRawPlayer();

    boolean isMediaEnabled();

    void setMediaEnabled(boolean enabled);

    void setRequestHeaders(Map<String, String> headers);

    /**
     * The key redirect data comes either as a String or as raw bytes.
     */
    void setKeyRedirect(String url, String data);

    void setKeyRedirect(String url, byte[] data);

    /**
     * The throws clause names only unchecked exceptions, so the compiler does not force callers to
     * catch them.
     */
    void openMedia(MediaRequest request) throws NullPointerException, IllegalStateException,
            IllegalArgumentException;

    void restartMedia();

    void resumeMedia();

    void pauseMedia();

    void releaseMedia();

    void seekTo(long position);

    void toLive();

    boolean isPlaying();

    boolean isBuffering();

    boolean isCompleted();

    boolean isLive();

    MediaRequest getMediaRequest();

    int getDataSourceType();

    int getSuggestedDataSourceType();

    long getCurrentPosition();

    int getDuration();

    DataType.SeekRange getSeekRange();

    int getDropFrameCount();

    long getBytesLoaded();

    MediaError getLastError();

    boolean isMbr();

    List<DataType.IdBitrate> getBitrates();

    DataType.IdBitrate getCurrentBitrate();

    void setDefaultBandwidth(int bandwidth);

    void setBandwidthRange(int min, int max);

    void switchBitrate(DataType.IdBitrate bitrate);

    boolean isMultiAudioStreams();

    List<DataType.IdLanguage> getAudioStreams();

    DataType.IdLanguage getCurrentAudioStream();

    void setDefaultLanguage(String language);

    void switchAudioStream(DataType.IdLanguage stream);

    boolean isInDebugMode();

    String getDeubgInformation();

    void switchDebugMode(boolean on);

    boolean hasClosedCaption();

    int getCurrentClosedCaption();

    void setDefaultClosedCaption(int channel);

    void switchClosedCaption(int channel);

    boolean isFullScreen();

    void setFullScreen(boolean fullScreen);

    void setScreenOnWhilePlaying(boolean screenOn);

    int getVideoWidth();

    int getVideoHeight();

    /**
     * Each set* listener method takes a single listener, unlike the position listeners, which are
     * added and removed. AudioService wires one Events object through the prepared, error and
     * completion setters.
     */
    void setOnPreparedListener(OnPreparedListener l);

    void setOnID3DataStreamUpdateListener(OnID3DataStreamUpdateListener l);

    void setOnCompletionListener(OnCompletionListener l);

    void setOnErrorListener(OnErrorListener l);

    void setOnRequestRestartListener(OnRequestRestartListener l);

    void setOnFullScreenChangedListener(OnFullScreenChangedListener l);

    /**
     * Both overloads declare the same exceptions; SimpleMediaTracker uses the one with an
     * interval.
     */
    void addOnPositionUpdateListener(OnPositionUpdateListener l) throws NullPointerException,
            IllegalArgumentException;

    void addOnPositionUpdateListener(OnPositionUpdateListener l, long interval)
            throws NullPointerException, IllegalArgumentException;

    void removeOnPositionUpdateListener(OnPositionUpdateListener l);

    void setAdvertisementMode(int mode);

    MediaAdvertisement getAdvertisement();

    void setAdvertisement(MediaAdvertisement advertisement);

    void resumeAdvertisement();

    void pauseAdvertisement();

    void setMediaAnalytics(MediaAnalytics analytics);

    interface OnPreparedListener
    {
        void onPrepared();
    }

    interface OnID3DataStreamUpdateListener
    {
        void onID3DataStreamUpdate(long dts, byte[] data, int offset);
    }

    interface OnCompletionListener
    {
        void onCompletion();
    }

    interface OnErrorListener
    {
        void onError(CharSequence errorMessage);
    }

    /**
     * seekPosition is a boxed Long, so it can be null, and unboxing it without a check would
     * throw.
     */
    interface OnRequestRestartListener
    {
        /**
         * Returns true when the listener handled the restart itself.
         */
        boolean onRequestRestart(Long seekPosition);
    }

    interface OnFullScreenChangedListener
    {
        void onFullScreenChanged(boolean fullScreen);
    }

    interface OnPositionUpdateListener
    {
        void onPositionUpdate(long currentPosition);
    }

    /**
     * Player events, fired by MediaPlayerManager.
     */
    interface Callback
    {
        void onDecoderChanged(int decoder);

        void onOpen(MediaRequest request);

        void onPreparing(MediaRequest request);

        void onResume(boolean user);

        void onPause(boolean user);

        void onSeek(long position);

        void onSeekLive();

        void onSeekCompleted();

        void onSeekRangeChanged(DataType.SeekRange seekRange);

        void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int currentBitrate);

        void onBitrateChanged(int bitrate);

        void onBitrateSwitched(DataType.IdBitrate bitrate);

        void onAudioStreamLoaded(List<DataType.IdLanguage> streams, int currentStreamIndex);

        void onAudioStreamSwitched(DataType.IdLanguage stream);

        void onClosedCaptionDetected(int channel);

        void onClosedCaptionSwitched(int channel);

        void onDeubgModeChanged(boolean on);

        /**
         * AudioService passes on only the buffering flag of this event and drops elapseMs.
         */
        void onBufferStateChanged(boolean buffering, long elapseMs);

        void onVideoSizeChanged(int width, int height);

        /**
         * These three events have the same names and parameters as MediaAdvertisement.Callback, so
         * an advertisement's reports can be passed straight through.
         */
        void onAdvertisementStart(MediaAdvertisement advertisement);

        void onAdvertisementPrepared(MediaAdvertisement advertisement);

        void onAdvertisementStop(MediaAdvertisement advertisement);

        void onReset(boolean opening);

        void onRelease(boolean opening);
    }
}
