/*
 * A SeekBar that reports seek-drag phases to a seek-state listener and, during a drag, floats a
 * popup view beside the thumb. An internal OnSeekBarChangeListener is registered on the superclass
 * once. The public setter only stores a second listener, which the internal one calls after
 * refreshing the popup and reporting drag phases. onStateChanged applies a
 * VideoController.SeekState to the enabled state, the progress and the dragging flag. Each layout,
 * configuration, visibility, offset or state change goes through updatePopupState, which either
 * places and shows the popup or dismisses it.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.assist.StyleableManager;

/**
 * You can specify the popup content view's layout by set the custom attribute:
 * app:m_popupContentLayout="@layout/popup_content"
 *
 * You can specify the popup's offset by set the custom attribute:
 * app:m_popupOffsetX="10dp"
 * app:m_popupOffsetY="10dp"
 */
public class CommonSeekBar extends SeekBar implements VideoController.SeekStateObserver,
        VideoController.SeekStateProvider {

    /**
     * Scratch buffers shared by all instances so updatePopup allocates nothing; their contents
     * mean something only within one updatePopup call.
     */
    private static final int[] TEMP_LOCATION = new int[2];
    private static final Rect  TEMP_RECT     = new Rect();
    /**
     * An unspecified spec lets the popup content measure to its own preferred width.
     */
    private static final int   MEASURE_SPEC  = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    private static final StyleableManager.StyleableCreator CREATOR = new StyleableManager.StyleableCreator() {
        @Override
        protected String styleable() {
            return "M_CommonSeekBar";
        }
    };

    /**
     * Copied from the last SeekState; the popup may show only while it is true.
     */
    private boolean                        mDragging;
    private int                            mOffsetX;
    private int                            mOffsetY;
    private Drawable                       mThumb;
    private PopupWindow                    mPopup;
    private View                           mPopupContent;
    private int                            mPopupContentResource;
    /**
     * Listener stored by setOnSeekBarChangeListener; it receives each callback after the internal
     * handling.
     */
    private OnSeekBarChangeListener        mOnSeekBarChangeListener_Stub;
    private OnSeekStateChangeListener      mOnSeekStateChangeListener;
    private final OnSeekBarChangeListener  mOnSeekBarChangeListener = new OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
            // Any progress change moves the thumb, so the popup is repositioned even for changes
            // the user did not make.
            updatePopupState();

            if(fromUser) {
                // Each phase goes to the seek-state listener as a number: 1 when tracking starts,
                // 2 for user progress changes, 0 when tracking stops.
                notifyDraggingStateChanged(2);
            }

            if (mOnSeekBarChangeListener_Stub != null) {
                mOnSeekBarChangeListener_Stub.onProgressChanged(seekBar, progress, fromUser);
            }
        }

        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {
            notifyDraggingStateChanged(1);

            if (mOnSeekBarChangeListener_Stub != null) {
                mOnSeekBarChangeListener_Stub.onStartTrackingTouch(seekBar);
            }
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            notifyDraggingStateChanged(0);

            if (mOnSeekBarChangeListener_Stub != null) {
                mOnSeekBarChangeListener_Stub.onStopTrackingTouch(seekBar);
            }
        }
    };

    public CommonSeekBar(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CommonSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        // The popup must exist before initStyleable, which may set its content view.
        mPopup = createPopup(context);
        mOffsetX = 0;
        mOffsetY = 0;

        initStyleable(context, attrs);

        // Registered through super because the overridden setter below only stores a forwarding
        // target; without this call no seek callbacks reach this class.
        super.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        final StyleableManager manager = CREATOR.create(context);
        if (manager == null) {
            return;
        }

        final TypedArray array = context.obtainStyledAttributes(attrs, manager.array, 0, 0);

        int index = manager.getAttributeIndex("m_popupOffsetX");
        if (index != -1) {
            // Dimension attributes are converted to pixels; absent ones keep 0.
            mOffsetX = array.getDimensionPixelSize(index, mOffsetX);
        }

        index = manager.getAttributeIndex("m_popupOffsetY");
        if (index != -1) {
            mOffsetY = array.getDimensionPixelSize(index, mOffsetY);
        }

        index = manager.getAttributeIndex("m_popupContentLayout");
        if (index != -1) {
            final int popupLayout = array.getResourceId(index, -1);
            if (popupLayout != -1) {
                setPopupContent(popupLayout);
            }
        }

        array.recycle();
    }

    @Override
    public void setThumb(final Drawable thumb) {
        // Kept so getAvailableWidth can subtract the thumb's intrinsic width.
        mThumb = thumb;
        super.setThumb(thumb);
    }

    @Override
    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener l) {
        mOnSeekBarChangeListener_Stub = l;
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a changed frame can move the bar, so unchanged layouts skip repositioning.
        if (changed) {
            updatePopupState();
        }
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePopupState();
    }

    @Override
    protected void onVisibilityChanged(final View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updatePopupState();
    }

    @Override
    public float getPercent() {
        // Fraction of the range covered; for example, progress 250 of max 1000 gives 0.25.
        return (float) getProgress() / getMax();
    }

    @Override
    public void setOnSeekStateChangeListener(final OnSeekStateChangeListener l) {
        mOnSeekStateChangeListener = l;
    }

    @Override
    public void onStateChanged(final VideoController.SeekState state) {
        final boolean available = state.available;
        mDragging = state.dragging;
        setEnabled(available);

        // Example: percent 0.25 with max 1000 sets progress 250, and the cast truncates any
        // fraction. When seeking is unavailable, a live stream pins the thumb at the end and
        // anything else at 0.
        if (available) {
            setProgress((int) (getMax() * state.percent));
        } else {
            setProgress(state.live ? getMax() : 0);
        }

        updatePopupState();
    }

    /**
     * Whether this seek bar is popup-showable.
     * @return Return true if this seek bar is popup-showable, otherwise return false.
     */
    public boolean isPopupShowable() {
        // isShown is false when this view or any ancestor is not visible, so the popup closes
        // along with the bar.
        return mDragging && mPopupContent != null && isShown();
    }

    /**
     * This method will trigger {@link #updatePopup()} if this seek bar is popup-showable.
     * @param offsetX The popup window's x offset relative on this seek bar.
     * @param offsetY The popup window's y offset relative on this seek bar.
     */
    public void setPopupOffset(final int offsetX, final int offsetY) {
        if (mOffsetX != offsetX || mOffsetY != offsetY) {
            mOffsetX = offsetX;
            mOffsetY = offsetY;
            updatePopupState();
        }
    }

    /**
     * Same as the {@link #setPopupContent(android.view.View)}.
     * @param resource The popup content view's layout resource id.
     */
    public void setPopupContent(final int resource) {
        // Comparing ids avoids inflating the same layout again; 0 clears the content.
        if (mPopupContentResource != resource) {
            mPopupContentResource = resource;
            if (resource != 0) {
                final LayoutInflater inflater = LayoutInflater.from(getContext());
                // Inflated without a parent, so the view is handed to the popup window as it is.
                onPopupContentChanged(inflater.inflate(resource, null));
            } else {
                onPopupContentChanged(null);
            }
        }
    }

    /**
     * Same as the {@link #setPopupContent(int)}.
     * @param contentView The popup content view.
     */
    public void setPopupContent(final View contentView) {
        if (mPopupContent != contentView) {
            // Resetting the id lets a later setPopupContent(int) with a previously used layout
            // inflate it again.
            mPopupContentResource = 0;
            onPopupContentChanged(contentView);
        }
    }

    /**
     * Gets the popup content view.
     * @return Returns the popup content view.
     */
    public View getPopupContent() {
        return mPopupContent;
    }

    /**
     * This method will be triggered when the popup content view changes.
     * @param popup The popup content view.
     *
     * @see #setPopupContent(int)
     */
    protected void onPopupContentChanged(final View popup) {
        // Overrides must keep both assignments, because updatePopup reads mPopupContent and the
        // window shows mPopup's content view.
        mPopupContent = popup;
        mPopup.setContentView(mPopupContent);
    }

    /**
     * Create a {@link android.widget.PopupWindow} for displaying popup views.
     * @param context Your application's context.
     */
    protected PopupWindow createPopup(final Context context) {
        final PopupWindow popup = new PopupWindow(context);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A colour of 0 is fully transparent, leaving only the content view visible, and a
        // non-focusable popup leaves input focus with the host window.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setFocusable(false);
        return popup;
    }

    /**
     * Updates the {@link #mPopup} and display it as soon as possible.
     */
    protected void updatePopup() {
        getLocationOnScreen(TEMP_LOCATION);
        getWindowVisibleDisplayFrame(TEMP_RECT);
        // With BOTTOM gravity, y counts up from the bottom of the display frame, so the popup's
        // bottom edge sits at the bar's top plus mOffsetY. Example: frame bottom 1920, bar top
        // 1700 and offset 10 give y 230.
        final int y = TEMP_RECT.bottom - TEMP_LOCATION[1] + mOffsetY;
        // Screen x of the thumb's centre along the track.
        int x = TEMP_LOCATION[0] + getProgressX();
        // content is non-null here because updatePopupState calls this only when isPopupShowable
        // holds.
        final View content = mPopupContent;
        // Past the frame's horizontal midpoint the popup goes left of the thumb, so it is measured
        // first to learn its width. Example: frame 0 to 1080, thumb x 800, content width 200 and
        // offsetX 10 give x 590, while thumb x 300 gives x 310 on the right.
        if (x > (TEMP_RECT.left + TEMP_RECT.right) / 2) {
            // The boolean passed to VideoController.setChecked depends on the side: false when the
            // popup is left of the thumb, true when it is right.
            VideoController.setChecked(content, false);
            content.measure(MEASURE_SPEC, MEASURE_SPEC);
            x += -(content.getMeasuredWidth() + mOffsetX);
        } else {
            VideoController.setChecked(content, true);
            x += mOffsetX;
        }

        // A popup already showing is moved in place at its current size instead of being opened
        // again.
        if (mPopup.isShowing()) {
            mPopup.update(x, y, mPopup.getWidth(), mPopup.getHeight());
        } else {
            mPopup.showAtLocation(this, Gravity.BOTTOM | Gravity.LEFT, x, y);
        }
    }

    /**
     * Single entry point for popup visibility; it is final so every trigger applies the same
     * show-or-dismiss rule.
     */
    protected final void updatePopupState() {
        if (isPopupShowable()) {
            updatePopup();
        } else {
            if (mPopup.isShowing()) {
                mPopup.dismiss();
            }
        }
    }

    private int getProgressX() {
        // Example: left padding 16 and percent 0.5 over an available width of 968 give x 500,
        // measured from the view's left edge.
        return getAvailableLeft() + (int) (getPercent() * getAvailableWidth());
    }

    private int getAvailableLeft() {
        return getPaddingLeft();
    }

    private int getAvailableWidth() {
        // Length the thumb centre can travel. Example: width 1000, thumb offset 16, paddings of 16
        // each and a 32-pixel thumb give 1000 + 32 - 32 - 32 = 968.
        int width = getWidth() + getThumbOffset() * 2;
        width -= getPaddingLeft() + getPaddingRight();
        if (mThumb != null) {
            width -= mThumb.getIntrinsicWidth();
        }

        return width;
    }

    private void notifyDraggingStateChanged(final int state) {
        if (mOnSeekStateChangeListener != null) {
            mOnSeekStateChangeListener.onSeekStateChanged(this, state);
        }
    }

}
