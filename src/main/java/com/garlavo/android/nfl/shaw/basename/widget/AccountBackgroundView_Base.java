/*
 * Sizes the account panel background to the drawable's aspect ratio and reports where the button
 * band falls at the current scale. During construction the subclass supplies the drawable and two
 * pixel offsets. During measurement the height is scaled from the width. Each change in measured
 * height turns the offsets into top and bottom margins and sends them to the registered listener.
 */
package com.garlavo.android.nfl.shaw.basename.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

abstract class AccountBackgroundView_Base extends View {

    private Drawable mFixer;

    /**
     * The drawable's intrinsic size is the reference scale; either dimension is -1 when the
     * drawable has no intrinsic size.
     */
    private int mDrawWidth;
    private int mDrawHeight;
    private int mButtonsTop;
    private int mButtonsBottom;

    private OnButtonMarginChangedListener mOnButtonMarginChangedListener;

    public AccountBackgroundView_Base(Context context) {
        super(context);
        initialize(context);
    }

    public AccountBackgroundView_Base(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public AccountBackgroundView_Base(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        Resources res = getResources();
        mFixer = getBackgroundFixer(res);

        mDrawWidth = mFixer.getIntrinsicWidth();
        mDrawHeight = mFixer.getIntrinsicHeight();

        mButtonsTop = getButtonsTop(res);
        mButtonsBottom = getButtonsBottom(res);

        setBackgroundDrawable(mFixer);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a 400 by 300 drawable with an exact width of 800 gives a height of 800 * 300 /
        // 400 = 600. Without a positive drawable width, the height falls back to the height spec.
        int newWidth = getDefaultSize(mDrawWidth, widthMeasureSpec);
        int newHeight;
        if (mDrawWidth > 0 && mDrawHeight >= 0) {
            newHeight = (int) ((float) newWidth * mDrawHeight / mDrawWidth);
        } else {
            newHeight = getDefaultSize(mDrawHeight, heightMeasureSpec);
        }

        int oldHeight = getMeasuredHeight();
        setMeasuredDimension(newWidth, newHeight);
        // Margins are recomputed only when the height changes; the first pass compares against the
        // initial measured height of 0.
        if (oldHeight != newHeight) {
            computeMargin(newHeight);
        }
    }

    public void setOnButtonMarginChangedListener(OnButtonMarginChangedListener l) {
        mOnButtonMarginChangedListener = l;
    }

    private void computeMargin(int height) {
        if (mDrawHeight > 0) {
            int top = (int) ((float) mButtonsTop * height / mDrawHeight);
            int bottom = (int) ((float) mButtonsBottom * height / mDrawHeight);

            // Both offsets are measured from the drawable's top, so the bottom margin is the
            // distance from the scaled bottom offset to the view's bottom. With offsets 90 and 240
            // on a 300-high drawable scaled to 600, the margins are 180 and 120.
            bottom = height - bottom;

            if (mOnButtonMarginChangedListener != null) {
                mOnButtonMarginChangedListener.onButtonMarginChanged(top, bottom);
            }
        }
    }

    public static interface OnButtonMarginChangedListener {
        public void onButtonMarginChanged(int topMargin, int bottomMargin);
    }

    protected abstract Drawable getBackgroundFixer(Resources res);

    protected abstract int getButtonsTop(Resources res);

    protected abstract int getButtonsBottom(Resources res);

}
