/*
 * Wraps one NeuPlayer instance behind the MediaControl interface and drives its lifecycle: open,
 * prepare, play, pause, restart, release and error. mTargetState records what the caller wants and
 * mCurrentState records what the player has reached; innerOpenMedia, innerOnPrepared and
 * innerSetMediaEnabled reconcile the two. Player events arrive through MediaEventsListener and are
 * forwarded to the Callback, the listeners and the analytics tracker. An optional
 * MediaAdvertisement can suspend opening or preparing until its stop callback resumes the deferred
 * step. Video instances create no player until a surface is bound. Audio instances open at once.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.garlavo.media.control.assist.BufferStateMonitor;
import com.garlavo.media.control.assist.ErrorBuilder;
import com.garlavo.media.control.assist.HandlerTimer;
import com.garlavo.media.control.assist.IDGenerator;
import com.garlavo.media.control.util.MediaUtil;
import com.garlavo.media.core.ClosedCaptionRender;
import com.garlavo.media.core.DataType;
import com.garlavo.media.core.NLTrace;
import com.garlavo.media.core.NeuPlayer;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * State codes used across the class: 0 is set on release, 1 when opening starts, 2 on prepared, 3
 * on resume, 4 on pause, 5 on completion and 6 on error; isInPlaybackState treats only 2 to 5 as
 * having a usable player.
 */
class MediaPlayerManager implements MediaControl {

    public static final String TAG = "MediaPlayerManager";

    /**
     * Video instances need bindSurface before a player is created, and they keep the screen on
     * while playing by default.
     */
    static MediaPlayerManager newVideoInstance(final Context context) {
        return new MediaPlayerManager(context, true);
    }

    /**
     * Audio instances count as always having a surface, so openMedia creates the player at once;
     * bindSurface and unbindSurface throw for them.
     */
    static MediaPlayerManager newAudioInstance(final Context context) {
        return new MediaPlayerManager(context, false);
    }

    /**
     * Static load and init flags are shared by every instance and only touched inside the
     * synchronized static methods, so the native library is loaded and initialised once per
     * process.
     */
    private static boolean sLibraryLoaded;
    private static boolean sLibraryInitialized;
    private static final IDGenerator ID_GENERATOR = new IDGenerator();
    /**
     * Orders bitrates ascending and puts null entries first by treating them as Integer.MIN_VALUE;
     * explicit comparison avoids the overflow that l - r would give with MIN_VALUE.
     */
    private static final Comparator<DataType.IdBitrate> BITRATE_COMPARATOR = new Comparator<DataType.IdBitrate>() {

        @Override
        public int compare(final DataType.IdBitrate lhs, final DataType.IdBitrate rhs) {
            final int l = lhs != null ? lhs.bitrate : Integer.MIN_VALUE;
            final int r = rhs != null ? rhs.bitrate : Integer.MIN_VALUE;
            return l < r ? -1 : l == r ? 0 : 1;
        }

    };

    private final int mId;
    private final boolean mVideo;
    private final Context mApplicationContext;
    /**
     * Single reusable object that getMediaStrategy refills on every call, so callers all receive
     * this same instance.
     */
    private final MediaStrategy mMediaStrategy = new MediaStrategy();
    private MediaRequest mMediaRequest;
    private MediaConfigurator mMediaConfigurator;
    private MediaAnalytics mMediaAnalytics;
    private MediaControl.OnPreparedListener mOnPreparedListener;
    private MediaControl.OnID3DataStreamUpdateListener mOnID3DataStreamUpdateListener;
    private MediaControl.OnCompletionListener mOnCompletionListener;
    private MediaControl.OnErrorListener mOnErrorListener;
    private MediaControl.OnFullScreenChangedListener mOnFullScreenChangedListener;
    private MediaControl.OnRequestRestartListener mOnRequestRestartListener;
    private MediaControl.Callback mCallback;
    private MediaAnalytics.MediaTracker mMediaTracker;
    private SurfaceHolder mSurfaceHolder;
    private ClosedCaptionRender mClosedCaptionRender;
    private NLTrace mTrace;
    private NeuPlayer mMediaPlayer;
    private List<DataType.IdBitrate> mBitrates;
    private List<DataType.IdLanguage> mAudioStreams;
    /**
     * Seek position waiting for a player; applied right after setDataSource or in innerOnPrepared,
     * then cleared.
     */
    private Long mSeekWhenPrepared;
    /**
     * Uptime in milliseconds when prepareAsync was called; onPrepared subtracts it to get the
     * prepare time.
     */
    private Long mStartPreparing;
    /**
     * Prepare time held while a prepare-time advertisement runs, so the deferred innerOnPrepared
     * can still report it.
     */
    private Long mPreparingDelay;
    private Map<String, String> mRequestHeaders;
    private String mKeyRedirectUrl;
    private byte[] mKeyRedirectData;
    /**
     * Desired state (3 resume, 4 pause, 0 released, 5 completed, 6 error) that innerOnPrepared and
     * innerSetMediaEnabled apply once playback is possible.
     */
    private int mTargetState;
    private int mCurrentState;
    /**
     * 0 means no decoder chosen yet, which makes innerOpenMedia compute one; 1 selects the native
     * player and 2 the software player.
     */
    private int mCurrentDecoder = 0;
    private int mClosedCaptionChannel;
    /**
     * Set only when an analytics object actually created the tracker, so destroyTracker hands back
     * only trackers it created.
     */
    private boolean mTrackerCreated;
    /**
     * Guards the open callback and trackOpen so they fire once per request; only a destroying
     * release clears it.
     */
    private boolean mFirstOpened;
    private boolean mFirstPrepared;
    /**
     * The caller's wish, kept apart from mEnabled, which is also false while an advertisement
     * runs.
     */
    private boolean mRequestedEnabled = true;
    private boolean mEnabled = true;
    /**
     * True from the preparing callback until the next release, marking that onReset (and possibly
     * onRelease) is still owed.
     */
    private boolean mReady;
    /**
     * Set when a non-destroying release already sent onReset, so a later destroying release still
     * sends onRelease.
     */
    private boolean mWaitingOnReleaseListener;
    private boolean mScreenOnWhilePlaying = true;
    private boolean mDebugMode;
    private boolean mClosedCaptionLoaded;
    private boolean mFullScreen;
    /**
     * -1 means unset for both limits; innerOpenMedia only passes the range to the player when at
     * least one limit is above -1.
     */
    private int mMinBandwidth = -1;
    private int mMaxBandwidth = -1;

    private final MediaError mMediaError = new MediaError();
    /**
     * True means mMediaError does not describe the last failure, so getLastError returns null;
     * only player-reported errors clear it.
     */
    private boolean mMediaErrorDirty = true;
    /**
     * Shared scratch buffer handed out by getStringBuffer; text built in it is only valid until
     * the next call.
     */
    private StringBuffer mStringBuffer;

    private MediaPlayerManager(final Context context, final boolean video) {
        // Only the application context is kept, so the manager does not hold on to the passed-in
        // component.
        final Context applicationContext = context.getApplicationContext();
        // The id keys this instance's cookie manager in createMediaPlayer and is released again in
        // cleanupPlayer.
        mId = ID_GENERATOR.next();
        mVideo = video;
        mScreenOnWhilePlaying = video;
        mApplicationContext = applicationContext;
    }

    void setCallback(final Callback callback) {
        mCallback = callback;
    }

    @Override
    public void setConfigurator(final MediaConfigurator configurator) {
        mMediaConfigurator = configurator;
    }

    @Override
    public MediaConfigurator getConfigurator() {
        // Lazily creates a default configurator matching the instance kind, so callers never see a
        // null one.
        MediaConfigurator configurator = mMediaConfigurator;
        if (configurator == null) {
            final Context context = mApplicationContext;
            configurator = mVideo ? MediaConfigurator.DefaultMediaConfigurator.newVideoInstance(context)
                    : MediaConfigurator.DefaultMediaConfigurator.newAudioInstance(context);
            mMediaConfigurator = configurator;
        }
        return configurator;
    }

