/*
 * Lays out a sliding pair of children: the top is measured at full height but shifted up so only
 * mVisibleHeight of it shows, and the bottom is sized to the rest and placed right under it.
 * setScroll fixes the range, toggle animates mVisibleHeight with a Scroller, and mSlide writes
 * each frame's value and requests layout, so onMeasure and onLayout do all the positioning. Until
 * setScroll runs, the top's own measured height serves as the visible height.
 */
package com.garlavo.android.nfl.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * A top view (the video) above a bottom view (the content), both direct children. The top keeps
 * the maximum height of setScroll and slides up until only its minimum height shows; the bottom
 * fills the rest. toggle() slides between the two. In full screen only the top shows, filling this
 * view. Other children are laid out as in a FrameLayout.
 */
public class SlidingView extends FrameLayout {

    private final Scroller mScroller;
    private View mTopView;
    private View mBottomView;
    private EventsListener mEventsListener;
    private int mMaxHeight;
    private int mMinHeight;
    /** Height of the visible part of the top view; -1 until setScroll, the top then keeps its own height. */
    private int mVisibleHeight = -1;
    private boolean mShown = true;
    private boolean mFullscreen;

    public SlidingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    /**
     * Only records the two views; it does not add them, so they must already be children for the
     * layout below to show them.
     */
    public void initialize(View top, View bottom) {
        mTopView = top;
        mBottomView = bottom;
        requestLayout();
    }

    public void setEventsListener(EventsListener listener) {
        mEventsListener = listener;
    }

    /**
     * Ends any slide first so that no running frame overwrites the new height; the visible height
     * then jumps, without animation, to the end matching the current shown state.
     */
    public void setScroll(int maxHeight, int minHeight) {
        abortAnimation();
        mMaxHeight = maxHeight;
        mMinHeight = minHeight;
        mVisibleHeight = mShown ? maxHeight : minHeight;
        requestLayout();
    }

    /**
     * Slides the top view out (to its minimum height) when it is shown, else back in.
     */
    public void toggle() {
        // Stops the scroller where it is instead of jumping to its end, so a toggle during a slide
        // reverses from the current height.
        mScroller.forceFinished(true);
        mShown = !mShown;
        // The listener hears the new state before any motion, and also when no slide can run yet.
        onToggleStart(mShown);
        // Before setScroll only the flag flips, and the next setScroll places the top at the
        // matching end. With max 600 and min 200 while shown, the slide runs from 600 by -400 down
        // to 200.
        if (mVisibleHeight >= 0) {
            final int target = mShown ? mMaxHeight : mMinHeight;
            mScroller.startScroll(0, mVisibleHeight, 0, target - mVisibleHeight);
            postOnAnimation(mSlide);
        }
    }

    /**
     * Ends a running slide at its final position.
     */
    public void abortAnimation() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
            // The scroller's abort has already moved it to its end, so the final y is the resting
            // height.
            mVisibleHeight = mScroller.getFinalY();
            requestLayout();
        }
    }

    public View getTopView() {
        return mTopView;
    }

    public View getBottomView() {
        return mBottomView;
    }

    public void setFullscreen(boolean fullscreen) {
        mFullscreen = fullscreen;
        requestLayout();
    }

    public boolean isFullscreen() {
        return mFullscreen;
    }

    /**
     * @param shown true when the top view slides in, false when it slides out.
     */
    protected void onToggleStart(boolean shown) {
        if (mEventsListener != null) {
            mEventsListener.onToggleStart(shown);
        }
    }

    /** One frame of a slide. */
    private final Runnable mSlide = new Runnable() {
        @Override
        public void run() {
            // Returns true once more on the frame that reaches the end, so the final height is
            // applied before the runnable stops reposting.
            if (mScroller.computeScrollOffset()) {
                mVisibleHeight = mScroller.getCurrY();
                // A full layout is needed, not just a move, because the bottom view's height
                // follows the visible height.
                requestLayout();
                postOnAnimation(this);
            }
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The FrameLayout pass measures every child; this gives the top the natural height used
        // while mVisibleHeight is -1, and sizes any other children.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mTopView == null || mBottomView == null) {
            return;
        }
        final int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        if (mFullscreen) {
            // The bottom is not measured again here, so it keeps its size from the FrameLayout
            // pass.
            mTopView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            // The top keeps its full height while sliding and only its position changes; it is
            // measured before the bottom because getVisibleHeight may read its measured height.
            final int topHeight = mVisibleHeight < 0 ? mTopView.getMeasuredHeight() : mMaxHeight;
            mTopView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(topHeight, MeasureSpec.EXACTLY));
            // A view 1000 high with 350 of the top visible gives a bottom of 650; the size is
            // clamped at 0 when the top is taller than this view.
            final int bottomHeight = Math.max(0, height - getVisibleHeight());
            mBottomView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(bottomHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions the other children FrameLayout style; the top and bottom are placed again
        // below, which overrides that.
        super.onLayout(changed, l, t, r, b);
        if (mTopView == null || mBottomView == null) {
            return;
        }
        if (mFullscreen) {
            mTopView.layout(0, 0, mTopView.getMeasuredWidth(), mTopView.getMeasuredHeight());
        } else {
            final int visible = getVisibleHeight();
            // The top's lower edge sits at the visible height and the rest hangs above this view:
            // a top 600 high with 200 visible spans -400 to 200. Coordinates start at 0, so
            // padding is ignored.
            mTopView.layout(0, visible - mTopView.getMeasuredHeight(), mTopView.getMeasuredWidth(), visible);
            mBottomView.layout(0, visible, mBottomView.getMeasuredWidth(), visible + mBottomView.getMeasuredHeight());
        }
    }

    private int getVisibleHeight() {
        return mVisibleHeight < 0 ? mTopView.getMeasuredHeight() : mVisibleHeight;
    }

    public interface EventsListener {
        void onToggleStart(boolean shown);
    }
}
