/*
 * Tablet variant of the week chooser: it gives the base class the tablet week item layout and the
 * tablet plain or selected week backgrounds.
 */
package com.garlavo.android.nfl.shaw.library.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.garlavo.android.nfl.shaw.R;

public class WeekChooserView_Shaw_Tablet extends WeekChooserView_Shaw_Base {
	public WeekChooserView_Shaw_Tablet(Context context) {
		super(context);
	}

	public WeekChooserView_Shaw_Tablet(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    protected int getWeekLayout() {
        return R.layout.nl_item_week_chooser_screen_week_tablet;
    }

	@Override
	protected int getWeekBackgroundDrawbale(boolean selected) {
        // setChosen in the base class calls this with true for the highlighted week and false for
        // the rest.
        return selected ? R.drawable.nl_comp_week_chooser_popup_week_background_selected_tablet : R.drawable.nl_comp_week_chooser_popup_week_background_tablet;
	}
}
