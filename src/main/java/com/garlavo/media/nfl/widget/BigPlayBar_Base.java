package com.garlavo.media.nfl.widget;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.garlavo.media.control.VideoController.SeekState;
import com.garlavo.media.control.VideoController.SeekStateObserver;
import com.garlavo.media.control.VideoController.Selector;
import com.garlavo.media.control.VideoController.Selector.OnSelectorChangeListener;

/**
 * Displays auxiliary information for NFL players of the video clip.
 */
public abstract class BigPlayBar_Base extends View implements GestureDetector.OnGestureListener, PopupWindow.OnDismissListener, SeekStateObserver, Selector {
    /** The default scale for progress bar. */
    private static final int DEFAULT_MAX = 1000;
    /** Integer value describing the color used for playback progress. */
    private static final int BAR_FOREGROUND_COLOR = 0xFF002F67;
    /** Integer value describing the color used for the bar background. */
    private static final int BAR_BACKGROUND_COLOR = 0xFF666666;
    /** The App will capture clicks to BigPlayBar in range of +/- BAR_CLICK_OFFSET (dpi is converted). */
    private static final int BAR_CLICK_OFFSET = 5;
    /** Margin between background and progress (in dpi). */
    private static final int BAR_BACKGROUND_MARGIN_DP = 2;

    /** The progress bar background drawable. */
    private Drawable mBarBackground;
    /** The progress bar background's width. */
    private int mBarBackgroundWidth;
    /** The progress bar background's height. */
    private int mBarBackgroundHeight;
    /** The maximum value. */
    private int mMax;
    /** Current progress value. */
    private int mProgress;
    /** The paint object. */
    private Paint mPaint;
    /** The array object for location retrieving. */
    private final int[] mLocation = new int[2];
    /** Location information passed to the adapter when showing the popup window. */
    private final PopupLocation mPopupLocation = new PopupLocation();
    /** The popup window. */
    private PopupWindow mPopupWindow;
    /** Click offset. */
    private int mBarClickOffset;
    /** Prevents dismissed listener triggered twice. */
    private boolean mBlockDismissListener;
    /** If user interaction with scrub bar is enabled. */
    private boolean mEnabled;
    /** Popup content view. Card will be replaced by fresh content. */
    private View mContentView;
    /** Index of last active card. */
    private int mLastIndex;
    /** Popup listener triggered for menu interactions. */
    private PopupListener mPopupListener;
    /** Currently handled events. Card will be displayed only if it's enabled. */
    private IMarksAdapter mMarksAdapter;
    /** Number of events. */
    private int mCount;
    /** Margin between background and progress (in pixels). */
    private int mBarBackgroundMargin;
    /** Gesture recognition for user interaction. */
    private GestureDetector mGestureDetector;
    /** Listener notified when selecting starts or finishes. */
    private OnSelectorChangeListener mOnSelectorChangeListener;
    
    /** Constructs a BigPlayBar_Base. */
    public BigPlayBar_Base(Context context) {
        super(context);
        initialize(context);
    }


    /** Constructs a BigPlayBar_Base. */
    public BigPlayBar_Base(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }


