/*
 * Fakes an endless strip with three full-size cards at -width, 0 and +width, moving between them
 * by scrolling this view horizontally. A drag or translate animates the scroll to plus or minus
 * one width through mScroller and mMove; when that ends, onScrollFinished rotates the slot arrays,
 * resets the scroll to 0 and rebinds only the card that moved to the far side. mPosition, mViews
 * and mIds change together and only there or in translate(int), and the adapter is told of every
 * new current card.
 */
package com.garlavo.android.nfl.library.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A paged carousel over the adapter's positions that keeps only three cards: the previous, the
 * current and the next one, each as wide as the gallery. A card keeps its id while it is reused
 * for other positions; the adapter binds a card in refreshView and hears of a new current card in
 * onScreenChanged. Cards move by dragging, by translate, or jump with translate(int).
 */
public class ThreeCardsGallery extends ViewGroup {

    private static final int PREVIOUS = 0, CURRENT = 1, NEXT = 2;
    /**
     * Counter for card ids, shared by all galleries so that ids stay distinct across instances.
     */
    private static long sNextId;

    /**
     * Held as a raw type so the three view kinds can be passed back without casts, which is why
     * the calls need the unchecked suppressions.
     */
    @SuppressWarnings("rawtypes")
    private final NormalGalleryAdapter mAdapter;
    private final Scroller mScroller;
    /** The cards by slot (PREVIOUS, CURRENT, NEXT). */
    private final View[] mViews = new View[3];
    /**
     * Parallel to mViews; an id moves with its card whenever the slots rotate.
     */
    private final long[] mIds = new long[3];
    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private int mPosition;
    /**
     * Off by default, so a drag can pull past the first or last card; settle still springs it
     * back.
     */
    private boolean mLimitScrolling;
    private boolean mDragging;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private VelocityTracker mVelocityTracker;

    /**
     * Creates the three cards once and reuses them for the gallery's whole life.
     */
    @SuppressWarnings("unchecked")
    public ThreeCardsGallery(Context context, NormalGalleryAdapter<? extends View> adapter, Interpolator interpolator) {
        super(context);
        mAdapter = adapter;
        mScroller = new Scroller(context, interpolator);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        for (int slot = PREVIOUS; slot <= NEXT; slot++) {
            mIds[slot] = sNextId++;
            mViews[slot] = adapter.createView(context);
            addView(mViews[slot]);
        }
        // Clamps the start into range: an initial 7 with 5 items gives 4. With 0 items, min gives
        // -1 and max turns it into 0, and refreshImmediately then hides all three cards.
        mPosition = Math.max(0, Math.min(adapter.getInitialPosition(), adapter.getCount() - 1));
        refreshImmediately();
    }

    /**
     * @param previous true to move to the previous card, false to the next one.
     */
    public void translate(boolean previous) {
        // Completes any move first, which may already shift mPosition, so the bounds check below
        // sees the settled position.
        finishScroll();
        final int target = mPosition + (previous ? -1 : 1);
        if (target >= 0 && target < mAdapter.getCount()) {
            // Before the first layout the width is 0, so the scroll targets 0 and onScrollFinished
            // leaves everything as it was.
            startScroll(previous ? -getWidth() : getWidth());
        }
    }

    public void translate(int position) {
        finishScroll();
        if (position == mPosition || position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        // A neighbour animates; from 2 a request for 3 slides, while one for 5 jumps without
        // animation.
        if (Math.abs(position - mPosition) == 1) {
            translate(position < mPosition);
        } else {
            mPosition = position;
            refreshImmediately();
            notifyScreenChanged();
        }
    }

    /**
     * Binds the three cards to their positions again; a card without a position is hidden.
     */
    @SuppressWarnings("unchecked")
    public void refreshImmediately() {
        for (int slot = PREVIOUS; slot <= NEXT; slot++) {
            // Slot minus CURRENT gives offsets -1, 0 and +1 around mPosition.
            final int position = mPosition + slot - CURRENT;
            final boolean valid = position >= 0 && position < mAdapter.getCount();
            // INVISIBLE rather than GONE keeps the card in its slot, and the drag clamp relies on
            // the slots staying in place.
            mViews[slot].setVisibility(valid ? VISIBLE : INVISIBLE);
            if (valid) {
                mAdapter.refreshView(mIds[slot], mViews[slot], position);
            }
        }
    }

    /**
     * Puts the current card back in place, for example after a change of size or orientation.
     */
    public void invalidateScroll() {
        // Stops without rotating the cards, so an interrupted move is dropped and mPosition stays
        // as it was.
        mScroller.forceFinished(true);
        scrollTo(0, 0);
        requestLayout();
    }

    @SuppressWarnings("unchecked")
    public void destory() {
        // Stopped first, so that a pending mMove frame finds the scroller finished and cannot
        // rotate cards already handed back to the adapter.
        mScroller.forceFinished(true);
        for (View view : mViews) {
            mAdapter.destoryView(view);
        }
        removeAllViews();
    }

    /**
     * @param limitScrolling true to stop a drag at the first and the last card.
     */
    public void setLimitScrolling(boolean limitScrolling) {
        mLimitScrolling = limitScrolling;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Every card takes the gallery's full size, which is what makes one width equal one
            // page.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutCards(r - l, b - t);
    }

    private void layoutCards(int width, int height) {
        for (int slot = PREVIOUS; slot <= NEXT; slot++) {
            // Previous at -width, current at 0, next at +width; a scroll of +width shows the next
            // card exactly.
            final int left = (slot - CURRENT) * width;
            mViews[slot].layout(left, 0, left + width, height);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // An offset of a whole page at the old width no longer lines up, so the scroll is reset to
        // the current card.
        invalidateScroll();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = event.getY();
                // A tap during a running move is taken at once so the finger can catch the moving
                // card.
                mDragging = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                final float dx = Math.abs(event.getX() - mDownX);
                // Only a mainly horizontal move beyond the touch slop starts a drag, so vertical
                // gestures still reach the children and the parent.
                if (dx > mTouchSlop && dx > Math.abs(event.getY() - mDownY)) {
                    mDragging = true;
                    // Restarts from here, so the drag does not jump by the slop distance.
                    mLastX = event.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        // Once this returns true, the rest of the gesture goes to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Obtained lazily per gesture and recycled on up or cancel.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Freezes a running move where it is without rotating, so the drag continues from
                // the current offset.
                mScroller.forceFinished(true);
                mDownX = mLastX = event.getX();
                mDragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    // Moving the finger left gives a positive delta, which scrolls toward the next
                    // card.
                    int scrollX = getScrollX() + (int) (mLastX - event.getX());
                    mLastX = event.getX();
                    final int width = getWidth();
                    final boolean hasPrevious = mPosition > 0 || !mLimitScrolling;
                    final boolean hasNext = mPosition < mAdapter.getCount() - 1 || !mLimitScrolling;
                    // Clamps to one page each way, or to 0 on a side with no neighbour when
                    // limiting: at position 0 with limiting on, a drag of 300 to the right stays
                    // at 0.
                    scrollX = Math.max(hasPrevious ? -width : 0, Math.min(scrollX, hasNext ? width : 0));
                    scrollTo(scrollX, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Units of 1000 give pixels per second, the same unit as mMinimumVelocity.
                mVelocityTracker.computeCurrentVelocity(1000);
                final float velocity = mVelocityTracker.getXVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDragging = false;
                settle(velocity);
                break;
        }
        return true;
    }

    /** One frame of a move. */
    private final Runnable mMove = new Runnable() {
        @Override
        public void run() {
            // Returns false after a force finish, so frames still posted from an abandoned move do
            // nothing.
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), 0);
                if (mScroller.isFinished()) {
                    // Rotation happens only when a move runs to its natural end.
                    onScrollFinished();
                } else {
                    postOnAnimation(this);
                }
            }
        }
    };

