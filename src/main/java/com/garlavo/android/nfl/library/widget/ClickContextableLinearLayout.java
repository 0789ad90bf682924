/*
 * Blocks touch handling while an attached click context reports that clicks are not allowed;
 * otherwise it behaves like a plain LinearLayout.
 */
package com.garlavo.android.nfl.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ClickContextableLinearLayout extends LinearLayout {

    private IClickContext mClickContext;

    @SuppressWarnings("unused")
    public ClickContextableLinearLayout(final Context context) {
        super(context);
    }

    public ClickContextableLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When blocked, it returns false without calling super, so no press or click handling
        // runs. With no context set, it always defers to super.
        return !(mClickContext != null && !mClickContext.isClickable()) && super.onTouchEvent(event);

    }

    public void setClickContext(final IClickContext clickContext) {
        mClickContext = clickContext;
    }

    public interface IClickContext {
        boolean isClickable();
    }
}
