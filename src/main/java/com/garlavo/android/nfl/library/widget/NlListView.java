/*
 * Shows adapter items in one scrolling row or column and keeps a selected item pinned at a display
 * offset. layout() rebuilds the children outward from the selected position. Drags and
 * FlingRunnable frames instead move the existing children through trackMotionScroll, which clamps
 * the move at the list ends, detaches children that left the viewport, fills the gap and re-picks
 * the selection from a check window. RecycleBin serves both paths: detached views are filed by
 * adapter position for reuse in the same pass, and the rest become convert views for the adapter.
 * Selection and expand callbacks fire either during the scroll or from a runnable posted once
 * movement stops, and layout requests are ignored unless innerRequestLayout(true) opened them.
 */
package com.garlavo.android.nfl.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * Note: this class does not support orientation xml configuration
 */
public class NlListView extends ViewGroup {

    /**
     * Value of mOrientation that makes isVertical() true; any other value, including the default
     * 0, lays items out horizontally.
     */
    public static final int VERTICAL = 1;

    public static final int HORIZONTAL = 0;

    /**
     * Marks no position; setUpChild also passes it to addViewInLayout as index -1, which appends
     * the child.
     */
    static final int INVALID_POSITION = -1;

    static final int SCROLL_TO_FLING_UNCERTAINTY_TIMEOUT = 250;

    static final int SYNC_MAX_DURATION_MILLIS = 100;

    /**
     * Indicates that we are not in the middle of a touch gesture
     */
    static final int TOUCH_MODE_RESET = -1;

    /**
     * Indicates that we just received a touch down event
     */
    static final int TOUCH_MODE_DOWN = 0;

    /**
     * Indicates the touch gesture is a scroll
     */
    static final int TOUCH_MODE_SCROLL = 1;

    /**
     * Indicates the touch gesture is a fling
     */
    static final int TOUCH_MODE_FLING = 2;

    /**
     * Duration in milliseconds of the distance scrolls started by startUsingDistance, used both
     * for snapping to the display offset and for scrollToChild.
     */
    private int mAnimationDuration = 400;

    /**
     * onTouchEvent resets this to TOUCH_MODE_RESET at the start of every event and then raises it;
     * onFinishedMovement and the selection notifier only act while it is TOUCH_MODE_RESET.
     */
    int mTouchMode;

    /**
     * Adapter count cached by setAdapter and the data observer; fills stop at this bound, and
     * layout() resets the list when it is zero.
     */
    int mItemCount;

    /**
     * Adapter position of child index 0, so child i shows item mFirstPosition + i; fills and
     * detaches keep it in step as children are added or removed at the front.
     */
    int mFirstPosition;

    BaseAdapter mAdapter;

    /**
     * While true, requestLayout calls, including those that propagate up from children, are
     * dropped; innerRequestLayout(true) clears it, and onLayout sets it again after one layout()
     * run.
     */
    boolean mBlockLayoutRequests = true;

    /**
     * Raised around the synchronous layout() calls made from innerRequestLayout(false) and
     * onLayout.
     */
    boolean mInLayout;

    /**
     * Child that shows mSelectedPosition, or null when that item is not attached;
     * updateSelectedItemMetadata refreshes it after each change of children or selection.
     */
    View mSelectedView;

    DataSetObserver mDataSetObserver;

    /**
     * Set by the data observer. It makes makeAndAddView bypass the by-position scrap so children
     * are rebuilt by the adapter, holds back the posted selection notifier, and is cleared at the
     * end of layout().
     */
    boolean mDataChanged;

    /**
     * Pending selection; layout() copies it into mSelectedPosition before rebuilding the children,
     * and getSelectedItemPosition reports it.
     */
    int mNextSelectedPosition = INVALID_POSITION;

    int mSelectedPosition = INVALID_POSITION;

    /**
     * Last position sent to the selection listener, so that fireOnSelected reports each change
     * once.
     */
    int mOldSelectedPosition = INVALID_POSITION;

    /**
     * Adapter position that an end fill starts from when no child is attached; handleDataChanged
     * sets it, the fill consumes it once, and finishedDataChanged clears it.
     */
    int mSyncFirstPosition = -1;

    /**
     * Compared with VERTICAL; changing it requests no layout.
     */
    int mOrientation;

    /**
     * Trailing edge of the window that checkSelectionChanged keeps the selected item inside. It
     * stays -1 until setUpChild sets it to mDisplayOffset plus the measured height of the first
     * child laid out after a reset.
     */
    int mSelectionCheckEnd = -1;

    /**
     * Leading edge of that window; setSelectionDisplayOffset sets it together with mDisplayOffset.
     */
    int mSelectionCheckStart;

    /**
     * Leading edge of the first child, captured by the data observer; an end fill that finds no
     * children uses it once as its starting edge.
     */
    Integer mSyncFirstSpecificEdge;
    /*
     * The offset in pixels form the top of the AdapterView to the top of the
     * currently selected view.
     */
    int mDisplayOffset;

    /**
     * Gap in pixels placed between neighbouring children by every fill and by layoutChildren.
     */
    int mSpacing = 0;

    private VelocityTracker mVelocityTracker;

    /**
     * Squared touch slop; it is compared with the squared drag distance, so no square root is
     * taken.
     */
    private int mTouchSlopSquare;

    /**
     * Cleared at the start of each fling frame and set by any fill that finds no children, which
     * ends the fling after that frame.
     */
    private boolean mShouldStopFling;

    private int mMinimumFlingVelocity;

    private int mMaximumFlingVelocity;

    /**
     * One instance per list, created in initListView; it drives both velocity flings and
     * fixed-distance animated scrolls.
     */
    FlingRunnable mFlingRunnable;

    /**
     * When true, checkSelectionChanged reports new selections while the list moves; when false,
     * the posted mSelectionChangedNotifier reports them after movement stops.
     */
    boolean mShouldFireSelectionDuringScroll;

    /**
     * Makes the same choice as the flag above, for expand callbacks.
     */
    boolean mShouldFireViewExpandDuringScroll;

    /**
     * True from a down event until the finger first moves past the touch slop; a release while it
     * is still true counts as a tap.
     */
    private boolean mAlwaysInTapRegion;

    /**
     * These two hold the last parent specs from onMeasure; measureChild reuses them to measure
     * children during layout and scrolling.
     */
    int mHeightMeasureSpec;

    int mWidthMeasureSpec;

    /**
     * Reused hit rectangle for pointToPosition, created on first use.
     */
    private Rect mTouchFrame;

    /**
     * Shared by onInterceptTouchEvent and onTouchEvent as the reference point for the next move
     * delta.
     */
    private float mLastMotionY;

    private float mLastMotionX;

    /**
     * Movement summed along each axis; onInterceptTouchEvent uses these totals to decide whether
     * the gesture runs along the list.
     */
    private float mYmtionDistance;

    private float mXmtionDistance;

    private boolean mIsDragged;

    /**
     * Set by setFillItem. It makes onMeasure size a vertical list to one item and makes
     * checkLimitedScrollAmount use the measured size as the trailing bound.
     */
    boolean mIsFillItem;

    /**
     * Makes each onLayout place the display offset at half the view height.
     */
    boolean mIsDisplayInCenter;

    boolean mCanScrollOverDisplayOffset;

    /**
     * Set by checkLimitedScrollAmount when a move would carry the end item past the display
     * offset; the selection and expand callbacks then require the selected view to overlap the
     * viewport.
     */
    boolean mIsOverScroll;

    View mDownTouchView;

    /**
     * Adapter position under the last down event, or -1 when the down missed every child.
     */
    int mDownTouchPosition;

    /**
     * Holds views between being detached and being attached again; see RecycleBin.
     */
    private RecycleBin mRecycler = new RecycleBin();

