/*
 * Gives a FrameLayout-based player UI one MediaControl surface by forwarding every call to a bound
 * VideoView, and turns that view's events into overridable hooks plus a four-value controller
 * state. A subclass attaches a VideoView through onBindVideoView, which installs mCallback, one
 * MediaEventsListener instance for all six listener slots, and a position listener. From then on,
 * VideoView events reach the protected on* hooks. onOpen, onPreparing, onPrepared, onError and
 * onRelease move the state through setControllerState, and the advertisement hooks save and
 * restore it through mTargetControllerState. While no VideoView is bound, each delegated method
 * does nothing and returns 0, false or null. Static helpers at the end update child views,
 * deferring to the Decider interfaces when a view implements them.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.media.core.DataType;
import com.garlavo.media.core.NeuPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The constructors are protected, so only subclasses create a controller, and a subclass must bind
 * a VideoView before any delegated call has an effect.
 */
public class VideoController extends FrameLayout implements MediaControl
{
    /**
     * The state values are distinct bits, but the code here stores exactly one at a time and
     * compares it with ==, never as a mask.
     */
    public static final int CONTROLLER_STATE_IDLE = 0x01;

    public static final int CONTROLLER_STATE_LOADING = 0x02;

    public static final int CONTROLLER_STATE_ERROR = 0x04;

    public static final int CONTROLLER_STATE_PLAYBACK = 0x08;

    /**
     * One instance fills all six listener slots of the bound VideoView, so the app listeners below
     * can be swapped without touching the VideoView again.
     */
    private final MediaEventsListener mMediaEventsListener = new MediaEventsListener();

    /**
     * Maps VideoView callbacks onto this class's protected hooks and drops extra arguments on the
     * way. onDecoderChanged, onSeekRangeChanged, onBitrateChanged and onVideoSizeChanged reach no
     * hook at all.
     */
    private final Callback mCallback = new Callback()
    {
        @Override
        public void onDecoderChanged(int decoder)
        {

        }

        @Override
        public void onOpen(MediaRequest request)
        {
            VideoController.this.onOpen(request);
        }

        @Override
        public void onPreparing(MediaRequest request)
        {
            VideoController.this.onPreparing(request);
        }

        @Override
        public void onResume(boolean background)
        {
            // The background flag is discarded; onResume has no parameter, so subclasses cannot
            // tell a background resume from a foreground one.
            VideoController.this.onResume();
        }

        @Override
        public void onPause(boolean background)
        {
            VideoController.this.onPause();
        }

        @Override
        public void onSeek(long position)
        {
            VideoController.this.onSeek(position);
        }

        @Override
        public void onSeekLive()
        {
            VideoController.this.onSeekLive();
        }

        @Override
        public void onSeekCompleted()
        {
            VideoController.this.onSeekCompleted();
        }

        @Override
        @Deprecated
        public void onSeekRangeChanged(DataType.SeekRange seekRange)
        {
        }

        @Override
        public void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int currentBitrate)
        {
            VideoController.this.onBitrateLoaded(bitrates, currentBitrate);
        }

        @Override
        @Deprecated
        public void onBitrateChanged(int bitrate)
        {

        }

        @Override
        public void onBitrateSwitched(DataType.IdBitrate bitrate)
        {
            VideoController.this.onBitrateSwitched(bitrate);
        }

        @Override
        public void onAudioStreamLoaded(List<DataType.IdLanguage> streams, int currentStreamIndex)
        {
            VideoController.this.onAudioStreamLoaded(streams, currentStreamIndex);
        }

        @Override
        public void onAudioStreamSwitched(DataType.IdLanguage stream)
        {
            VideoController.this.onAudioStreamSwitched(stream);
        }

        @Override
        public void onClosedCaptionDetected(int ccCount)
        {
            VideoController.this.onClosedCaptionDetected(ccCount);
        }

        @Override
        public void onClosedCaptionSwitched(int ccIndex)
        {
            VideoController.this.onClosedCaptionSwitched(ccIndex);
        }

        @Override
        public void onDeubgModeChanged(boolean enabled)
        {
            VideoController.this.onDeubgModeChanged(enabled);
        }

        @Override
        public void onBufferStateChanged(boolean justCompleted, long bufferedPosition)
        {
            VideoController.this.onBufferStateChanged(justCompleted, bufferedPosition);
        }

        @Override
        public void onVideoSizeChanged(int width, int height)
        {
        }

        @Override
        public void onAdvertisementStart(MediaAdvertisement advertisement)
        {
            // The advertisement object is not passed on; onAdvertisementStart only reshapes the
            // controller state.
            VideoController.this.onAdvertisementStart();
        }

        @Override
        public void onAdvertisementPrepared(MediaAdvertisement advertisement)
        {
            VideoController.this.onAdvertisementPrepared();
        }

        @Override
        public void onAdvertisementStop(MediaAdvertisement advertisement)
        {
            VideoController.this.onAdvertisementStop();
        }

