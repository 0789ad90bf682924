/*
 * Concrete scrub bar that only chooses the tiled background drawable; the base class reads its
 * intrinsic size during construction to set the bar's tile width and height.
 */
package com.garlavo.media.nfl.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.garlavo.media.nfl.R;

public class BigPlayBar extends BigPlayBar_Base {

    public BigPlayBar(Context context) {
        super(context);
    }

    public BigPlayBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BigPlayBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getBarBackgroundResource() {
        return R.drawable.m_player_bigplay_background;
    }

}