    /** Constructs a BigPlayBar_Base. */
    public BigPlayBar_Base(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onReset() {
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void setOnSelectorChangeListener(OnSelectorChangeListener listener) {
        mOnSelectorChangeListener = listener;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onStateChanged(SeekState state) {
        // Scaled so that onDraw's mProgress / mMax ratio equals percent, e.g. 0.25 * 1000 = 250, a
        // quarter of the width; the cast truncates.
        setProgress((int) (state.percent * mMax));
    }

    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();

        // Centres the background plus its margins vertically, e.g. height 40, bar 12, margin 2
        // gives (40 - 12) / 2 - 2 = 12, so the 16 px strip spans 12 to 28.
        int top = Math.round((height - mBarBackgroundHeight) / 2f - mBarBackgroundMargin);
        canvas.translate(0, top);

        // Setup background.
        mPaint.setColor(BAR_BACKGROUND_COLOR);
        canvas.drawRect(paddingLeft, 0, width - paddingRight, mBarBackgroundHeight + mBarBackgroundMargin * 2, mPaint);

        // Align to background.
        canvas.translate(mBarBackgroundMargin + paddingLeft, mBarBackgroundMargin);

        // Render progress bar.
        int availableWidth = getAvailableWidth(width, paddingLeft, paddingRight);
        canvas.save();
        // The clip keeps the last tile and any progress above mMax inside the bar.
        canvas.clipRect(0, 0, availableWidth, mBarBackgroundHeight);
        // With <=, a tile also starts at availableWidth; e.g. width 100 and tile 30 draws tiles at
        // 0, 30, 60 and 90, the last cut off at 100.
        for (int i = 0; i <= availableWidth; i += mBarBackgroundWidth) {
            mBarBackground.setBounds(i, 0, i + mBarBackgroundWidth, mBarBackgroundHeight);
            mBarBackground.draw(canvas);
        }
        // Zero or negative progress draws no fill.
        if (mProgress > 0) {
            mPaint.setColor(BAR_FOREGROUND_COLOR);
            // The float cast keeps the multiplication from overflowing int, e.g. 800 * 250 / 1000
            // = 200 px.
            canvas.drawRect(0, 0, (float) availableWidth * mProgress / mMax, mBarBackgroundHeight, mPaint);
        }
        // Restoring drops the clip, so marks may extend past the bar's edges.
        canvas.restore();

        // Display upcoming events.
        if (mEnabled) {
            for (int i = 0; i < mCount; i++) {
                Drawable event = mMarksAdapter.getMark(i);
                if (event != null) {
                    int offset = mMarksAdapter.getPosition(i, availableWidth);
                    // Marks outside 0..availableWidth are not drawn, as the adapter contract
                    // states.
                    if (0 <= offset && offset <= availableWidth) {
                        int width2 = event.getIntrinsicWidth();
                        int height2 = event.getIntrinsicHeight();
                        // Each mark is centred horizontally on its position and vertically on the
                        // bar.
                        int dx = offset - width2 / 2;
                        int dy = (mBarBackgroundHeight - height2) / 2;
                        event.setBounds(dx, dy, dx + width2, dy + height2);
                        event.draw(canvas);
                    }
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The popup was placed using the old size, so it is closed instead of left misaligned.
        hidePopupWindow();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view consumes no touches, so no gesture or popup starts.
        return !isEnabled() ? false : mGestureDetector.onTouchEvent(event);
    }

    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onDown(MotionEvent e) {
        float y = e.getY();
        float h = getHeight();
        // Top of the accepted band: the bar strip's top edge plus the click offset above it.
        float offsetTop = (h - mBarBackgroundHeight) / 2f - mBarBackgroundMargin - mBarClickOffset;

        // Using h - offsetTop makes the band symmetric. Returning false on the down event makes
        // the view get no further events from that gesture.
        return y >= offsetTop && y <= h - offsetTop;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onShowPress(MotionEvent e) {
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        showPopupWindow((int) e.getX());
        return true;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Dragging keeps choosing the mark under the finger; the same-index check in
        // showPopupWindow prevents showing it again.
        showPopupWindow((int) e2.getX());
        return true;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onLongPress(MotionEvent e) {
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onDismiss() {
        // Set while showPopupWindow swaps popups, so listeners never see a finish between two
        // consecutive shows.
        if (!mBlockDismissListener) {
            if (mPopupListener != null) {
                mPopupListener.onPopupVisibilityChanged(false);
            }

            if (mOnSelectorChangeListener != null) {
                mOnSelectorChangeListener.onFinishSelecting(this);
            }
        }
    }

    /**
     * Sets the maximum value.
     * 
     * @param max
     *            The maximum value.
     */
    public void setMax(int max) {
        // Max is a divisor in onDraw, so zero is rejected along with negatives.
        if (max <= 0) {
            throw new IllegalArgumentException("Max must great than 0.");
        }

        if (mMax != max) {
            mMax = max;
            invalidate();
        }
    }

    /**
     * Sets the current progress value. The Progress value must between 0 and {@link #mMax};
     * 
     * @param progress
     *            The progress value.
     */
    public void setProgress(int progress) {
        // The value is not clamped here; onDraw's clip and the > 0 check limit what is drawn.
        if (mProgress != progress) {
            mProgress = progress;
            // When hidden, only the value is stored; the next draw picks it up.
            if (isShown()) {
                invalidate();
            }
        }
    }

    /**
     * Sets the popup listener triggered for menu interactions.
     * 
     * @param listener
     *            The listener.
     */
    public void setPopupListener(PopupListener listener) {
        mPopupListener = listener;
    }


    /**
     * Sets data source.
     * 
     * @param source
     *            The data source.
     */
    public void setAdapter(IMarksAdapter source) {
        mMarksAdapter = source;
        notifyDataSetInvalidated();
    }


    /**
     * Force invalidation of marks data source.
     */
    public void notifyDataSetInvalidated() {
        notifyDataSetChanged();
    }


    /**
     * Notification that marks data source has changed.
     */
    public void notifyDataSetChanged() {
        boolean enabled = false;
        int count = 0;

        if (mMarksAdapter != null) {
            count = mMarksAdapter.getCount();
            // Marks are shown and selectable only when the adapter is enabled and has at least one
            // mark; the count is stored either way.
            enabled = mMarksAdapter.isEnabled() && count > 0;
        }

        mEnabled = enabled;
        mCount = count;

        // An open popup may refer to an index that no longer exists, so it is closed.
        hidePopupWindow();
        invalidate();
    }


    /**
     * Dismisses popup window if showing.
     */
    public void hidePopupWindow() {
        // Reset so the next show is never mistaken for the mark already on screen.
        mLastIndex = -1;
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Runs inside the super constructor, so the subclass's getBarBackgroundResource override
     * executes before the subclass's own fields are initialised.
     */
    private void initialize(Context context) {
        Resources resources = context.getResources();
        mBarBackground = resources.getDrawable(getBarBackgroundResource());
        // The tiling loop in onDraw advances by this width, so the drawable needs a positive
        // intrinsic width.
        mBarBackgroundWidth = mBarBackground.getIntrinsicWidth();
        mBarBackgroundHeight = mBarBackground.getIntrinsicHeight();
        // Truncated to whole pixels, e.g. density 1.5 gives 3 px.
        mBarBackgroundMargin = (int) (BAR_BACKGROUND_MARGIN_DP * resources.getDisplayMetrics().density);

        mPaint = new Paint();
        mPaint.setAntiAlias(true); // Enable anti-aliassing.
        mMax = DEFAULT_MAX;
        // Rounded, unlike the margin, e.g. 5 * 1.5 = 7.5 becomes 8 px.
        mBarClickOffset = Math.round(BAR_CLICK_OFFSET * resources.getDisplayMetrics().density);

        mBlockDismissListener = false;
        mGestureDetector = new GestureDetector(context, this);
    }


    private int getAvailableWidth(int width, int paddingLeft, int paddingRight) {
        return width - paddingLeft - paddingRight - 2 * BAR_BACKGROUND_MARGIN_DP;
    }

    private void showPopupWindow(int x) {
        // Also handles a null adapter, because mEnabled is false then.
        if (!mEnabled) {
            hidePopupWindow();
            return;
        }

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int offset;
        int width = getAvailableWidth(getWidth(), paddingLeft, paddingRight);
        int index = -1;
        int pos = -1;

        offset = mMarksAdapter.getOffset(width);
        // Converts x from view coordinates to bar coordinates, the space getPosition uses.
        x -= paddingLeft + mBarBackgroundMargin;

        // Find first position inside offset.
        int min = x - offset;
        int max = x + offset;
        // The first index inside the window wins, not the nearest mark; e.g. offset 10 at x 100
        // accepts positions 90 to 110.
        for (int i = 0; i < mCount; i++) {
            pos = mMarksAdapter.getPosition(i, width);
            if (0 <= pos && pos <= width && min <= pos && pos <= max) {
                index = i;
                break;
            }
        }

        // Not found.
        if (index < 0) {
            hidePopupWindow();
            return;
        }

        // The same mark is already showing, so nothing is rebuilt and no listener fires again.
        if (index == mLastIndex && mPopupWindow != null && mPopupWindow.isShowing()) {
            return;
        }

        // Set before content is requested, so it also holds when the adapter returns null.
        mLastIndex = index;

        View contentView = mContentView;
        PopupWindow popupWindow = mPopupWindow;

        if (popupWindow != null) {
            mBlockDismissListener = true;
            popupWindow.dismiss();
            mBlockDismissListener = false;
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        getLocationOnScreen(mLocation);

        // Base location information.
        mPopupLocation.xGravity = Gravity.LEFT;
        mPopupLocation.yGravity = Gravity.BOTTOM;
        mPopupLocation.screenWidth = dm.widthPixels;
        mPopupLocation.screenHeight = dm.heightPixels;
        mPopupLocation.xPosition = mLocation[0] + paddingLeft + pos;
        // Measured up from the screen bottom to match BOTTOM gravity, e.g. screen 800, view top
        // 700, height 40, bar 12 gives 800 - 700 - 14 = 86, so the popup's bottom sits on the
        // bar's top edge.
        mPopupLocation.yPosition = mPopupLocation.screenHeight - mLocation[1] // One of bottom
                                                                              // Y-coordinate
                - (getHeight() - mBarBackgroundHeight) / 2; // Bottom of background view

        // The adapter may reuse the previous view and may move mPopupLocation before it is used
        // below; null shows nothing.
        contentView = mMarksAdapter.getPopupContent(contentView, index, mPopupLocation);
        if (contentView != null) {
            // A new window is created, or its content swapped, only when the adapter returns a
            // different view.
            if (contentView != mContentView) {
                mContentView = contentView;
                if (popupWindow == null) { // first time someone needs it.
                    // A focusable window with a background drawable can be dismissed by the back
                    // key and by touches outside it, and onDismiss then reports the finish.
                    popupWindow = new PopupWindow(contentView, WRAP_CONTENT, WRAP_CONTENT, true);
                    popupWindow.setOnDismissListener(this);
                    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    mPopupWindow = popupWindow;
                } else {
                    popupWindow.setContentView(contentView);
                }
            }

            // Gravity and position come from mPopupLocation, which the adapter may have changed.
            popupWindow.showAtLocation(this, mPopupLocation.xGravity | mPopupLocation.yGravity, mPopupLocation.xPosition, mPopupLocation.yPosition);
            if (mPopupListener != null) {
                mPopupListener.onPopupVisibilityChanged(true);
            }
            if (mOnSelectorChangeListener != null) {
                mOnSelectorChangeListener.onStartSelecting(this);
            }
        }
    }
    
    /**
     * Gets the background resource id.
     * 
     * @return The resource id.
     */
    protected abstract int getBarBackgroundResource();
    
    /**
     * Encapsulates information about where to display popup window.
     */
    public static final class PopupLocation {
        /** Horizontal gravity for X-coordinate. */
        public int xGravity;
        /** Vertical gravity for Y-coordiante. */
        public int yGravity;
        /** Screen width. */
        public int screenWidth;
        /** Screen height. */
        public int screenHeight;
        /** X-coordinate for left or right. */
        public int xPosition;
        /** Y-coordinate for bottom or top. */
        public int yPosition;


        /**
         * Mirrors into the right half, e.g. screen 1280 and x 900 become 380 from the right edge
         * with RIGHT gravity, so the popup grows toward the screen centre.
         */
        public PopupLocation adjustHorizontally() {
            if (2 * xPosition > screenWidth) {
                xPosition = screenWidth - xPosition;
                xGravity = xGravity == Gravity.LEFT ? Gravity.RIGHT : Gravity.LEFT;
            }
            return this;
        }


        public PopupLocation applyOffset(float offsetX, float offsetY) {
            // Offsets are truncated toward zero before being subtracted.
            xPosition -= (int) offsetX;
            yPosition -= (int) offsetY;
            return this;
        }
    }


    /**
     * Listener handles show/hide popup window events.
     */
    public static interface PopupListener {
        /**
         * Handle popup window visibility changes.
         * 
         * @param show
         *            true to display popup window.
         */
        void onPopupVisibilityChanged(boolean show);
    }


    /**
     * Provide marks for scrubber view.
     */
    public static interface IMarksAdapter {
        /**
         * Query the number of handled events.
         * 
         * @return Number of events.
         */
        int getCount();


        /**
         * Query if scrub bar user interactions are enabled.
         * <p>
         * Events will not be visualized on scrub bar too.
         * 
         * @return true if allowed.
         */
        boolean isEnabled();


        /**
         * Gets content to display inside popup window at the specified position.
         * 
         * @param reuseView
         *            View hierarchy which could be reused.
         * @param index
         *            Position index of event.
         * @param loc
         *            Recommended location for popup window.
         * @return Content view. Return <code>null</code> if not displayable.
         */
        View getPopupContent(View reuseView, int index, PopupLocation loc);


        /**
         * Gets position of the specified {@link IMark} in pixels from left on scrub bar.
         * <p>
         * If (<code>pos</code> < 0 || <code>pos</code> > width) then IMark will not be visualized on scrub
         * bar.
         * 
         * @param index
         *            Position index of event.
         * @param width
         *            Horizontal space on scrub bar in pixels.
         * @return Position of the specified {@link IMark} in pixels from left on scrub bar.
         */
        int getPosition(int index, int width);


        /**
         * Gets maximum position offset of handled events in pixels.
         * 
         * @param width
         *            Horizontal space on scrub bar in pixels.
         * @return Position offset.
         */
        int getOffset(int width);


        /**
         * Gets drawable object describing the handled event.
         * 
         * @param index
         *            Position index of the event.
         * @return The event's drawable.
         */
        Drawable getMark(int index);
    }


    /**
     * Defines a handled match event.
     */
    public static interface IMark {

        /**
         * Interface of player.
         */
        public static interface IPlayer {
            /**
             * Player's full name.
             */
            String getName();


            /** Player's photo URI. */
            String getImagePath();
        }


        /**
         * Event type.
         */
        int getType();


        /**
         * Time of the event.
         */
        int getTime();


        /**
         * Gets event description.
         */
        String getDescription();


        /**
         * Related players to event (those, who contribute the most).
         */
        IPlayer[] getPlayers();
    }
}
