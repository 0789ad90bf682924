/*
 * Scrub bar that differs from the base only in its tiled background drawable;
 * getBarBackgroundResource runs inside the base constructor, so it must not rely on subclass
 * fields.
 */
package com.garlavo.media.nfl.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.garlavo.media.nfl.R;

public class BigPlayBar_Tablet extends BigPlayBar_Base {

    public BigPlayBar_Tablet(Context context) {
        super(context);
    }


    public BigPlayBar_Tablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public BigPlayBar_Tablet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected int getBarBackgroundResource() {
        return R.drawable.m_player_bigplay_background_tablet;
    }

}