    OnItemClickListener mOnItemClickListener;

    OnItemSelectedListener mOnItemSelectedListener;

    OnItemExpandListener mOnItemExpandListener;

    OnItemScrolledListener mOnItemScrolledListener;

    /**
     * Two-tier view cache. put files a detached child under its adapter position, so the same pass
     * can attach it again unchanged through get. clear moves whatever was not reclaimed into a
     * queue of convert views that obtain hands out, and removes those views as detached children.
     * Callers therefore clear it after every fill, once all exact matches have been taken.
     */
    class RecycleBin {

        private final LinkedList<View> mCachedViews = new LinkedList<View>();

        private final SparseArray<View> mScrapViews = new SparseArray<View>();

        public void put(int position, View v) {
            mScrapViews.put(position, v);
        }

        /**
         * Returns and removes the view filed for this position, or returns null; the removal keeps
         * one view from being attached twice.
         */
        View get(int position) {
            View result = mScrapViews.get(position);
            if (result != null) {
                mScrapViews.delete(position);
            }
            return result;
        }

        /**
         * Takes the oldest leftover view, or null when the queue is empty, in which case the
         * adapter must create a view.
         */
        View obtain() {
            return mCachedViews.poll();
        }

        /**
         * Must run after a fill: views still filed here were detached and not attached again, so
         * they are removed from the group before being queued.
         */
        void clear() {
            final SparseArray<View> scrapHeap = mScrapViews;
            final int count = scrapHeap.size();
            for (int i = 0; i < count; ++i) {
                final View view = scrapHeap.valueAt(i);
                mCachedViews.add(view);
                if (view != null) {
                    removeDetachedView(view, true);
                }
            }
            scrapHeap.clear();
        }
    }

    public NlListView(Context context) {
        super(context);
        initListView();
    }

    public NlListView(Context context, AttributeSet

            attrs) {
        super(context, attrs);
        initListView();
    }

    public NlListView(Context context, AttributeSet attrs, int

            defStyle) {
        super(context, attrs, defStyle);
        initListView();
    }

    /**
     * Returns the pending position. It equals mSelectedPosition after each layout() but can run
     * ahead of it between a setSelection call and the next layout.
     */
    public int getSelectedItemPosition() {
        return mNextSelectedPosition;
    }

    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Maps the adapter position to a child index; for example, with mFirstPosition 10 and
     * selection 12 it returns child 2, and it returns null when that index has no child.
     */
    public View getSelectedView() {
        return (mItemCount > 0 && mSelectedPosition >= 0)
                ? getChildAt(mSelectedPosition - mFirstPosition)
                : null;
    }

    /**
     * Only stores the value, so it takes effect at the next layout or fill.
     */
    public void setOrientation(int orientation) {
        if (mOrientation != orientation) {
            mOrientation = orientation;
        }
    }

    /**
     * Read by onMeasure and checkLimitedScrollAmount; nothing in the class turns it off again.
     */
    public void setFillItem() {
        mIsFillItem = true;
    }

    public void setSpacing(int spacing) {
        mSpacing = spacing;
    }

    public void setShouldCheckSelectionDuringScroll(boolean shouldCheckSelection) {
        mShouldFireSelectionDuringScroll = shouldCheckSelection;
    }

    public void setShouldExpandViewDuringScroll(boolean shouldExpandView) {
        mShouldFireViewExpandDuringScroll = shouldExpandView;
    }

    /**
     * Register a callback to be invoked when an item in this AdapterView has
     * been clicked.
     *
     * @param listener The callback that will be invoked.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    public void setOnItemExpandListener(OnItemExpandListener listener) {
        mOnItemExpandListener = listener;
    }

    public void setOnItemScrolledListener(OnItemScrolledListener listener) {
        mOnItemScrolledListener = listener;
    }

    /**
     * Swapping adapters first unregisters the old observer and clears the children. A non-empty
     * adapter then starts with item 0 selected, and the change is laid out on the next pass
     * through innerRequestLayout(true).
     */
    public void setAdapter(BaseAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
            resetList();
        }
        mAdapter = adapter;

        mOldSelectedPosition = INVALID_POSITION;

        if (mAdapter != null) {
            mItemCount = mAdapter.getCount();
            mDataSetObserver = new AdapterDataSetObserver();
            mAdapter.registerDataSetObserver(mDataSetObserver);

            // An empty adapter starts with no selection.
            int position = mItemCount > 0
                    ? 0
                    : INVALID_POSITION;

            setSelectedPositionInt(position);
            setNextSelectedPositionInt(position);

            if (mItemCount == 0) {
                // Nothing selected
                fireOnSelected();
            }
        } else {
            mItemCount = 0;
            resetList();
            fireOnSelected();
        }

