/*
 * Turns caption text from a ClosedCaptionRender into drawn lines. The render's onShowText updates
 * a line list under its lock and calls postInvalidate, and onDraw paints each line centred over a
 * background box, stacked up from the bottom. The style lives in the inner CCConfigurator, whose
 * commit copies size mode, scale and roll-up into this view's fields and sets up both paints. The
 * size comes from the shared VideoMeasure, which must be set before the first measure pass.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.widget.TextView;

import com.garlavo.media.core.ClosedCaptionRender;

import java.util.LinkedList;

/**
 * Draws the caption text its render receives at the bottom of the video rectangle, sized through
 * the VideoMeasure shared with the surface view.
 */
public class VideoClosedCaptionDrawer extends android.view.View
{
    /**
     * Shadows for text edges 1 and 2: the drop shadow is offset 2 pixels right and down, and the
     * outline is centred with no offset.
     */
    public static final ShadowLayer DROP_SHADOW = new ShadowLayer(2f, 2f, 2f, Color.BLACK);

    public static final ShadowLayer OUTLINE_SHADOW = new ShadowLayer(3f, 0f, 0f, Color.BLACK);

    /**
     * Emboss filters for text edges 3 and 4; only the light direction differs between depressed
     * and raised, its sign flipped.
     */
    public static final MaskFilter DEPRESSED_FILTER = new EmbossMaskFilter(new float[] {-1f, -1f, -1f}, 0.4f, 6f, 2f);

    public static final MaskFilter RAISED_FILTER = new EmbossMaskFilter(new float[] {1f, 1f, 1f}, 0.4f, 6f, 2f);

    /**
     * Lines kept on screen in roll-up mode.
     */
    private static final int ROLLUP_LINES = 3;

    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mBackgroundPaint = new Paint();

    /**
     * Lines now on screen, oldest first, guarded by their own monitor because onShowText writes
     * them and onDraw reads them.
     */
    private final LinkedList<String> mLines = new LinkedList<String>();

    private final CCConfigurator mConfigurator = new CCConfigurator();

    private VideoView.VideoMeasure mVideoMeasure;

    /**
     * This field, mTextScale and mRollupLines are written only by CCConfigurator.commit; onDraw
     * reads the first two and onShowText reads mRollupLines.
     */
    private boolean mScaledTextSize;

    private float mTextScale;

    private boolean mRollupLines;

    private final ClosedCaptionRender mRender = new ClosedCaptionRender()
    {
        @Override
        protected void onShowText(String text)
        {
            synchronized (mLines)
            {
                // Null text clears the captions.
                if (text == null)
                {
                    mLines.clear();
                }
                else
                {
                    // Without roll-up each text replaces what is shown; with roll-up the new lines
                    // are added below the old ones.
                    if (!mRollupLines)
                    {
                        mLines.clear();
                    }
                    for (String line : text.split("\n"))
                    {
                        mLines.add(line);
                    }
                    while (mLines.size() > ROLLUP_LINES)
                    {
                        mLines.removeFirst();
                    }
                }
            }
            // Outside the lock; postInvalidate only queues a redraw and can be called from any
            // thread.
            postInvalidate();
        }
    };

    public VideoClosedCaptionDrawer(Context context)
    {
        super(context);
        // Applies the default style (white text on black, scaled size, ratio 1, no edge, no
        // roll-up), so onDraw has a configured paint from the start.
        mConfigurator.commit();
    }

    void setVideoMeasure(VideoView.VideoMeasure videoMeasure)
    {
        mVideoMeasure = videoMeasure;
    }

    public ClosedCaptionRender getRender()
    {
        return mRender;
    }

