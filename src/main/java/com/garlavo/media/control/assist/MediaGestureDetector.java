/*
 * Feeds each touch event to a ScaleGestureDetector and then to a GestureDetector, and maps their
 * callbacks onto OnMediaGestureListener according to the features switched on. A pinch in progress
 * blocks scrolling through mScaling. A scroll's direction is fixed by its first onScroll and kept
 * in mScrolling until the touch ends. On ACTION_UP or ACTION_CANCEL, onTouchEvent reports the
 * scroll's final offset once and clears the scroll and pinch state. testDebug is separate, and the
 * owner must call it to detect the three-finger touch.
 */
package com.garlavo.media.control.assist;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * The gestures of a player: a tap clicks, a double tap double-clicks, a pinch zooms in or out, a
 * scroll moves horizontally or vertically (decided by its first move) with its distance from the
 * touch-down point, and three fingers down ask for debug mode.
 */
public class MediaGestureDetector
{
    /**
     * Exactly this many pointers, counted on the pointer-down that brings the count to it.
     */
    private static final int DEBUG_POINTERS = 3;

    private final GestureDetector mGestureDetector;

    private final ScaleGestureDetector mScaleGestureDetector;

    private OnMediaGestureListener mListener;

    private boolean mDoubleClickSupported;

    private boolean mPinchSupported;

    private boolean mScrollHorizontallySupported;

    private boolean mScrollVerticallySupported;

    private static final int SCROLL_NONE = 0;

    private static final int SCROLL_HORIZONTAL = 1;

    private static final int SCROLL_VERTICAL = 2;

    /**
     * Direction of the current scroll, set on its first onScroll and reset by finishScroll.
     */
    private int mScrolling = SCROLL_NONE;

    /**
     * Last offsets from the touch-down point, kept so finishScroll can report the final one.
     */
    private int mScrollX;

    private int mScrollY;

    private boolean mScaling;

    /**
     * Product of the scale factors since the pinch began; a value below 1 means the fingers
     * closed.
     */
    private float mScale = 1f;

    public MediaGestureDetector(Context context)
    {
        final GestureDetector.SimpleOnGestureListener gestures = new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent e)
            {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                // Without double clicks a tap needs no confirmation.
                return !mDoubleClickSupported && click();
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                // With double clicks on, a tap is clicked only after GestureDetector has ruled out
                // a second tap, which delays it.
                return mDoubleClickSupported && click();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                return mDoubleClickSupported && mListener != null && mListener.onDoubleClick();
            }