    @Override
    public void setMediaStrategy(final MediaStrategy strategy) {
        // Resetting the decoder to 0 makes the restart compute a fresh decoder from the new
        // strategy; the restart keeps the current position and skips the restart listener.
        getConfigurator().setMediaStrategy(strategy);
        mCurrentDecoder = 0;
        innerRestartMedia(true, false);
    }

    @Override
    public MediaStrategy getMediaStrategy() {
        final MediaStrategy strategy = mMediaStrategy;
        // Refills the cached object from the configurator, so changes a caller makes to the
        // returned instance are overwritten on the next call.
        strategy.from(getConfigurator().getMediaStrategy());
        return strategy;
    }

    @Override
    public int getCurrentDecoder() {
        return mCurrentDecoder;
    }

    @Override
    public NeuPlayer getRawPlayer() {
        return mMediaPlayer;
    }

    @Override
    public boolean isMediaEnabled() {
        return mEnabled;
    }

    @Override
    public void setMediaEnabled(final boolean enabled) {
        // The effective state also depends on whether an advertisement is running, so
        // innerSetMediaEnabled computes it and acts only when it changes.
        mRequestedEnabled = enabled;
        innerSetMediaEnabled();
    }

    @Override
    public void setRequestHeaders(final Map<String, String> headers) {
        mRequestHeaders = headers;
    }

    @Override
    public void setKeyRedirect(final String url, final String data) {
        // Strings are converted with the platform default charset through String.getBytes().
        setKeyRedirect(url, data == null ? null : data.getBytes());
    }

    @Override
    public void setKeyRedirect(String url, byte[] data) {
        // An empty URL counts as no URL. Data is dropped when there is no URL or when it is empty,
        // so ("", data) and (url, new byte[0]) both clear the data.
        url = url != null && url.length() == 0 ? null : url;
        data = data != null && (url == null || data.length == 0) ? null : data;
        mKeyRedirectUrl = url;
        mKeyRedirectData = data;

        final NeuPlayer player = mMediaPlayer;
        if (player != null) {
            // Applies at once to a live player; a player created later gets the cached values in
            // innerOpenMedia.
            player.setKeyRedirect(url, data);
        }
    }

    @Override
    public void openMedia(final MediaRequest requestData) throws NullPointerException {
        // Target resume is recorded before opening so innerOnPrepared starts playback once
        // prepared, unless the manager is disabled.
        mTargetState = 3;
        innerOpenMedia(requestData, true);
    }

    @Override
    public void restartMedia() {
        final MediaRequest requestData = mMediaRequest;
        if (requestData != null) {
            // Restarts from the start (no remembered position) and lets the restart listener take
            // over if one is set.
            innerRestartMedia(false, true);
        }
    }

    @Override
    public void resumeMedia() {
        // The target is stored even when returning early, so enabling the manager or binding a
        // surface later resumes playback.
        mTargetState = 3;
        if (!mEnabled || !isSurfaceEnabled()) {
            return;
        }

        final int state = mCurrentState;
        switch (state) {
            // Prepared or paused with a live player: start it directly.
            case 2:
            case 4:
                final NeuPlayer player = mMediaPlayer;
                if (player != null) {
                    innerResumeMedia(player, true);
                    return;
                }
                break;
            // Opening or already playing: nothing to do, the pending prepare honours the target.
            case 1:
            case 3:
                return;
        }
        // Reached for released, completed or failed states, or with no player; reopens the request
        // at the remembered position, e.g. after completion it restarts from the beginning.
        innerRestartMedia(true, true);
    }

    @Override
    public void pauseMedia() {
        // Only prepared or playing players are paused; a pause during opening is applied by
        // innerOnPrepared through the stored target.
        mTargetState = 4;
        if (!mEnabled || !isSurfaceEnabled()) {
            return;
        }

        final NeuPlayer player = mMediaPlayer;
        if (player != null) {
            final int state = mCurrentState;
            switch (state) {
                case 2:
                case 3:
                    innerPauseMedia(player, true);
                    break;
            }
        }
    }

    @Override
    public void releaseMedia() {
        // Destroying release: clears the request and decoder and sends onRelease; the target is
        // reset after because release itself leaves it untouched.
        innerReleaseMedia(true, false);
        mTargetState = 0;
    }

    @Override
    public void seekTo(final long pos) {
        // Without a usable player the position is kept and applied when the next player is
        // prepared, and no seek callback fires yet.
        if (isInPlaybackState()) {
            mSeekWhenPrepared = null;
            mMediaPlayer.seekTo(pos);

            if (mCallback != null) {
                mCallback.onSeek(pos);
            }
            if (mMediaTracker != null) {
                mMediaTracker.trackSeek(pos);
            }

        } else {
            mSeekWhenPrepared = pos;
        }
    }

