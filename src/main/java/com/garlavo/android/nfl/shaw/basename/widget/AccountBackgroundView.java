/*
 * Phone variant of the scaled account background. It only gives the base class the phone drawable
 * and the two button-band offsets, which the base reads once while it is being constructed.
 */
package com.garlavo.android.nfl.shaw.basename.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.garlavo.android.nfl.shaw.R;

public class AccountBackgroundView extends AccountBackgroundView_Base {

    public AccountBackgroundView(Context context) {
        super(context);
    }

    public AccountBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountBackgroundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This is called from the base constructor, so it can only use the resources passed in and not
     * any field set by this class.
     */
    @Override
    protected Drawable getBackgroundFixer(Resources resources) {
        return resources.getDrawable(R.drawable.shaw_account_panel_background);
    }

    @Override
    protected int getButtonsTop(Resources resources) {
        return resources.getDimensionPixelSize(R.dimen.shaw_account_panel_buttons_top);
    }

    @Override
    protected int getButtonsBottom(Resources resources) {
        return resources.getDimensionPixelSize(R.dimen.shaw_account_panel_buttons_bottom);
    }
}
