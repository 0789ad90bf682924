/*
 * Draws a pie-chart style progress clock. The background drawable is painted whole, then the
 * foreground is painted clipped to a wedge that sweeps clockwise from 12 o'clock. A Scroller
 * serves only to animate the wedge angle, held in degrees in its x value from 0 to 360. setPercent
 * animates toward a new angle, while reset and finish jump straight to empty or full. Each of them
 * invalidates, and onDraw keeps posting invalidations until the scroller settles.
 */
package com.garlavo.android.nfl.library.widget.preview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.garlavo.android.nfl.shaw.R;

public class PreviewClockView_Tablet extends View {

    private Drawable mForeground;

    private Drawable mBackground;

    private Path mPath;

    private RectF mRectF;

    /**
     * The x position is the sweep angle in degrees; y is never moved.
     */
    private Scroller mScroller;

    private PaintFlagsDrawFilter mDrawFilter;

    public PreviewClockView_Tablet(Context context) {
        super(context);
        initialize(context);
    }

    public PreviewClockView_Tablet(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public PreviewClockView_Tablet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // computeScrollOffset advances the animated angle. While it returns true another frame is
        // requested, so the wedge keeps moving without further calls from outside.
        if (mScroller.computeScrollOffset()) {
            postInvalidate();
        }
        canvas.setDrawFilter(mDrawFilter);

        mBackground.draw(canvas);
        // At 360 or more no clip is applied, and the whole foreground shows.
        if (mScroller.getCurrX() < 360) {
            // clip the foreground to a pie slice starting at 12 o'clock
            int w = getWidth();
            int h = getHeight();
            Path path = mPath;
            path.reset();

            RectF rect = mRectF;
            rect.left = 0;
            rect.top = 0;
            rect.right = w;
            rect.bottom = h;
            path.moveTo(w / 2.0F, h / 2.0F);
            // The sweep equals the current angle. For example, 90 draws a quarter wedge from 12 to
            // 3 o'clock, because -90 degrees points up and positive sweeps run clockwise on the
            // y-down canvas.
            path.arcTo(rect, -90.0F, mScroller.getCurrX());
            path.close();
            canvas.clipPath(path);
        }
        mForeground.draw(canvas);
    }

    public void reset() {
        // abortAnimation snaps the current position to the final one, so setting final x first
        // makes the clock jump to empty with no animation.
        mScroller.setFinalX(0);
        mScroller.abortAnimation();
        invalidate();
    }

    public void setPercent(float percent) {
        int curr = mScroller.getCurrX();
        // Fractions above 1 are capped at a full circle. For example, 0.5 gives 180, animated from
        // the current angle rather than from zero.
        int finalX = Math.min(Math.round(percent * 360), 360);
        mScroller.startScroll(curr, 0, finalX - curr, 0);
        invalidate();
    }

    public void finish() {
        // Same snap as reset, but to the full circle, so onDraw draws the foreground unclipped.
        mScroller.setFinalX(360);
        mScroller.abortAnimation();
        invalidate();
    }


    private void initialize(Context context) {
        mPath = new Path();
        mRectF = new RectF();
        mScroller = new Scroller(context, new DecelerateInterpolator());
        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Resources res = getResources();
        mForeground = res.getDrawable(R.drawable.nl_comp_preview_clock_foreground_tablet);
        mBackground = res.getDrawable(R.drawable.nl_comp_preview_clock_background_tablet);
        mForeground.setBounds(0, 0, mForeground.getIntrinsicWidth(), mForeground.getIntrinsicHeight());
        mBackground.setBounds(0, 0, mBackground.getIntrinsicWidth(), mBackground.getIntrinsicHeight());
        // Puts the view on a software layer for the clipped drawing; below API 11 the helper does
        // nothing.
        VIEW_COMPAT_IMPL.setLayerType(this, View.LAYER_TYPE_SOFTWARE, null);
    }
    private static ViewCompat VIEW_COMPAT_IMPL;

    static {
        if (Build.VERSION.SDK_INT < 11) {
            VIEW_COMPAT_IMPL = new CommonViewCompatImpl();
        } else {
            VIEW_COMPAT_IMPL = new HoneycombViewCompatImpl();
        }
    }

    private interface ViewCompat {
        void setLayerType(View view, int layerType, Paint paint);
    }

    private static class CommonViewCompatImpl implements ViewCompat {

        public void setLayerType(View view, int layerType, Paint paint) {
            // nothing
        }

    }

    private static class HoneycombViewCompatImpl implements ViewCompat {

        @TargetApi(11)
        public void setLayerType(View view, int layerType, Paint paint) {
            view.setLayerType(layerType, null);
        }
    }

}
