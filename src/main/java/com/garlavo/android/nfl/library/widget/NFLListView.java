/*
 * ListView that ignores item clicks on disabled row views. While
 * NFLAdobePassConfigration.isUsingAdobepass() is true, it does not handle move events, so the list
 * does not drag-scroll.
 */
package com.garlavo.android.nfl.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.garlavo.android.nfl.library.adobepass.NFLAdobePassConfigration;

public class NFLListView extends ListView {
	public NFLListView(Context context) {
		super(context);
	}

	public NFLListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NFLListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	public boolean performItemClick(View view, int position, long id) {	
		// Returning false here means no item-click listener runs for a disabled row.
		if(!view.isEnabled()){
			return false;
		}
		return super.performItemClick(view, position, id);
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE && NFLAdobePassConfigration.isUsingAdobepass()) {
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