    @Override
    public void toLive() {
        if (isLive()) {
            final NeuPlayer player = mMediaPlayer;
            if (player != null) {
                // A paused live stream is resumed first so the jump to the live edge plays
                // immediately.
                if (mCurrentState == 4) {
                    resumeMedia();
                }
                player.goLive();
            }
            if (mCallback != null) {
                mCallback.onSeekLive();
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public boolean isBuffering() {
        return isInPlaybackState() && mBufferStateMonitor.isBuffering();
    }

    @Override
    public boolean isCompleted() {
        return mCurrentState == 5;
    }

    @Override
    public boolean isLive() {
        return isInPlaybackState() && mMediaPlayer.isLive();
    }

    @Override
    public MediaRequest getMediaRequest() {
        return mMediaRequest;
    }

    @Override
    public int getDataSourceType() {
        final NeuPlayer player = mMediaPlayer;
        // 0 with no player, 2 for a live stream, 1 otherwise.
        return player == null ? 0 : (player.isLive() ? 2 : 1);
    }

    @Override
    public int getSuggestedDataSourceType() {
        final MediaRequest requestData = mMediaRequest;
        return requestData == null ? 0 : requestData.getDataSourceType();
    }

    @Override
    public long getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public DataType.SeekRange getSeekRange() {
        return mMediaPlayer == null ? null : mMediaPlayer.getSeekRange();
    }

    @Override
    public int getDropFrameCount() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getDropFrameCount();
    }

    @Override
    public long getBytesLoaded() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getBytesLoaded();
    }

    @Override
    public MediaError getLastError() {
        // Null unless the last error came from the player's error callback; errors raised here
        // (bad URL, creation or connect failure) leave it null.
        return !mMediaErrorDirty ? mMediaError : null;
    }

    @Override
    public boolean isMbr() {
        // Adaptive only when at least two bitrates survived filtering in resetCurrentBitrates.
        return mBitrates != null && mBitrates.size() > 1;
    }

    @Override
    public List<DataType.IdBitrate> getBitrates() {
        return mBitrates;
    }

    @Override
    public DataType.IdBitrate getCurrentBitrate() {
        final List<DataType.IdBitrate> bitrates = mBitrates;
        final NeuPlayer player = mMediaPlayer;
        if (bitrates == null || player == null) {
            return null;
        }
        // Matches the player's current id against the cached list by linear search; returns null
        // when the id is not in the list, e.g. when it was filtered out for the software decoder.
        final int id = player.getBitrateId();
        for (final DataType.IdBitrate bitrate : bitrates) {
            if (bitrate.id == id) {
                return bitrate;
            }
        }
        return null;
    }

    @Override
    public void setDefaultBandwidth(final int bandwidth) {
        // Negative values become 0, which later means no default bitrate: innerOpenMedia skips it
        // and innerOnPrepared reports -1 as the selected id.
        final int bw = Math.max(bandwidth, 0);
        getConfigurator().setDefaultBandwidth(bw);
    }

    @Override
    public void setBandwidthRange(final int min, final int max) {
        // Values below -1 are clamped to -1, the unset marker.
        final int minBandwidth = Math.max(min, -1);
        final int maxBandwidth = Math.max(max, -1);
        mMinBandwidth = minBandwidth;
        mMaxBandwidth = maxBandwidth;
        if (mMediaPlayer != null) {
            // For the software decoder the upper limit is capped by the strategy threshold before
            // reaching the player.
            final int thresholdBandwidth = fixThreshold(getMediaStrategy(),
                    mCurrentDecoder, maxBandwidth);
            mMediaPlayer.setBandwidthRange(minBandwidth, thresholdBandwidth);
        }
    }

    @Override
    public void switchBitrate(final DataType.IdBitrate bitrate) {
        if (bitrate != null) {
            // Stored as bitrate / 1000 so later players start near the same bitrate; e.g.
            // 1,500,000 becomes a default of 1500.
            setDefaultBandwidth(bitrate.bitrate / 1000);
            if (mCallback != null) {
                mCallback.onBitrateSwitched(bitrate);
            }
            if (mMediaTracker != null) {
                mMediaTracker.trackBitrateSwitched(bitrate);
            }
            if (mMediaPlayer != null) {
                mMediaPlayer.switchBitrate(bitrate.id);
            } else {
                // With no player the switch is applied by reopening at the remembered position,
                // using the stored default.
                innerRestartMedia(true, false);
            }
        }
    }

    @Override
    public boolean isMultiAudioStreams() {
        return mAudioStreams != null && mAudioStreams.size() > 1;
    }

    @Override
    public List<DataType.IdLanguage> getAudioStreams() {
        return mAudioStreams;
    }

    @Override
    public DataType.IdLanguage getCurrentAudioStream() {
        final List<DataType.IdLanguage> streams = mAudioStreams;
        final NeuPlayer player = mMediaPlayer;
        if (streams == null || player == null) {
            return null;
        }
        final int id = player.getAudioStreamId();
        for (final DataType.IdLanguage stream : streams) {
            if (stream.id == id) {
                return stream;
            }
        }
        return null;
    }

    @Override
    public void setDefaultLanguage(String language) {
        if (language != null) {
            // Whitespace-only names become null, and the player then receives an empty string
            // instead of null.
            language = language.trim();
            if (language.length() == 0) {
                language = null;
            }
        }
        getConfigurator().setDefaultLanguage(language);
        if (mMediaPlayer != null) {
            mMediaPlayer.setDefaultLanguage(language == null ? "" : language);
        }
    }

    @Override
    public void switchAudioStream(final DataType.IdLanguage stream) {
        if (stream == null) {
            return;
        }
        // Stored as the default so a restart keeps the same language.
        setDefaultLanguage(stream.language);
        if (mCallback != null) {
            mCallback.onAudioStreamSwitched(stream);
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.switchAudioStream(stream.id);

        } else {
            // With no player, the stored default language is applied by reopening at the
            // remembered position.
            innerRestartMedia(true, false);
        }
    }

    @Override
    public boolean isInDebugMode() {
        return mDebugMode;
    }

    @Override
    public String getDeubgInformation() {
        if (mTrace != null) {
            final String info = mTrace.getCurrentDeubgInfo();
            if (info != null && !info.isEmpty()) {
                return info;
            }
        }
        return null;
    }

    @Override
    public void switchDebugMode(final boolean on) {
        // Acts and notifies only when the flag changes; a trace created later picks the flag up in
        // innerOpenMedia.
        if (mDebugMode != on) {
            mDebugMode = on;
            final NLTrace trace = mTrace;
            if (trace != null) {
                if (on) {
                    trace.switchDebugInfoOn();
                } else {
                    trace.switchDebugInfoOff();
                }
            }
            if (mCallback != null) {
                mCallback.onDeubgModeChanged(on);
            }
        }
    }

    @Override
    public boolean hasClosedCaption() {
        return mClosedCaptionLoaded;
    }

    @Override
    public int getCurrentClosedCaption() {
        // Reports 0 until the player has detected captions.
        return mClosedCaptionLoaded ? mClosedCaptionChannel : 0;
    }

    @Override
    public void setDefaultClosedCaption(final int channel) {
        // Negative channels are clamped to 0; innerOpenMedia only selects a default channel above
        // 0.
        final int cc = Math.max(channel, 0);
        getConfigurator().setDefaultClosedCaption(cc);
    }

    @Override
    public void switchClosedCaption(final int channel) {
        final int cc = Math.max(channel, 0);
        setDefaultClosedCaption(cc);
        mClosedCaptionChannel = cc;
        if (mCallback != null) {
            mCallback.onClosedCaptionSwitched(cc);
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.selectClosedCaption(cc);
        }
    }

    @Override
    public boolean isFullScreen() {
        return mFullScreen;
    }

    @Override
    public void setFullScreen(final boolean fullScreen) {
        // The listener fires only on an actual change.
        if (mFullScreen != fullScreen) {
            mFullScreen = fullScreen;
            if (mOnFullScreenChangedListener != null) {
                mOnFullScreenChangedListener.onFullScreenChanged(fullScreen);
            }
        }
    }

    @Override
    public void setScreenOnWhilePlaying(final boolean screenOn) {
        mScreenOnWhilePlaying = screenOn;
        if (mMediaPlayer != null) {
            mMediaPlayer.setScreenOnWhilePlaying(screenOn);
        }
    }

    @Override
    public int getVideoWidth() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getVideoHeight();
    }

    /**
     * If the library is not loaded yet, initPlayer applies MediaLog.isDebugging() when it loads,
     * so the flag set here is not remembered.
     */
    static synchronized void setDebugging(boolean debugging) {
        if (sLibraryLoaded) {
            innerSetDebugging(debugging);
        }
    }

    void bindSurface(final SurfaceHolder holder) throws UnsupportedOperationException,
            NullPointerException {
        final boolean video = mVideo;
        if (!video) {
            throw new UnsupportedOperationException(
                    "Method bindSurface(...) is not supported for audio.");
        }
        // With a player the display is attached and playback resumes if it was wanted; without
        // one, a request opened while no surface was bound is opened now.
        mSurfaceHolder = holder;
        final NeuPlayer player = mMediaPlayer;
        if (player != null) {
            if (video) {
                player.setDisplay(mSurfaceHolder);
            }
            if (mTargetState == 3) {
                innerResumeMedia(player, true);
            }

        } else if (mMediaRequest != null) {
            // innerOpenMedia stops before creating a player when no surface exists, so this call
            // finishes that deferred open.
            innerOpenMedia(mMediaRequest, false);
        }
    }

    void unbindSurface() throws UnsupportedOperationException {
        if (!mVideo) {
            throw new UnsupportedOperationException(
                    "Method unbindSurface() is not supported for audio.");
        }
        // The old surface state is read before clearing the holder, since the non-destroying
        // release path needs it.
        final boolean enabled = isSurfaceEnabled();
        mSurfaceHolder = null;
        if (enabled) {
            // Remember the position, then release without destroying so the request stays cached
            // and bindSurface can reopen at the same place.
            mSeekWhenPrepared = getSeekPositionAfterRestarted();
            innerReleaseMedia(false, false);

        } else if (mCurrentState == 3) {
            innerPauseMedia(mMediaPlayer, true);
        }
    }

    void setClosedCaptionRender(final ClosedCaptionRender render) {
        mClosedCaptionRender = render;
        if (mMediaPlayer != null) {
            mMediaPlayer.setClosedCaptionRender(render);
        }
    }

    /**
     * Passes one log level to the player library when debugging and another otherwise.
     */
    private static void innerSetDebugging(final boolean debugging) {
        if (debugging) {
            NeuPlayer.setLogLevel(255);
        } else {
            NeuPlayer.setLogLevel(6);
        }
    }

