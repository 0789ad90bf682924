/*
 * Phone variant of the week chooser: it gives the base class the week item layout and the plain or
 * selected background for each week entry.
 */
package com.garlavo.android.nfl.shaw.library.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.garlavo.android.nfl.shaw.R;

public class WeekChooserView_Shaw extends WeekChooserView_Shaw_Base {
	public WeekChooserView_Shaw(Context context) {
		super(context);
	}

	public WeekChooserView_Shaw(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    protected int getWeekLayout() {
        return R.layout.nl_item_week_chooser_screen_week;
    }

    @Override
    protected int getWeekBackgroundDrawbale(boolean selected) {
        // setChosen in the base class calls this with true for the highlighted week and false for
        // every other week.
        return selected ? R.drawable.nl_comp_week_chooser_popup_week_background_selected : R.drawable.nl_comp_week_chooser_popup_week_background;
    }
}