        // Opens the layout block so the request actually reaches the parent; onLayout then runs
        // layout() once.
        innerRequestLayout(true);
    }

    public void setSelectionDisplayInCenter() {
        mIsDisplayInCenter = true;
    }

    public void setSelectionDisplayOffset(int displayOffset) {
        mDisplayOffset = mSelectionCheckStart = displayOffset;
    }

    public void setSelection(int position) {
        setSelection(position, false);
    }

    /**
     * With animate, the target must be attached, because scrollToChild works on child indices and
     * does nothing for an index without a child. Without animate, the list is rebuilt at once
     * around the new position through a direct layout() call.
     */
    public void setSelection(int position, boolean animate) {
        if (mSelectedPosition != position) {
            if (animate) {
                scrollToChild(position - mFirstPosition);
            } else {
                setNextSelectedPositionInt(position);
                layout();
            }
        }
    }

    /**
     * Requires an adapter; the adapter calls back into AdapterDataSetObserver, which rebuilds the
     * list synchronously.
     */
    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Drops requests while the layout block is closed; see mBlockLayoutRequests.
     */
    @Override
    public void requestLayout() {
        if (!mBlockLayoutRequests) {
            super.requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        // The specs are stored before anything is measured because measureChild reads them,
        // including for the item measured below.
        mWidthMeasureSpec = widthMeasureSpec;
        mHeightMeasureSpec = heightMeasureSpec;

        super.onMeasure(widthMeasureSpec,
                heightMeasureSpec);

        // In fill-item mode a vertical list takes the width and height of its first child,
        // creating item 0 through the adapter when nothing is attached; a horizontal list keeps
        // the size from super.onMeasure.
        if (mIsFillItem) {
            View child = getChildAt(0);
            if (child == null) {
                child = obtainView(0);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                if (lp == null) {
                    lp = (LayoutParams) generateDefaultLayoutParams();
                }
                measureChild(child,
                        lp);
                // The created view is filed under position 0, so the next layout reuses it instead
                // of asking the adapter again.
                mRecycler

                        .put(0,
                                child);
            }
            int width = isVertical()
                    ? child.getMeasuredWidth()
                    : getMeasuredWidth();
            int height = isVertical()
                    ? child.getMeasuredHeight()
                    : getMeasuredHeight();
            setMeasuredDimension(width,
                    height);
        }
    }

    /**
     * Stops without snapping, so the children stay wherever the fling left them.
     */
    public void stopFlying() {
        mFlingRunnable.stop(false);
    }

    private void initListView() {
        setWillNotDraw(false);
        setFocusable(true);
        setHorizontalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setVerticalScrollBarEnabled(false);
        setVerticalFadingEdgeEnabled(false);
        // Slop and fling limits come from the platform configuration, scaled for the display
        // density.
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        final int touchSlop = configuration.getScaledTouchSlop();
        mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mTouchSlopSquare = touchSlop * touchSlop;
        mFlingRunnable = new FlingRunnable();
    }

    /**
     * true opens the layout block and asks the parent for a pass; false runs layout() immediately
     * on the calling thread, which is the path the data observer uses.
     */
    void innerRequestLayout(boolean request) {
        if (request) {
            mBlockLayoutRequests = false;
            requestLayout();
        } else {
            mInLayout = true;
            layout();
            mInLayout = false;
        }
    }

    /**
     * Drops every child and all selection and sync state; mSelectionCheckEnd returns to -1, so the
     * next child laid out redefines the selection window.
     */
    void resetList() {
        mDataChanged = false;
        removeAllViewsInLayout();
        mOldSelectedPosition = INVALID_POSITION;
        setSelectedPositionInt(INVALID_POSITION);
        setNextSelectedPositionInt(INVALID_POSITION);
        mSelectionCheckEnd = INVALID_POSITION;
        mSyncFirstPosition = INVALID_POSITION;
        mSyncFirstSpecificEdge = null;
        invalidate();
    }

    void setSelectedPositionInt(int position) {
        mSelectedPosition = position;
        updateSelectedItemMetadata();
    }

    /**
     * Works on child indices, so it must be called again whenever the children or mFirstPosition
     * change; it yields null when the selected item is not attached.
     */
    private void updateSelectedItemMetadata() {
        mSelectedView = getChildAt(mSelectedPosition - mFirstPosition);
    }

    void setNextSelectedPositionInt(int position) {
        mNextSelectedPosition = position;
    }

    /**
     * Reports only when mSelectedPosition differs from the last reported value, and records the
     * new value before the view checks. While over-scrolled, the view must also overlap the range
     * from 0 to the view's size, judged by its top and bottom.
     */
    void fireOnSelected() {
        if (mOnItemSelectedListener != null && mSelectedPosition != mOldSelectedPosition) {
            mOldSelectedPosition = mSelectedPosition;
            final int selection = getSelectedItemPosition();
            if (selection >= 0) {
                View v = getSelectedView();
                if (v != null) {
                    if (mIsOverScroll) {
                        int size = isVertical()
                                ? getHeight()
                                : getWidth();
                        if (v.getBottom() > 0 && v.getTop() < size) {
                            mOnItemSelectedListener.onItemSelected(this,
                                    v,
                                    selection);
                        }
                    } else {
                        mOnItemSelectedListener.onItemSelected(this,
                                v,
                                selection);
                    }
                }
            }
        }
    }

    /**
     * Expands the selected child once. The listener may change its LayoutParams size; the child is
     * then re-measured, all children are restacked by layoutChildren, and lp.expanded() stores the
     * new size as the expanded one. A view already marked expanded is skipped, and while
     * over-scrolled a view outside the viewport is left alone.
     */
    void fireOnViewExpand() {
        if (mOnItemExpandListener != null) {
            final int selection = getSelectedItemPosition();
            if (selection >= 0) {
                View v = getSelectedView();
                if (v != null) {
                    LayoutParams lp = (LayoutParams) v.getLayoutParams();
                    if (lp != null) {
                        if (!lp.expanded) {
                            if (mIsOverScroll) {
                                int size = isVertical()
                                        ? getHeight()
                                        : getWidth();
                                if (v.getBottom() <= 0 || v.getTop() >= size) {
                                    return;
                                }
                            }

                            mOnItemExpandListener.onViewExpand(v,
                                    selection);
                            measureChild(v,
                                    lp);
                            invalidate();
                            layoutChildren();
                            lp.expanded();
                        }
                    }
                }
            }
        }
    }

    /**
     * Reverse of fireOnViewExpand for the selected child; lp.collapse() then records the restored
     * size as the collapsed one. It is called at the start of trackMotionScroll, scrollToChild and
     * layout().
     */
    void fireOnViewCollapse() {
        if (mOnItemExpandListener != null) {
            final int selection = getSelectedItemPosition();
            if (selection >= 0) {
                View v = getSelectedView();
                if (v != null) {
                    LayoutParams lp = (LayoutParams) v.getLayoutParams();
                    if (lp != null) {
                        if (lp.expanded) {
                            mOnItemExpandListener.onViewCollapse(v,
                                    selection);
                            measureChild(v,
                                    lp);
                            invalidate();
                            layoutChildren();
                            lp.collapse();
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes the gesture from children once the summed movement along the list axis exceeds the
     * movement across it. There is no slop, so a single move event with more travel along the axis
     * is enough. Until that happens the reference point stays at the down location, so each move
     * adds its whole offset from there.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final float y = ev.getY();
        final float x = ev.getX();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mIsDragged = false;
                mLastMotionY = y;
                mLastMotionX = x;
                mYmtionDistance = 0;
                mXmtionDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                final int yDiff = (int) Math.abs(y - mLastMotionY);
                mYmtionDistance += yDiff;

                final int xDiff = (int) Math.abs(x - mLastMotionX);
                mXmtionDistance += xDiff;
                if (isVertical()) {
                    if (mYmtionDistance > mXmtionDistance) {
                        mIsDragged = true;
                        mLastMotionY = y;
                        mLastMotionX = x;
                        ViewParent parent = getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                    }
                } else {
                    if (mXmtionDistance > mYmtionDistance) {
                        mIsDragged = true;
                        mLastMotionY = y;
                        mLastMotionX = x;
                        ViewParent parent = getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsDragged = false;
                mYmtionDistance = 0;
                mXmtionDistance = 0;
                break;
        }

        return mIsDragged;
    }

    /**
     * Works as a small state machine. A down records the hit item, moves scroll once past the
     * slop, and a release either reports a tap, starts a fling, or snaps through onUp. onDown
     * returns true, so the list keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean needsInvalidate = false;

        final int action = ev.getAction();
        final float y = ev.getY();
        final float x = ev.getX();

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }

        mVelocityTracker.addMovement(ev);

        // Each event starts from TOUCH_MODE_RESET, so after a release without a fling the mode
        // stays reset and onFinishedMovement may post the selection notifier.
        mTouchMode = TOUCH_MODE_RESET;

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                mLastMotionX = x;
                mLastMotionY = y;

                // Remember where the motion event started
                mAlwaysInTapRegion = true;
                mTouchMode = TOUCH_MODE_DOWN;

                needsInvalidate |= onDown(ev);
                break;
            }

            case MotionEvent.ACTION_MOVE: {

                // Each difference is the previous position minus the current one, so a finger
                // moving down 30 px gives scrollY -30, which onScroll turns into a +30 move of the
                // children.
                float scrollX = mLastMotionX - x;
                float scrollY = mLastMotionY - y;
                if (mAlwaysInTapRegion) {
                    final int deltaX = (int) (x - mLastMotionX);
                    final int deltaY = (int) (y - mLastMotionY);
                    // Squared distance from the down point, compared with the squared slop. For
                    // example, with slop 8 (64), a move of 6 by 6 (72) starts scrolling, and the
                    // whole offset since the down is applied at once.
                    int distance = (deltaX * deltaX) + (deltaY * deltaY);
                    if (distance > mTouchSlopSquare) {
                        mTouchMode = TOUCH_MODE_SCROLL;
                        needsInvalidate = onScroll(ev,
                                scrollX,
                                scrollY);

                        mLastMotionX = x;
                        mLastMotionY = y;
                        mAlwaysInTapRegion = false;
                    }
                } else {
                    // After the slop, any move of at least one pixel scrolls; smaller moves keep
                    // the old reference point, so fractions add up.
                    if (Math.abs(scrollX) >= 1 || Math.abs(scrollY) >= 1) {
                        mTouchMode = TOUCH_MODE_SCROLL;
                        needsInvalidate = onScroll(ev,
                                scrollX,
                                scrollY);
                        mLastMotionX = x;
                        mLastMotionY = y;
                    }
                }

                break;
            }
            case MotionEvent.ACTION_UP: {
                if (mAlwaysInTapRegion) {
                    needsInvalidate = onSingleTapUp(ev);
                } else {
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    // Velocity is in pixels per second, capped at the platform maximum; either
                    // axis above the minimum starts a fling along the list axis.
                    velocityTracker.computeCurrentVelocity(1000,
                            mMaximumFlingVelocity);
                    final float velocityY = velocityTracker.getYVelocity();
                    final float velocityX = velocityTracker.getXVelocity();

                    if (Math.abs(velocityY) > mMinimumFlingVelocity ||

                            (Math.abs(velocityX) > mMinimumFlingVelocity)) {
                        mTouchMode = TOUCH_MODE_FLING;
                        needsInvalidate = onFling(ev,
                                velocityX,
                                velocityY);
                    }
                    // Snaps the selection to the display offset unless the fling that was just
                    // started is still running.
                    onUp();
                }

                // The tracker is recycled after each release and obtained again on the next event.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            }
            // A cancel only snaps; the tracker is kept until the next release.
            case MotionEvent.ACTION_CANCEL: {
                onUp();
                break;
            }
        }

        return needsInvalidate;
    }

    /**
     * Returns true so the down is consumed; mDownTouchView is updated only when the point hits a
     * child.
     */
    protected boolean onDown(MotionEvent e) {
        mDownTouchPosition = pointToPosition((int) e.getX(),
                (int) e.getY());

        if (mDownTouchPosition >= 0) {
            mDownTouchView = getChildAt(mDownTouchPosition - mFirstPosition);
        }

        return true;
    }

    /**
     * Starts a snap only when no scroll animation is running, because a running one's final frame
     * calls scrollIntoSlots itself through endFling(true).
     */
    protected boolean onUp() {
        if (mFlingRunnable.mScroller.isFinished()) {
            scrollIntoSlots();
        }
        return true;
    }

    /**
     * The result is true whenever the down landed on an item. The list scrolls to the tapped item
     * when the click listener returns true for an item that is not selected, or, with no click
     * listener, whenever an expand listener is set. The scroll goes through child indices, so it
     * uses the down position minus mFirstPosition.
     */
    protected boolean onSingleTapUp(MotionEvent e) {
        boolean scrollToChild = false;
        if (mDownTouchPosition >= 0) {
            if (mOnItemClickListener != null) {
                boolean isSelectedPosition = mDownTouchPosition == mSelectedPosition;
                if
                (mOnItemClickListener.onItemClick(this,
                        mDownTouchView,
                        mDownTouchPosition,
                        isSelectedPosition) &&
                        !isSelectedPosition)
                    scrollToChild = true;
            } else if (mOnItemExpandListener != null) {
                scrollToChild = true;
            }
            if (scrollToChild) {
                scrollToChild(mDownTouchPosition - mFirstPosition);
            }
            scrollToChild = true;
        }
        return scrollToChild;
    }

    /**
     * Ends any running fling without snapping, keeps the parent from taking the gesture, and moves
     * the children by the negated distance on the list axis.
     */
    protected boolean onScroll(MotionEvent ev, float distanceX,
                               float distanceY) {
        mFlingRunnable.stop(false /* scrollIntoSlots*/);
        ViewParent parentView = getParent();
        if (parentView != null) {
            parentView.requestDisallowInterceptTouchEvent(true);
        }
        trackMotionScroll((int) (isVertical()
                ? distanceY
                : distanceX) * -1);
        return true;
    }

    /**
     * The velocity is negated like the scroll distances, so the fling moves the children in the
     * finger's direction.
     */
    protected boolean onFling(MotionEvent ev, float velocityX,
                              float velocityY) {
        mFlingRunnable.stop(false);
        mFlingRunnable.startUsingVelocity((int) (isVertical()
                ? velocityY
                : velocityX) * -1);
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending selection notification so it cannot run after the view is detached.
        removeCallbacks(mSelectionChangedNotifier);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children without parameters fill the parent specs in both directions when measureChild
        // runs.
        return new NlListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new NlListView.LayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new NlListView.LayoutParams(getContext(),
                attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Parameter types from elsewhere fail this check and are converted in obtainView.
        return p instanceof NlListView.LayoutParams;
    }

    /**
     * Scrolls so the start of the selected item lines up with the display
     * offset.
     */
    void scrollIntoSlots() {

        // Nothing to snap when the list is empty or the selected item is not attached.
        if (getChildCount() == 0 || mSelectedView == null) {
            return;
        }

        int selectedStart;
        if (isVertical()) {
            selectedStart = mSelectedView.getTop();
        } else {
            selectedStart = mSelectedView.getLeft();
        }

        int targetStart = getExpectscrollIntoSlots();
        // Example: display offset 100 and selected top 40 give 60, animated over
        // mAnimationDuration, so the children move 60 px toward the end.
        int scrollBy = targetStart - selectedStart;
        if (scrollBy != 0) {
            mFlingRunnable.startUsingDistance(scrollBy);
        } else {
            // Already aligned, so the movement is over, and the selection notifier is posted if no
            // touch is in progress.
            mTouchMode = TOUCH_MODE_RESET;
            onFinishedMovement();
        }
    }

    /**
     * Target leading edge for the snap, equal to the display offset.
     */
    int getExpectscrollIntoSlots() {
        return mDisplayOffset;
    }

    /**
     * Takes a child index, not an adapter position, and returns false when that index has no
     * child. Any expanded item is collapsed first, then the child is animated so its leading edge
     * reaches getFixedScrollChildPosition; for example, a top of 350 with offset 100 scrolls by
     * -250.
     */
    boolean scrollToChild(int childPosition) {
        boolean result;
        View child = getChildAt(childPosition);
        if (child != null) {
            if (mOnItemExpandListener != null) {
                fireOnViewCollapse();
            }

            int selectedStart;
            if (isVertical()) {
                selectedStart = child.getTop();
            } else {
                selectedStart = child.getLeft();
            }

            int targetStart = getFixedScrollChildPosition();

            int scrollBy = targetStart - selectedStart;
            mFlingRunnable.startUsingDistance(scrollBy);
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    int getFixedScrollChildPosition() {
        return mDisplayOffset;
    }

    /**
     * Children are rebuilt only when innerRequestLayout(true) opened the pass; other passes keep
     * the current children and positions. The centre offset is recomputed first, so the rebuild
     * uses it.
     */
    @Override
    protected void onLayout(boolean changed,
                            int l,
                            int t,
                            int r,
                            int b) {

        if (mIsDisplayInCenter) {
            // Half the height; for example, 800 px gives 400 for both the display offset and the
            // start of the selection window.
            setSelectionDisplayOffset(getHeight() / 2);
        }
        if (!mBlockLayoutRequests) {
            mInLayout = true;
            layout();
            mInLayout = false;
            mBlockLayoutRequests = true;
        }
    }

    /**
     * Track a motion scroll
     *
     * @param delta Amount to offset the children. This can be
     *              positive
     *              or negative.
     */
    void trackMotionScroll(int delta) {
        // A zero delta or no children leaves nothing to move; a delta that clamps to 0 still
        // reaches the steps below.
        if (getChildCount() == 0 || delta == 0) {
            return;
        }

        if (mOnItemExpandListener != null) {
            fireOnViewCollapse();
        }

        // A negative delta moves the children toward the start, revealing the trailing end, so
        // checkLimitedScrollAmount checks the last item; a positive delta checks item 0.
        final boolean toFirst = delta < 0;
        final int limitedDelta = checkLimitedScrollAmount(toFirst,
                delta);

        // The move hit an end of the list, so any fling is stopped without snapping and the
        // finished-movement notification is posted.
        if (limitedDelta != delta) {
            mFlingRunnable.endFling(false);
            onFinishedMovement();
        }

        // Order matters here. The children are moved first, then those now outside the padding are
        // detached into the scrap, and the gap on the revealed side is filled, reusing scrap views
        // by position. Only after that is the scrap cleared and the selection checked again
        // against the new children.
        offsetChildren(limitedDelta);

        detachOffScreenChildren(toFirst);

        if (isVertical()) {
            if (toFirst) {
                fillVerticalBottom();
            } else {
                fillVerticalTop();
            }
        } else {
            if (toFirst) {
                fillHorizontalRight();
            } else {
                fillHorizontalLeft();
            }
        }

        mRecycler

                .clear();

        checkSelectionChanged();

        invalidate();
    }

    /**
     * Picks a new selection only when the selected view's leading edge is before the window start
     * or its trailing edge is past the window end. A child that overlaps the window scores the
     * window end minus its start when it starts inside the window, and otherwise its end minus the
     * window start; the highest score wins. Example with window 100..300: a child at 50..250
     * scores 150 and one at 260..460 scores 40, so the first is chosen.
     */
    void checkSelectionChanged() {
        View selView = mSelectedView;
        if (mSelectedView != null) {
            int selectedStart = mSelectionCheckStart;
            int end = mSelectionCheckEnd;
            int start;
            if (isVertical()) {
                start = selView.getTop();
            } else {
                start = selView.getLeft();
            }
            int fadingEdge;
            if (isVertical()) {
                fadingEdge = selView.getBottom();
            } else {
                fadingEdge = selView.getRight();
            }
            if ((start < selectedStart || fadingEdge > end)) {

                int newSelectedChildIndex = INVALID_POSITION;
                // to try to find a view whose visible area is largest
                int containsMaxArea = Integer.MIN_VALUE;

                int childEnd;
                final int count = getChildCount();

                for (int i = 0; i < count; i++) {
                    View c = getChildAt(i);
                    if (isVertical()) {
                        start = c.getTop();
                    } else {
                        start = c.getLeft();
                    }
                    if (isVertical()) {
                        childEnd = c.getBottom();
                    } else {
                        childEnd = c.getRight();
                    }
                    if (start < end && childEnd > selectedStart) {
                        int containArea;
                        if (
                                start > selectedStart && start < end) {
                            containArea = end -

                                    start;
                        } else {
                            containArea = childEnd - selectedStart;
                        }
                        if (containArea > containsMaxArea) {
                            containsMaxArea = containArea;
                            newSelectedChildIndex = i;
                        }
                    }
                }

                // When no child overlaps the window, the selection stays unchanged.
                if (newSelectedChildIndex != INVALID_POSITION) {
                    int newPos = mFirstPosition +

                            newSelectedChildIndex;
                    if (newPos != mSelectedPosition) {
                        setSelectedPositionInt(newPos);
                        setNextSelectedPositionInt(newPos);
                        // When these flags are off, the same callbacks arrive later from
                        // mSelectionChangedNotifier.
                        if (mShouldFireSelectionDuringScroll)
                        {
                            fireOnSelected();
                        }
                        if (mShouldFireViewExpandDuringScroll) {
                            fireOnViewExpand();
                        }
                    }
                }
            }
        }
    }

    /**
     * The negative-delta case walks from the front and stops at the first child whose trailing
     * edge reaches the leading padding. The other case walks back from the end and stops at the
     * first child that starts at or before the trailing inner edge. Detached children are filed
     * under the adapter positions computed from mFirstPosition as it was on entry. Example: with
     * mFirstPosition 10 and two children off the top, they are filed as 10 and 11, mFirstPosition
     * becomes 12, and indexes 0 to 1 are detached.
     */
    private void detachOffScreenChildren(boolean toFirst) {
        int numChildren = getChildCount();
        int firstPosition = mFirstPosition;
        int start = 0;
        int count = 0;

        if (toFirst) {
            int removeEdge;
            if (isVertical()) {
                removeEdge = getPaddingTop();
            } else {
                removeEdge = getPaddingLeft();
            }
            for (int i = 0; i < numChildren; i++) {
                View child = getChildAt(i);
                int edge;
                if (isVertical()) {
                    edge = child.getBottom();
                } else {
                    edge = child.getRight();
                }
                if (edge >= removeEdge) {
                    break;
                } else {
                    count++;
                    mFirstPosition++;
                    mRecycler

                            .put(firstPosition + i,
                                    child);
                }
            }
        } else {
            int removeEdge;
            if (isVertical()) {
                removeEdge = getHeight() - getPaddingBottom();
            } else {
                removeEdge = getWidth() - getPaddingRight();
            }
            for (int i = numChildren - 1; i >= 0; i--) {
                View child = getChildAt(i);
                int childStart;
                if (isVertical()) {
                    childStart = child.getTop();
                } else {
                    childStart = child.getLeft();
                }
                if (childStart <= removeEdge) {
                    break;
                } else {
                    start = i;
                    count++;
                    mRecycler

                            .put(firstPosition + i,
                                    child);
                }
            }
        }

        detachViewsFromParent(start,
                count);
    }

    /**
     * Shifts every child along the list axis and reports each one, last child first, to the
     * scrolled listener with its adapter position.
     */
    private void offsetChildren(int offset) {

        if (isVertical()) {
            for
                    (int i = getChildCount() - 1; i >= 0; i--) {
                View c = getChildAt(i);
                c.offsetTopAndBottom(offset);
                if (mOnItemScrolledListener != null) {
                    mOnItemScrolledListener.onItemScrolled(c,
                            mFirstPosition + i);
                }
            }
        } else {
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View c = getChildAt(i);
                c.offsetLeftAndRight(offset);
                if (mOnItemScrolledListener != null) {
                    mOnItemScrolledListener.onItemScrolled(c,
                            mFirstPosition + i);
                }
            }
        }
    }

    /**
     * Acts only outside a touch; removing before posting keeps a single notification queued.
     */
    void onFinishedMovement() {
        if (mTouchMode == TOUCH_MODE_RESET) {
            removeCallbacks(mSelectionChangedNotifier);
            post(mSelectionChangedNotifier);
            invalidate();
        }
    }

    /**
     * Returns how far the children may actually move. When the end item in the direction of travel
     * is not attached, the delta passes through unchanged. When that item is already inside the
     * bound, the result is 0; otherwise the move is cut so the item lands on the bound. Example:
     * height 1000, last item bottom 1100 and delta -150 give max(-100, -150) = -100; a first item
     * top of -40 with delta 100 gives 40.
     */
    int checkLimitedScrollAmount(boolean motionToLast, int delta) {
        mIsOverScroll = false;
        int extremeItemPosition = motionToLast
                ?
                mItemCount - 1
                : 0;

        int extremeStart;
        int extremeChildStart = 0;
        // The end item is looked up by child index, so the result is null unless that item is
        // attached.
        View extremeChild = getChildAt(extremeItemPosition -
                mFirstPosition);
        if (extremeChild == null) {
            return delta;
        }
        if (motionToLast) {
            if (isVertical()) {
                extremeChildStart = extremeChild.getBottom();
            } else {
                extremeChildStart = extremeChild.getRight();
            }
            extremeStart = isVertical() ? getHeight() : getWidth();
            // In fill-item mode the measured size serves as the trailing bound.
            if (mIsFillItem) {
                if (isVertical()) {
                    extremeStart = getMeasuredHeight();
                } else {
                    extremeStart = getMeasuredWidth();
                }
            }
            // Records whether this move carries the last item's trailing edge before the display
            // offset; the flag is updated even when the move is then refused.
            mIsOverScroll = extremeChildStart + delta < mDisplayOffset;
            if (extremeChildStart <= extremeStart) {
                return 0;
            }
        } else {
            if (isVertical()) {
                extremeChildStart = extremeChild.getTop();
            } else {
                extremeChildStart = extremeChild.getLeft();
            }
            extremeStart = 0;
            mIsOverScroll = extremeChildStart + delta > mDisplayOffset;

            if (mIsFillItem) {
                extremeStart = 0;
            }
            if (extremeChildStart >= extremeStart) {
                return 0;
            }
        }

        final int overscroll = extremeStart -
                extremeChildStart;

        return motionToLast ? Math.max(overscroll,
                delta) : Math.min(overscroll,
                delta);
    }

    /**
     * Returns the adapter position of the visible child whose hit rectangle holds the point, in
     * this view's coordinates, or -1. Children are tested from last to first, so the later child
     * wins where rectangles overlap.
     */
    public int pointToPosition(int x, int y) {
        Rect frame = mTouchFrame;
        if (frame == null) {
            mTouchFrame = new Rect();
            frame = mTouchFrame;
        }

        final int count = getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(x,
                        y)) {
                    return mFirstPosition + i;
                }
            }
        }

        return INVALID_POSITION;
    }

    /**
     * Lays out the children starting from the selected position.
     */
    void layout() {
        // Any expanded item is collapsed before its view goes to the scrap.
        fireOnViewCollapse
                ();

        // An empty adapter clears the children and all selection state instead of laying out.
        if (mItemCount == 0) {
            // Nothing selected
            resetList
                    ();
            return;
        }

        // Clamps the pending selection to the new count before it is applied.
        if (mDataChanged) {
            handleDataChanged
                    ();
        }

        if (
                mNextSelectedPosition >= 0) {
            setSelectedPositionInt
                    (mNextSelectedPosition);
        }

        // Pull all children into the RecycleBin.
        // These views will be reused if possible
        recycleAllViews
                ();

        // Every child is first filed under its adapter position and then detached, so the fill
        // below attaches the same views again when the data is unchanged, and clear() removes the
        // rest.
        detachAllViewsFromParent
                ();

        // The selected item becomes child 0; fillVerticalTop and fillHorizontalLeft then move
        // mFirstPosition back as they prepend.
        mFirstPosition = mSelectedPosition;

        boolean isVertial = isVertical();

        if (isVertial) {
            fillVertical
                    ();
        } else {
            fillHorizontal
                    ();
        }

        mRecycler

                .clear();

        invalidate();

        // The callbacks run after the new children are in place, so getSelectedView finds the
        // selected child.
        fireOnSelected();
        fireOnViewExpand
                ();
        setNextSelectedPositionInt
                (mSelectedPosition);

        if (mDataChanged) {
            finishedDataChanged
                    ();
        }

        // The selected view is looked up again because setSelectedPositionInt ran before the
        // children were rebuilt.
        updateSelectedItemMetadata
                ();
    }

    /**
     * Places the selected item with its leading edge at mDisplayOffset, then fills toward the
     * start and toward the end from it.
     */
    private void fillVertical() {
        int selectedTop = mDisplayOffset;
        makeAndAddView(mSelectedPosition,
                selectedTop,
                true,
                false);
        fillVerticalTop
                ();
        fillVerticalBottom
                ();
    }

    /**
     * Prepends items before child 0 while the next bottom edge is still below the top padding.
     * Example: with child 0 at top 100, spacing 10 and items 80 tall, item mFirstPosition - 1 goes
     * to 10..90; the next edge is 0, so with no padding the loop stops.
     */
    private void fillVerticalTop() {
        int itemSpacing = mSpacing;
        int listViewTop = getPaddingTop
                ();
        int curPosition;
        int curTopEdge;

        View prevIterationView = getChildAt(0);

        if (prevIterationView != null)

        {
            curPosition = mFirstPosition - 1;
            curTopEdge = prevIterationView.getTop() -
                    itemSpacing;
        } else {
            // With no children the fill starts at item 0 with edge 0, which adds nothing when the
            // padding is not negative, and the running fling is told to stop after this frame.
            curTopEdge = 0;
            curPosition = 0;
            mFirstPosition = curPosition;
            mShouldStopFling = true;
        }

        while (curTopEdge > listViewTop && curPosition >= 0) {
            prevIterationView = makeAndAddView(curPosition,
                    curTopEdge,
                    true,
                    true);
            mFirstPosition = curPosition;
            curTopEdge = prevIterationView.getTop() - itemSpacing;
            curPosition--;
        }
    }

    /**
     * Appends items after the last child while the next top edge is above the inner bottom. With
     * no children it starts from the sync position and edge left by a data change when they are
     * set, using each once, otherwise from item 0 at edge 0, and it stops the running fling.
     */
    private void fillVerticalBottom() {
        int itemSpacing = mSpacing;
        // Height of this view minus its bottom padding, in its own coordinates.
        int listViewBottom = getBottom()
                - getTop()
                - getPaddingBottom
                ();
        int curPosition;
        int curBottomEdge;

        int numChildren = getChildCount
                ();
        int numItems = mItemCount;

        View prevIterationView = getChildAt(numChildren - 1);

        if (prevIterationView != null)

        {
            curPosition = mFirstPosition + numChildren;
            curBottomEdge = prevIterationView.getBottom() +
                    itemSpacing;
        } else {
            curBottomEdge = 0;
            curPosition = 0;
            mFirstPosition = curPosition;
            if (mSyncFirstPosition != INVALID_POSITION) {
                curPosition = mSyncFirstPosition;
                mFirstPosition = curPosition;
                mSyncFirstPosition = INVALID_POSITION;
            }

            if (mSyncFirstSpecificEdge != null)

            {
                curBottomEdge = mSyncFirstSpecificEdge;
                mSyncFirstSpecificEdge = null;
            }

            mShouldStopFling = true;
        }

        while (curBottomEdge < listViewBottom && curPosition <
                numItems) {
            prevIterationView = makeAndAddView(curPosition,
                    curBottomEdge,
                    true,
                    false);
            curBottomEdge = prevIterationView.getBottom() +
                    itemSpacing;
            curPosition++;
        }
    }

    /**
     * Does what fillVertical does, along the x axis.
     */
    private void fillHorizontal() {
        int selectedTop = mDisplayOffset;

        makeAndAddView(mSelectedPosition,
                selectedTop,
                false,
                false);

        // We will have previously layed out the selected view,
        // so start linking to it
        fillHorizontalLeft
                ();

        fillHorizontalRight
                ();
    }

    /**
     * Horizontal counterpart of fillVerticalTop; each item is placed with its right edge at the
     * current edge.
     */
    private void fillHorizontalLeft() {
        int itemSpacing = mSpacing;
        int listViewLeft = getPaddingLeft
                ();
        int curPosition;
        int curLeftEdge;

        // Position above the new selection
        View prevIterationView = getChildAt(0);

        if (prevIterationView != null)

        {
            curPosition = mFirstPosition - 1;
            curLeftEdge = prevIterationView.getLeft() - itemSpacing;
        } else {
            curLeftEdge = 0;
            curPosition = 0;
            mFirstPosition = curPosition;
            mShouldStopFling = true;
        }

        while (curLeftEdge > listViewLeft && curPosition >= 0) {
            prevIterationView = makeAndAddView(curPosition,
                    curLeftEdge,
                    false,
                    true);

            mFirstPosition = curPosition;
            curLeftEdge = prevIterationView.getLeft() - itemSpacing;
            curPosition--;
        }
    }

    /**
     * Horizontal counterpart of fillVerticalBottom, including the one-time use of the sync
     * position and edge.
     */
    private void fillHorizontalRight() {
        int itemSpacing = mSpacing;
        int listViewRight = getRight()
                - getLeft()
                - getPaddingRight
                ();
        int curPosition;
        int curRightEdge;

        int numChildren = getChildCount
                ();
        int numItems = mItemCount;

        View prevIterationView = getChildAt(numChildren - 1);

        if (prevIterationView != null)

        {
            curPosition = mFirstPosition + numChildren;
            curRightEdge = prevIterationView.getRight() + itemSpacing;
        } else {
            curRightEdge = 0;
            curPosition = 0;
            mFirstPosition = curPosition;
            if (mSyncFirstPosition != INVALID_POSITION) {
                curPosition = mSyncFirstPosition;
                mFirstPosition = curPosition;
                mSyncFirstPosition = INVALID_POSITION;
            }

            if (mSyncFirstSpecificEdge != null)

            {
                curRightEdge = mSyncFirstSpecificEdge;
                mSyncFirstSpecificEdge = null;
            }

            mShouldStopFling = true;
        }

        while (curRightEdge < listViewRight && curPosition <
                numItems) {
            prevIterationView = makeAndAddView(curPosition,
                    curRightEdge,
                    false,
                    false);
            curRightEdge = prevIterationView.getRight() + itemSpacing;
            curPosition++;
        }
    }

    /**
     * Reuses the scrap view filed for this exact position when the data is unchanged, attaching it
     * again without calling the adapter; otherwise the adapter builds one, possibly from a
     * leftover convert view. The given edge is the child's leading edge when appending and its
     * trailing edge when prepending.
     */
    private View makeAndAddView(int position, int x,
                                boolean isVertical,
                                boolean isAddToFirst) {
        View child;

        // After a data change a position may map to different content, so the scrap lookup is
        // skipped.
        if (!mDataChanged)

        {
            // Try to use an existing view for this position
            child = mRecycler

                    .get(position);
            if (child != null) {
                // Found it -- we're using an existing child
                // This just needs to be positioned
                setUpChild(child,
                        x,
                        isVertical,
                        isAddToFirst);

                return child;
            }
        }

        // Make a new view for this position, or convert an unused view if
        // possible
        child = obtainView(position);

        setUpChild(child,
                x,
                isVertical,
                isAddToFirst);

        return child;
    }

    /**
     * Passes the oldest leftover view as the convert view and converts the result's LayoutParams
     * to this class's type. A reused view that comes back marked expanded has its collapsed size
     * restored, so new items start collapsed.
     */
    private View obtainView(int position) {
        View scrapView = mRecycler

                .obtain();

        View child = mAdapter.getView(position,
                scrapView,
                this);

        ViewGroup.LayoutParams vlp = child.getLayoutParams();
        LayoutParams lp;
        if (vlp == null) {
            lp = (LayoutParams) generateDefaultLayoutParams();
        } else if (!checkLayoutParams(vlp)) {
            lp = generateLayoutParams(vlp);
        } else {
            lp = (LayoutParams) vlp;
        }
        if (lp.expanded) {
            lp.setCollapse();
        }
        child.setLayoutParams(lp);
        return child;
    }

    /**
     * Attaches the child at index 0 when prepending or at the end otherwise, measures it against
     * the stored parent specs, and lays it out with the cross axis at 0. Example: a vertical
     * prepend with edge 90 and height 80 puts the child at 10..90.
     */
    private void setUpChild(View child, int currStart,
                            boolean isVertical,
                            boolean isAddToFirst) {

        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (lp == null) {
            lp = (LayoutParams) generateDefaultLayoutParams();
        }

        addViewInLayout(child,
                isAddToFirst
                        ? 0
                        :
                        INVALID_POSITION,
                lp);

        measureChild(child,
                lp);

        int w = child.getMeasuredWidth();
        int h = child.getMeasuredHeight();

        int childLeft;
        int childTop;

        if (isVertical) {
            childLeft = 0;
            childTop = isAddToFirst
                    ? currStart - h
                    :
                    currStart;
        } else {
            childLeft = isAddToFirst
                    ? currStart - w
                    :
                    currStart;
            childTop = 0;
        }

        // Example: display offset 100 and a first child 200 tall give a window end of 300; the
        // height is used in both orientations.
        if (
                mSelectionCheckEnd == INVALID_POSITION) {
            mSelectionCheckEnd =
                    mDisplayOffset + h;
        }

        int childRight = childLeft + w;
        int childBottom = childTop + h;
        child.layout(childLeft,
                childTop,
                childRight,
                childBottom);
    }

    /**
     * Child specs come from the parent specs stored in onMeasure with no padding deducted, so
     * MATCH_PARENT takes the parent's available size and fixed sizes are honoured where the spec
     * allows.
     */
    void measureChild(View child, LayoutParams lp) {
        int expectHeight = lp.height;
        int expectWidth = lp.width;
        int childHeightSpec = ViewGroup.getChildMeasureSpec(mHeightMeasureSpec,
                0,
                expectHeight);

        int childWidthSpec = ViewGroup.getChildMeasureSpec(mWidthMeasureSpec,
                0,
                expectWidth);

        child.measure(childWidthSpec,
                childHeightSpec);
    }

    /**
     * Restacks the attached children from child 0's current leading edge using their measured
     * sizes, which lets an expanded or collapsed item push its neighbours. Example: a first top of
     * 20, heights 100 and 150, and spacing 10 give 20..120 and 130..280.
     */
    private void layoutChildren() {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int start;
        View startView = getChildAt(0);
        if (isVertical()) {
            start = startView.getTop();
        } else {
            start = startView.getLeft();
        }
        for (int i = 0; i < count; i++) {
            View c = getChildAt(i);
            int width = c.getMeasuredWidth();
            int height = c.getMeasuredHeight();
            if (isVertical()) {
                c.layout(0,
                        start,
                        width,
                        start + height);
            } else {
                c.layout(start,
                        0,
                        start + width,
                        height);
            }
            // mSpacing is added after each child on either axis, as in the fill routines.
            start += (isVertical()
                    ? height
                    :
                    width) +
                            mSpacing;
        }
    }

    /**
     * Keeps the pending selection when it is still in range and otherwise clamps it, moving the
     * sync start so the selection keeps its distance from the first item. Example: with 5 items,
     * pending and selected 7, and first 5, the selection becomes 4 and the sync start 4 - 2 = 2.
     */
    void handleDataChanged() {
        int count = mItemCount;
        int newPos;

        if (count > 0) {
            newPos = getSelectedItemPosition();

            mSyncFirstPosition = mFirstPosition;

            if (newPos >= count)

            {
                newPos = count - 1;
                mSyncFirstPosition = newPos - (mSelectedPosition -
                        mFirstPosition);
                if (mSyncFirstPosition >= count) {
                    mSyncFirstPosition = count - 1;
                }
            }
            if (newPos < 0)

            {
                newPos = 0;
                mSyncFirstPosition = newPos;
            }
            setNextSelectedPositionInt(newPos);
        } else {
            mSelectedPosition = INVALID_POSITION;
            mNextSelectedPosition = INVALID_POSITION;
        }

    }

    /**
     * Ends the data-change pass started by the observer; the sync values are dropped even if no
     * fill used them.
     */
    void finishedDataChanged() {
        mDataChanged = false;
        mSyncFirstPosition = INVALID_POSITION;
        mSyncFirstSpecificEdge = null;
    }

    /**
     * Files each child under its adapter position; the children stay attached until the caller
     * detaches them.
     */
    void recycleAllViews() {
        final int childCount = getChildCount();
        final RecycleBin recycleBin = mRecycler;
        final int position = mFirstPosition;
        // All views go in the recycler.
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);

            final int index = position + i;

            recycleBin.put(index,
                    v);
        }

    }

    boolean isVertical() {
        return mOrientation == VERTICAL;
    }

    /**
     * Animates scrolls one frame per post. Each run reads the Scroller's new value, turns the
     * change since the previous frame into a delta, and feeds it to trackMotionScroll as if it
     * were a drag. When the Scroller finishes or a fill flags the end, the run snaps the selection
     * through endFling(true).
     */
    class FlingRunnable implements Runnable {
        /**
         * Tracks the decay of a fling scroll
         */
        private Scroller mScroller;

        /**
         * Value reported by mScroller on the previous fling
         */
        private int mLastFling;

        public FlingRunnable() {
            mScroller = new Scroller(getContext());
        }

        /**
         * Removing pending posts keeps one frame queued when a new scroll replaces a running one.
         */
        private void startCommon() {
            // Remove any pending flings
            removeCallbacks(this);
        }

        /**
         * Starts from Integer.MAX_VALUE for negative velocities and from 0 for positive ones, so
         * the value can travel within the Scroller's bounds of 0 to Integer.MAX_VALUE in either
         * direction. A negative velocity makes the value fall, so the frame deltas come out
         * positive and the children move toward the end.
         */
        public void startUsingVelocity(int initialVelocity) {
            if (initialVelocity == 0) {
                return;
            }
            startCommon();

            int initialX = initialVelocity < 0 ? Integer.MAX_VALUE : 0;
            mLastFling = initialX;
            if (isVertical()) {
                mScroller.fling(0,
                        initialX,
                        0,
                        initialVelocity,
                        0,
                        Integer.MAX_VALUE,
                        0,
                        Integer.MAX_VALUE);
            } else {
                mScroller.fling(initialX,
                        0,
                        initialVelocity,
                        0,
                        0,
                        Integer.MAX_VALUE,
                        0,
                        Integer.MAX_VALUE);
            }

            post(this);
        }

        /**
         * Scrolls from 0 to -distance, so the frame deltas (previous minus current) add up to
         * +distance; for example, 120 moves the children 120 px toward the end over
         * mAnimationDuration.
         */
        public void startUsingDistance(int distance) {
            if (distance == 0) {
                return;
            }
            startCommon();
            mLastFling = 0;
            if (isVertical()) {
                mScroller.startScroll(0, 0, 0, -distance, mAnimationDuration);
            } else {
                mScroller.startScroll(0, 0, -distance, 0, mAnimationDuration);
            }
            post(this);
        }

        /**
         * Cancels the queued frame and forces the Scroller to finish; it snaps only when asked to.
         */
        public void stop(boolean scrollIntoSlots) {
            removeCallbacks(this);
            endFling(scrollIntoSlots
                    /*scrollIntoSlots*/);
        }

        private void endFling(boolean scrollIntoSlots) {
            mScroller.forceFinished(true);
            if (
                    scrollIntoSlots) {
                scrollIntoSlots
                        ();
            }
        }

        @Override
        public void run() {
            // With no items there is nothing to move, so the scroll ends with a snap attempt.
            final int listItemCount = mItemCount;
            if (listItemCount == 0) {
                endFling(true
                        /*scrollIntoSlots*/);
                return;
            }

            // Cleared before the frame, so only a fill during this frame can end the fling.
            mShouldStopFling = false;

            final Scroller scroller = mScroller;
            boolean more = scroller.computeScrollOffset();
            int curr = isVertical()
                    ? scroller.getCurrY()
                    :
                    scroller.getCurrX();

            // Flip sign to convert finger direction to list items direction
            // (e.g. finger moving down means list is moving towards the top)
            int delta = mLastFling - curr;

            // Each frame is limited to the inner size minus one pixel; for example, 799 px for an
            // 800 px tall view without padding, so one frame never moves the content by a full
            // view size.
            final int afterVBottom = getHeight() -
                    getPaddingBottom() - getPaddingTop() - 1;
            final int afterHRight = getWidth() - getPaddingRight()
                    - getPaddingLeft() - 1;

            int afterOther = isVertical()
                    ? afterVBottom
                    :
                    afterHRight;

            // Pretend that each frame of a fling scroll is a touch scroll
            if (delta > 0) {
                delta = Math.min(afterOther,
                        delta);
            } else {
                delta = Math.max(-afterOther,
                        delta);
            }

            trackMotionScroll(delta);

            // The previous value advances only when another frame is posted.
            if (

                    more && !mShouldStopFling) {
                mLastFling = curr;
                post(this);
            } else {
                endFling(true
                        /*scrollIntoSlots*/);
            }
        }
    }

    /**
     * Adds expand state on top of the platform sizes. collapse() and expanded() record the current
     * width and height under the named state, while setCollapse() and setExpand() write the
     * recorded sizes back. Every constructor records the initial size as the collapsed one.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public Animation animation;
        /**
         * the height that the look has after collapse
         */
        public int collapseHeight;
        /**
         * the width that the look has after collapse
         */
        public int collapseWidth;
        /**
         * whether the look has been expanded
         */
        boolean expanded;

        public int expandedHeight;

        public int expandedWidth;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c,
                    attrs
            );
            collapse
                    ();
        }

        public LayoutParams(int w, int h) {
            super(w,
                    h
            );
            collapse
                    ();
        }

        public LayoutParams(int w, int h,
                            int viewType) {
            super(w,
                    h
            );
            collapse
                    ();
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            collapse
                    ();
        }

        public void expanded() {
            expanded = true;
            expandedHeight = height;
            expandedWidth = width;
        }

        public void collapse() {
            expanded = false;
            collapseHeight = height;
            collapseWidth = width;
        }

        /**
         * Writes back the size recorded by the last expanded() call.
         */
        public void setExpand() {
            expanded = true;
            height = expandedHeight;
            width = expandedWidth;
        }

        public void setCollapse() {
            expanded = false;
            height = collapseHeight;
            width = collapseWidth;
        }
    }

    public interface OnItemClickListener {

        /**
         * Callback invoked when an item has been tapped.
         *
         * @return whether the list should scroll to the tapped item when it is
         * not the selected one.
         */
        boolean onItemClick(NlListView parent, View view,
                            int position, boolean isSelectedPosition);
    }

    /**
     * Called for every child on each scroll step, with that child's adapter position.
     */
    public interface OnItemScrolledListener {
        void onItemScrolled(View item, int position);
    }

    /**
     * Receives the pending selection position together with the selected child.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(NlListView parent,
                            View view, int position);
    }

    /**
     * Both callbacks run before the view is re-measured, so changing its LayoutParams size here
     * resizes it.
     */
    public interface OnItemExpandListener {
        boolean

        onViewExpand(View view, int position);

        boolean onViewCollapse(View view, int position);

    }

    /**
     * Runs after movement stops. While a data change is still pending, it posts itself again as
     * long as an adapter is set; otherwise, outside a touch, it sends the selection and expand
     * callbacks that were not already sent during the scroll.
     */
    private Runnable mSelectionChangedNotifier = new Runnable() {
        public void run() {

            if (mDataChanged) {

                if (getAdapter() != null) {
                    post(this);
                }
            } else if (
                    mTouchMode == TOUCH_MODE_RESET) {
                if (!mShouldFireSelectionDuringScroll) {
                    fireOnSelected
                            ();
                }
                if (!mShouldFireViewExpandDuringScroll) {
                    fireOnViewExpand
                            ();
                }

            }

        }
    };


    /**
     * Rebuilds the list right away on the calling thread: it records the new count and the first
     * child's leading edge, then runs layout() directly rather than waiting for a layout pass.
     */
    class AdapterDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            mDataChanged = true;
            mItemCount = getAdapter().getCount();

            View firstView = getChildAt(0);
            if (firstView != null) {
                mSyncFirstSpecificEdge = isVertical()
                        ?
                        firstView.getTop() :
                        firstView.getLeft();
            }
            innerRequestLayout(false
                    /*request*/);
        }

        @Override
        public void onInvalidated() {

        }
    }

    /**
     * Writes an info log line prefixed with the class's simple name.
     */
    void Log(String msg) {
        Log.i("ssss",
                getClass().getSimpleName() + ":" + msg);
    }

}
