/*
 * Lets another object decide whether the image draws: draw asks the context on every pass and
 * skips the whole draw, background included, when it reports anything but VISIBLE, while measuring
 * and layout are unaffected.
 */
package com.garlavo.android.nfl.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image that is drawn only while its visibility context reports {@link #VISIBLE}; otherwise it
 * keeps its place, as if invisible. With no context it draws as usual. Invalidating the view, or a
 * parent that redraws it, applies a change of the context.
 */
public class VisibilityContextableView extends ImageView {

    private IVisibilityContext mVisibilityContext;

    public VisibilityContextableView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mVisibilityContext == null || mVisibilityContext.getVisibility() == VISIBLE) {
            super.draw(canvas);
        }
    }

    public void setVisibilityContext(final IVisibilityContext visibilityContext) {
        mVisibilityContext = visibilityContext;
        // Redraws right away so the new context applies without waiting for another invalidation.
        invalidate();
    }

    public interface IVisibilityContext {
        int getVisibility();
    }
}