    /**
     * After a drag: to the neighbour that was dragged past half or flung towards, else back.
     */
    private void settle(float velocity) {
        final int width = getWidth();
        final int scrollX = getScrollX();
        int target = 0;
        // With a width of 1000, a scroll of 600 always goes next, while 400 goes next only if
        // flung left faster than the minimum velocity; otherwise the card returns to 0. The
        // position check keeps an unlimited drag from settling on a card that does not exist.
        if (scrollX > 0 && mPosition < mAdapter.getCount() - 1 && (scrollX > width / 2 || -velocity > mMinimumVelocity)) {
            target = width;
        } else if (scrollX < 0 && mPosition > 0 && (-scrollX > width / 2 || velocity > mMinimumVelocity)) {
            target = -width;
        }
        startScroll(target);
    }

    private void startScroll(int targetX) {
        mScroller.startScroll(getScrollX(), 0, targetX - getScrollX(), 0);
        postOnAnimation(mMove);
    }

    private void finishScroll() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
            // Jumps to the end and rotates at once, so callers act on the settled state.
            scrollTo(mScroller.getFinalX(), 0);
            onScrollFinished();
        }
    }

    /**
     * Once a card reached the middle, the card on the far side is reused for the new neighbour.
     */
    @SuppressWarnings("unchecked")
    private void onScrollFinished() {
        final int width = getWidth();
        final int scrollX = getScrollX();
        // Returning to 0, or any scroll that is not a full page, changes nothing and tells the
        // adapter nothing.
        if (width == 0 || (scrollX != width && scrollX != -width)) {
            return;
        }
        final boolean next = scrollX > 0;
        // Going next, the old previous card becomes the new next: at position 4 with cards A, B
        // and C on 3, 4 and 5, B becomes previous, C is current on 5, and A is rebound to 6.
        final int from = next ? PREVIOUS : NEXT;
        final int to = next ? NEXT : PREVIOUS;
        final View reused = mViews[from];
        final long reusedId = mIds[from];
        mViews[from] = mViews[CURRENT];
        mIds[from] = mIds[CURRENT];
        mViews[CURRENT] = mViews[to];
        mIds[CURRENT] = mIds[to];
        mViews[to] = reused;
        mIds[to] = reusedId;
        mPosition += next ? 1 : -1;
        // The scroll is reset and the cards are laid out right away, rather than through
        // requestLayout, so no frame shows the new current card a page off.
        scrollTo(0, 0);
        layoutCards(width, getHeight());
        final int position = mPosition + (next ? 1 : -1);
        final boolean valid = position >= 0 && position < mAdapter.getCount();
        // The far card is hidden when the new neighbour is out of range, for example on reaching
        // the last item.
        reused.setVisibility(valid ? VISIBLE : INVISIBLE);
        if (valid) {
            mAdapter.refreshView(reusedId, reused, position);
        }
        notifyScreenChanged();
    }

    @SuppressWarnings("unchecked")
    private void notifyScreenChanged() {
        // Also called after a jump from translate(int), but not by refreshImmediately.
        mAdapter.onScreenChanged(mIds[CURRENT], mViews[CURRENT], mPosition);
    }

    public interface NormalGalleryAdapter<T extends View> {

        int getCount();

        int getInitialPosition();

        T createView(Context context);

        void refreshView(long id, T view, int position);

        void destoryView(T view);

        void onScreenChanged(long id, T view, int position);
    }
}