    private void innerOpenMedia(final MediaRequest requestData, final boolean user)
            throws NullPointerException {
        // A null request throws at once, while a null data source is only recorded and reported
        // later through innerOnError.
        if (requestData == null) {
            throw new NullPointerException("Media request cannot be null.");
        }
        // Get data source.
        String url = null;
        ErrorBuilder error = null;
        url = requestData.getDataSource();
        if (url == null) {
            error = new ErrorBuilder();
            error.set("Data source cannot be null.");
        }
        // Reset manager.
        innerReleaseMedia(user, true);
        MediaUtil.pauseAudio(mApplicationContext);
        // Cache media request data.
        mMediaRequest = requestData;
        // Marked as opening before the advertisement check, so the state reflects the pending open
        // while an ad runs.
        mCurrentState = 1;
        // If there is an advertisement available, open advertisement.
        if ((mAdvertisementMode & 1) != 0
                && isAdvertisementAvailable(user)) {
            final MediaAdvertisement ad = mAdvertisement;
            if (ad != null) {
                ad.onMediaOpen(requestData);
                // If the ad started synchronously, opening stops here and onAdvertisementStop
                // reopens the request later.
                if (mAdvertisementStarted) {
                    mAdvertisementWaitingState = AD_WAITING_STATE_OPEN;
                    return;
                }
            }
        }
        // Get strategy parameters.
        final MediaStrategy strategy = getMediaStrategy();
        final boolean proxy = strategy.proxy;
        // A decoder already chosen for this request is reused; only 0 triggers a fresh
        // computation.
        int decoder = mCurrentDecoder;
        if (decoder == 0) {
            if (error == null) {
                try {
                    // On a malformed URL the decoder stays 0, which the log reports as unknown,
                    // and the error is reported below.
                    decoder = computeDecoder(strategy, url, requestData.isM3u8DataSource());
                } catch (final URISyntaxException e) {
                    error = new ErrorBuilder();
                    error.set("Illegal data source: " + url);
                    // No need to log this print stack.
                }
            }
            setCurrentDecoder(decoder);
        }
        // Dispatch the open event once per request.
        if (!mFirstOpened) {
            // Creating the tracker here ties its lifetime to the request; destroyTracker runs on
            // the destroying release.
            mFirstOpened = true;
            createTracker();
            if (mCallback != null) {
                mCallback.onOpen(requestData);
            }
            if (mMediaTracker != null) {
                mMediaTracker.trackOpen();
            }
        }
        // Errors are reported even without a surface; otherwise a video instance waits for
        // bindSurface to create the player.
        if (error != null || isSurfaceEnabled()) {
            // Log information.
            log(requestData, strategy, decoder, proxy);
            // Prepare.
            mReady = true;
            if (mCallback != null) {
                mCallback.onPreparing(requestData);
            }
            if (mMediaTracker != null) {
                mMediaTracker.trackPreparing();
            }
            if (error != null) {
                // Url is invalid.
                innerOnError(error.getMessage(), false);

            } else {
                // Init player.
                final boolean software = decoder == 2;
                final NeuPlayer player;
                try {
                    player = createMediaPlayer(software, proxy);
                } catch (final Exception e) {
                    // The error message is built in the shared buffer and passed straight to
                    // innerOnError.
                    final StringBuffer sb = getStringBuffer();
                    sb.append("Failed to create media player:\n");
                    sb.append(e.getMessage());
                    innerOnError(sb, false);
                    return;
                }
                // Apply trace object.
                mTrace = new NLTrace(player);
                if (mDebugMode) {
                    mTrace.switchDebugInfoOn();
                }
                // Apply player parameters.
                mMediaPlayer = player;
                // Listeners are bound before setDataSource so no event from the new player is
                // lost.
                bindListener(player, mMediaEventsListener);
                final MediaConfigurator configuration = getConfigurator();
                final int minBandwidth = mMinBandwidth;
                // Both limits are capped for the software decoder, e.g. threshold 800 with default
                // 1500 gives 800.
                final int maxBandwidth = fixThreshold(strategy, decoder, mMaxBandwidth);
                final int defaultBandwidth = fixBandwidth(strategy, configuration, decoder);
                final int defaultClosedCaption = configuration.getDefaultClosedCaption();
                final String defaultLanguage = configuration.getDefaultLanguage();
                final String keyRedirectUrl = mKeyRedirectUrl;
                // The channel is reset to the configured default for each new player.
                mClosedCaptionChannel = defaultClosedCaption;
                player.setScreenOnWhilePlaying(mScreenOnWhilePlaying);
                player.setClosedCaptionRender(mClosedCaptionRender);
                if (mVideo && mSurfaceHolder != null) {
                    player.setDisplay(mSurfaceHolder);
                }
                try {
                    player.setDataSource(url, mRequestHeaders);
                    // A pending seek is applied before prepareAsync and cleared so innerOnPrepared
                    // does not seek again.
                    if (mSeekWhenPrepared != null) {
                        player.seekTo(mSeekWhenPrepared);
                        mSeekWhenPrepared = null;
                    }
                    if (keyRedirectUrl != null) {
                        player.setKeyRedirect(keyRedirectUrl, mKeyRedirectData);
                    }
                    if (minBandwidth > -1 || maxBandwidth > -1) {
                        player.setBandwidthRange(minBandwidth, maxBandwidth);
                    }
                    if (defaultBandwidth > 0) {
                        player.setDefaultBitrate(defaultBandwidth);
                    }
                    if (defaultClosedCaption > 0) {
                        player.selectClosedCaption(defaultClosedCaption);
                    }
                    if (defaultLanguage != null) {
                        player.setDefaultLanguage(defaultLanguage);
                    }
                    // Start preparing.
                    mStartPreparing = SystemClock.uptimeMillis();
                    player.prepareAsync();

                } catch (final Exception e) {
                    final StringBuffer sb = getStringBuffer();
                    sb.append("Unable to connect: ");
                    sb.append(url);
                    innerOnError(sb, false);
                }
            }
        }
    }

    private void log(final MediaRequest requestData, final MediaStrategy strategy,
            final int decoder, final boolean proxy) {
        // Building the description is skipped entirely when logging is off.
        if (!MediaLog.isLoggingEnabled()) {
            return;
        }

        final StringBuffer sb = getStringBuffer();
        sb.append("Open media request:\n");
        requestData.toString(sb, "    ");
        sb.append("\n \n");

        sb.append("Player information:\n");
        sb.append("    ");
        sb.append("id: '");
        sb.append(mId);
        sb.append("'\n");

        sb.append("    ");
        sb.append("headers: {");
        final Map<String, String> headers = mRequestHeaders;
        if (headers != null && !headers.isEmpty()) {
            String prefix = "\n";
            if ("    " != null) {
                prefix += "        ";
            }

            for (final Map.Entry<String, String> entry : headers.entrySet()) {
                sb.append(prefix);
                sb.append(entry.getKey());
                sb.append(": ");
                sb.append(entry.getValue());
            }
        }
        sb.append("}\n");

        sb.append("    ");
        sb.append("strategy: '");
        strategy.toString(sb);
        sb.append("'\n");

        sb.append("    ");
        sb.append("decoder: '");
        // Labels follow computeDecoder: 1 hardware, 2 software, and 0 only when the URL could not
        // be parsed.
        switch (decoder) {
            case 1:
                sb.append("hardware");
                break;
            case 2:
                sb.append("software");
                break;
            default:
                sb.append("unknown (illegal data source)");
                break;
        }
        sb.append("'\n");

        sb.append("    ");
        sb.append("proxy: '");
        if (proxy) {
            sb.append("yes");
        } else {
            sb.append("no");
        }
        sb.append("'\n");

        sb.append("    ");
        sb.append("version: '");
        sb.append("4.0825");
        sb.append("'\n");

        sb.append("    ");
        sb.append("core_version: '");
        sb.append("4.0806");
        sb.append("'");

        MediaLog.i(TAG, sb);
    }

    private void innerRestartMedia(final boolean rememberPosition, final boolean request) {
        // The position is captured before anything is released, so a pending seek or the current
        // playback position survives the restart.
        final Long positionAfterRestarted = rememberPosition ? getSeekPositionAfterRestarted()
                : null;
        // Only user restarts consult the listener; if it returns true it takes over and no reopen
        // happens here.
        final boolean requestRestart = request && mOnRequestRestartListener != null;
        boolean restart = false;
        if (requestRestart) {
            restart = mOnRequestRestartListener.onRequestRestart(positionAfterRestarted);
        }
        // Without a cached request nothing happens, e.g. after a destroying release.
        if (!restart && mMediaRequest != null) {
            mSeekWhenPrepared = positionAfterRestarted;
            innerOpenMedia(mMediaRequest, false);
        }
    }