        @Override
        public void onReset(boolean openingMeida)
        {
            VideoController.this.onReset(openingMeida);
        }

        @Override
        public void onRelease(boolean openingMeida)
        {
            VideoController.this.onRelease(openingMeida);
        }
    };

    /**
     * Registered at bind time with the interval from getUpdatePositionInterval, and re-registered
     * by setUpdatePositionInterval.
     */
    private final OnPositionUpdateListener mOnPositionUpdateListener = new OnPositionUpdateListener()
    {
        @Override
        public void onPositionUpdate(long currentPosition)
        {
            VideoController.this.onPositionUpdate(currentPosition);
        }
    };

    /**
     * Null before onBindVideoView and after onUnbindVideoView. Every delegating method checks it,
     * so calls made while it is null are dropped rather than queued.
     */
    protected VideoView mVideoView;

    /**
     * App-level listeners are kept here and called by MediaEventsListener after the matching hook.
     * Because of this, setting or clearing one takes effect immediately and survives a change of
     * VideoView.
     */
    private OnPreparedListener mOnPreparedListener;

    private OnID3DataStreamUpdateListener mOnID3DataStreamUpdateListener;

    private OnCompletionListener mOnCompletionListener;

    private OnErrorListener mOnErrorListener;

    private OnRequestRestartListener mOnRequestRestartListener;

    private OnFullScreenChangedListener mOnFullScreenChangedListener;

    /**
     * Holds a Configuration.ORIENTATION_* value; it is 0 until initialize records the real
     * orientation.
     */
    private int mScreenOrientation;

    /**
     * The state to return to after an advertisement. setControllerState overwrites it on every
     * call, and onAdvertisementStart then puts back the pre-ad state.
     */
    private int mTargetControllerState;

    /**
     * The state reported by getControllerState and the is*State checks.
     */
    private int mCurrentControllerState;

    /**
     * Position callback interval in milliseconds. It is only applied when a VideoView is bound or
     * when setUpdatePositionInterval runs.
     */
    private long mUpdatePositionInterval = 500;

    protected VideoController(Context context)
    {
        super(context);
        initialize(context);
    }

    protected VideoController(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    protected VideoController(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context)
    {
        // Both states are set directly rather than through setControllerState, so
        // onControllerStateChanged does not fire during construction.
        mTargetControllerState = CONTROLLER_STATE_IDLE;
        mCurrentControllerState = CONTROLLER_STATE_IDLE;
        Configuration conf = getResources().getConfiguration();
        // initializing=true records the orientation without calling the overridable
        // onScreenOrientationChanged from the constructor, before subclass fields are assigned.
        setScreenOrientation(conf.orientation, true);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Passes false here, so a real rotation is reported to onScreenOrientationChanged.
        setScreenOrientation(newConfig.orientation, false);
    }

    /**
     * Fires only on an actual change. For example, portrait (1) to landscape (2) calls
     * onScreenOrientationChanged(true), while a configuration change that keeps landscape fires
     * nothing.
     */
    private void setScreenOrientation(int orientation, boolean initializing)
    {
        if (mScreenOrientation != orientation)
        {
            mScreenOrientation = orientation;
            if (!initializing)
            {
                onScreenOrientationChanged(orientation == Configuration.ORIENTATION_LANDSCAPE);
            }
        }
    }

    /**
     * Like every MediaControl setter below, this is discarded when no VideoView is bound; the
     * value is not stored here, so it must be set again after binding.
     */
    @Override
    public void setConfigurator(MediaConfigurator configurator)
    {
        if (mVideoView != null)
        {
            mVideoView.setConfigurator(configurator);
        }
    }

    @Override
    public MediaConfigurator getConfigurator()
    {
        // Returns null when unbound, not a default configurator.
        return (mVideoView != null) ? mVideoView.getConfigurator() : null;
    }

    @Override
    public void setMediaStrategy(MediaStrategy strategy)
    {
        if (mVideoView != null)
        {
            mVideoView.setMediaStrategy(strategy);
        }
    }

    @Override
    public MediaStrategy getMediaStrategy()
    {
        return (mVideoView != null) ? mVideoView.getMediaStrategy() : null;
    }

    @Override
    public int getCurrentDecoder()
    {
        // Reports 0 when no VideoView is bound.
        return (mVideoView != null) ? mVideoView.getCurrentDecoder() : 0;
    }

    @Override
    public NeuPlayer getRawPlayer()
    {
        return (mVideoView != null) ? mVideoView.getRawPlayer() : null;
    }

    @Override
    public boolean isMediaEnabled()
    {
        return (mVideoView != null) ? mVideoView.isMediaEnabled() : false;
    }

    @Override
    public void setMediaEnabled(boolean enabled)
    {
        if (mVideoView != null)
        {
            mVideoView.setMediaEnabled(enabled);
        }
    }

    @Override
    public void setRequestHeaders(Map<String, String> headers)
    {
        if (mVideoView != null)
        {
            mVideoView.setRequestHeaders(headers);
        }
    }

    @Override
    public void setKeyRedirect(String url, String format)
    {
        if (mVideoView != null)
        {
            mVideoView.setKeyRedirect(url, format);
        }
    }

    @Override
    public void setKeyRedirect(String url, byte[] data)
    {
        if (mVideoView != null)
        {
            mVideoView.setKeyRedirect(url, data);
        }
    }

    /**
     * When unbound, this returns silently instead of throwing any of the declared exceptions.
     */
    @Override
    public void openMedia(MediaRequest request) throws NullPointerException,
            IllegalStateException, IllegalArgumentException
    {
        if (mVideoView != null)
        {
            mVideoView.openMedia(request);
        }
    }

    @Override
    public void restartMedia()
    {
        if (mVideoView != null)
        {
            mVideoView.restartMedia();
        }
    }

    @Override
    public void resumeMedia()
    {
        if (mVideoView != null)
        {
            mVideoView.resumeMedia();
        }
    }

    @Override
    public void pauseMedia()
    {
        if (mVideoView != null)
        {
            mVideoView.pauseMedia();
        }
    }

    @Override
    public void releaseMedia()
    {
        if (mVideoView != null)
        {
            mVideoView.releaseMedia();
        }
    }

    @Override
    public void seekTo(long position)
    {
        if (mVideoView != null)
        {
            mVideoView.seekTo(position);
        }
    }

    @Override
    public void toLive()
    {
        if (mVideoView != null)
        {
            mVideoView.toLive();
        }
    }

    /**
     * Reports false when unbound; the same pattern holds for isBuffering, isCompleted and isLive.
     */
    @Override
    public boolean isPlaying()
    {
        return (mVideoView != null) ? mVideoView.isPlaying() : false;
    }

    @Override
    public boolean isBuffering()
    {
        return (mVideoView != null) ? mVideoView.isBuffering() : false;
    }

    @Override
    public boolean isCompleted()
    {
        return (mVideoView != null) ? mVideoView.isCompleted() : false;
    }

    @Override
    public boolean isLive()
    {
        return (mVideoView != null) ? mVideoView.isLive() : false;
    }

    @Override
    public MediaRequest getMediaRequest()
    {
        return (mVideoView != null) ? mVideoView.getMediaRequest() : null;
    }

    @Override
    public int getDataSourceType()
    {
        return (mVideoView != null) ? mVideoView.getDataSourceType() : 0;
    }

    @Override
    public int getSuggestedDataSourceType()
    {
        return (mVideoView != null) ? mVideoView.getSuggestedDataSourceType() : 0;
    }

    /**
     * Returns 0 when unbound, the same value a stream at its start would give.
     */
    @Override
    public long getCurrentPosition()
    {
        return (mVideoView != null) ? mVideoView.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration()
    {
        return (mVideoView != null) ? mVideoView.getDuration() : 0;
    }

    @Override
    public DataType.SeekRange getSeekRange()
    {
        return (mVideoView != null) ? mVideoView.getSeekRange() : null;
    }

    @Override
    public int getDropFrameCount()
    {
        return (mVideoView != null) ? mVideoView.getDropFrameCount() : 0;
    }

    @Override
    public long getBytesLoaded()
    {
        return (mVideoView != null) ? mVideoView.getBytesLoaded() : 0;
    }

    @Override
    public MediaError getLastError()
    {
        return (mVideoView != null) ? mVideoView.getLastError() : null;
    }

    @Override
    public boolean isMbr()
    {
        return (mVideoView != null) ? mVideoView.isMbr() : false;
    }

    /**
     * Returns null when unbound, so callers iterating the list must check for null.
     */
    @Override
    public List<DataType.IdBitrate> getBitrates()
    {
        return (mVideoView != null) ? mVideoView.getBitrates() : null;
    }

    @Override
    public DataType.IdBitrate getCurrentBitrate()
    {
        return (mVideoView != null) ? mVideoView.getCurrentBitrate() : null;
    }

    /**
     * Bandwidth, language and caption defaults are handed straight to the VideoView; nothing is
     * kept here for a later binding.
     */
    @Override
    public void setDefaultBandwidth(int defaultBandwidth)
    {
        if (mVideoView != null)
        {
            mVideoView.setDefaultBandwidth(defaultBandwidth);
        }
    }

    @Override
    public void setBandwidthRange(int min, int max)
    {
        if (mVideoView != null)
        {
            mVideoView.setBandwidthRange(min, max);
        }
    }

    @Override
    public void switchBitrate(DataType.IdBitrate bitrate)
    {
        if (mVideoView != null)
        {
            mVideoView.switchBitrate(bitrate);
        }
    }

    @Override
    public boolean isMultiAudioStreams()
    {
        return (mVideoView != null) ? mVideoView.isMultiAudioStreams() : false;
    }

    @Override
    public List<DataType.IdLanguage> getAudioStreams()
    {
        return (mVideoView != null) ? mVideoView.getAudioStreams() : null;
    }

    @Override
    public DataType.IdLanguage getCurrentAudioStream()
    {
        return (mVideoView != null) ? mVideoView.getCurrentAudioStream() : null;
    }

    @Override
    public void setDefaultLanguage(String startLanguageCode)
    {
        if (mVideoView != null)
        {
            mVideoView.setDefaultLanguage(startLanguageCode);
        }
    }

    @Override
    public void switchAudioStream(DataType.IdLanguage stream)
    {
        if (mVideoView != null)
        {
            mVideoView.switchAudioStream(stream);
        }
    }

    @Override
    public boolean isInDebugMode()
    {
        return (mVideoView != null) ? mVideoView.isInDebugMode() : false;
    }

    @Override
    public String getDeubgInformation()
    {
        return (mVideoView != null) ? mVideoView.getDeubgInformation() : null;
    }

    @Override
    public void switchDebugMode(boolean enabled)
    {
        if (mVideoView != null)
        {
            mVideoView.switchDebugMode(enabled);
        }
    }

    @Override
    public boolean hasClosedCaption()
    {
        return (mVideoView != null) ? mVideoView.hasClosedCaption() : false;
    }

    @Override
    public int getCurrentClosedCaption()
    {
        return (mVideoView != null) ? mVideoView.getCurrentClosedCaption() : 0;
    }

    @Override
    public void setDefaultClosedCaption(int ccIndex)
    {
        if (mVideoView != null)
        {
            mVideoView.setDefaultClosedCaption(ccIndex);
        }
    }

    @Override
    public void switchClosedCaption(int ccIndex)
    {
        if (mVideoView != null)
        {
            mVideoView.switchClosedCaption(ccIndex);
        }
    }

    @Override
    public boolean isFullScreen()
    {
        return (mVideoView != null) ? mVideoView.isFullScreen() : false;
    }

    @Override
    public void setFullScreen(boolean fullScreen)
    {
        if (mVideoView != null)
        {
            mVideoView.setFullScreen(fullScreen);
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn)
    {
        if (mVideoView != null)
        {
            mVideoView.setScreenOnWhilePlaying(screenOn);
        }
    }

    @Override
    public int getVideoWidth()
    {
        return (mVideoView != null) ? mVideoView.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight()
    {
        return (mVideoView != null) ? mVideoView.getVideoHeight() : 0;
    }

    /**
     * The callback and listeners are attached before mVideoView is assigned, so each call uses the
     * parameter. A previously bound view is not detached here; its callback still points at this
     * controller unless onUnbindVideoView ran first.
     */
    protected void onBindVideoView(VideoView videoView)
    {
        videoView.setCallback(mCallback);
        bindListener(videoView, mMediaEventsListener);
        // The interval is read through the getter, so a subclass override of
        // getUpdatePositionInterval decides the rate.
        long interval = getUpdatePositionInterval();
        videoView.addOnPositionUpdateListener(mOnPositionUpdateListener, interval);
        mVideoView = videoView;
    }

    /**
     * Passes null to setCallback and to all six listener slots, and removes only the internal
     * position listener; position listeners added by the app stay on the old view. The controller
     * state is left as it was.
     */
    protected void onUnbindVideoView()
    {
        VideoView videoView = mVideoView;
        if (videoView != null)
        {
            videoView.setCallback(null);
            bindListener(videoView, null);
            videoView.removeOnPositionUpdateListener(mOnPositionUpdateListener);
        }
        mVideoView = null;
    }

    protected void onOpen(MediaRequest request)
    {
        // Opening a request returns the controller to IDLE, clearing an earlier ERROR or PLAYBACK
        // state.
        setControllerState(CONTROLLER_STATE_IDLE);
    }

    protected void onPreparing(MediaRequest request)
    {
        setControllerState(CONTROLLER_STATE_LOADING);
    }

    /**
     * Reached through MediaEventsListener.onPrepared, so the state is already PLAYBACK when the
     * app's OnPreparedListener runs.
     */
    protected void onPrepared()
    {
        setControllerState(CONTROLLER_STATE_PLAYBACK);
    }

    protected void onResume()
    {
        // Do nothing by default.
    }

    protected void onPause()
    {
        // Do nothing by default.
    }

    protected void onSeek(long position)
    {
        // Do nothing by default.
    }

    protected void onSeekLive()
    {
        // Do nothing by default.
    }

    protected void onSeekCompleted()
    {
        // Do nothing by default.
    }

    protected void onCompletion()
    {
        // Do nothing by default.
    }

    /**
     * The message is not used here; subclasses that show it must override and call super to keep
     * the ERROR state.
     */
    protected void onError(CharSequence errorMessage)
    {
        setControllerState(CONTROLLER_STATE_ERROR);
    }

    protected void onReset(boolean openingMeida)
    {
        // Do nothing by default.
    }

    /**
     * Unlike onReset, release moves the state to IDLE.
     */
    protected void onRelease(boolean openingMeida)
    {
        setControllerState(CONTROLLER_STATE_IDLE);
    }

    protected void onID3DataStreamUpdate(long dts, byte[] data, int offset)
    {
        // Do nothing by default.
    }

    protected void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int currentBitrate)
    {
        // Do nothing by default.
    }

    protected void onBitrateSwitched(DataType.IdBitrate bitrate)
    {
        // Do nothing by default.
    }

    protected void onAudioStreamLoaded(List<DataType.IdLanguage> streams, int currentStreamIndex)
    {
        // Do nothing by default.
    }

    protected void onAudioStreamSwitched(DataType.IdLanguage stream)
    {
        // Do nothing by default.
    }

    protected void onClosedCaptionDetected(int ccCount)
    {
        // Do nothing by default.
    }

    protected void onClosedCaptionSwitched(int ccIndex)
    {
        // Do nothing by default.
    }

    protected void onDeubgModeChanged(boolean enabled)
    {
        // Do nothing by default.
    }

    protected void onBufferStateChanged(boolean justCompleted, long bufferedPosition)
    {
        // Do nothing by default.
    }

    protected void onAdvertisementStart()
    {
        // Show loading while the ad runs, but remember the state to restore afterwards.
        int oldState = mCurrentControllerState;
        // Trace from PLAYBACK (8): setControllerState(LOADING) sets both fields to 2 and fires
        // onControllerStateChanged(2), then the finally block sets the target back to 8. The
        // finally keeps that restore even if an override of onControllerStateChanged throws.
        try
        {
            setControllerState(CONTROLLER_STATE_LOADING);
        }
        finally
        {
            mTargetControllerState = oldState;
        }
    }

    /**
     * Restores the state saved at ad start. If another hook, such as onError, called
     * setControllerState during the ad, that newer state is restored instead.
     */
    protected void onAdvertisementPrepared()
    {
        setControllerState(mTargetControllerState);
    }

    protected void onAdvertisementStop()
    {
        // Calling this after onAdvertisementPrepared does nothing visible, because the state
        // already matches and setControllerState fires no callback.
        setControllerState(mTargetControllerState);
    }

    protected void onPositionUpdate(long currentPosition)
    {
        // Do nothing by default.
    }

    /**
     * Called only when the state value actually changes, after mCurrentControllerState is updated,
     * so getControllerState already returns newState here.
     */
    protected void onControllerStateChanged(int newState)
    {
        // Do nothing by default.
    }

    protected void onFullScreenChanged(boolean fullScreen)
    {
        // Do nothing by default.
    }

    protected void onScreenOrientationChanged(boolean landscapeOrientation)
    {
        // Do nothing by default.
    }

    public void openMedia(String dataSource) throws NullPointerException, IllegalStateException,
            IllegalArgumentException
    {
        // Builds the MediaRequest even when unbound; the interface overload then drops it.
        openMedia(new MediaRequest(dataSource));
    }

    public void openMedia(String dataSource, int dataSourceType) throws NullPointerException,
            IllegalStateException, IllegalArgumentException
    {
        openMedia(new MediaRequest(dataSource, dataSourceType));
    }

    public VideoClosedCaptionDrawer.CCConfigurator getClosedCaptionConfigurator()
    {
        return (mVideoView != null) ? mVideoView.getClosedCaptionConfigurator() : null;
    }

    public void setFullScreenOrientation(int orientation)
    {
        if (mVideoView != null)
        {
            mVideoView.setFullScreenOrientation(orientation);
        }
    }

    public void setLandscapeFullScreen(boolean landscapeFullScreen)
    {
        if (mVideoView != null)
        {
            mVideoView.setLandscapeFullScreen(landscapeFullScreen);
        }
    }

    public void setUpdateSystemUiWhenFullscreen(boolean update)
    {
        if (mVideoView != null)
        {
            mVideoView.setUpdateSystemUiWhenFullscreen(update);
        }
    }

    public void setSupportScrolling(boolean scrolling)
    {
        if (mVideoView != null)
        {
            mVideoView.setSupportScrolling(scrolling);
        }
    }

    public final boolean isVideoViewAvailable()
    {
        return mVideoView != null;
    }

    public final VideoView getVideoView()
    {
        return mVideoView;
    }

    /**
     * Returns the current state, not the advertisement restore target.
     */
    public final int getControllerState()
    {
        return mCurrentControllerState;
    }

    public final boolean isInPlaybackState()
    {
        return mCurrentControllerState == CONTROLLER_STATE_PLAYBACK;
    }

    public final boolean isInLoadingState()
    {
        return mCurrentControllerState == CONTROLLER_STATE_LOADING;
    }

    public final boolean isInErrorState()
    {
        return mCurrentControllerState == CONTROLLER_STATE_ERROR;
    }

    public final boolean isInIdleState()
    {
        return mCurrentControllerState == CONTROLLER_STATE_IDLE;
    }

    public final boolean isLandscape()
    {
        return mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The target is written even when the state is unchanged, which is what lets
     * onAdvertisementStart's finally block override it. LOADING to LOADING updates the target but
     * fires no callback.
     */
    protected final void setControllerState(int newState)
    {
        mTargetControllerState = newState;
        if (mCurrentControllerState != newState)
        {
            mCurrentControllerState = newState;
            onControllerStateChanged(newState);
        }
    }

    /**
     * Reads the field once into a local so the null check and the call use the same reference.
     */
    protected final void showFromVideoView()
    {
        VideoView videoView = mVideoView;
        if (videoView != null)
        {
            videoView.showVideoController();
        }
    }

    protected final void hideFromVideoView()
    {
        VideoView videoView = mVideoView;
        if (videoView != null)
        {
            videoView.hideVideoController();
        }
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener l)
    {
        // Stored only; MediaEventsListener reads the field on each event, so no rebinding is
        // needed.
        mOnPreparedListener = l;
    }

    @Override
    public void setOnID3DataStreamUpdateListener(OnID3DataStreamUpdateListener l)
    {
        mOnID3DataStreamUpdateListener = l;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener l)
    {
        mOnCompletionListener = l;
    }

    @Override
    public void setOnErrorListener(OnErrorListener l)
    {
        mOnErrorListener = l;
    }

    @Override
    public void setOnRequestRestartListener(OnRequestRestartListener l)
    {
        mOnRequestRestartListener = l;
    }

    @Override
    public void setOnFullScreenChangedListener(OnFullScreenChangedListener l)
    {
        mOnFullScreenChangedListener = l;
    }

    /**
     * Passing null clears all six slots at once. The parameter type is MediaControl, so it works
     * on a VideoView as well as any other implementation.
     */
    private static void bindListener(MediaControl control, MediaEventsListener l)
    {
        control.setOnPreparedListener(l);
        control.setOnID3DataStreamUpdateListener(l);
        control.setOnCompletionListener(l);
        control.setOnErrorListener(l);
        control.setOnRequestRestartListener(l);
        control.setOnFullScreenChangedListener(l);
    }

    ///////////////////////////////////////////////////////////////////////////
    // OnPositionUpdateListener
    ///////////////////////////////////////////////////////////////////////////

    public long getUpdatePositionInterval()
    {
        // Returns the stored interval even when unbound; overrides change what onBindVideoView
        // registers.
        return mUpdatePositionInterval;
    }

    public void setUpdatePositionInterval(int intervalMillis)
    {
        // The int is widened to long. The interval is stored for future bindings and applied
        // immediately only if a VideoView is bound.
        mUpdatePositionInterval = intervalMillis;
        addOnPositionUpdateListener(mOnPositionUpdateListener, intervalMillis);
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener l) throws NullPointerException,
            IllegalArgumentException
    {
        if (mVideoView != null)
        {
            // App position listeners go straight to the VideoView and are not remembered here, so
            // they must be added again after binding a different view.
            mVideoView.addOnPositionUpdateListener(l);
        }
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener l, long interval)
            throws NullPointerException, IllegalArgumentException
    {
        if (mVideoView != null)
        {
            mVideoView.addOnPositionUpdateListener(l, interval);
        }
    }

    @Override
    public void removeOnPositionUpdateListener(OnPositionUpdateListener l)
    {
        // Does nothing when unbound, even if the listener is still registered on a previously
        // bound view.
        if (mVideoView != null)
        {
            mVideoView.removeOnPositionUpdateListener(l);
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void setAdvertisementMode(int mode)
    {
        if (mVideoView != null)
        {
            mVideoView.setAdvertisementMode(mode);
        }
    }

    @Override
    public MediaAdvertisement getAdvertisement()
    {
        // Returns null when unbound.
        return (mVideoView != null) ? mVideoView.getAdvertisement() : null;
    }

    @Override
    public void setAdvertisement(MediaAdvertisement advertisement)
    {
        if (mVideoView != null)
        {
            mVideoView.setAdvertisement(advertisement);
        }
    }

    @Override
    public void resumeAdvertisement()
    {
        if (mVideoView != null)
        {
            mVideoView.resumeAdvertisement();
        }
    }

    @Override
    public void pauseAdvertisement()
    {
        if (mVideoView != null)
        {
            mVideoView.pauseAdvertisement();
        }
    }

    @Override
    public void setMediaAnalytics(MediaAnalytics analytics)
    {
        if (mVideoView != null)
        {
            mVideoView.setMediaAnalytics(analytics);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Utilities
    ///////////////////////////////////////////////////////////////////////////

    public static final List<View> findViews(View parent, int id)
    {
        // Returns null, not an empty list, when parent is null or no view has the id.
        return (parent != null) ? findViews(parent, id, null) : null;
    }

    /**
     * Walks the tree depth-first with the parent before its children, threading one lazily created
     * list through the recursion. For example, if a root and its second child both have the id,
     * the result is [root, child].
     */
    private static List<View> findViews(View parent, int id, List<View> views)
    {
        if (parent.getId() == id)
        {
            if (views == null)
            {
                views = new ArrayList<>();
            }
            views.add(parent);
        }
        if (parent instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) parent;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++)
            {
                views = findViews(group.getChildAt(i), id, views);
            }
        }
        return views;
    }

    public static final void setVisible(View view, boolean visible)
    {
        // A VisibleDecider receives only the request and chooses what to apply. A null view falls
        // through to setVisibility, which checks for null.
        if (view instanceof VisibleDecider)
        {
            ((VisibleDecider) view).setRequestedVisible(visible);
        }
        else
        {
            // Hidden views use GONE rather than INVISIBLE, so they release their layout space.
            setVisibility(view, visible ? View.VISIBLE : View.GONE);
        }
    }

    public static final void setVisibility(View view, int visibility)
    {
        if (view != null)
        {
            view.setVisibility(visibility);
        }
    }

    public static final void setChecked(View view, boolean checked)
    {
        if (view != null)
        {
            // CheckedDecider is tested first, so a view implementing both interfaces gets
            // setRequestedChecked, not setChecked.
            if (view instanceof CheckedDecider)
            {
                ((CheckedDecider) view).setRequestedChecked(checked);
            }
            else if (view instanceof Checkable)
            {
                ((Checkable) view).setChecked(checked);
            }
            else
            {
                // Views with no checked state show it through a drawable level: 1 for checked and
                // 0 for unchecked.
                setDrawableLevel(view, checked);
            }
        }
    }

    public static final void setEnabled(View view, boolean enabled)
    {
        if (view != null)
        {
            // An EnabledDecider receives the request instead of View.setEnabled.
            if (view instanceof EnabledDecider)
            {
                ((EnabledDecider) view).setRequestedEnabled(enabled);
            }
            else
            {
                view.setEnabled(enabled);
            }
        }
    }

    public static void setDrawableLevel(View view, boolean activated)
    {
        setDrawableLevel(view, activated ? 1 : 0);
    }

    /**
     * An ImageView's own drawable is used; any other view uses its background. Nothing happens
     * when that drawable is null.
     */
    public static void setDrawableLevel(View view, int level)
    {
        if (view != null)
        {
            Drawable drawable = (view instanceof ImageView)
                                ? ((ImageView) view).getDrawable()
                                : view.getBackground();
            if (drawable != null)
            {
                drawable.setLevel(level);
            }
        }
    }

    public static final void setText(View view, CharSequence text)
    {
        if (view != null)
        {
            // Views that are neither TextDecider nor TextView are skipped silently.
            if (view instanceof TextDecider)
            {
                ((TextDecider) view).setRequestedText(text);
            }
            else if (view instanceof TextView)
            {
                ((TextView) view).setText(text);
            }
        }
    }

    /**
     * The Decider interfaces let a view receive the requested value from the static helpers above
     * and decide itself what to display.
     */
    public static interface TextDecider
    {
        void setRequestedText(CharSequence text);
    }

    public static interface EnabledDecider
    {

        void setRequestedEnabled(boolean enabled);
    }

    public static interface CheckedDecider
    {
        void setRequestedChecked(boolean checked);
    }

    public static interface VisibleDecider
    {
        void setRequestedVisible(boolean visible);
    }

    /**
     * Each method runs the controller's hook first and the app listener second, so subclass state
     * such as PLAYBACK is already set when the app is notified.
     */
    private class MediaEventsListener implements OnPreparedListener, OnID3DataStreamUpdateListener,
            OnCompletionListener, OnErrorListener, OnRequestRestartListener,
            OnFullScreenChangedListener
    {
        @Override
        public void onPrepared()
        {
            VideoController.this.onPrepared();
            if (mOnPreparedListener != null)
            {
                mOnPreparedListener.onPrepared();
            }
        }

        @Override
        public void onID3DataStreamUpdate(long dts, byte[] data, int offset)
        {
            VideoController.this.onID3DataStreamUpdate(dts, data, offset);
            if (mOnID3DataStreamUpdateListener != null)
            {
                mOnID3DataStreamUpdateListener.onID3DataStreamUpdate(dts, data, offset);
            }
        }

        @Override
        public void onCompletion()
        {
            VideoController.this.onCompletion();
            if (mOnCompletionListener != null)
            {
                mOnCompletionListener.onCompletion();
            }
        }

        @Override
        public void onError(CharSequence errorMessage)
        {
            VideoController.this.onError(errorMessage);
            if (mOnErrorListener != null)
            {
                mOnErrorListener.onError(errorMessage);
            }
        }

        @Override
        public boolean onRequestRestart(Long seekPosition)
        {
            // Has no controller hook. Without an app listener it answers false.
            return mOnRequestRestartListener != null
                    ? mOnRequestRestartListener.onRequestRestart(seekPosition) : false;
        }

        @Override
        public void onFullScreenChanged(boolean enable)
        {
            VideoController.this.onFullScreenChanged(enable);
            if (mOnFullScreenChangedListener != null)
            {
                mOnFullScreenChangedListener.onFullScreenChanged(enable);
            }
        }
    }

    /**
     * Its onBitrateLoaded takes the same parameters as the controller hook, so a subclass can
     * forward that hook directly.
     */
    public interface BitrateSelector extends Selector
    {
        int BANDWIDTH_NO_LIMIT = -1;
        int BANDWIDTH_AUTO = 0;

        int BITRATE_ID_AUTO = -1;

        /**
         * Refers to the same object as MediaControl.BITRATE_AUTO, so an identity comparison with
         * either constant matches.
         */
        DataType.IdBitrate BITRATE_AUTO = MediaControl.BITRATE_AUTO;

        void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int currentBitrate);

        void setOnBitrateChangeListener(OnBitrateChangeListener l);

        interface OnBitrateChangeListener
        {
            void onBitrateSelected(DataType.IdBitrate bitrate);

            void onBandwidthRangeSelected(int minBandwidth, int maxBandwidth);
        }
    }

    public interface AudioStreamSelector extends Selector
    {
        /**
         * Takes the same parameters as the onAudioStreamLoaded hook, so a subclass can forward
         * that hook's arguments unchanged.
         */
        void onAudioStreamsLoaded(List<DataType.IdLanguage> streams, int currentStreamIndex);

        void setOnAudioStreamChangeListener(OnAudioStreamChangeListener l);

        interface OnAudioStreamChangeListener
        {
            void onAudioStreamSelected(DataType.IdLanguage stream);
        }
    }

    public interface ClosedCaptionSelector extends Selector
    {
        /**
         * Mirrors the onClosedCaptionDetected and onClosedCaptionSwitched hooks, so a subclass can
         * forward both.
         */
        void onClosedCaptionDetected(int ccCount);

        void onClosedCaptionSwitched(int ccIndex);

        void setOnClosedCaptionChangeListener(OnClosedCaptionChangeListener l);

        interface OnClosedCaptionChangeListener
        {
            void onClosedCaptionSelected(int ccIndex);
        }
    }

    /**
     * Base for the three selectors above: onReset clears a selector, and OnSelectorChangeListener
     * reports when selecting starts and finishes.
     */
    public interface Selector
    {
        void setOnSelectorChangeListener(OnSelectorChangeListener l);

        void onReset();

        interface OnSelectorChangeListener
        {
            void onStartSelecting(Selector selector);

            void onFinishSelecting(Selector selector);
        }
    }

    /**
     * Extends VisibleDecider, so setVisible on a ControlBar routes through setRequestedVisible
     * instead of changing visibility directly.
     */
    public interface ControlBar extends VisibleDecider
    {
        void setOnControlBarChangeListener(OnControlBarChangeListener l);

        void show(boolean animation);

        void hide(boolean animation);

        boolean isShowing();

        void setSupported(boolean enabled);

        boolean isSupported();

        interface OnControlBarChangeListener
        {
            void onStartShowing(ControlBar controlBar);

            void onFinishHiding(ControlBar controlBar);
        }
    }

    /**
     * A mutable holder with public fields and no behaviour of its own; observers receive it
     * through SeekStateObserver.onStateChanged.
     */
    public static class SeekState
    {
        public boolean available;
        public boolean live;
        public long offset;
        public long beginTime;
        public long endTime;
        public float percent;
        public long duration;
        public CharSequence durationString;
        public long position;
        public CharSequence positionString;
        public long mediaOffset;
        public float mediaPercent;
        public long mediaPosition;
        public CharSequence mediaPositionString;
        public boolean dragging;
        public boolean completed;
        /**
         * Refers to the SeekStateProvider type declared below, the same type
         * OnSeekStateChangeListener reports.
         */
        public SeekStateProvider draggedFrom;
    }

    ///////////////////////////////////////////////////////////////////////////

    public interface SeekStateObserver
    {
        void onStateChanged(SeekState state);
    }

    public interface SeekStateProvider
    {

        /**
         * Values for the state argument of onSeekStateChanged.
         */
        int STATE_UP = 0;
        int STATE_DOWN = 1;
        int STATE_MOVE = 2;

        void setOnSeekStateChangeListener(OnSeekStateChangeListener l);

        /**
         * Exposes a float position value, the same type as the percent fields of SeekState.
         */
        float getPercent();

        interface OnSeekStateChangeListener
        {
            void onSeekStateChanged(SeekStateProvider provider, int state);
        }
    }

    public interface MediaTimeFormat
    {

        CharSequence formatNone();

        CharSequence formatPosition(long positionMillions, boolean showHours);

        CharSequence formatDuration(long durationMillions, boolean showHours);
    }

    public interface DebugRender
    {
        void setDebugInformation(String debugInformation);
    }
}
