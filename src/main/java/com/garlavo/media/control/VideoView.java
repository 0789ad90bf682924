/*
 * Embeds video playback in a FrameLayout that passes most MediaControl calls straight to one
 * MediaPlayerManager, and owns the child views playback needs: a surface view, a closed caption
 * drawer, and optionally a video controller, an advertisement view and an advertisement
 * controller. Player events arrive through mMediaCallback, which swaps the surface view when the
 * decoder changes, feeds video size and ad state into a shared VideoMeasure, and shows or hides
 * the ad and caption views. Media is enabled only while the caller asks for it and the screen is
 * on; screen state comes from a receiver registered while attached. With landscape full screen on,
 * a rotation observer runs while the view is attached and shown, and mWaitingScreenRotation pairs
 * rotation and full screen changes so neither retriggers the other.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.garlavo.media.control.assist.FullScreenManager;
import com.garlavo.media.control.assist.ScreenRotationManager;
import com.garlavo.media.control.assist.ScreenStateManager;
import com.garlavo.media.control.compat.SurfaceCompat;
import com.garlavo.media.core.DataType;
import com.garlavo.media.core.NeuPlayer;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class VideoView extends FrameLayout implements MediaControl {
    public static final String TAG = "VideoView";

    /**
     * Marks "no surface needed"; onDecoderChanged creates no surface view when it picks this type.
     */
    private static final int SURFACE_TYPE_NONE = -1;
    /**
     * Marks "keep the holder's default format"; createSurfaceView skips setFormat when it sees
     * this value.
     */
    private static final int SURFACE_FORMAT_NONE = -3;

    /**
     * Records the new screen state before recomputing the enabled flag, because
     * innerSetMediaEnabled reads mScreenOn. The full screen manager is told only if it has already
     * been created lazily.
     */
    private final ScreenStateManager.ScreenStateReceiver mScreenStateReceiver = new ScreenStateManager.ScreenStateReceiver() {
        @Override
        public void onScreenStateChanged(boolean on) {
            mScreenOn = on;
            innerSetMediaEnabled();
            FullScreenManager fullScreenManager = mFullScreenManager;
            if (fullScreenManager != null) {
                fullScreenManager.onScreenStateChanged(on);
            }
        }
    };
    private VideoController mVideoController;
    private MediaPlayerManager mMediaPlayerManager;
    private VideoMeasure mVideoMeasure;
    private FullScreenManager mFullScreenManager;
    private AdvertisementController mAdvertisementController;
    /**
     * Reused for surface log messages by getStringBuffer, which clears it on each use.
     */
    private StringBuffer mStringBuffer;
    /**
     * Set and cleared by the attach and detach callbacks; updateRotationObserver runs the observer
     * only while this is true.
     */
    private boolean mAttached;
    private boolean mScreenOn;
    /**
     * What the caller asked for through setMediaEnabled; the manager actually gets this ANDed with
     * mScreenOn.
     */
    private boolean mRequestedMediaEnabled = true;
    private OnFullScreenChangedListener mOnFullScreenChangedListener;
    /**
     * Passed to the full screen manager when it is created lazily, and pushed to it afterwards by
     * setFullScreenOrientation.
     */
    private int mFullScreenOrientation = -1;
    private boolean mUpdateSystemUi;
    private boolean mScreenStateReceiverRegistered;
    private boolean mSupportScrolling;
    private boolean mLandscapeFullScreen;
    /**
     * Last rotation reported by the observer, reset to -1 by updateRotationObserver. A value of 1
     * is the one onScreenRotationChanged maps to leaving full screen.
     */
    private int mScreenRotation = -1;
    private RotationObserver mScreenRotationObserver;
    /**
     * Set by onFullScreenChanged and cleared by onScreenRotationChanged once the expected rotation
     * arrives.
     */
    private int mWaitingScreenRotation = WAITING_SCREEN_ROTATION_NONE;

    public VideoView(Context context) {
        super(context);
        initialize(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Field initializers such as mMediaCallback and mSurfaceCallback have already run here, so
     * they can be handed to the manager. The screen state manager instance is created first
     * because onAttachedToWindow later relies on getInstance.
     */
    private void initialize(Context context) {
        // Create screen state manager.
        ScreenStateManager.createInstance(context);

        // Create video measure.
        mVideoMeasure = new VideoMeasure();

        // Create the media manager.
        mMediaPlayerManager = MediaPlayerManager.newVideoInstance(context);
        // The manager's own full screen listener slot is taken by MediaEventsListener, so
        // VideoView can react first; the app's listener is kept separately in
        // mOnFullScreenChangedListener.
        bindListener(mMediaPlayerManager, new MediaEventsListener());
        mMediaPlayerManager.setCallback(mMediaCallback);

        // Set background color.
        if (getBackground() == null || !isOpaque()) {
            // A missing or non-opaque background becomes black, so letterboxed areas around the
            // video are filled.
            setBackgroundColor(Color.BLACK);
        }

        // Create CC view.
        mVideoClosedCaptionDrawer = createClosedCaption(context, 0);
        // Caption rendering is done by the drawer's render object, which the manager draws into.
        mMediaPlayerManager.setClosedCaptionRender(mVideoClosedCaptionDrawer.getRender());
    }

    /**
     * The focus change is only forwarded once a full screen manager exists; before the first full
     * screen change there is none.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        FullScreenManager manager = mFullScreenManager;
        if (manager != null) {
            manager.onWindowFocusChanged(hasWindowFocus);
        }
    }

    /**
     * Children inflated from layout XML or added by hand are routed by type to the matching
     * setter, so a controller, ad view or ad controller is always bound, not just added. A second
     * one of the same kind throws. The setters use super.addView, which skips this routing.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) throws IllegalStateException {
        if (child instanceof VideoController) {
            if (mVideoController != null) {
                throw new IllegalStateException("Controller is already set.");
            }
            setVideoController((VideoController) child);
        } else if (child instanceof MediaAdvertisement) {
            if (getAdvertisement() != null) {
                throw new IllegalStateException("Advertisement is already set.");
            }
            setAdvertisement((MediaAdvertisement) child);
        } else if (child instanceof AdvertisementController) {
            if (mAdvertisementController != null) {
                throw new IllegalStateException("AD Controller is already set.");
            }
            setAdvertisementController((AdvertisementController) child);
        } else {
            super.addView(child, index, params);
        }
    }

    /**
     * Always returns true after the framework handling, so the view consumes every touch gesture
     * even when it has no click listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        mAttached = true;

        ViewParent parent = getParent();
        if (parent != null) {
            // Lets the parent recompute its transparent region, so the surface behind this view's
            // window can show through.
            parent.requestTransparentRegion(this);
        }

        ScreenStateManager manager = ScreenStateManager.getInstance();
        // Screen changes were not received while detached, so the current state is read again
        // before the enabled flag is recomputed.
        mScreenOn = manager.isScreenOn(true);
        innerSetMediaEnabled();
        // The flag keeps the receiver from being registered twice across repeated attach calls.
        if (!mScreenStateReceiverRegistered) {
            manager.registerScreenStateReceiver(mScreenStateReceiver);
            mScreenStateReceiverRegistered = true;
        }

        // Attachment is one of the three conditions for running the rotation observer, so it is
        // re-evaluated here.
        updateRotationObserver();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared first so the observer update at the end of this method sees the view as detached
        // and disables the observer.
        mAttached = false;

        super.onDetachedFromWindow();

        if (mScreenStateReceiverRegistered) {
            ScreenStateManager manager = ScreenStateManager.getInstance();
            manager.unregisterScreenStateReceiver(mScreenStateReceiver);
            mScreenStateReceiverRegistered = false;
        }

        updateRotationObserver();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // isShown depends on the visibility of this view and its ancestors, so any visibility
        // change re-evaluates the rotation observer.
        updateRotationObserver();
    }

    @Override
    public void setConfigurator(MediaConfigurator config) {
        mMediaPlayerManager.setConfigurator(config);
    }

    @Override
    public MediaConfigurator getConfigurator() {
        return mMediaPlayerManager.getConfigurator();
    }

    @Override
    public void setMediaStrategy(MediaStrategy strategy) {
        mMediaPlayerManager.setMediaStrategy(strategy);
    }

    @Override
    public MediaStrategy getMediaStrategy() {
        return mMediaPlayerManager.getMediaStrategy();
    }

    @Override
    public int getCurrentDecoder() {
        return mMediaPlayerManager.getCurrentDecoder();
    }

    @Override
    public NeuPlayer getRawPlayer() {
        return mMediaPlayerManager.getRawPlayer();
    }

    @Override
    public boolean isMediaEnabled() {
        // Reports the manager's state, so this returns false while the screen is off even when the
        // caller enabled media.
        return mMediaPlayerManager.isMediaEnabled();
    }

    @Override
    public void setMediaEnabled(boolean enabled) {
        // Only the request is stored; the effective value also depends on the screen being on.
        mRequestedMediaEnabled = enabled;
        innerSetMediaEnabled();
    }

    @Override
    public void setRequestHeaders(Map<String, String> headers) {
        mMediaPlayerManager.setRequestHeaders(headers);
    }

    @Override
    public void setKeyRedirect(String from, String to) {
        mMediaPlayerManager.setKeyRedirect(from, to);
    }

    @Override
    public void setKeyRedirect(String from, byte[] to) {
        mMediaPlayerManager.setKeyRedirect(from, to);
    }

    @Override
    public void openMedia(MediaRequest request) throws NullPointerException {
        mMediaPlayerManager.openMedia(request);
    }

    @Override
    public void restartMedia() {
        mMediaPlayerManager.restartMedia();
    }

    @Override
    public void resumeMedia() {
        mMediaPlayerManager.resumeMedia();
    }

    @Override
    public void pauseMedia() {
        mMediaPlayerManager.pauseMedia();
    }

    @Override
    public void releaseMedia() {
        mMediaPlayerManager.releaseMedia();
    }

    @Override
    public void seekTo(long millis) {
        mMediaPlayerManager.seekTo(millis);
    }

    @Override
    public void toLive() {
        mMediaPlayerManager.toLive();
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayerManager.isPlaying();
    }

    @Override
    public boolean isBuffering() {
        return mMediaPlayerManager.isBuffering();
    }

    @Override
    public boolean isCompleted() {
        return mMediaPlayerManager.isCompleted();
    }

    @Override
    public boolean isLive() {
        return mMediaPlayerManager.isLive();
    }

    @Override
    public MediaRequest getMediaRequest() {
        return mMediaPlayerManager.getMediaRequest();
    }

    @Override
    public int getDataSourceType() {
        return mMediaPlayerManager.getDataSourceType();
    }

    @Override
    public int getSuggestedDataSourceType() {
        return mMediaPlayerManager.getSuggestedDataSourceType();
    }

    @Override
    public long getCurrentPosition() {
        return mMediaPlayerManager.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mMediaPlayerManager.getDuration();
    }

    @Override
    public DataType.SeekRange getSeekRange() {
        return mMediaPlayerManager.getSeekRange();
    }

    @Override
    public int getDropFrameCount() {
        return mMediaPlayerManager.getDropFrameCount();
    }

    @Override
    public long getBytesLoaded() {
        return mMediaPlayerManager.getBytesLoaded();
    }

    @Override
    public MediaError getLastError() {
        return mMediaPlayerManager.getLastError();
    }

    @Override
    public boolean isMbr() {
        return mMediaPlayerManager.isMbr();
    }

    @Override
    public List<DataType.IdBitrate> getBitrates() {
        return mMediaPlayerManager.getBitrates();
    }

    @Override
    public DataType.IdBitrate getCurrentBitrate() {
        return mMediaPlayerManager.getCurrentBitrate();
    }

    @Override
    public void setDefaultBandwidth(int bandwidth) {
        mMediaPlayerManager.setDefaultBandwidth(bandwidth);
    }

    @Override
    public void setBandwidthRange(int from, int to) {
        mMediaPlayerManager.setBandwidthRange(from, to);
    }

    @Override
    public void switchBitrate(DataType.IdBitrate bitrate) {
        mMediaPlayerManager.switchBitrate(bitrate);
    }

    @Override
    public boolean isMultiAudioStreams() {
        return mMediaPlayerManager.isMultiAudioStreams();
    }

    @Override
    public List<DataType.IdLanguage> getAudioStreams() {
        return mMediaPlayerManager.getAudioStreams();
    }

    @Override
    public DataType.IdLanguage getCurrentAudioStream() {
        return mMediaPlayerManager.getCurrentAudioStream();
    }

    @Override
    public void setDefaultLanguage(String language) {
        mMediaPlayerManager.setDefaultLanguage(language);
    }

    @Override
    public void switchAudioStream(DataType.IdLanguage stream) {
        mMediaPlayerManager.switchAudioStream(stream);
    }

    @Override
    public boolean isInDebugMode() {
        return mMediaPlayerManager.isInDebugMode();
    }

    @Override
    public String getDeubgInformation() {
        return mMediaPlayerManager.getDeubgInformation();
    }

    @Override
    public void switchDebugMode(boolean debug) {
        mMediaPlayerManager.switchDebugMode(debug);
    }

    @Override
    public boolean hasClosedCaption() {
        return mMediaPlayerManager.hasClosedCaption();
    }

    @Override
    public int getCurrentClosedCaption() {
        return mMediaPlayerManager.getCurrentClosedCaption();
    }

    @Override
    public void setDefaultClosedCaption(int ccNo) {
        mMediaPlayerManager.setDefaultClosedCaption(ccNo);
    }

    @Override
    public void switchClosedCaption(int ccNo) {
        mMediaPlayerManager.switchClosedCaption(ccNo);
    }

    @Override
    public boolean isFullScreen() {
        return mMediaPlayerManager.isFullScreen();
    }

    /**
     * The view's own reaction (waiting rotation, full screen manager) happens only when the
     * manager reports the change through the listener bound in initialize.
     */
    @Override
    public void setFullScreen(boolean fullscreen) {
        mMediaPlayerManager.setFullScreen(fullscreen);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean on) {
        mMediaPlayerManager.setScreenOnWhilePlaying(on);
    }

    @Override
    public int getVideoWidth() {
        return mMediaPlayerManager.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mMediaPlayerManager.getVideoHeight();
    }

    /**
     * Example: with landscape mode on and the device at rotation 1, entering full screen sets the
     * wait to LANDSCAPE; the next rotation other than 1 then only clears the wait instead of
     * calling setFullScreen again. Entering full screen while already at another rotation sets no
     * wait, since only -1 and 1 are handled. Leaving full screen waits for rotation 1 unless the
     * device is already there. The full screen manager is built on first use from the stored
     * orientation and system UI settings.
     */
    protected void onFullScreenChanged(boolean fullScreen) {
        // Remember which rotation is expected next, so the matching rotation callback
        //  does not toggle the full screen state again.
        if (mLandscapeFullScreen) {
            if (fullScreen) {
                switch (mScreenRotation) {
                    case -1:
                    case 1:
                        mWaitingScreenRotation = WAITING_SCREEN_ROTATION_LANDSCAPE;
                        break;
                }
            } else {
                if (mScreenRotation != 1) {
                    mWaitingScreenRotation = WAITING_SCREEN_ROTATION_PORTRAIT;
                }
            }
        }

        FullScreenManager manager = mFullScreenManager;
        if (manager == null) {
            manager = createFullScreenManager(mFullScreenOrientation, mUpdateSystemUi);
            mFullScreenManager = manager;
        }
        manager.setFullScreen(fullScreen);
    }

    public void openMedia(String url) throws NullPointerException, IllegalStateException, IllegalArgumentException {
        openMedia(new MediaRequest(url));
    }

    public void openMedia(String url, int dataSourceType) throws NullPointerException, IllegalStateException, IllegalArgumentException {
        openMedia(new MediaRequest(url, dataSourceType));
    }

    public VideoClosedCaptionDrawer.CCConfigurator getClosedCaptionConfigurator() {
        return mVideoClosedCaptionDrawer.getConfiguration();
    }

    public void setLandscapeFullScreen(boolean landscapeFullScreen) {
        mLandscapeFullScreen = landscapeFullScreen;

        updateRotationObserver();
    }

    /**
     * Stored so a manager created later gets it, and pushed into an existing manager right away.
     */
    public void setUpdateSystemUiWhenFullscreen(boolean update) {
        mUpdateSystemUi = update;
        FullScreenManager manager = mFullScreenManager;
        if (manager != null) {
            manager.setUpdateSystemUi(update);
        }
    }

    /**
     * Same pattern as the system UI flag: stored for later creation and applied to an existing
     * manager.
     */
    public void setFullScreenOrientation(int orientation) {
        mFullScreenOrientation = orientation;
        if (mFullScreenManager != null) {
            mFullScreenManager.setFullScreenOrientation(orientation);
        }
    }

    /**
     * Also applied to every surface view that createSurfaceView builds later.
     */
    public void setSupportScrolling(boolean supportScrolling) {
        mSupportScrolling = supportScrolling;
        if (mVideoSurfaceView != null) {
            mVideoSurfaceView.setSupportScrolling(supportScrolling);
        }
    }

    void setCallback(Callback callback) {
        // The overrides in mMediaCallback do their view work first and then call super.
        mMediaCallback.setCallback(callback);
    }

    /* VIDEO CONTROLLER RELATED */
    public void setVideoController(VideoController currController) {
        // Setting the same controller again does nothing. The field is assigned before
        // onBindVideoView so getVideoController already returns the new one; the old controller is
        // unbound and removed before the new one is bound and added. Passing null just removes the
        // current controller.
        VideoController lastController = mVideoController;
        if (lastController != currController) {
            mVideoController = currController;

            if (lastController != null) {
                lastController.onUnbindVideoView();
                detachVideoController(lastController);
            }

            if (currController != null) {
                currController.onBindVideoView(this);
                attachVideoController(currController);
            }
        }
    }

    public VideoController getVideoController() {
        return mVideoController;
    }

    protected void showVideoController() {
        VideoController controller = mVideoController;
        if (controller != null) {
            controller.setVisibility(VISIBLE);
        }
    }

    protected void hideVideoController() {
        VideoController controller = mVideoController;
        if (controller != null) {
            controller.setVisibility(GONE);
        }
    }

    protected void detachVideoController(VideoController lastController) {
        // removeView is not overridden here, so this is the plain FrameLayout removal.
        removeView(lastController);
    }

    protected void attachVideoController(VideoController currController) {
        // The controller's own layout params are always replaced with centered MATCH_PARENT ones.
        // super.addView is required: this.addView would throw because mVideoController is already
        // set.
        LayoutParams params = generateLayoutParams();
        currController.setLayoutParams(params);
        super.addView(currController, -1, params);
    }

    /* AD CONTROLLER RELATED */
    public void setAdvertisementController(AdvertisementController currController) {
        // Same replace-and-bind order as setVideoController. The new controller starts hidden;
        // onAdvertisementPrepared shows it, and ad start and stop hide it. Existing FrameLayout
        // params are kept, anything else becomes centered MATCH_PARENT.
        AdvertisementController lastController = mAdvertisementController;
        if (lastController != currController) {
            mAdvertisementController = currController;

            if (lastController != null) {
                lastController.onUnbindPlayer();
                removeView(lastController);
            }

            if (currController != null) {
                currController.setVisibility(GONE);

                currController.onBindPlayer(this);
                ViewGroup.LayoutParams params = currController.getLayoutParams();
                if (!(params instanceof FrameLayout.LayoutParams)) {
                    params = generateLayoutParams();
                    currController.setLayoutParams(params);
                }
                super.addView(currController, -1, params);
            }
        }
    }

    public AdvertisementController getAdvertisementController() {
        return mAdvertisementController;
    }

    private void innerSetMediaEnabled() {
        // Example: requested true with the screen off gives false, and the manager stays disabled
        // until the screen turns on or the view is attached again.
        boolean enabled = mRequestedMediaEnabled
                && mScreenOn;
        mMediaPlayerManager.setMediaEnabled(enabled);
    }

    /* SURFACE VIEW RELATED */
    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (MediaLog.isLoggingEnabled()) {
                MediaLog.d(TAG, "Surface created.");
            }
            mMediaPlayerManager.bindSurface(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (MediaLog.isLoggingEnabled()) {
                StringBuffer buffer = getStringBuffer();
                buffer.append("Surface fixed size changed: ");
                buffer.append(width);
                buffer.append(" * ");
                buffer.append(height);
                buffer.append(".");
                MediaLog.d(TAG, buffer);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (MediaLog.isLoggingEnabled()) {
                MediaLog.d(TAG, "Surface destroyed.");
            }
            mMediaPlayerManager.unbindSurface();
        }
    };
    private VideoSurfaceView mVideoSurfaceView;
    /**
     * Reacts to player events on the view side before passing each one on through super.
     */
    private final WrappedCallback mMediaCallback = new WrappedCallback() {
        /**
         * Create or clear the surface view if the expected surface type changed.
         * @param expected expected decoder type during media playing.
         */
        @Override
        public void onDecoderChanged(int expected) {
            // Decoder 1 gets a push-buffer surface with the default format, decoder 2 a normal
            // surface with a format from generateSurfaceFormat, and any other value no surface at
            // all.
            Context context = getContext();

            int surfaceType;
            int surfaceFormat;

            // Calculate surface type.
            if (expected == 1) {
                surfaceType = SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS;
                surfaceFormat = SURFACE_FORMAT_NONE;
            } else if (expected == 2) {
                surfaceType = SurfaceHolder.SURFACE_TYPE_NORMAL;
                surfaceFormat = generateSurfaceFormat(context);
            } else {
                surfaceType = SURFACE_TYPE_NONE;
                surfaceFormat = SURFACE_FORMAT_NONE;
            }

            // Remove the outdated surface view.
            VideoSurfaceView lastSurfaceView = mVideoSurfaceView;
            // The existing surface view is removed on every call, whatever the new type is.
            if (lastSurfaceView != null) {
                removeView(lastSurfaceView);

                SurfaceHolder surfaceHolder = lastSurfaceView.getHolder();
                // The callback is removed only after removeView, so it is still registered while
                // the old view detaches.
                surfaceHolder.removeCallback(mSurfaceCallback);

                lastSurfaceView = null;
                mVideoSurfaceView = null;
            }

            // Create the new surface view.
            if (surfaceType != SURFACE_TYPE_NONE) {
                // lastSurfaceView is always null here after the removal above, so a fresh surface
                // view is created whenever a type is needed.
                if (lastSurfaceView == null) {
                    lastSurfaceView = createSurfaceView(context, surfaceType, surfaceFormat);
                    mVideoSurfaceView = lastSurfaceView;
                }
            }

            super.onDecoderChanged(expected);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            // Only with decoder 2 is the holder also given a fixed buffer size matching the video.
            setVideoSize(width, height, (mMediaPlayerManager.getCurrentDecoder() == 2));
            super.onVideoSizeChanged(width, height);
        }

        @Override
        public void onAdvertisementStart(MediaAdvertisement advertisement) {
            // Marks the ad as started in VideoMeasure, which shrinks the surface and caption views
            // to one pixel in the bottom-right corner. The ad view is made visible but also kept
            // one pixel and transparent until it is prepared, and the ad controller stays hidden.
            setAdvertisementStarted(true);

            refreshAdvertisement(advertisement, AD_STATE_STARTED);

            AdvertisementController controller = mAdvertisementController;
            if (controller != null) {
                controller.setVisibility(GONE);
            }

            super.onAdvertisementStart(advertisement);
        }

        @Override
        public void onAdvertisementPrepared(MediaAdvertisement advertisement) {
            // Once prepared, the ad view goes full size on black, and the ad controller is bound
            // to the ad and shown.
            refreshAdvertisement(advertisement, AD_STATE_PREPARED);

            AdvertisementController controller = mAdvertisementController;
            if (controller != null) {
                controller.onBindAdvertisement(advertisement);
                controller.setVisibility(VISIBLE);
            }

            super.onAdvertisementPrepared(advertisement);
        }

        @Override
        public void onAdvertisementStop(MediaAdvertisement advertisement) {
            // Clearing the ad state restores the surface and caption views to full size; the ad
            // view and controller are hidden and the controller unbound.
            setAdvertisementStarted(false);

            refreshAdvertisement(advertisement, AD_STATE_STOPPED);

            AdvertisementController controller = mAdvertisementController;
            if (controller != null) {
                controller.onUnbindAdvertisement();
                controller.setVisibility(GONE);
            }

            super.onAdvertisementStop(advertisement);
        }

        @Override
        public void onReset(boolean willRestart) {
            // Zero size makes VideoMeasure fall back to the size offered by the parent; no fixed
            // surface size is set.
            setVideoSize(0, 0, false);
            super.onReset(willRestart);
        }

        @Override
        public void onRelease(boolean willRestart) {
            // Captions stay hidden from release until a caption track is detected again.
            mVideoClosedCaptionDrawer.setVisibility(GONE);
            super.onRelease(willRestart);
        }

        @Override
        public void onClosedCaptionDetected(int ccNo) {
            mVideoClosedCaptionDrawer.setVisibility(VISIBLE);
            super.onClosedCaptionDetected(ccNo);
        }

        private void setVideoSize(int width, int height, boolean resized) {
            VideoMeasure videoMeasure = mVideoMeasure;
            // Nothing is laid out again when the size is unchanged, since VideoMeasure reports
            // false.
            if (videoMeasure.setVideoSize(width, height)) {
                VideoSurfaceView surfaceView = mVideoSurfaceView;
                if (resized) {
                    if (surfaceView != null) {
                        SurfaceHolder surfaceHolder = surfaceView.getHolder();
                        if (surfaceHolder != null) {
                            surfaceHolder.setFixedSize(width, height);
                        }
                    }
                }
                // force is false, so layout params are left alone and only layout and redraw are
                // requested.
                refreshLayout(false, true);
            }
        }

        private void setAdvertisementStarted(boolean started) {
            VideoMeasure videoMeasure = mVideoMeasure;
            if (videoMeasure.setAdvertisementStarted(started)) {
                // force is true, and visibility is the opposite of the ad state: views shrink to
                // one pixel when an ad starts and return to full size when it stops.
                refreshLayout(true, !started);
            }
        }

        // When force is set, layout params are rewritten before requesting layout;
        // hackLayoutParams itself requests nothing. Views that do not exist yet are skipped.
        private void refreshLayout(boolean force, boolean visibility) {
            VideoSurfaceView surfaceView = mVideoSurfaceView;
            if (surfaceView != null) {
                if (force) {
                    hackLayoutParams(surfaceView, visibility);
                }
                surfaceView.requestLayout();
                surfaceView.invalidate();
            }
            VideoClosedCaptionDrawer closedCaptionDrawer = mVideoClosedCaptionDrawer;
            if (closedCaptionDrawer != null) {
                if (force) {
                    hackLayoutParams(closedCaptionDrawer, visibility);
                }
                closedCaptionDrawer.requestLayout();
                closedCaptionDrawer.invalidate();
            }
        }
    };

    private VideoSurfaceView createSurfaceView(Context context, int surfaceType, int surfaceFormat) {
        // Each new surface view gets the shared VideoMeasure and the current scrolling setting, so
        // it matches the state set on this view earlier.
        VideoSurfaceView videoSurfaceView = new VideoSurfaceView(context);
        LayoutParams params = generateLayoutParams();
        videoSurfaceView.setLayoutParams(params);
        videoSurfaceView.setVideoMeasure(mVideoMeasure);
        videoSurfaceView.setSupportScrolling(mSupportScrolling);

        SurfaceHolder surfaceHolder = videoSurfaceView.getHolder();
        // The surface type is only applied when SurfaceCompat reports that the platform needs it.
        if (SurfaceCompat.isNeedSurfaceType()) {
            SurfaceCompat.setSurfaceType(surfaceHolder, surfaceType);
        }
        if (surfaceFormat != SURFACE_FORMAT_NONE) {
            surfaceHolder.setFormat(surfaceFormat);
        }
        // Registered before the view is added, so surfaceCreated for this holder reaches the
        // player.
        surfaceHolder.addCallback(mSurfaceCallback);

        // Index 0 places the surface below the caption drawer and every other child.
        super.addView(videoSurfaceView, 0, params);

        return videoSurfaceView;
    }

    /**
     * Uses the device's pixel format when it is RGBA_8888 or RGBX_8888; any other format falls
     * back to RGB_565.
     */
    private static final int generateSurfaceFormat(Context context) {
        final int format = SurfaceCompat.getPixelFormat(context);
        switch (format) {
            case PixelFormat.RGBA_8888:
            case PixelFormat.RGBX_8888:
                return format;
        }
        return PixelFormat.RGB_565;
    }

    /**
     * The buffer is created on first use and emptied on later calls, so each log line starts
     * clean.
     */
    private StringBuffer getStringBuffer() {
        StringBuffer buffer = mStringBuffer;
        if (buffer == null) {
            buffer = new StringBuffer();
            mStringBuffer = buffer;
        } else {
            buffer.setLength(0);
        }
        return buffer;
    }

    /* CLOSED CAPTION RELATED */
    private VideoClosedCaptionDrawer mVideoClosedCaptionDrawer;

    /**
     * The drawer shares the VideoMeasure with the surface view and fills the parent at the given
     * index.
     */
    private VideoClosedCaptionDrawer createClosedCaption(Context context, int index) {
        VideoClosedCaptionDrawer closedCaptionDrawer = new VideoClosedCaptionDrawer(context);
        closedCaptionDrawer.setVideoMeasure(mVideoMeasure);

        LayoutParams params = generateLayoutParams();
        closedCaptionDrawer.setLayoutParams(params);
        super.addView(closedCaptionDrawer, index, params);

        return closedCaptionDrawer;
    }

    /* FULLSCREEN RELATED */
    private FullScreenManager createFullScreenManager(int orientation, boolean isHandleSystemUi) {
        // The manager targets this view and starts with the orientation and system UI flag stored
        // so far.
        FullScreenManager.Builder builder = new FullScreenManager.Builder();
        builder.setTarget(this);
        builder.setUpdateSystemUi(isHandleSystemUi);
        builder.setFullScreenOrientation(orientation);
        return builder.build();
    }

    /* ADVERTISEMENT RELATED */
    private static final int AD_STATE_STARTED = 0;
    private static final int AD_STATE_PREPARED = 1;
    private static final int AD_STATE_STOPPED = 2;

    /**
     * Ads that are not Views are ignored. STARTED keeps the ad one pixel and transparent, PREPARED
     * makes it full size on black, STOPPED only hides it.
     */
    private void refreshAdvertisement(MediaAdvertisement advertisement, int state) {
        if (advertisement instanceof View) {
            View ad = (View) advertisement;
            switch (state) {
                case AD_STATE_STARTED:
                    hackLayoutParams(ad, false);
                    ad.setBackgroundColor(Color.TRANSPARENT);
                    ad.setVisibility(VISIBLE);
                    ad.requestLayout();
                    break;
                case AD_STATE_PREPARED:
                    ad.setBackgroundColor(Color.BLACK);
                    hackLayoutParams(ad, true);
                    ad.requestLayout();
                    break;
                case AD_STATE_STOPPED:
                    ad.setVisibility(GONE);
                    break;
            }
        }
    }

    /**
     * Visible means MATCH_PARENT both ways and centered; otherwise the view is kept in the layout
     * at one pixel square, anchored bottom-right. Only FrameLayout params are changed, and callers
     * must request layout themselves.
     */
    private static void hackLayoutParams(View view, boolean visibility) {
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof FrameLayout.LayoutParams) {
                int width;
                int height;
                int gravity;
                if (visibility) {
                    width = -1;
                    height = -1;
                    gravity = Gravity.CENTER;
                } else {
                    width = 1;
                    height = 1;
                    gravity = Gravity.BOTTOM | Gravity.RIGHT;
                }
                params.width = width;
                params.height = height;
                ((FrameLayout.LayoutParams) params).gravity = gravity;
            }
        }
    }

    /**
     * A new instance each call, so no two children share one params object.
     */
    private static LayoutParams generateLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
    }

    /**
     * VideoView's own full screen handling runs first, then the listener set by the app, if any.
     */
    private class MediaEventsListener implements OnFullScreenChangedListener {
        @Override
        public void onFullScreenChanged(boolean fullScreen) {
            VideoView.this.onFullScreenChanged(fullScreen);

            if (mOnFullScreenChangedListener != null) {
                mOnFullScreenChangedListener.onFullScreenChanged(fullScreen);
            }
        }
    }

    /**
     * Turns video size and ad state into a measured size; setVideoMeasure hands the same instance
     * to both the surface view and the caption drawer.
     */
    static final class VideoMeasure {
        private int mMeasuredWidth;
        private int mMeasuredHeight;
        private int mWidthMeasureSpec;
        private int mHeightMeasureSpec;
        private boolean mAdvertisementStarted;

        private int mVideoWidth;
        private int mVideoHeight;
        private boolean mDirty;

        /**
         * Returns false for an unchanged size, so callers skip layout; any change marks the cached
         * measurement dirty.
         */
        boolean setVideoSize(int width, int height) {
            if ((mVideoWidth == width && mVideoHeight == height)) {
                return false;
            }

            mVideoWidth = width;
            mVideoHeight = height;
            mDirty = true;

            return true;
        }

        /**
         * Same change-detection as setVideoSize: returns false and keeps the cache when the state
         * is unchanged.
         */
        boolean setAdvertisementStarted(boolean started) {
            if (mAdvertisementStarted == started) {
                return false;
            }

            mAdvertisementStarted = started;
            mDirty = true;

            return true;
        }

        /**
         * Recomputes only when dirty or when the parent's specs differ from last time; otherwise
         * the cached size stands. The local spec variables are reused to hold pixel sizes once the
         * specs are stored.
         */
        void measure(int widthMeasureSpec, int heightMeasureSpec) {
            boolean force = mDirty;
            mDirty = false;

            if (!force) {
                if (widthMeasureSpec != mWidthMeasureSpec || heightMeasureSpec != mHeightMeasureSpec) {
                    force = true;
                }
            }

            if (force) {
                mWidthMeasureSpec = widthMeasureSpec;
                mHeightMeasureSpec = heightMeasureSpec;

                // During an ad the measured size is one pixel square, whatever the specs.
                if (mAdvertisementStarted) {
                    widthMeasureSpec = 1;
                    heightMeasureSpec = 1;
                } else {
                    int videoWidth = mVideoWidth;
                    int videoHeight = mVideoHeight;

                    // View.getDefaultSize returns the video size for an unspecified spec and the
                    // spec's size otherwise.
                    widthMeasureSpec = getDefaultSize(videoWidth, widthMeasureSpec);
                    heightMeasureSpec = getDefaultSize(videoHeight, heightMeasureSpec);

                    // Keep the video aspect ratio inside the available size.
                    if (videoWidth > 0 && videoHeight > 0) {
                        // Example: a 1920x1080 video offered 1000x1000 compares 1,920,000 with
                        // 1,080,000, so the height becomes 1000*1080/1920 = 562 and the result is
                        // 1000x562. An equal ratio leaves both sides unchanged.
                        if (videoWidth * heightMeasureSpec < widthMeasureSpec * videoHeight) {
                            widthMeasureSpec = heightMeasureSpec * videoWidth / videoHeight;
                        } else if (videoWidth * heightMeasureSpec > widthMeasureSpec * videoHeight) {
                            heightMeasureSpec = widthMeasureSpec * videoHeight / videoWidth;
                        }
                    }
                }

                mMeasuredWidth = widthMeasureSpec;
                mMeasuredHeight = heightMeasureSpec;
            }
        }

        int getMeasuredWidth() {
            return mMeasuredWidth;
        }

        int getMeasuredHeight() {
            return mMeasuredHeight;
        }
    }

    private static void bindListener(MediaControl control, MediaEventsListener listener) {
        control.setOnFullScreenChangedListener(listener);
    }

    private static final int WAITING_SCREEN_ROTATION_NONE = 0;
    private static final int WAITING_SCREEN_ROTATION_LANDSCAPE = 1;
    private static final int WAITING_SCREEN_ROTATION_PORTRAIT = 2;
    /**
     * Holds the view weakly, so the observer does not keep it reachable; once the view is
     * collected, rotation callbacks are dropped.
     */
    private static class RotationObserver extends ScreenRotationManager.ScreenRotationObserver {
        private final WeakReference<VideoView> mReference;

        RotationObserver(VideoView videoView) {
            super(videoView.getContext());
            mReference = new WeakReference<>(videoView);
        }

        @Override
        public void onScreenRotationChanged(int rotation) {
            VideoView videoView = mReference.get();
            if (videoView != null) {
                videoView.onScreenRotationChanged(rotation);
            }
        }
    }

    private void updateRotationObserver() {
        // The last rotation is forgotten on every update, so onFullScreenChanged treats it as
        // unknown until the observer reports again.
        mScreenRotation = -1;

        RotationObserver observer = mScreenRotationObserver;

        // The observer runs only when landscape full screen is on, the view is attached and it is
        // shown; it is created once and reused after that.
        if (!mLandscapeFullScreen || !mAttached || !isShown()) {
            if (observer != null) {
                observer.disable();
            }
        } else {
            if (observer == null) {
                observer = new RotationObserver(this);
                mScreenRotationObserver = observer;
            }
            observer.enable();
        }
    }

    void onScreenRotationChanged(int rotation) {
        mScreenRotation = rotation;
        // Rotation 1 means leaving full screen; every other value means entering it.
        boolean fullScreen = (rotation != 1);

        // While a rotation is awaited, rotations are swallowed: only one in the expected direction
        // clears the wait, and none calls setFullScreen. Example: waiting for LANDSCAPE, a report
        // of 1 leaves the wait in place.
        if (mWaitingScreenRotation != WAITING_SCREEN_ROTATION_NONE) {
            boolean waitingFullScreen;
            if (fullScreen) {
                waitingFullScreen = (mWaitingScreenRotation == WAITING_SCREEN_ROTATION_LANDSCAPE);
            } else {
                waitingFullScreen = (mWaitingScreenRotation == WAITING_SCREEN_ROTATION_PORTRAIT);
            }
            if (waitingFullScreen) {
                mWaitingScreenRotation = WAITING_SCREEN_ROTATION_NONE;
            }
        } else {
            // With no wait pending, the rotation alone decides full screen, which then comes back
            // through onFullScreenChanged.
            setFullScreen(fullScreen);
        }
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener l) {
        mMediaPlayerManager.setOnPreparedListener(l);
    }

    @Override
    public void setOnID3DataStreamUpdateListener(OnID3DataStreamUpdateListener l) {
        mMediaPlayerManager.setOnID3DataStreamUpdateListener(l);
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener l) {
        mMediaPlayerManager.setOnCompletionListener(l);
    }

    @Override
    public void setOnErrorListener(OnErrorListener l) {
        mMediaPlayerManager.setOnErrorListener(l);
    }

    @Override
    public void setOnRequestRestartListener(OnRequestRestartListener l) {
        mMediaPlayerManager.setOnRequestRestartListener(l);
    }

    @Override
    public void setOnFullScreenChangedListener(OnFullScreenChangedListener l) {
        // Kept here rather than passed to the manager, because the manager's listener slot belongs
        // to MediaEventsListener.
        mOnFullScreenChangedListener = l;
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener l) throws NullPointerException, IllegalArgumentException {
        mMediaPlayerManager.addOnPositionUpdateListener(l);
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener l, long interval) throws NullPointerException, IllegalArgumentException {
        mMediaPlayerManager.addOnPositionUpdateListener(l, interval);
    }

    @Override
    public void removeOnPositionUpdateListener(OnPositionUpdateListener l) {
        mMediaPlayerManager.removeOnPositionUpdateListener(l);
    }

    @Override
    public void setAdvertisementMode(int mode) {
        mMediaPlayerManager.setAdvertisementMode(mode);
    }

    @Override
    public MediaAdvertisement getAdvertisement() {
        return mMediaPlayerManager.getAdvertisement();
    }

    @Override
    public void setAdvertisement(MediaAdvertisement currAdvertisement) {
        // The same ad again does nothing. The manager stores the new ad before the view swap, so
        // getAdvertisement already returns it.
        MediaAdvertisement lastAdvertisement = getAdvertisement();
        if (lastAdvertisement != currAdvertisement) {
            mMediaPlayerManager.setAdvertisement(currAdvertisement);

            if (lastAdvertisement instanceof View) {
                removeView((View) lastAdvertisement);
            }

            if (currAdvertisement instanceof View) {
                View view = (View) currAdvertisement;
                LayoutParams params = generateLayoutParams();
                view.setLayoutParams(params);
                // A newly set ad view starts hidden; ad callbacks show and resize it later.
                refreshAdvertisement(currAdvertisement, AD_STATE_STOPPED);
                // super.addView skips the routing in addView, which would throw because the
                // manager already holds this ad.
                super.addView(view, -1, params);
            }
        }
    }

    @Override
    public void resumeAdvertisement() {
        mMediaPlayerManager.resumeAdvertisement();
    }

    @Override
    public void pauseAdvertisement() {
        mMediaPlayerManager.pauseAdvertisement();
    }

    @Override
    public void setMediaAnalytics(MediaAnalytics analytics) {
        mMediaPlayerManager.setMediaAnalytics(analytics);
    }
}