    private void innerResumeMedia(final NeuPlayer player, final boolean user) {
        // The state is set before startUpdatePosition, because position updates only run in
        // playback states.
        mCurrentState = 3;
        startUpdatePosition();
        // The buffer monitor is resumed and the player started only if it is not already playing;
        // callbacks fire either way.
        if (!player.isPlaying()) {
            mBufferStateMonitor.resume();
            player.start();
        }
        if (mCallback != null) {
            mCallback.onResume(user);
        }
        if (mMediaTracker != null) {
            mMediaTracker.trackResume(user);
        }
    }

    private void innerPauseMedia(final NeuPlayer player, final boolean user) {
        // Same order as resume: state first so position updates keep running while paused.
        mCurrentState = 4;
        startUpdatePosition();
        if (player.isPlaying()) {
            mBufferStateMonitor.pause();
            player.pause();
        }
        if (mCallback != null) {
            mCallback.onPause(user);
        }
        if (mMediaTracker != null) {
            mMediaTracker.trackPause(user);
        }
    }

    /**
     * destroyed ends the request (clears it and sends onRelease); reset tells callbacks whether a
     * new open follows. Every path ends in state 0 with no player.
     */
    private void innerReleaseMedia(final boolean destroyed, final boolean reset) {
        final NeuPlayer player = mMediaPlayer;
        final boolean ready = mReady;
        // onReset is sent once per prepared cycle; mReady prevents a second one.
        if (ready) {
            mReady = false;
            if (mCallback != null) {
                mCallback.onReset(reset);
            }
            if (mMediaTracker != null) {
                mMediaTracker.trackReset(reset);
            }
        }
        if (destroyed) {
            // A previous non-destroying release may have deferred onRelease; e.g. unbindSurface
            // sends onReset and sets the flag, then releaseMedia sends onRelease.
            if (ready || mWaitingOnReleaseListener) {
                mWaitingOnReleaseListener = false;
                if (mCallback != null) {
                    mCallback.onRelease(reset);
                }
                if (mMediaTracker != null) {
                    mMediaTracker.trackRelease(reset);
                }
                destroyTracker();
            }

        } else if (ready) {
            mWaitingOnReleaseListener = true;
        }
        mCurrentState = 0;
        // The monitor is released and the player stopped and released before its listeners are
        // unbound and the reference dropped.
        if (player != null) {
            mBufferStateMonitor.release();
            player.stop();
            player.release();
            bindListener(player, null);
            mMediaPlayer = null;
        }
        // Release advertisement.
        mAdvertisementWaitingLiveSeekCompetition = false;
        if (mAdvertisement != null) {
            releaseAdvertisement(mAdvertisement);
        }
        // Release streams and traces.
        if (mTrace != null) {
            mTrace.switchDebugInfoOff();
            mTrace = null;
        }
        // Per-player caches are dropped because the next player reports its own bitrates, streams
        // and captions.
        mClosedCaptionLoaded = false;
        mStartPreparing = null;
        mPreparingDelay = null;
        mBitrates = null;
        mAudioStreams = null;
        // Reset parameters.
        if (destroyed) {
            cleanupPlayer(mId);
            mFirstOpened = false;
            mFirstPrepared = false;
            setCurrentDecoder(0);
            mSeekWhenPrepared = null;
            mMediaRequest = null;
            mMediaErrorDirty = true;
            mAdvertisementFirstCompleted = false;
        }
        System.gc();
    }

