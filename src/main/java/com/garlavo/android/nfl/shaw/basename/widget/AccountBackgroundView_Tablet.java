/*
 * Tablet variant of the scaled account background. It supplies the tablet drawable and button-band
 * offsets, which the base reads once while it is being constructed.
 */
package com.garlavo.android.nfl.shaw.basename.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.garlavo.android.nfl.shaw.R;

public class AccountBackgroundView_Tablet extends AccountBackgroundView_Base {

    public AccountBackgroundView_Tablet(Context context) {
        super(context);
    }

    public AccountBackgroundView_Tablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountBackgroundView_Tablet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Drawable getBackgroundFixer(Resources res) {
        return res.getDrawable(R.drawable.shaw_account_panel_background_tablet);
    }

    /**
     * Both offsets are pixel positions along the unscaled drawable's height. The base scales them
     * by the measured height divided by the drawable height.
     */
    @Override
    protected int getButtonsTop(Resources res) {
        return res.getDimensionPixelSize(R.dimen.shaw_account_panel_buttons_top_tablet);
    }

    @Override
    protected int getButtonsBottom(Resources res) {
        return res.getDimensionPixelSize(R.dimen.shaw_account_panel_buttons_bottom_tablet);
    }

}
