/*
 * Draws a popup background with an icon placed along its top edge, horizontally centred on a
 * target view. The background is clipped out where the icon sits and the icon is drawn on top;
 * setIcon and setTarget both recompute the icon bounds, so they can be called in either order.
 */
package com.garlavo.android.nfl.library.component;

import android.graphics.Canvas;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.view.View;

public class PopupBackgroundDrawable extends InsetDrawable
{
    private final int[] mTempLocation = new int[2];

    private Drawable mIcon;
    private int mIconHeight;
    private int mIconWidth;
    private int mIconLocation;

    public PopupBackgroundDrawable(Drawable drawable)
    {
        super(drawable, 0, 0, 0, 0);
    }

    @Override
    public void draw(Canvas canvas)
    {
        if (mIcon != null)
        {
            canvas.save();
            // Clipping with DIFFERENCE keeps the background from showing through transparent parts
            // of the icon.
            canvas.clipRect(mIcon.getBounds(), Region.Op.DIFFERENCE);
            super.draw(canvas);
            canvas.restore();
            mIcon.draw(canvas);
        }
        else
            super.draw(canvas);
    }

    public void setIcon(Drawable drawable)
    {
        if (mIcon != drawable)
        {
            mIcon = drawable;
            if (drawable != null)
            {
                mIconWidth = drawable.getIntrinsicWidth();
                mIconHeight = drawable.getIntrinsicHeight();
                resetBounds();
            }
            else
                mIconHeight = mIconWidth = 0;
        }
    }

    public void setTarget(View anchor)
    {
        if (anchor != null)
        {
            anchor.getLocationOnScreen(mTempLocation);
            // Horizontal centre of the anchor in screen coordinates: an anchor at x 100 with width
            // 40 gives 120, and a 20-wide icon then spans 110 to 130 in resetBounds.
            mIconLocation = mTempLocation[0] + anchor.getWidth() / 2;
        }
        else
            mIconLocation = 0;

        if (mIcon != null)
            resetBounds();
    }

    private void resetBounds()
    {
        int left = mIconLocation - mIconWidth / 2;
        int right = left + mIconWidth;
        int bottom = 0 + mIconHeight;
        mIcon.setBounds(left, 0, right, bottom);
    }
}