    private void innerOnError(final CharSequence message, final boolean fromPlayer) {
        // Player errors leave mMediaError valid (not dirty); local errors mark it dirty so
        // getLastError returns null.
        mMediaErrorDirty = !fromPlayer;
        if (message != null && MediaLog.isLoggingEnabled()) {
            MediaLog.e(TAG, message);
        }
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(message);
        }
        if (mMediaTracker != null) {
            mMediaTracker.trackError(fromPlayer);
        }
        // Non-destroying release keeps the request for a restart; the error state is set
        // afterwards because release sets state 0.
        innerReleaseMedia(false, false);
        mTargetState = 6;
        mCurrentState = 6;
    }

    private void innerOnPrepared(final NeuPlayer player, final long prepareTime) {
        // Prepared state is set first so the callbacks below can query position and duration.
        mCurrentState = 2;
        startUpdatePosition();
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared();
        }
        if (mMediaTracker != null) {
            mMediaTracker.trackPrepared(prepareTime);
        }
        // A seek requested during preparation or carried over from a restart is applied now and
        // cleared.
        if (mSeekWhenPrepared != null) {
            player.seekTo(mSeekWhenPrepared);
            mSeekWhenPrepared = null;
        }
        if (mBitrates != null && mCallback != null) {
            // A stored default of 0 means no bitrate was chosen, so -1 is reported instead of the
            // player's current id.
            final int bitrateId = getConfigurator().getDefaultBandwidth() == 0 ? -1 : player
                    .getBitrateId();
            mCallback.onBitrateLoaded(mBitrates, bitrateId);
        }
        // Caption detection that arrived before prepare was held back and is announced now.
        if (mClosedCaptionLoaded) {
            innerOnClosedCaptionDetected();
        }
        if (mAudioStreams != null && mCallback != null) {
            final int currentId = player.getAudioStreamId();
            mCallback.onAudioStreamLoaded(mAudioStreams, currentId);
        }
        // While disabled the player stays prepared; innerSetMediaEnabled applies the target when
        // enabling again.
        if (mEnabled) {
            switch (mTargetState) {
                case 3:
                    innerResumeMedia(player, false);
                    break;
                case 4:
                    innerPauseMedia(player, false);
                    break;
            }
        }
    }

    private void innerOnClosedCaptionDetected() {
        if (mCallback != null) {
            mCallback.onClosedCaptionDetected(mClosedCaptionChannel);
        }
    }

    private void innerSetMediaEnabled() {
        // Effective enable requires both the caller's request and no running advertisement; it
        // acts only on change.
        final boolean enabled = mRequestedEnabled && !mAdvertisementStarted;
        if (mEnabled == enabled) {
            return;
        }
        mEnabled = enabled;
        // Transitions only touch a usable player: enabling resumes when resume was the target,
        // disabling pauses only an actively playing one.
        if (isInPlaybackState()) {
            if (enabled) {
                if (mTargetState == 3) {
                    innerResumeMedia(mMediaPlayer, true);
                }
            } else {
                if (mCurrentState == 3) {
                    innerPauseMedia(mMediaPlayer, true);
                }
            }
        }
    }

    /**
     * Caps the configured default bandwidth for the software decoder; 0 (no default) and a
     * threshold of -1 leave it unchanged.
     */
    private int fixBandwidth(final MediaStrategy strategy, final MediaConfigurator configuration,
            final int decoder) {
        int defaultBandwidth = configuration.getDefaultBandwidth();
        if (decoder == 2 && defaultBandwidth != 0) {
            final int swBitrateThreshold = strategy.softwareBandwidthThreshold;
            if (swBitrateThreshold > -1 && defaultBandwidth > swBitrateThreshold) {
                defaultBandwidth = swBitrateThreshold;
            }
        }
        return defaultBandwidth;
    }

    /**
     * For the software decoder an unset upper limit becomes the threshold and a set one becomes
     * the smaller of the two, e.g. 1200 and 800 give 800, 500 and 800 give 500; other decoders
     * pass the value through.
     */
    private int fixThreshold(final MediaStrategy strategy, final int decoder,
            final int thresholdBandwidth) {
        int adjustedThreshold = thresholdBandwidth;
        if (decoder == 2) {
            final int swBitrateThreshold = strategy.softwareBandwidthThreshold;
            if (swBitrateThreshold > -1) {
                if (adjustedThreshold <= -1) {
                    adjustedThreshold = swBitrateThreshold;
                } else {
                    adjustedThreshold = Math.min(adjustedThreshold, swBitrateThreshold);
                }
            }
        }
        return adjustedThreshold;
    }

    private boolean isSurfaceEnabled() {
        // Audio never needs a surface; video needs a bound holder.
        return !mVideo || mSurfaceHolder != null;
    }

    private NeuPlayer createMediaPlayer(final boolean software, final boolean proxy)
            throws IllegalStateException, NullPointerException, URISyntaxException {
        Context context = mApplicationContext;
        // Library load or init failure throws here, and innerOpenMedia turns it into an error
        // report.
        if (!initPlayer(context)) {
            throw new IllegalStateException("Failed to init player library.");
        }
        DataType.PlayerType playerType;
        if (software) {
            playerType = DataType.PlayerType.Software;
        } else {
            playerType = DataType.PlayerType.Native;
        }
        NeuPlayer player = new NeuPlayer(playerType);
        player.setProxyMode(proxy);
        // The cookie manager is keyed by this manager's id and released in cleanupPlayer on a
        // destroying release.
        player.setCookieManager(mId);
        return player;
    }

    /**
     * Returns 2 for software or 1 for hardware; a malformed URL throws URISyntaxException only
     * when the software path needs to inspect it.
     */
    private int computeDecoder(final MediaStrategy strategy, final String url,
            final Boolean m3u8) throws URISyntaxException {
        boolean software;
        software = strategy.preferredDecoder == 2;
        // Outside the supported hardware decoder SDK range, fall back to software.
        if (software == false) {
            final int sdk = Build.VERSION.SDK_INT;
            software = sdk > strategy.maxHardwareDecoderSDK;
            software = sdk < strategy.minHardwareDecoderSDK || software;
        }
        // The software decoder is only used for m3u8 sources.
        if (software) {
            // The request's m3u8 flag wins when present; otherwise the URL is parsed and checked,
            // and non-m3u8 sources fall back to hardware.
            software = m3u8 != null ? m3u8.booleanValue() : MediaUtil.isM3u8DataSource(new URI(
                    url));
        }
        return software ? 2 : 1;
    }

    private void setCurrentDecoder(final int decoder) {
        // onDecoderChanged fires only on a real change, including the reset to 0 on destroying
        // release.
        if (mCurrentDecoder != decoder) {
            mCurrentDecoder = decoder;
            if (mCallback != null) {
                mCallback.onDecoderChanged(decoder);
            }
        }
    }

    /**
     * Load and init are tracked separately, so a failed step is retried on the next call without
     * repeating a step that already succeeded.
     */
    private static synchronized boolean initPlayer(final Context context) {
        if (!sLibraryLoaded) {
            if (!NeuPlayer.loadLibrary(context, true)) {
                return false;
            }
            innerSetDebugging(MediaLog.isDebugging());
            sLibraryLoaded = true;
        }
        if (!sLibraryInitialized) {
            if (!NeuPlayer.init()) {
                return false;
            }
            sLibraryInitialized = true;
        }
        return true;
    }

    private static synchronized void cleanupPlayer(final int id) {
        // Skipped when the library never came up, since no cookie manager was created then.
        if (sLibraryLoaded && sLibraryInitialized) {
            NeuPlayer.releaseCookieManager(id);
        }
    }

    private boolean isInPlaybackState() {
        final int state = mCurrentState;
        // True only for states 2 to 5 with a player present.
        return mMediaPlayer != null && state != 0 && state != 1
                && state != 6;

    }

    private Long getSeekPositionAfterRestarted() {
        // A pending seek wins, so repeated restarts before prepare keep the same target.
        if (mSeekWhenPrepared != null) {
            return mSeekWhenPrepared;
        }
        // After completion or without a usable player, a restart begins from the start.
        if (!isInPlaybackState() || mCurrentState == 5) {
            return null;
        }
        return Long.valueOf(mMediaPlayer.getCurrentPosition());
    }

    /**
     * Clears and returns the single shared buffer; callers must finish using its text before
     * anything else calls this.
     */
    private final StringBuffer getStringBuffer() {
        if (mStringBuffer == null) {
            mStringBuffer = new StringBuffer();
        } else {
            mStringBuffer.setLength(0);
        }
        return mStringBuffer;
    }

    /**
     * Passing null detaches every listener, as innerReleaseMedia does before dropping the player.
     */
    private static void bindListener(final NeuPlayer player, final MediaEventsListener listener) {
        player.setOnReadyToPlayListener(listener);
        player.setOnPreparedListener(listener);
        player.setOnBitrateChangedListener(listener);
        player.setOnClosedCaptionDetectedListener(listener);
        player.setOnID3DataStreamListener(listener);
        player.setOnSeekCompletedListener(listener);
        player.setOnSeekRangeChangedListener(listener);
        player.setOnVideoSizeChangedListener(listener);
        player.setOnCompletionListener(listener);
        player.setOnErrorListener(listener);
    }

    /**
     * Pairs a listener with its update interval; equality and hash use only the listener, so the
     * set holds at most one entry per listener.
     */
    private static final class PositionUpdateWrapper {

        final long interval;
        final MediaControl.OnPositionUpdateListener listener;

        PositionUpdateWrapper(final MediaControl.OnPositionUpdateListener listener, final long interval) {
            this.interval = interval;
            this.listener = listener;
        }

        @Override
        public int hashCode() {
            return listener.hashCode();
        }

        @Override
        public boolean equals(final Object o) {
            // Also equal to a bare listener, so a wrapper compares equal to the listener it wraps.
            MediaControl.OnPositionUpdateListener l = null;
            if (o instanceof PositionUpdateWrapper) {
                l = ((PositionUpdateWrapper) o).listener;
            } else if (o instanceof MediaControl.OnPositionUpdateListener) {
                l = (MediaControl.OnPositionUpdateListener) o;
            }
            return l == null ? false : listener.equals(l);
        }

    }

    private void startUpdatePosition() {
        // Starts the timer only when someone listens and a usable player exists.
        if (canUpdatePosition()) {
            mPositionTimer.startUpdate();
        }
    }

    private boolean canUpdatePosition() {
        return mPositionUpdateWrappers.size() > 0 && isInPlaybackState();
    }

    private class MediaEventsListener implements NeuPlayer.OnReadyToPlayListener,
            NeuPlayer.OnPreparedListener, NeuPlayer.OnBitrateChangedListener,
            NeuPlayer.OnClosedCaptionDetectedListener, NeuPlayer.OnID3DataStreamListener,
            NeuPlayer.OnSeekCompletedListener, NeuPlayer.OnSeekRangeChangedListener,
            NeuPlayer.OnVideoSizeChangedListener, NeuPlayer.OnCompletionListener,
            NeuPlayer.OnErrorListener {

        @Override
        public boolean onReadyToPlay(NeuPlayer player) {
            return false;
        }

        @Override
        public void onPrepared(final NeuPlayer player) {
            final Long startPreparing = mStartPreparing;
            long prepareTime = -1;
            if (startPreparing != null) {
                // Stays -1 when no start time was recorded.
                prepareTime = SystemClock.uptimeMillis() - startPreparing;
            }
            if (MediaLog.isLoggingEnabled()) {
                final StringBuffer sb = getStringBuffer();
                sb.append("Media prepared in ");
                sb.append(prepareTime);
                sb.append(" milliseconds.");
                MediaLog.i(TAG, sb);
            }
            // Read before being set, so the first prepare of a request counts as a user-level
            // check for advertisement availability.
            final boolean firstPrepared = mFirstPrepared;
            mFirstPrepared = true;
            // Cache current supported bitrates.
            resetCurrentBitrates(player);
            // Cache currently supported audio streams.
            resetCurrentAudioStreams(player);
            // If there is an advertisement on prepared, start advertisement.
            if ((mAdvertisementMode & 2) != 0
                    && isAdvertisementAvailable(firstPrepared ? false : true)) {
                final MediaAdvertisement ad = mAdvertisement;
                if (ad != null) {
                    // Live streams report -1 as duration to the advertisement.
                    final long duration = player.isLive() ? -1 : player.getDuration();
                    ad.onMediaPrepared(mMediaRequest, duration);
                    if (mAdvertisementStarted) {
                        // The prepare is finished by onAdvertisementStop, which needs the stored
                        // prepare time.
                        mPreparingDelay = prepareTime;
                        mAdvertisementWaitingState = AD_WAITING_STATE_PREPARE;
                        return;
                    }
                }
            }
            innerOnPrepared(player, prepareTime);
        }

        private void resetCurrentBitrates(final NeuPlayer player) {
            List<DataType.IdBitrate> bitrates = player.getBitrates();
            // Empty lists are stored as null so isMbr and getBitrates see one representation of
            // none.
            if (bitrates == null || bitrates.isEmpty()) {
                bitrates = null;
            } else {
                // If current decoder is the software decoder, fix bitrates.
                if (mCurrentDecoder == 2) {
                    final MediaStrategy strategy = getMediaStrategy();
                    int swBitrateThreshold = strategy.softwareBandwidthThreshold;
                    // The threshold is scaled to bitrate units, e.g. 800 becomes 800000; an unset
                    // -1 becomes -1000, fails the check and leaves the list unfiltered.
                    swBitrateThreshold *= 1000;
                    if (swBitrateThreshold > -1) {
                        List<DataType.IdBitrate> fixedBitrates = null;
                        int bitrate;
                        for (final DataType.IdBitrate each : bitrates) {
                            if (each == null) {
                                continue;
                            }
                            bitrate = each.bitrate;
                            // Keeps only bitrates at or below the scaled threshold; if none
                            // remain, fixedBitrates stays null.
                            if (bitrate > swBitrateThreshold) {
                                continue;
                            }
                            if (fixedBitrates == null) {
                                fixedBitrates = new ArrayList<DataType.IdBitrate>();
                            }
                            fixedBitrates.add(each);
                        }
                        bitrates = fixedBitrates;
                    }
                }

                // Checking current supported bitrates again.
                if (bitrates == null || bitrates.isEmpty()) {
                    bitrates = null;

                } else {
                    // Sort current supported bitrates.
                    Collections.sort(bitrates, BITRATE_COMPARATOR);
                    // Convert to unmodifiable list.
                    bitrates = Collections.unmodifiableList(bitrates);
                }
            }
            mBitrates = bitrates;
        }

        private void resetCurrentAudioStreams(final NeuPlayer player) {
            List<DataType.IdLanguage> streams = player.getAudioStreams();
            if (streams == null || streams.isEmpty()) {
                streams = null;

            } else {
                streams = Collections.unmodifiableList(streams);
            }
            mAudioStreams = streams;
        }

        @Override
        public void onBitrateChanged(final NeuPlayer player, final int id) {
            if (mCallback != null) {
                mCallback.onBitrateChanged(id);
            }
            if (mMediaTracker != null) {
                mMediaTracker.trackBitrateChanged(id);
            }
        }

        @Override
        public void onClosedCaptionDetected(final NeuPlayer player, final boolean detected) {
            // Only the first positive detection counts; before prepare the announcement is left to
            // innerOnPrepared.
            if (detected && !mClosedCaptionLoaded) {
                mClosedCaptionLoaded = true;
                if (isInPlaybackState()) {
                    innerOnClosedCaptionDetected();
                }
            }
        }

        @Override
        public void onClosedCaptionDetected(final NeuPlayer player, final int channel,
                final boolean detected) {
        }

        @Override
        public void onID3DataStream(final NeuPlayer player, final long dts, final byte[] data,
                final int offset) {
            if (mOnID3DataStreamUpdateListener != null) {
                mOnID3DataStreamUpdateListener.onID3DataStreamUpdate(dts, data, offset);
            }
        }

        @Override
        public void onSeekCompleted(final NeuPlayer player) {
            final boolean liveCompetition = mAdvertisementWaitingLiveSeekCompetition;
            mAdvertisementWaitingLiveSeekCompetition = false;
            // A seek completion during a live advertisement wait is the goLive from
            // onAdvertisementStop, so it finishes the deferred prepare instead of reporting a
            // seek.
            if (liveCompetition) {
                final Long prepareTime = mPreparingDelay;
                innerOnPrepared(player, prepareTime != null ? prepareTime.longValue() : -1);

            } else {
                if (mCallback != null) {
                    mCallback.onSeekCompleted();
                }
                if (mMediaTracker != null) {
                    mMediaTracker.trackSeekCompleted();
                }
            }
        }

        @Override
        public void onSeekRangeChanged(final NeuPlayer player, final DataType.SeekRange seekRange) {
            if (mCallback != null) {
                mCallback.onSeekRangeChanged(seekRange);
            }
        }

        @Override
        public void onVideoSizeChanged(final NeuPlayer player, final int width, final int height) {
            if (MediaLog.isLoggingEnabled()) {
                final StringBuffer sb = getStringBuffer();
                sb.append("Video size changed: ");
                sb.append(width);
                sb.append(" * ");
                sb.append(height);
                MediaLog.d(TAG, sb);
            }
            // Zero width or height is logged but not forwarded.
            if (width != 0 && height != 0) {
                if (mCallback != null) {
                    mCallback.onVideoSizeChanged(width, height);
                }
            }
        }

        @Override
        public void onCompletion(final NeuPlayer player) {
            // Both states become 5, so a later resume reopens from the start through
            // innerRestartMedia.
            mCurrentState = 5;
            mTargetState = 5;
            startUpdatePosition();
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion();
            }
            if (mMediaTracker != null) {
                mMediaTracker.trackCompletion();
            }
        }

        @Override
        public void onError(final NeuPlayer player, final int what, final int extra,
                final String message) {
            // Fills the shared error object, then formats it into the shared buffer for logging
            // and the error listener.
            final MediaError mediaError = mMediaError;
            mediaError.what = what;
            mediaError.extra = extra;
            mediaError.message = message;
            innerOnError(mediaError.append(getStringBuffer()), true);
        }

        @Override
        public boolean onDownloadError(final NeuPlayer player,
                final DataType.DownloadError downloadError) {
            if (downloadError == null) {
                return false;
            }
            if (MediaLog.isLoggingEnabled()) {
                final StringBuffer sb = getStringBuffer();
                sb.append("Download Error:");
                sb.append("\n    ");
                sb.append("m3u8 count: ");
                sb.append(downloadError.m3u8Count);
                sb.append("\n    ");
                sb.append("ts count: ");
                sb.append(downloadError.tsCount);
                sb.append("\n    ");
                sb.append("key count: ");
                sb.append(downloadError.keyCount);
                sb.append("\n    ");
                sb.append("description: ");
                sb.append(downloadError.description);
                MediaLog.e(TAG, sb);
            }
            // Only logs; returning false leaves handling to the player.
            return false;
        }

    }

    private final HandlerTimer mPositionTimer = new HandlerTimer() {

        @Override
        protected long onUpdate() {
            long minInterval = -1;
            if (canUpdatePosition()) {
                final long position = getCurrentPosition();
                // The buffer monitor is fed the same position the listeners receive.
                mBufferStateMonitor.updatePosition(position);
                for (final PositionUpdateWrapper wrapper : mPositionUpdateWrappers) {
                    minInterval = chooseInterval(minInterval, wrapper.interval);
                    wrapper.listener.onPositionUpdate(position);
                }
            }
            return minInterval;
        }

    };

    private final BufferStateMonitor mBufferStateMonitor = new BufferStateMonitor() {

        @Override
        public void onBufferStateChanged(final boolean buffering, final long elapse) {
            // Log buffer elapse.
            if (MediaLog.isLoggingEnabled()) {
                final StringBuffer sb = getStringBuffer();
                if (buffering) {
                    sb.append("Start buffering: ");
                } else {
                    sb.append("Stop buffering: ");
                }
                sb.append(elapse);
                sb.append(" milliseconds.");
                MediaLog.i(TAG, sb);
            }
            // Dispatch event.
            if (mCallback != null) {
                // Forwarded whether or not logging is on; the elapse value comes from the monitor.
                mCallback.onBufferStateChanged(buffering, elapse);
            }
        }
    };

    private final HashSet<PositionUpdateWrapper> mPositionUpdateWrappers = new HashSet<PositionUpdateWrapper>();

    /**
     * Records which step an advertisement interrupted: none, the open, or the prepare.
     */
    private static final int AD_WAITING_STATE_NONE = 0;
    private static final int AD_WAITING_STATE_OPEN = 1;
    private static final int AD_WAITING_STATE_PREPARE = 2;

    private MediaAdvertisement mAdvertisement;
    private int mAdvertisementWaitingState = AD_WAITING_STATE_NONE;
    private boolean mAdvertisementReleasing;
    private boolean mAdvertisementFirstCompleted;
    private boolean mAdvertisementStarted;
    private boolean mAdvertisementWaitingLiveSeekCompetition;
    /**
     * Bit 1 enables open-time ads and bit 2 prepare-time ads; the default enables only
     * prepare-time ads.
     */
    private int mAdvertisementMode = 2;

    @Override
    public void setOnPreparedListener(final OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    @Override
    public void setOnID3DataStreamUpdateListener(final OnID3DataStreamUpdateListener l) {
        mOnID3DataStreamUpdateListener = l;
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    @Override
    public void setOnErrorListener(final OnErrorListener l) {
        mOnErrorListener = l;
    }

    @Override
    public void setOnRequestRestartListener(final OnRequestRestartListener l) {
        mOnRequestRestartListener = l;
    }

    @Override
    public void setOnFullScreenChangedListener(final OnFullScreenChangedListener l) {
        mOnFullScreenChangedListener = l;
    }

    @Override
    public void addOnPositionUpdateListener(final OnPositionUpdateListener l)
            throws NullPointerException, IllegalArgumentException {
        // Default update interval of 500 ms.
        addOnPositionUpdateListener(l, 500L);
    }

    @Override
    public void addOnPositionUpdateListener(final OnPositionUpdateListener l, final long interval)
            throws NullPointerException, IllegalArgumentException {
        if (l == null) {
            throw new NullPointerException("Listener must NOT be null.");
        }
        if (interval <= 0) {
            throw new IllegalArgumentException("Interval must greater than 0.");
        }
        // Because wrappers compare by listener, adding an already registered listener leaves its
        // first interval in place.
        mPositionUpdateWrappers.add(new PositionUpdateWrapper(l, interval));
        startUpdatePosition();
    }

    @Override
    public void removeOnPositionUpdateListener(final OnPositionUpdateListener l) {
        if (l == null) {
            return;
        }
        PositionUpdateWrapper positionUpdateWrapper = null;
        final HashSet<PositionUpdateWrapper> positionUpdateWrappers = mPositionUpdateWrappers;
        // Matches by identity, then removes through the set, which compares by listener equality.
        for (final PositionUpdateWrapper each : positionUpdateWrappers) {
            if (each == null) {
                continue;
            }
            if (each.listener == l) {
                positionUpdateWrapper = each;
                break;
            }
        }
        if (positionUpdateWrapper != null) {
            positionUpdateWrappers.remove(positionUpdateWrapper);
        }
    }

    @Override
    public void setAdvertisementMode(final int advertisementMode) {
        mAdvertisementMode = advertisementMode;
    }

    @Override
    public MediaAdvertisement getAdvertisement() {
        return mAdvertisement;
    }

    @Override
    public void setAdvertisement(final MediaAdvertisement advertisement) {
        final MediaAdvertisement oldAdvertisement = mAdvertisement;
        // The old advertisement is stopped and released before unregistering, so its callback is
        // still attached during release and the releasing flag suppresses its stop handling.
        if (advertisement != oldAdvertisement) {
            mAdvertisement = advertisement;
            if (oldAdvertisement != null) {
                // Release and dispatch callback.
                releaseAdvertisement(oldAdvertisement);
                // Unregister advertisement callback.
                oldAdvertisement.unregisterCallback();
            }
            if (advertisement != null) {
                advertisement.registerCallback(mAdvertisementCallback);
            }
        }
    }

    private final MediaAdvertisement.Callback mAdvertisementCallback = new MediaAdvertisement.Callback() {

        @Override
        public void onAdvertisementStart(final MediaAdvertisement ad) {
            setAdvertisementStarted(true);
            if (mCallback != null) {
                mCallback.onAdvertisementStart(ad);
            }
        }

        @Override
        public void onAdvertisementPrepared(final MediaAdvertisement ad) {
            if (mCallback != null) {
                mCallback.onAdvertisementPrepared(ad);
            }
        }

        @Override
        public void onAdvertisementStop(final MediaAdvertisement ad) {
            // Stop events caused by releaseAdvertisement are ignored so a release cannot reopen or
            // finish preparing.
            if (mAdvertisementReleasing) {
                return;
            }
            mAdvertisementFirstCompleted = true;
            // Read before stopAdvertisement, because setAdvertisementStarted(false) resets the
            // waiting state to none.
            final int waitingState = mAdvertisementWaitingState;
            stopAdvertisement(ad);
            switch (waitingState) {
                case AD_WAITING_STATE_OPEN:
                    final MediaRequest requestData = mMediaRequest;
                    if (requestData != null) {
                        // Reopened as a non-user open; with the first-completed flag now set, no
                        // further open-time ad is offered.
                        innerOpenMedia(requestData, false);
                    }
                    break;

                case AD_WAITING_STATE_PREPARE:
                    final NeuPlayer player = mMediaPlayer;
                    if (player != null) {
                        // For live streams the player first jumps to the live edge;
                        // onSeekCompleted then finishes the prepare.
                        if (player.isLive()) {
                            mAdvertisementWaitingLiveSeekCompetition = true;
                            player.goLive();
                            break;
                        }
                        final Long prepareTime = mPreparingDelay;
                        innerOnPrepared(player, prepareTime != null ? prepareTime.longValue() : -1);
                    }
                    break;

            }
        }

    };

    @Override
    public void resumeAdvertisement() {
        if (mAdvertisementStarted && mAdvertisement != null) {
            mAdvertisement.resumeAdvertisement();
        }
    }

    @Override
    public void pauseAdvertisement() {
        if (mAdvertisementStarted && mAdvertisement != null) {
            mAdvertisement.pauseAdvertisement();
        }
    }

    private boolean isAdvertisementAvailable(final boolean user) {
        // User-driven opens always allow an ad; otherwise only until one advertisement has
        // completed for this request.
        return user || !mAdvertisementFirstCompleted;
    }

    private boolean setAdvertisementStarted(final boolean started) {
        boolean startedChanged = false;
        // Stopping always clears the waiting state, even if the flag was already false.
        if (!started) {
            mAdvertisementWaitingState = AD_WAITING_STATE_NONE;
        }
        startedChanged = mAdvertisementStarted != started;
        if (startedChanged) {
            mAdvertisementStarted = started;
            // A change re-evaluates enablement, pausing playback when an ad starts and resuming it
            // when the ad ends.
            innerSetMediaEnabled();
        }
        return startedChanged;
    }

    private void stopAdvertisement(final MediaAdvertisement ad) {
        // onAdvertisementStop reaches the callback only when the advertisement was actually
        // running.
        if (setAdvertisementStarted(false)) {
            if (mCallback != null) {
                mCallback.onAdvertisementStop(ad);
            }
        }
    }

    private void releaseAdvertisement(final MediaAdvertisement ad) {
        stopAdvertisement(ad);
        // The flag stays set only while onMediaRelease runs, and the finally block clears it even
        // if the release throws.
        mAdvertisementReleasing = true;
        try {
            ad.onMediaRelease();
        } finally {
            mAdvertisementReleasing = false;
        }
    }

    @Override
    public void setMediaAnalytics(final MediaAnalytics mediaAnalytics) {
        // The tracker from the previous analytics is destroyed first, so it is never handed to a
        // different analytics object.
        destroyTracker();
        mMediaAnalytics = mediaAnalytics;
    }

    private void createTracker() {
        // Without analytics no tracker exists and every tracking call is skipped.
        if (mMediaAnalytics != null) {
            mTrackerCreated = true;
            mMediaTracker = mMediaAnalytics.createTracker(this);
        }
    }

    private void destroyTracker() {
        // Only trackers created through createTracker are handed back; the reference is cleared in
        // every case.
        if (mMediaAnalytics != null && mTrackerCreated) {
            mMediaAnalytics.destroyTracker(mMediaTracker);
        }
        mTrackerCreated = false;
        mMediaTracker = null;
    }

    /**
     * One listener instance serves every player this manager creates; bindListener attaches and
     * detaches it.
     */
    private final MediaEventsListener mMediaEventsListener = new MediaEventsListener();

}