            @Override
            public boolean onScroll(MotionEvent down, MotionEvent e, float distanceX, float distanceY)
            {
                if (down == null || mScaling || mListener == null)
                {
                    return false;
                }
                // Offsets are measured from the down event, not summed from the incremental
                // distances, so they are totals. Example: down at x 100 and now at x 160, with y
                // unchanged, gives dx 60, dy 0 and a horizontal scroll.
                final int dx = (int) (e.getX() - down.getX());
                final int dy = (int) (e.getY() - down.getY());
                if (mScrolling == SCROLL_NONE)
                {
                    // Ties, including dx and dy both 0, choose vertical.
                    mScrolling = Math.abs(dx) > Math.abs(dy) ? SCROLL_HORIZONTAL : SCROLL_VERTICAL;
                }
                mScrollX = dx;
                mScrollY = dy;
                if (mScrolling == SCROLL_HORIZONTAL && mScrollHorizontallySupported)
                {
                    mListener.onScrollHorizontally(dx, dy);
                    return true;
                }
                if (mScrolling == SCROLL_VERTICAL && mScrollVerticallySupported)
                {
                    mListener.onScrollVertically(dx, dy);
                    return true;
                }
                // A direction whose support is off still locks the direction, so a scroll that
                // starts horizontally never turns vertical within this touch.
                return false;
            }
        };
        mGestureDetector = new GestureDetector(context, gestures);
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector)
            {
                // When pinch is off the begin is refused, so no onScale follows for this gesture
                // and scrolling stays unblocked.
                mScaling = mPinchSupported;
                mScale = 1f;
                return mScaling;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                // Example: factors 1.2 then 1.1 give 1.32, which ends with onPinch(false).
                mScale *= detector.getScaleFactor();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector)
            {
                // Fingers closing zoom out.
                if (mListener != null && mScale != 1f)
                {
                    mListener.onPinch(mScale < 1f);
                }
            }
        });
    }

    public void setOnGestureListener(OnMediaGestureListener listener)
    {
        mListener = listener;
    }

    public void setDoubleClickSupported(boolean supported)
    {
        mDoubleClickSupported = supported;
    }

    public void setPinchSupported(boolean supported)
    {
        mPinchSupported = supported;
    }

    public void setScrollHorizontallySupported(boolean supported)
    {
        mScrollHorizontallySupported = supported;
    }

    public void setScrollVerticallySupported(boolean supported)
    {
        mScrollVerticallySupported = supported;
    }

    /**
     * Touches on the video behind the controller.
     */
    public boolean onContainerTouchEvent(View view, MotionEvent event)
    {
        return onTouchEvent(view, event);
    }

    public boolean onTouchEvent(View view, MotionEvent event)
    {
        // The scale detector sees the event first, so mScaling is already set when
        // GestureDetector's onScroll runs for the same event.
        mScaleGestureDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
        {
            // finishScroll reports only when a direction was fixed, so a plain tap reports
            // nothing.
            finishScroll();
            mScaling = false;
        }
        // Always consuming keeps the rest of the touch stream coming to this detector.
        return true;
    }

    /**
     * True when the touch asks for debug mode, which is then switched through onDebug.
     */
    public boolean testDebug(View view, MotionEvent event)
    {
        // Only the pointer-down that brings the count to exactly three triggers, so one touch asks
        // once; a fourth finger does not ask again.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN
                && event.getPointerCount() == DEBUG_POINTERS && mListener != null)
        {
            mListener.onDebug();
            return true;
        }
        return false;
    }

    private boolean click()
    {
        return mListener != null && mListener.onClick();
    }

    private void finishScroll()
    {
        // The direction is read and cleared before the listener is checked, so the state resets
        // even with no listener.
        final int scrolling = mScrolling;
        mScrolling = SCROLL_NONE;
        if (mListener == null)
        {
            return;
        }
        if (scrolling == SCROLL_HORIZONTAL && mScrollHorizontallySupported)
        {
            mListener.onFinishScrollHorizontally(mScrollX);
        }
        else if (scrolling == SCROLL_VERTICAL && mScrollVerticallySupported)
        {
            // Passes the total y offset.
            mListener.onFinishScrollVertically(mScrollY);
        }
    }

    /**
     * The boolean results of onClick and onDoubleClick become the results of the tap callbacks;
     * the result of onPinch is not used.
     */
    public interface OnMediaGestureListener
    {
        void onDebug();

        boolean onClick();

        boolean onDoubleClick();

        boolean onPinch(boolean out);

        void onScrollHorizontally(int dx, int dy);

        void onFinishScrollHorizontally(int dx);

        void onScrollVertically(int dx, int dy);

        void onFinishScrollVertically(int dx);
    }

    /**
     * Turns a scroll into a share: the share at the scroll's start plus the offset, kept within
     * 0 and 1, until reset.
     */
    public static class ScrollHelper
    {
        /**
         * mStarted fixes mStartPercent at the first scroll until reset, so every later scroll
         * offsets from the same base.
         */
        private boolean mStarted;

        private float mStartPercent;

        private float mPercent;

        /**
         * distance is the scroll's distance across its direction, not used for the share.
         */
        public void scroll(int distance, float currentPercent, float offsetPercent)
        {
            if (!mStarted)
            {
                mStarted = true;
                mStartPercent = currentPercent;
            }
            // Example: a start of 0.8 with offset 0.3 gives 1.1, kept at 1; with offset -0.5 it
            // gives 0.3.
            mPercent = Math.min(Math.max(mStartPercent + offsetPercent, 0f), 1f);
        }

        public float getScrollPercent()
        {
            return mPercent;
        }

        public void reset()
        {
            // Only the start is forgotten; getScrollPercent keeps returning the last share.
            mStarted = false;
        }
    }
}
