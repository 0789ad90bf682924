/*
 * Implements a video controller view that turns player state into UI: after each player callback
 * it rebuilds a bitmask of state flags and applies it to descendant views whose tags give visible,
 * checked or enabled conditions. Descendants are found through a hierarchy listener as they are
 * added, and control bars, selectors, debug renders and seek providers or observers are wired by
 * the interfaces they implement. Touches go to a MediaGestureDetector that toggles the bars,
 * pauses, switches full screen or changes volume. A single shared SeekState is recomputed from the
 * seek range and pushed to every observer, and the control bars hide themselves through a delayed
 * Handler message.
 */
package com.garlavo.media.control.impl;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.media.control.MediaLog;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.VideoView;
import com.garlavo.media.control.assist.FlagsManager;
import com.garlavo.media.control.assist.HandlerTimer;
import com.garlavo.media.control.assist.HierarchyScanner;
import com.garlavo.media.control.assist.MediaGestureDetector;
import com.garlavo.media.control.assist.MediaVolumeManager;
import com.garlavo.media.control.assist.MultiClickDetector;
import com.garlavo.media.control.assist.StyleableManager;
import com.garlavo.media.control.assist.TagsConfiguration;
import com.garlavo.media.control.assist.TagsParser;
import com.garlavo.media.core.DataType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class CommonVideoController extends VideoController
{
    public static final String TAG = "CommonVideoController";

    /**
     * Delay in milliseconds before the control bars hide; it is passed to
     * Handler.sendMessageDelayed, and a value of 0 or less turns auto-hide off.
     */
    protected static final int DEFAULT_HIDE_CONTROL_BARS_DELAY = 3000;

    /**
     * Step that each rewind or forward click adds to the seek offset, in the same units as
     * getCurrentPosition() and the seek range.
     */
    protected static final int DEFAULT_FAST_FORWARD_REWIND_OFFSET = 10000;

    /**
     * Gesture constants are bit masks that setSupportedGestures tests one bit at a time, so they
     * can be combined with | and removed with & ~.
     */
    public static final int GESTURE_NONE = 0;

    public static final int GESTURE_DOUBLE_CLICK_PAUSE = 1;

    public static final int GESTURE_PINCH_FULL_SCREEN = 1 << 1;

    public static final int GESTURE_SCROLL_HORIZONTAL_SEEK = 1 << 2;

    public static final int GESTURE_SCROLL_VERTICAL_VOLUME = 1 << 3;

    /**
     * Covers all four gesture bits plus unused higher bits, so every gesture is enabled by
     * default.
     */
    public static final int GESTURE_ALL = 0xFF;

    /**
     * Every state flag below takes its bit from this manager, and the tag conditions are parsed
     * into FlagsPair objects against the same manager, so tag values and flag bits resolve through
     * one registry.
     */
    protected static final FlagsManager FLAGS = new FlagsManager();

    /**
     * Always set by onUpdateFlags, so it is missing from mCurrentFlags only before the first
     * refresh; onRefreshComponents uses that to detect the first pass.
     */
    protected static final int FLAG_INITIALIZED = FLAGS.next();

    protected static final int FLAG_IN_DEBUG_MODE = FLAGS.next("debug");

    protected static final int FLAG_IN_IDLE_STATE = FLAGS.next("idle");

    protected static final int FLAG_IN_LOADING_STATE = FLAGS.next("loading");

    protected static final int FLAG_IN_ERROR_STATE = FLAGS.next("error");

    protected static final int FLAG_IN_PLAYBACK_STATE = FLAGS.next("playback");

    protected static final int FLAG_IS_PLAYING = FLAGS.next("playing");

    protected static final int FLAG_IS_BUFFERING = FLAGS.next("buffering");

    protected static final int FLAG_IS_COMPLETED = FLAGS.next("completed");

    protected static final int FLAG_IS_LIVE = FLAGS.next("live");

    protected static final int FLAG_IS_MBR = FLAGS.next("multi_bitrate");

    protected static final int FLAG_IS_CC_DETECTED = FLAGS.next("has_cc");

    protected static final int FLAG_IS_MULTI_AUDIO = FLAGS.next("multi_audio");

    protected static final int FLAG_IS_FULLSCREEN = FLAGS.next("full");

    protected static final int FLAG_IS_LANDSCAPE = FLAGS.next("land");

    protected static final int FLAG_IS_EXPANDED = FLAGS.next("expanded");

    /**
     * Names the styleable read in initStyleable; if create() returns null, the attributes are
     * skipped and the defaults stay in place.
     */
    private static final StyleableManager.StyleableCreator CREATOR = new StyleableManager.StyleableCreator()
    {
        @Override
        protected String styleable() {
            return "M_CommonVideoController";
        }
    };

    /**
     * Set on the bound VideoView so touches on the video surface reach the same gesture detector
     * as touches on the controller.
     */
    private final View.OnTouchListener mOnTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return mMediaGestureDetector.onContainerTouchEvent(v, event);
        }
    };

    private final MediaGestureDetector.OnMediaGestureListener mOnMediaGestureListener = new MediaGestureDetector.OnMediaGestureListener()
    {
        // Scales vertical scrolling so that a drag over half the controller height changes the
        // volume by 100 percent.
        private static final float FACTOR_SCROLL_VOLUME = 2f;

        private final MediaGestureDetector.ScrollHelper mScrollHelper = new MediaGestureDetector.ScrollHelper();

        @Override
        public void onDebug() {
            switchDebugMode(!isInDebugMode());
        }

        @Override
        public boolean onClick() {
            // A single tap toggles the bars, based on mShowingControlBar rather than on each bar's
            // own state.
            if (mShowingControlBar) {
                hideControlBar();
            } else {
                showControlBar();
            }
            return true;
        }

        @Override
        public boolean onDoubleClick() {
            // Outside playback the double tap is still reported as consumed, but nothing happens.
            if (isInPlaybackState()) {
                togglePauseResume();
                showControlBar();
            }
            return true;
        }

        @Override
        public boolean onPinch(boolean out) {
            // A pinch out leaves full screen and a pinch in enters it.
            setFullScreen(!out);
            return true;
        }

        @Override
        public void onScrollHorizontally(int dx, int dy) {
        }

        @Override
        public void onFinishScrollHorizontally(int dx) {
        }

        @Override
        public void onScrollVertically(int dx, int dy) {
            int height = getHeight();
            // A zero height is skipped because it would divide by zero in the percent calculation.
            if (height > 0) {
                MediaVolumeManager volumeManager = MediaVolumeManager.getInstance();
                float currentPercent = volumeManager.getVolumePercent();
                // dy is turned into a fraction of the view height; for example, dy = -100 with
                // height 1000 gives offsetPercent = 100 * 2 / 1000 = 0.2, so the volume rises by
                // 20 percent.
                float offsetPercent = -dy * FACTOR_SCROLL_VOLUME / height;
                mScrollHelper.scroll(-dx, currentPercent, offsetPercent);
                volumeManager.setVolumePercent(mScrollHelper.getScrollPercent(), true);
            }
        }

        @Override
        public void onFinishScrollVertically(int dx) {
            // Clears the scroll helper so the next vertical drag starts again from the volume
            // current at that time.
            mScrollHelper.reset();
        }
    };

    private final ArrayList<ControlBar> mControlBars = new ArrayList<ControlBar>();

    private final ControlBar.OnControlBarChangeListener mOnControlBarChangeListener = new ControlBar.OnControlBarChangeListener()
    {
        @Override
        public void onStartShowing(ControlBar controlBar) {
            // The showing flag is set here when a bar starts to show, not in showControlBar
            // itself.
            mShowingControlBar = true;
        }

        @Override
        public void onFinishHiding(ControlBar controlBar) {
            // hideControlBar clears mShowingControlBar before hiding the bars and sets this block,
            // so these callbacks do not recompute the flag while that loop runs.
            if (!mBlockOnControlBarChangeListener) {
                boolean allHidden = true;
                for (ControlBar ctrlBar : mControlBars) {
                    if (ctrlBar.isShowing()) {
                        allHidden = false;
                        break;
                    }
                }
                // The flag is cleared only once every registered bar reports hidden, so one bar
                // finishing its hide animation is not enough.
                if (allHidden) {
                    mShowingControlBar = false;
                }
            }
        }
    };

    private final SeekState mSeekState = new SeekState();

    private final ArrayList<SeekStateObserver> mSeekStateObservers = new ArrayList<SeekStateObserver>();

    private final SeekStateProvider.OnSeekStateChangeListener mOnSeekStateChangeListener = new SeekStateProvider.OnSeekStateChangeListener()
    {
        @Override
        public void onSeekStateChanged(SeekStateProvider provider, int state) {
            final float percent = provider.getPercent();
            // States 1 and 2 update the dragged percent without seeking, state 0 commits the seek,
            // and any other value is ignored.
            switch (state) {
                case 1:
                case 2:
                    trackSeekGroupDragging(provider, percent);
                    break;

                case 0:
                    finishSeekGroupDragging(percent);
                    break;
            }
        }
    };

    private final ArrayList<Selector> mSelectors = new ArrayList<Selector>();

    private final Selector.OnSelectorChangeListener mOnSelectorChangeListener = new Selector.OnSelectorChangeListener()
    {
        @Override
        public void onStartSelecting(Selector selector) {
            // The bars stay visible while a selector is open and are rearmed for auto-hide when it
            // closes.
            setKeepControlBar(true);
        }

        @Override
        public void onFinishSelecting(Selector selector) {
            setKeepControlBar(false);
        }
    };

    private final BitrateSelector.OnBitrateChangeListener mOnBitrateChangeListener = new BitrateSelector.OnBitrateChangeListener()
    {
        @Override
        public void onBitrateSelected(DataType.IdBitrate bitrate) {
            switchBitrate(bitrate);
        }

        @Override
        public void onBandwidthRangeSelected(int start, int end) {
            setBandwidthRange(start, end);
        }
    };

    private final ClosedCaptionSelector.OnClosedCaptionChangeListener mOnClosedCaptionChangeListener = new ClosedCaptionSelector.OnClosedCaptionChangeListener()
    {
        @Override
        public void onClosedCaptionSelected(int channel) {
            switchClosedCaption(channel);
        }
    };

    private final AudioStreamSelector.OnAudioStreamChangeListener mOnAudioStreamChangeListener = new AudioStreamSelector.OnAudioStreamChangeListener()
    {
        @Override
        public void onAudioStreamSelected(DataType.IdLanguage stream) {
            switchAudioStream(stream);
        }
    };

    private final ArrayList<DebugRender> mDebugRenders = new ArrayList<DebugRender>();

    private final HandlerTimer mDebugTimer = new HandlerTimer()
    {
        private final static long INTERVAL_DEBUG = 1000;

        @Override
        protected long onUpdate() {
            // Returning -1 is used when debug mode is off or no renders exist; otherwise 1000 is
            // returned as the next interval.
            long next = -1;
            if (canUpdateDebugRenders()) {
                final String information = getDeubgInformation();
                // Every render receives the same string, so the information is built once per
                // tick.
                for (DebugRender renderer : mDebugRenders){
                    renderer.setDebugInformation(information);
                }
                next = INTERVAL_DEBUG;
            }
            return next;
        }
    };

    private final MultiClickDetector mFRMultiClickDetector = new MultiClickDetector()
    {
        // mStarted is false whenever the sequence began outside playback or without a positive
        // seek range, so later clicks in that sequence are ignored.
        private boolean mStarted;

        private long mOffset, mDuration;

        @Override
        protected void onStartMultiClick() {
            boolean started = false;

            if (isInPlaybackState()) {
                final DataType.SeekRange range = getSeekRange();
                if (range != null) {
                    final long duration = range.endTime - range.beginTime;
                    if (duration > 0) {
                        started = true;
                        // The offset is kept relative to the range start, so it stays between 0
                        // and mDuration while clicks accumulate.
                        mOffset = getCurrentPosition() - range.beginTime;
                        mDuration = duration;
                    }
                }
            }
            mStarted = started;
        }

        @Override
        protected void onSingleClick(int offset) {
            if (mStarted) {
                // Each click moves the offset and clamps it to [0, duration]; with a range
                // 0..60000, position 30000 and offset 10000, mOffset becomes 40000, giving percent
                // 0.667, which only moves the seek UI.
                mOffset = Math.min(Math.max(mOffset + offset, 0), mDuration);
                float percent = (float) mOffset / mDuration;
                // A null provider marks a drag that came from the rewind and forward buttons, not
                // from a seek bar.
                trackSeekGroupDragging(null, percent);
            }
        }

        @Override
        protected void onFinishMultiClick() {
            if (mStarted) {
                // mStarted is cleared before the seek, so another finish call cannot seek a second
                // time.
                onCancelMultiClick();
                float percent = (float) mOffset / mDuration;
                // A single seek is issued for the whole click sequence, using the accumulated
                // percent.
                finishSeekGroupDragging(percent);
            }
        }

        @Override
        protected void onCancelMultiClick() {
            mStarted = false;
        }
    };

    private final OnClickListener mOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v) {
            onClickBoundView(v);
        }
    };

    /**
     * Handles the delayed hide message and the coalesced refresh message on the thread that owns
     * this Handler.
     */
    private final Handler mHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_CONTROL_BAR:
                    hideControlBar();
                    return true;

                case MSG_REFRESH_COMPONENTS:
                    refreshComponents();
                    return true;
            }
            return false;
        }
    });

    /**
     * The internal listener always runs first, so the scanner sees every change; a listener set by
     * callers is chained after it.
     */
    private final ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListener = new ViewGroup.OnHierarchyChangeListener()
    {
        @Override
        public void onChildViewAdded(View parent, View child) {
            mHierarchyScanner.onChildViewAdded(parent, child);
            if (mOnHierarchyChangeListener_Stub != null) {
                mOnHierarchyChangeListener_Stub.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            mHierarchyScanner.onChildViewRemoved(parent, child);
            if (mOnHierarchyChangeListener_Stub != null) {
                mOnHierarchyChangeListener_Stub.onChildViewRemoved(parent, child);
            }
        }
    };

    /**
     * Wires each added descendant by the interfaces it implements, then parses its tags; a view
     * that implements several interfaces is registered under each of them.
     */
    private final HierarchyScanner mHierarchyScanner = new HierarchyScanner()
    {
        @Override
        public void onDescendantViewAdded(View child) {
            if (child instanceof ControlBar) {
                addControlBar((ControlBar) child);
            }
            if (child instanceof Selector) {
                addSelector((Selector) child);
            }
            if (child instanceof DebugRender) {
                addDebugRender((DebugRender) child);
            }
            if (child instanceof SeekStateObserver) {
                addSeekStateObserver((SeekStateObserver) child);
            }
            if (child instanceof SeekStateProvider) {
                addSeekStateProvider((SeekStateProvider) child);
            }

            // Built-in tags for the view id are parsed before the view's own tag. For visible,
            // checked, enabled and onclick the later value replaces the earlier one, but text
            // names from both stay bound.
            final String builtInTags = getBuiltInTag(child.getId());
            TagsParser.parse(child, builtInTags, mTagsCallback);
            final String viewTags = TagsParser.getViewTag(child, mViewTagsLabel);
            TagsParser.parse(child, viewTags, mTagsCallback);

            // Views added after the first refresh get the current flags at once; -1 marks every
            // bit as changed so all of their conditions are applied. Earlier views are handled by
            // the first refresh.
            if (getFlags(FLAG_INITIALIZED)) {
                final TagProperties p = getTagProperties(child);
                if (p != null) {
                    p.setFlags(child, mCurrentFlags, -1);
                }
            }
        }

        @Override
        public void onDescendantViewRemoved(View child) {
            // remove potential bound texts
            unbindText(child);

            // remove TagProperties
            removeTagProperties(child);
        }
    };

    private final TagsParser.Callback mTagsCallback = new TagsParser.Callback()
    {
        // Plain string values: onclick binds a method by name and text binds the view to a named
        // text from the editor.
        @Override
        public void onDetected(View t, String key, String value) {
            if ("onclick".equals(key)) {
                bindClickFunction(t, value);

            } else if ("text".equals(key)) {
                bindText(t, value);

            }
        }

        @Override
        public void onDetected(View t, String key, TagsParser.TagsValue value) {
            if ("visible".equals(key)) {
                getTagProperties(t).visible = new FlagsManager.FlagsPair(FLAGS, value);

            } else if ("checked".equals(key)) {
                getTagProperties(t).checked = new FlagsManager.FlagsPair(FLAGS, value);

            } else if ("enabled".equals(key)) {
                getTagProperties(t).enabled = new FlagsManager.FlagsPair(FLAGS, value);

            }
        }

        @Override
        public void onParseFailed(String type, String value, String tag) {
            if (MediaLog.isLoggingEnabled()) {
                MediaLog.e(TAG, String.format("Failed to parse %s '%s' in tag '%s'", type, value, tag));
            }
        }
    };

    /**
     * Maps each trimmed text name to the views that display it; filled by bindText and read by
     * CommonTextsEditor.commit.
     */
    private final Map<String, Set<View>> mTexts = new HashMap<String, Set<View>>();

    /**
     * Weak keys let the entries of removed views go away with the views; onDescendantViewRemoved
     * also removes them explicitly.
     */
    private final Map<View, TagProperties> mTagProperties = new WeakHashMap<View, TagProperties>();

    private static final int MSG_HIDE_CONTROL_BAR = 1;

    private static final int MSG_REFRESH_COMPONENTS = 2;

    private int mSupportedGestures;

    private String mViewTagsLabel;

    private int mUpdatePositionInterval;

    private int mFastForwardRewindOffset;

    /**
     * Bitmask of the FLAG_* values from the last onUpdateFlags pass; it is 0 until the first
     * refresh.
     */
    private int mCurrentFlags;

    private MediaGestureDetector mMediaGestureDetector;

    private boolean mKeepControlBar;

    private int mHideControlBarsDelay;

    /**
     * Tracks whether a hide message is armed; setHideControlBarLater acts only when this value
     * changes.
     */
    private boolean mHideControlBarLater = false;

    protected boolean mShowingControlBar;

    private boolean mBlockOnControlBarChangeListener;

    private OnRetryListener mOnRetryListener;

    private MediaTimeFormat mMediaTimeFormat;

    private CommonTextsEditor mTextsEditor;

    /**
     * Holds the listener passed to setOnHierarchyChangeListener, which is invoked after the
     * internal scanner.
     */
    private ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListener_Stub;

    /**
     * Maps view resource ids to tag strings; it is replaced when a tags configuration is loaded.
     */
    private SparseArray<String> mBuiltInTags = new SparseArray<String>();

    public CommonVideoController(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CommonVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    /**
     * Defaults are set before initStyleable so XML attributes can override them. The detector is
     * created afterwards so setSupportedGestures applies the final mask, and the overridden setter
     * is bypassed so the internal listener is installed on the ViewGroup.
     */
    private void initialize(Context context, AttributeSet attrs) {
        MediaVolumeManager.createInstance(context);

        mHideControlBarsDelay = DEFAULT_HIDE_CONTROL_BARS_DELAY;
        mUpdatePositionInterval = 500;
        mFastForwardRewindOffset = DEFAULT_FAST_FORWARD_REWIND_OFFSET;
        mSupportedGestures = GESTURE_ALL;
        initStyleable(context, attrs);

        mMediaGestureDetector = new MediaGestureDetector(context);
        mMediaGestureDetector.setOnGestureListener(mOnMediaGestureListener);
        setSupportedGestures(mSupportedGestures);

        super.setOnHierarchyChangeListener(mOnHierarchyChangeListener);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        // Without attributes, as with the single-argument constructor, every default stays.
        if (attrs == null) {
            return;
        }

        final StyleableManager manager = CREATOR.create(context);
        if (manager == null) {
            return;
        }

        final TypedArray array = context.obtainStyledAttributes(attrs, manager.array, 0, 0);
        int idx = manager.getAttributeIndex("m_hideControlBarsDelay");
        // Each attribute is read only when the styleable defines it; -1 means the attribute index
        // was not found.
        if (idx != -1) {
            mHideControlBarsDelay = array.getInt(idx, mHideControlBarsDelay);
        }
        idx = manager.getAttributeIndex("m_updatePositionInterval");
        if (idx != -1) {
            mUpdatePositionInterval = array.getInt(idx, mUpdatePositionInterval);
        }
        idx = manager.getAttributeIndex("m_fastForwardRewindOffset");
        if (idx != -1) {
            mFastForwardRewindOffset = array.getInt(idx, mFastForwardRewindOffset);
        }
        idx = manager.getAttributeIndex("m_supportedGestures");
        if (idx != -1) {
            mSupportedGestures = array.getInt(idx, mSupportedGestures);
        }

        int cacheMode;
        boolean cacheTagsConfig = false;

        idx = manager.getAttributeIndex("m_cacheTagsConfig");
        if (idx != -1) {
            cacheTagsConfig = array.getBoolean(idx, cacheTagsConfig);
        }

        idx = manager.getAttributeIndex("m_tagsConfig");
        if (idx != -1) {
            final int id = array.getResourceId(idx, -1);
            if (id != -1) {
                // Mode 1 is used when a tags resource is given, and mode 2 when caching is also
                // requested.
                cacheMode = 1;
                if (cacheTagsConfig) {
                    cacheMode = 2;
                }
                initTags(context, id, cacheMode);
            }
        }

        // The TypedArray is recycled in every path that obtained it; the earlier returns happen
        // before it is obtained.
        array.recycle();
    }

    private void initTags(Context ctx, int tagsConfigXmlId, int cacheMode) {
        final TagsConfiguration config = TagsConfiguration.load(ctx, tagsConfigXmlId, cacheMode);
        // If loading fails, the view tags label stays null and the built-in tags stay as they
        // were.
        if (config != null) {
            mViewTagsLabel = config.getViewTagsLabel();
            mBuiltInTags = config.getTags();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs one refresh once inflation is finished, which applies the flags to all descendants
        // found so far.
        refreshComponents();
    }

    public void refreshComponents() {
        // Drops any posted refresh, since this call does the work now.
        mHandler.removeMessages(MSG_REFRESH_COMPONENTS);
        onRefreshComponents();
    }

    public void postRefreshComponents() {
        // Removing before sending coalesces bursts of posts into one refresh on a later loop turn.
        mHandler.removeMessages(MSG_REFRESH_COMPONENTS);
        mHandler.sendEmptyMessage(MSG_REFRESH_COMPONENTS);
    }

    /**
     * Searches the activity's decor view; a null activity returns null.
     */
    public static CommonVideoController find(Activity root) {
        CommonVideoController cmv = null;
        if (root != null) {
            cmv = find(root.getWindow().getDecorView());
        }
        return cmv;
    }

    /**
     * Depth-first pre-order search that returns the first matching view, checking the root itself
     * first; it returns null when none is found or root is null.
     */
    public static CommonVideoController find(View root) {
        CommonVideoController cmv = null;

        if (root != null) {
            if (root instanceof CommonVideoController) {
                cmv = (CommonVideoController) root;

            } else if (root instanceof ViewGroup) {
                CommonVideoController found;
                ViewGroup container = (ViewGroup) root;
                int child, count = container.getChildCount();
                for (child = 0; child < count; child++) {
                    found = find(container.getChildAt(child));
                    if (found != null) {
                        cmv = found;
                        break;
                    }
                }
            }
        }
        return cmv;
    }

    public void setFastForwardRewindOffset(int offset) {
        // Zero or negative values are rejected, so rewind and forward always move the position.
        if (offset <= 0) {
            throw new IllegalArgumentException("Offset must greater than 0.");
        }
        mFastForwardRewindOffset = offset;
    }

    /**
     * The mask is stored and each of the four gesture bits is passed to the detector; for example,
     * removeSupportedGestures(GESTURE_PINCH_FULL_SCREEN) on 0xFF gives 0xFD, which turns off only
     * pinch.
     */
    public void setSupportedGestures(int gestures) {
        mSupportedGestures = gestures;

        final MediaGestureDetector detector = mMediaGestureDetector;
        detector.setDoubleClickSupported((gestures & GESTURE_DOUBLE_CLICK_PAUSE) != 0);
        detector.setPinchSupported((gestures & GESTURE_PINCH_FULL_SCREEN) != 0);
        detector.setScrollHorizontallySupported((gestures & GESTURE_SCROLL_HORIZONTAL_SEEK) != 0);
        detector.setScrollVerticallySupported((gestures & GESTURE_SCROLL_VERTICAL_VOLUME) != 0);
    }

    public void addSupportedGestures(int gestures) {
        setSupportedGestures(mSupportedGestures | gestures);
    }

    public void removeSupportedGestures(int gestures) {
        setSupportedGestures(mSupportedGestures & ~gestures);
    }

    public void setTimeFormat(MediaTimeFormat format) throws NullPointerException {
        if (format == null) {
            throw new NullPointerException("Format must not be null.");
        }
        mMediaTimeFormat = format;
    }

    public MediaTimeFormat getTimeFormat() {
        // A CommonMediaTimeFormat is created lazily, so this never returns null.
        if (mMediaTimeFormat == null) {
            mMediaTimeFormat = new CommonMediaTimeFormat();
        }
        return mMediaTimeFormat;
    }

    public void showLoading() {
        // State 2 is the value onUpdateFlags reads as loading.
        setControllerState(2);
    }

    public void showLoading(CharSequence loadingText) {
        // The text is committed before the state changes, so the refresh triggered by the state
        // change sees the new text.
        editTexts().setLoadingText(loadingText).commit();
        showLoading();
    }

    public void showMessage() {
        // State 1 is the value onUpdateFlags reads as idle.
        setControllerState(1);
    }

    public void showMessage(CharSequence messageText) {
        editTexts().setMessageText(messageText).commit();
        showMessage();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mMediaGestureDetector.testDebug(this, ev);

        // While the bars are shown, a press or move cancels the pending hide and a release or
        // cancel arms it again, so the bars stay visible during interaction.
        if (mShowingControlBar) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    setHideControlBarLater(false);
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    setHideControlBarLater(true);
                    break;
            }
        }

        super.dispatchTouchEvent(ev);
        // The event is always reported as consumed, whatever the children returned.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mMediaGestureDetector.onTouchEvent(this, event);
    }

    @Override
    protected void onBindVideoView(VideoView videoView) {
        super.onBindVideoView(videoView);
        // Touches on the video surface go to the same gesture detector.
        videoView.setOnTouchListener(mOnTouchListener);
    }

    @Override
    protected void onUnbindVideoView() {
        // The touch listener is removed before the base class unbinds the view.
        if (mVideoView != null) {
            mVideoView.setOnTouchListener(null);
        }
        super.onUnbindVideoView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshComponents();
    }

    @Override
    protected void onPause() {
        super.onPause();
        refreshComponents();
    }

    @Override
    protected void onSeek(long targetPosition) {
        super.onSeek(targetPosition);
        refreshComponents();
    }

    @Override
    protected void onSeekLive() {
        super.onSeekLive();
        refreshComponents();
    }

    @Override
    protected void onSeekCompleted() {
        super.onSeekCompleted();
        refreshComponents();
    }

    @Override
    protected void onCompletion() {
        super.onCompletion();
        refreshComponents();
    }

    @Override
    protected void onReset(boolean opening) {
        super.onReset(opening);
        // Only the selectors are reset here; no refresh is triggered.
        for (Selector selector : mSelectors) {
            selector.onReset();
        }
    }

    @Override
    protected void onPositionUpdate(long currentPosition) {
        // Position ticks only recompute the seek state; the flags are not rebuilt.
        updateSeekState(currentPosition);
    }

    @Override
    protected void onBitrateLoaded(List<DataType.IdBitrate> bitrateList, int currentBitrate) {
        super.onBitrateLoaded(bitrateList, currentBitrate);
        for (Selector selector : mSelectors) {
            if (selector instanceof BitrateSelector) {
                ((BitrateSelector)selector).onBitrateLoaded(bitrateList, currentBitrate);
            }
        }

        // A posted refresh is used so that several loaded callbacks arriving together lead to one
        // flag pass.
        postRefreshComponents();
    }

    @Override
    protected void onAudioStreamLoaded(List<DataType.IdLanguage> audioStreams, int currentIndex) {
        super.onAudioStreamLoaded(audioStreams, currentIndex);
        for (Selector selector : mSelectors) {
            if (selector instanceof AudioStreamSelector) {
                ((AudioStreamSelector)selector).onAudioStreamsLoaded(audioStreams, currentIndex);
            }
        }

        postRefreshComponents();
    }

    @Override
    protected void onClosedCaptionDetected(int channel) {
        super.onClosedCaptionDetected(channel);
        for (Selector selector : mSelectors) {
            if (selector instanceof ClosedCaptionSelector) {
                ((ClosedCaptionSelector)selector).onClosedCaptionDetected(channel);
            }
        }

        postRefreshComponents();
    }

    @Override
    protected void onClosedCaptionSwitched(int channel) {
        super.onClosedCaptionSwitched(channel);
        for (Selector selector : mSelectors) {
            if (selector instanceof ClosedCaptionSelector) {
                ((ClosedCaptionSelector)selector).onClosedCaptionSwitched(channel);
            }
        }
    }

    @Override
    protected void onDeubgModeChanged(boolean inDebugMode) {
        super.onDeubgModeChanged(inDebugMode);
        refreshComponents();
        // Entering debug mode starts the debug timer; leaving it lets the timer stop itself on its
        // next tick.
        if (inDebugMode) {
            startUpdateDebugRenders();
        }
    }

    @Override
    protected void onControllerStateChanged(int state) {
        super.onControllerStateChanged(state);
        refreshComponents();
    }

    @Override
    protected void onFullScreenChanged(boolean fullScreen) {
        super.onFullScreenChanged(fullScreen);
        refreshComponents();
    }

    @Override
    protected void onScreenOrientationChanged(boolean landscape) {
        super.onScreenOrientationChanged(landscape);
        refreshComponents();
    }

    protected void onClickBoundView(View v) {
    }

    protected void onRefreshComponents() {
        // The flags are rebuilt from zero on each pass, so stale bits cannot remain.
        int current = mCurrentFlags;
        mCurrentFlags = 0;
        onUpdateFlags();
        int flags = mCurrentFlags;

        // The XOR keeps only the bits that differ from the previous pass; for example, if only
        // playing changed, only that bit is set and only conditions involving it are re-applied.
        final int diff = flags ^ current;
        int changed = diff;
        // FLAG_INITIALIZED is set by every pass, so it appears in the difference only on the first
        // pass, when all conditions must be applied.
        if ((changed & FLAG_INITIALIZED) != 0) {
            // check if it is the first call onRefreshComponent
            changed = -1;
        }

        if (changed != 0) {
            for (Map.Entry<View, TagProperties> entry : mTagProperties.entrySet()) {
                final View target = entry.getKey();
                final TagProperties properties = entry.getValue();
                properties.setFlags(target, flags, changed);
            }
        }

        final SeekState seekState = mSeekState;
        // The seek state takes its availability, completion and live status from the new flags, so
        // onUpdateFlags must run before this.
        seekState.available = getFlags(FLAG_IN_PLAYBACK_STATE);
        seekState.completed = getFlags(FLAG_IS_COMPLETED);
        seekState.live = getFlags(FLAG_IS_LIVE);

        updateSeekState(getCurrentPosition());
    }

    public void addControlBar(ControlBar controlBar) {
        if (controlBar != null) {
            controlBar.setOnControlBarChangeListener(mOnControlBarChangeListener);
            mControlBars.add(controlBar);
            // A newly added bar is brought to the controller's current shown or hidden state at
            // once.
            if (!mShowingControlBar) {
                controlBar.hide(true);
            } else {
                controlBar.show(true);
            }
        }
    }

    public void setKeepControlBar(boolean keepControlBar) {
        // The assignment and the test are combined: keeping shows the bars with no hide scheduled,
        // and releasing arms a hide only if they are shown.
        if ((mKeepControlBar = keepControlBar)) {
            showControlBar(false, true);
        } else {
            if (mShowingControlBar) {
                setHideControlBarLater(true);
            }
        }
    }

    public void showControlBar() {
        showControlBar(true, true);
    }

    protected void showControlBar(boolean hideLater, boolean animation) {
        setHideControlBarLater(hideLater);
        // The bars are told to show only when none are showing; otherwise only the hide timer is
        // updated.
        if (!mShowingControlBar) {
            showFromVideoView();
            for (ControlBar co : mControlBars) {
                co.show(animation);
            }
        }
    }

    public void hideControlBar() {
        hideControlBar(true);
    }

    protected void hideControlBar(boolean animation) {
        // A kept bar set refuses to hide, so hide messages and taps have no effect until
        // setKeepControlBar(false).
        if (mShowingControlBar && !mKeepControlBar) {
            mShowingControlBar = false;
            setHideControlBarLater(false);

            // The block is cleared in finally so an exception from a bar cannot leave
            // onFinishHiding disabled.
            mBlockOnControlBarChangeListener = true;
            try {
                for (ControlBar co : mControlBars) {
                    co.hide(animation);
                }
            } finally {
                mBlockOnControlBarChangeListener = false;
            }
        }
    }

    protected boolean canHideController() {
        // Returns true only when no direct child is VISIBLE, which includes the case of no
        // children at all.
        boolean canHide = true;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (getChildAt(i).getVisibility() == View.VISIBLE) {
                canHide = false;
                break;
            }
        }
        return canHide;
    }

    protected void setHideControlBarLater(boolean later) {
        if (mHideControlBarLater != later) {
            mHideControlBarLater = later;
            final Handler handler = mHandler;
            // Any pending hide is cancelled before a new one is armed, so at most one hide message
            // is queued.
            handler.removeMessages(MSG_HIDE_CONTROL_BAR);
            if (later) {
                final int delay = mHideControlBarsDelay;
                // With a delay of 0 or less the flag is still set but no message is sent, so the
                // bars stay until hidden explicitly.
                if (delay > 0) {
                    final Message msg = handler.obtainMessage(MSG_HIDE_CONTROL_BAR);
                    handler.sendMessageDelayed(msg, delay);
                }
            }
        }
    }

    public void addSeekStateObserver(SeekStateObserver observer) {
        if (observer != null) {
            // A new observer receives the current state before it is registered, so it starts in
            // sync.
            observer.onStateChanged(mSeekState);
            mSeekStateObservers.add(observer);
        }
    }

    public void addSeekStateProvider(SeekStateProvider provider) {
        if (provider != null) {
            // Providers are not stored; only the listener is attached, and it routes their events
            // into the shared state.
            provider.setOnSeekStateChangeListener(mOnSeekStateChangeListener);
        }
    }

    public void notifySeekStateChanged() {
        SeekState state = mSeekState;
        // Every observer is given the same SeekState instance.
        for (SeekStateObserver observer : mSeekStateObservers) {
            observer.onStateChanged(state);
        }
    }

    private void updateSeekState(long currentPosition) {
        final MediaTimeFormat format = getTimeFormat();
        final SeekState seekState = mSeekState;
        // Without playback, every text is set to the none format and observers are notified, while
        // the numeric fields keep their last values.
        if (!seekState.available) {
            CharSequence none = format.formatNone();
            seekState.durationString = none;
            seekState.positionString = none;
            seekState.mediaPositionString = none;
            notifySeekStateChanged();
            return;
        }

        final DataType.SeekRange seekRange = getSeekRange();
        final boolean live = seekState.live;
        final long begin = seekRange != null ? seekRange.beginTime : 0;
        final long end = seekRange != null ? seekRange.endTime : 0;
        final long duration = end - begin;
        // A missing range or one with zero or negative length returns here without notifying, so
        // observers keep their previous values.
        if (duration <= 0) {
            return;
        }

        long position;
        long mediaPosition, mediaOffset, offset;
        float mediaPercent;
        CharSequence positionString, mediaPositionString;

        seekState.beginTime = begin;
        seekState.endTime = end;
        seekState.duration = duration;
        seekState.durationString = format.formatDuration(duration, live);

        if (!seekState.completed) {
            mediaPosition = currentPosition;

            // Live offsets are measured back from the end; for example, begin 0, end 60000 and
            // position 45000 give mediaOffset -15000 and mediaPercent 1 - 0.25 = 0.75.
            if (live) {
                mediaOffset = mediaPosition - end;
                // cast to float to avoid integer division
                mediaPercent = 1f + (float) mediaOffset / duration;
            } else {
                // For example, begin 10000, end 70000 and position 40000 give mediaOffset 30000
                // and mediaPercent 0.5.
                mediaOffset = mediaPosition - begin;
                mediaPercent = (float) mediaOffset / duration;
            }
        } else {
            // A completed item is shown at the end: the offset is 0 for live and the full duration
            // otherwise, at 100 percent.
            mediaPosition = end;
            mediaOffset = live ? 0 : duration;
            mediaPercent = 1f;
        }

        mediaPositionString = format.formatPosition(mediaOffset, live);

        seekState.mediaPosition = mediaPosition;
        position = mediaPosition;

        seekState.mediaOffset = mediaOffset;
        offset = mediaOffset;

        seekState.mediaPositionString = mediaPositionString;
        positionString = mediaPositionString;

        // While dragging, the displayed position follows the drag percent and the media fields
        // keep the real playback; for example, percent 0.25 over 60000 gives posOffset 15000, and
        // for live an offset of -45000.
        if (seekState.dragging) {
            long posOffset = (long) (duration * seekState.percent);
            if (live) {
                offset = posOffset - duration;
            } else {
                offset = posOffset;
            }
            position = begin + posOffset;
            positionString = format.formatPosition(offset, live);
        } else {
            // Only a non-dragging update may overwrite the percent, so playback ticks do not move
            // a thumb the user is holding.
            seekState.percent = mediaPercent;
        }

        seekState.position = position;
        seekState.offset = offset;
        seekState.positionString = positionString;

        notifySeekStateChanged();
    }

    public void trackSeekGroupDragging(SeekStateProvider provider, float percent) {
        final SeekState seekState = mSeekState;
        seekState.percent = percent;
        // Only the drag fields change here; no seek is issued until finishSeekGroupDragging.
        seekState.dragging = true;
        seekState.draggedFrom = provider;

        updateSeekState(getCurrentPosition());
    }

    public void finishSeekGroupDragging(float percent) {
        final SeekState seekState = mSeekState;
        seekState.percent = percent;
        seekState.dragging = false;
        seekState.draggedFrom = null;

        final DataType.SeekRange seekRange = getSeekRange();
        // Without a range no seek happens and observers are not updated again.
        if (seekRange != null) {
            final long begin = seekRange.beginTime;
            final long end = seekRange.endTime;
            final long duration = end - begin;
            if (duration > 0) {
                // The percent is mapped onto the range; for example, 0.5 over begin 10000 and end
                // 70000 seeks to 40000.
                seekTo((long) (duration * percent) + begin);
            }
            updateSeekState(getCurrentPosition());
        }
    }

    public void addSelector(Selector selector) {
        if (selector != null) {
            // Each selector gets the shared open and close listener, plus the listener for each
            // selector type it implements.
            selector.setOnSelectorChangeListener(mOnSelectorChangeListener);
            if (selector instanceof BitrateSelector) {
                ((BitrateSelector) selector).setOnBitrateChangeListener(mOnBitrateChangeListener);
            }
            if (selector instanceof ClosedCaptionSelector) {
                ((ClosedCaptionSelector) selector).setOnClosedCaptionChangeListener(mOnClosedCaptionChangeListener);
            }
            if (selector instanceof AudioStreamSelector) {
                ((AudioStreamSelector) selector).setOnAudioStreamChangeListener(mOnAudioStreamChangeListener);
            }
            mSelectors.add(selector);
        }
    }

    public void addDebugRender(DebugRender render) {
        if (render != null) {
            mDebugRenders.add(render);
            // Adding a render starts the debug timer if debug mode is already on.
            startUpdateDebugRenders();
        }
    }

    private void startUpdateDebugRenders() {
        // isUpdating prevents a second start when the mode changes and renders are added while the
        // timer runs.
        if (canUpdateDebugRenders() && !mDebugTimer.isUpdating()) {
            mDebugTimer.startUpdate();
        }
    }

    private boolean canUpdateDebugRenders() {
        return isInDebugMode() && !mDebugRenders.isEmpty();
    }

    public void togglePauseResume() {
        if (isPlaying()) {
            pauseMedia();
        } else {
            resumeMedia();
        }
    }

    public void toggleFullscreen() {
        setFullScreen(!isFullScreen());
    }

    public boolean back() {
        final boolean full = isFullScreen();
        // Returns true when the call was used to leave full screen, and false when nothing was
        // done.
        if (full) {
            setFullScreen(false);
        }
        return full;
    }

    public void retry() {
        boolean handled = false;
        if (mOnRetryListener != null) {
            // A listener returning true suppresses the default resume.
            handled = mOnRetryListener.onRetry(this);
        }
        if (!handled) {
            resumeMedia();
        }
    }

    public void rewind() {
        // The offset is fed to the multi-click detector, whose callbacks move the seek UI on each
        // click and seek once when the sequence ends.
        mFRMultiClickDetector.onClick(-mFastForwardRewindOffset);
    }

    public void forward() {
        mFRMultiClickDetector.onClick(mFastForwardRewindOffset);
    }

    protected final void bindOnClickListener(View v) {
        if (v != null) {
            v.setOnClickListener(mOnClickListener);
        }
    }

    protected final void addBuiltInTag(int viewResId, String tag) {
        SparseArray<String> builtInTags = mBuiltInTags;
        // The map is recreated if it was null so later lookups succeed.
        if (builtInTags == null) {
            builtInTags = new SparseArray<String>();
            mBuiltInTags = builtInTags;
        }
        builtInTags.put(viewResId, tag);
    }

    protected final String getBuiltInTag(int viewResId) {
        final SparseArray<String> builtInTags = mBuiltInTags;
        // Views without an id never match a built-in tag.
        return viewResId != View.NO_ID && builtInTags != null ? builtInTags.get(viewResId) : null;
    }

    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        // The listener is not installed on the ViewGroup itself; it is called after the internal
        // scanner on each change.
        mOnHierarchyChangeListener_Stub = listener;
    }

    public CommonTextsEditor editTexts() {
        CommonTextsEditor editor = mTextsEditor;
        if (editor == null) {
            editor = createTextsEditor();
            mTextsEditor = editor;
        }
        // The editor is created lazily and put into editing mode; its changes reach views only on
        // commit().
        return editor.edit();
    }

    protected CommonTextsEditor createTextsEditor() {
        return new CommonTextsEditor();
    }

    protected void bindText(View t, String textName) {
        if (textName == null) {
            return;
        }
        // Names are trimmed so they match the trimmed keys stored by the editor.
        textName = textName.trim();
        if (textName.length() == 0) {
            return;
        }

        Set<View> views = mTexts.get(textName);
        if (views == null) {
            views = new HashSet<View>();
            mTexts.put(textName, views);
        }
        views.add(t);

        // A view bound after a text was committed gets that text at once; with no editor yet, it
        // waits for the first commit.
        final CommonTextsEditor editor = mTextsEditor;
        if (editor != null) {
            CharSequence text = editor.getText(textName);
            if (text != null) {
                setText(t, text);
            }
        }
    }

    protected void unbindText(View t) {
        if (t != null) {
            String emptyKey = null;
            final Map<String, Set<View>> texts = mTexts;
            for (Map.Entry<String, Set<View>> entry : texts.entrySet()) {
                Set<View> views = entry.getValue();
                // The view is removed from every text name it was bound to, and a set left empty
                // has its name removed from the map.
                if (views.remove(t)) {
                    if (views.isEmpty()) {
                        emptyKey = entry.getKey();
                    }
                }
            }
            if (emptyKey != null) {
                texts.remove(emptyKey);
            }
        }
    }

    protected void bindClickFunction(View t, String function) {
        if (t != null) {
            // Replaces any click listener the view had, including one set by bindOnClickListener.
            t.setOnClickListener(new OnFunctionClickListener(this, function));
        }
    }

    private void setFlags(int flag, boolean b) {
        int flags = mCurrentFlags;
        if (b) {
            flags |= flag;
        } else {
            flags &= ~flag;
        }
        mCurrentFlags = flags;
    }

    private boolean getFlags(int flag) {
        return (mCurrentFlags & flag) != 0;
    }

    protected void onUpdateFlags() {
        final int state = getControllerState();
        final boolean debug = isInDebugMode();
        // The controller states are single values: 1 idle, 2 loading, 4 error and 8 playback, so
        // at most one of these flags is set.
        final boolean idle = state == 1;
        final boolean loading = state == 2;
        final boolean error = state == 4;
        final boolean playback = state == 8;
        final boolean playing = isPlaying();
        final boolean buffering = isBuffering();
        final boolean completed = isCompleted();
        final boolean live = isLive();
        final boolean mbr = isMbr();
        final boolean cc = hasClosedCaption();
        final boolean multiAudio = isMultiAudioStreams();
        final boolean full = isFullScreen();
        final boolean landscape = isLandscape();
        // Expanded is derived as full screen and landscape together.
        final boolean expanded = full && landscape;

        setFlags(FLAG_INITIALIZED, true);
        setFlags(FLAG_IN_DEBUG_MODE, debug);
        setFlags(FLAG_IN_IDLE_STATE, idle);
        setFlags(FLAG_IN_LOADING_STATE, loading);
        setFlags(FLAG_IN_ERROR_STATE, error);
        setFlags(FLAG_IN_PLAYBACK_STATE, playback);
        setFlags(FLAG_IS_PLAYING, playing);
        setFlags(FLAG_IS_BUFFERING, buffering);
        setFlags(FLAG_IS_COMPLETED, completed);
        setFlags(FLAG_IS_LIVE, live);
        setFlags(FLAG_IS_MBR, mbr);
        setFlags(FLAG_IS_CC_DETECTED, cc);
        setFlags(FLAG_IS_MULTI_AUDIO, multiAudio);
        setFlags(FLAG_IS_FULLSCREEN, full);
        setFlags(FLAG_IS_LANDSCAPE, landscape);
        setFlags(FLAG_IS_EXPANDED, expanded);
    }

    private TagProperties getTagProperties(View t) {
        return getTagProperties(t, true);
    }

    private TagProperties getTagProperties(View t, boolean create) {
        TagProperties flags = mTagProperties.get(t);
        // With create false, a view without properties gives null instead of getting a new entry.
        if (create && flags == null) {
            flags = new TagProperties();
            mTagProperties.put(t, flags);
        }
        return flags;
    }

    private void removeTagProperties(View t) {
        if (mTagProperties != null) {
            mTagProperties.remove(t);
        }
    }

    public void setOnRetryListener(OnRetryListener listener) {
        mOnRetryListener = listener;
    }

    public interface OnRetryListener {

        public abstract boolean onRetry(CommonVideoController c);
    }

    public static class OnFunctionClickListener implements View.OnClickListener {

        private final Object mTarget;

        private final String mFunction;

        /**
         * The target's method is looked up by name only when the view is clicked, not at
         * construction.
         */
        public OnFunctionClickListener(Object o, String function) {
            mTarget = o;
            mFunction = function;
        }

        @Override
        public void onClick(View v) {
            final Object o = mTarget;
            final String function = generateFunction(mFunction);
            try {
                // Only public methods with no parameters, including inherited ones, can be found
                // by getMethod here; any lookup or invocation exception is caught and logged when
                // logging is enabled.
                Method method = o.getClass().getMethod(function);
                method.invoke(o);
            } catch (Exception e) {
                if (MediaLog.isLoggingEnabled()) {
                    MediaLog.e(TAG, "Failed to execute function: " + function);
                }
            }
        }

        private static String generateFunction(String function) {
            // Everything from the last opening parenthesis is removed, so "togglePauseResume()"
            // becomes "togglePauseResume".
            int index = function.lastIndexOf('(');
            if (index != -1) {
                function = function.substring(0, index);
            }
            return function.trim();
        }
    }

    public class CommonTextsEditor {
        public static final String KEY_TITLE_TEXT = "${titleText}";

        public static final String KEY_DESCRIPTION_TEXT = "${descriptionText}";

        public static final String KEY_ERROR_TEXT = "${errorText}";

        public static final String KEY_LOADING_TEXT = "${loadingText}";

        public static final String KEY_MESSAGE_TEXT = "${messageText}";

        private static final String NONE = "";

        private final Map<String, CharSequence> mMap = new HashMap<String, CharSequence>();

        private final Set<String> mChanges = new HashSet<String>();

        private boolean mEditing = false;

        protected CommonTextsEditor() {
        }

        public CommonTextsEditor edit() {
            // setText throws IllegalStateException unless edit() was called first; commit() ends
            // the editing session.
            mEditing = true;
            return this;
        }

        public void commit() {
            mEditing = false;
            final Set<String> changes = mChanges;
            // Only keys changed since the last commit are pushed, and only to the views currently
            // bound to them.
            if (!changes.isEmpty()) {
                final Map<String, CharSequence> texts = mMap;
                final Map<String, Set<View>> views = mTexts;
                Set<View> boundViews;
                for (String key : changes) {
                    CharSequence text = texts.get(key);
                    if (text != null) {
                        boundViews = views.get(key);
                        if (boundViews != null) {
                            for (View v : boundViews) {
                                CommonVideoController.setText(v, text);
                            }
                        }
                    }
                }
                // The change set is cleared only when it had entries, so an empty commit just ends
                // editing.
                changes.clear();
            }
        }

        public CommonTextsEditor setText(String key, CharSequence text) {
            if (!mEditing) {
                throw new IllegalStateException("Please call edit() first.");
            }

            if (key != null) {
                key = key.trim();
                if (key.length() != 0) {
                    // A null text is stored as the empty string, so clearing a text still reaches
                    // the bound views.
                    if (text == null) {
                        text = NONE;
                    }

                    final CharSequence previous = mMap.put(key, text);

                    // The change test compares references, so setting the same instance again does
                    // not mark the key as changed.
                    if (previous != text) {
                        mChanges.add(key);
                    }
                }
            }

            return this;
        }

        public CharSequence getText(String name) {
            return mMap.get(name);
        }

        public CommonTextsEditor setTitleText(CharSequence text) {
            return setText(KEY_TITLE_TEXT, text);
        }

        public CommonTextsEditor setDescriptionText(CharSequence text) {
            return setText(KEY_DESCRIPTION_TEXT, text);
        }

        public CommonTextsEditor setErrorText(CharSequence text) {
            return setText(KEY_ERROR_TEXT, text);
        }

        public CommonTextsEditor setLoadingText(CharSequence text) {
            return setText(KEY_LOADING_TEXT, text);
        }

        public CommonTextsEditor setMessageText(CharSequence text) {
            return setText(KEY_MESSAGE_TEXT, text);
        }
    }

    private static class TagProperties {
        FlagsManager.FlagsPair visible;
        FlagsManager.FlagsPair checked;
        FlagsManager.FlagsPair enabled;

        /**
         * Each property is re-applied only when its pair reports a change for the given mask;
         * callers pass -1 to apply all of them.
         */
        void setFlags(View t, int flags, int changed) {
            if (visible != null && visible.changed(changed)) {
                VideoController.setVisible(t, visible.matches(flags));
            }
            if (checked != null && checked.changed(changed)) {
                VideoController.setChecked(t, checked.matches(flags));
            }
            if (enabled != null && enabled.changed(changed)) {
                VideoController.setEnabled(t, enabled.matches(flags));
            }
        }
    }
}