    public CCConfigurator getConfiguration()
    {
        return mConfigurator;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Measures exactly like the video surface, so the captions sit inside the video rectangle;
        // this throws if setVideoMeasure has not been called.
        mVideoMeasure.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(mVideoMeasure.getMeasuredWidth(), mVideoMeasure.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        synchronized (mLines)
        {
            // Returns early with nothing drawn when there are no lines.
            if (mLines.isEmpty())
            {
                return;
            }
            final float height = getHeight();
            // Scaled mode ties the text size to the view height and fixed mode uses 20 pixels; the
            // ratio multiplies either, and the size never drops below 1. For example, with height
            // 300, scaled mode, ratio 1 and three lines: size 20, line height 25, baselines at 300
            // - 50 - 10 = 240, then 265 and 290.
            final float base = mScaledTextSize ? height / 15f : 20f;
            final float textSize = Math.max(base * mTextScale, 1f);
            mTextPaint.setTextSize(textSize);
            final float lineHeight = textSize * 1.25f;
            float y = height - lineHeight * (mLines.size() - 1) - textSize / 2f;
            for (String line : mLines)
            {
                final float width = mTextPaint.measureText(line);
                final float x = (getWidth() - width) / 2f;
                // The box pads 4 pixels left and right and runs from one text size above the
                // baseline to a quarter below it. It is drawn before the text, so it sits behind
                // it.
                canvas.drawRect(x - 4f, y - textSize, x + width + 4f, y + textSize / 4f, mBackgroundPaint);
                canvas.drawText(line, x, y, mTextPaint);
                y += lineHeight;
            }
        }
    }

    /**
     * A text shadow of TextView.setShadowLayer.
     */
    public static class ShadowLayer
    {
        /**
         * Package-private, read by set and apply.
         */
        final float radius;
        final float dx;
        final float dy;
        final int color;

        public ShadowLayer(float radius, float dx, float dy, int color)
        {
            this.radius = radius;
            this.dx = dx;
            this.dy = dy;
            this.color = color;
        }

        /**
         * A null layer clears the shadow.
         */
        public static void set(TextView view, ShadowLayer layer)
        {
            // A zero radius with a transparent colour removes any shadow the view had.
            if (layer == null)
            {
                view.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT);
            }
            else
            {
                view.setShadowLayer(layer.radius, layer.dx, layer.dy, layer.color);
            }
        }

        void apply(Paint paint)
        {
            paint.setShadowLayer(radius, dx, dy, color);
        }
    }

    /**
     * Caption style. The setters take effect at commit().
     */
    public class CCConfigurator
    {
        private Typeface mTypeface;
        private int mTextColor = Color.WHITE;
        private int mBackgroundColor = Color.BLACK;
        private int mTextSizeMode = 2;
        private int mTextEdge;
        private boolean mRollup;
        private float mTextRatio = 1f;

        public CCConfigurator setTextTypeface(Typeface typeface)
        {
            mTypeface = typeface;
            return this;
        }

        public CCConfigurator setTextColor(int color)
        {
            mTextColor = color;
            return this;
        }

        public CCConfigurator setBackgroundColor(int color)
        {
            mBackgroundColor = color;
            return this;
        }

        /**
         * 2 scales the text with the video height; 1 keeps a fixed size.
         */
        public CCConfigurator setTextSizeMode(int mode)
        {
            mTextSizeMode = mode;
            return this;
        }

        /**
         * 0 none, 1 drop shadow, 2 outline, 3 depressed, 4 raised.
         */
        public CCConfigurator setTextEdge(int edge)
        {
            mTextEdge = edge;
            return this;
        }

        public CCConfigurator setRollup(boolean rollup)
        {
            mRollup = rollup;
            return this;
        }

        public CCConfigurator setTextRatio(float ratio)
        {
            mTextRatio = ratio;
            return this;
        }

        public void commit()
        {
            // Any mode other than 2 gives the fixed 20-pixel base.
            mScaledTextSize = mTextSizeMode == 2;
            mTextScale = mTextRatio;
            mRollupLines = mRollup;

            final TextPaint paint = mTextPaint;
            paint.setTypeface(mTypeface);
            paint.setColor(mTextColor);
            // Clears the previous edge first, so switching edges never leaves both a shadow and a
            // mask filter; edge 0 or any unlisted value gives plain text.
            paint.clearShadowLayer();
            paint.setMaskFilter(null);
            switch (mTextEdge)
            {
                case 1:
                    DROP_SHADOW.apply(paint);
                    break;
                case 2:
                    OUTLINE_SHADOW.apply(paint);
                    break;
                case 3:
                    paint.setMaskFilter(DEPRESSED_FILTER);
                    break;
                case 4:
                    paint.setMaskFilter(RAISED_FILTER);
                    break;
            }
            mBackgroundPaint.setColor(mBackgroundColor);
            // Uses invalidate, which must run on the UI thread, unlike the postInvalidate in
            // onShowText.
            invalidate();
        }
    }
}
