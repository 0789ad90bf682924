/*
 * Implements a checkable LinearLayout that acts as a button opening a PopupWindow and tells a
 * listener when selecting starts and ends. A click calls showPopup. Only when content exists and
 * the popup is shown does the selector become checked and call onStartSelecting. Any dismissal, by
 * the user or by dismissPopup after a rotation, unchecks it and calls onFinishSelecting. The
 * checked state is pushed to every Checkable child and adds state_checked to the drawable state.
 * Popup content comes from XML attributes, the setters, or the lazy createPopupContent hook.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.assist.StyleableManager;

public abstract class CommonBaseSelector extends LinearLayout implements VideoController.Selector, Checkable {

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    /**
     * If create returns null, initStyleable skips every attribute.
     */
    private static final StyleableManager.StyleableCreator CREATOR = new StyleableManager.StyleableCreator() {
        @Override
        protected String styleable() {
            return "M_CommonBaseSelector";
        }
    };

    /**
     * Field initializers run before the constructor body, so both listeners already exist when
     * initialize registers them.
     */
    private final View.OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (showPopup(mPopupWindow)) {
                setChecked(true);
                if (mOnSelectorChangeListener != null) {
                    mOnSelectorChangeListener.onStartSelecting(CommonBaseSelector.this);
                }
            }
        }
    };

    private final PopupWindow.OnDismissListener mOnDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            setChecked(false);
            if (mOnSelectorChangeListener != null) {
                mOnSelectorChangeListener.onFinishSelecting(CommonBaseSelector.this);
            }
        }
    };

    /**
     * Receives the click listener. It is the selector itself unless onFinishInflate finds a child
     * with mButtonId.
     */
    private View mButton;
    private int mButtonId;
    private View mPopupContent;
    private int mPopupContentResource;
    private PopupWindow mPopupWindow;
    private OnSelectorChangeListener mOnSelectorChangeListener;
    private boolean mChecked;
    /**
     * Starts at 0, which differs from portrait (1) and landscape (2), so the first
     * setScreenOrientation call records the value.
     */
    private int mScreenOrientation;

    public CommonBaseSelector(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonBaseSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the children are inflated, so the id lookup can succeed; if no child matches,
        // the selector itself stays the button.
        if (mButtonId != View.NO_ID) {
            mButton = findViewById(mButtonId);
            if (mButton == null) {
                mButton = this;
            }
            mButton.setOnClickListener(mOnClickListener);
        }
    }

    private void initialize(Context context, AttributeSet attrs) {
        // The popup must exist before initStyleable, because its setters write into it.
        this.mPopupWindow = createPopup(context, mOnDismissListener);
        // Kept when m_buttonId is absent in XML, which makes onFinishInflate skip the child
        // lookup.
        this.mButtonId = NO_ID;
        this.mButton = this;
        initStyleable(context, attrs);
        mButton.setOnClickListener(mOnClickListener);

        int orientation = getResources().getConfiguration().orientation;
        // init is true, so startup only records the orientation and dismisses nothing.
        setScreenOrientation(orientation, true);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            StyleableManager creator = CREATOR.create(context);
            if (creator == null) {
                return;
            }
            TypedArray a = context.obtainStyledAttributes(attrs, creator.array, 0, 0);
            int index;
            // getAttributeIndex returns -1 when the styleable lacks the attribute. A resource
            // default of -1 below means the attribute was not set.
            if ((index = creator.getAttributeIndex("m_buttonId")) != -1) {
                mButtonId = a.getResourceId(index, mButtonId);
            }
            if ((index = creator.getAttributeIndex("m_popupAnimationStyle")) != -1) {
                int popupAnimationStyle = a.getResourceId(index, -1);
                if (popupAnimationStyle != -1) {
                    setPopupAnimationStyle(popupAnimationStyle);
                }
            }
            if ((index = creator.getAttributeIndex("m_popupBackground")) != -1) {
                Drawable popupBackground = a.getDrawable(index);
                if (popupBackground != null) {
                    setPopupBackground(popupBackground);
                }
            }
            if ((index = creator.getAttributeIndex("m_popupContentLayout")) != -1) {
                int popupContentLayout = a.getResourceId(index, -1);
                if (popupContentLayout != -1) {
                    setPopupContent(popupContentLayout);
                }
            }
            a.recycle();
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // ViewGroup's other addView overloads route through this one, so each child, inflated ones
        // included, starts with the selector's current checked state.
        onAddingView(child);
        super.addView(child, index, params);
    }

    private void onAddingView(View child) throws IllegalStateException {
        if (child instanceof Checkable) {
            ((Checkable) child).setChecked(mChecked);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setScreenOrientation(newConfig.orientation, false);
    }

    private void setScreenOrientation(int orientation, boolean init) {
        // Only a real change notifies. With portrait 1 recorded, a change to landscape 2 calls
        // onScreenOrientationChanged(true), and a second change to 2 does nothing.
        if (mScreenOrientation != orientation) {
            mScreenOrientation = orientation;
            if (!init) {
                onScreenOrientationChanged(orientation == Configuration.ORIENTATION_LANDSCAPE);
            }
        }
    }

    protected void onScreenOrientationChanged(boolean isLandscape) {
        // An override that skips super leaves an open popup showing after rotation.
        dismissPopup();
    }

    @Override
    public void setChecked(boolean checked) {
        // Calls with an unchanged value return early, so children and drawable state refresh only
        // on a change.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();

            int count = getChildCount();
            View child;
            for (int i = 0; i < count; i++) {
                child = getChildAt(i);
                if (child instanceof Checkable) {
                    ((Checkable) child).setChecked(checked);
                }
            }
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot so mergeDrawableStates has room for state_checked.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setOnSelectorChangeListener(OnSelectorChangeListener l) {
        mOnSelectorChangeListener = l;
    }

    public View getButton() {
        return mButton;
    }

    public void setPopupContent(int resource) {
        // Compared against the last resource id, not the current view, and 0 clears the content.
        // setPopupContent(View) resets the id to 0, so setting the same id again afterwards
        // re-inflates it.
        if (mPopupContentResource != resource) {
            mPopupContentResource = resource;
            if (resource != 0) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                // Inflated with no parent, so the root's XML layout params are not applied.
                onPopupContentChanged(inflater.inflate(resource, null));
            } else {
                onPopupContentChanged(null);
            }
        }
    }

    public void setPopupAnimationStyle(int style) {
        mPopupWindow.setAnimationStyle(style);
    }

    public void setPopupBackground(Drawable background) {
        mPopupWindow.setBackgroundDrawable(background);
    }

    public void setPopupContent(View content) {
        // Null clears the content, after which showPopup asks createPopupContent again.
        if (mPopupContent != content) {
            mPopupContentResource = 0;
            onPopupContentChanged(content);
        }
    }

    public View getPopupContent() {
        return mPopupContent;
    }

    /**
     * All content changes pass through here; an override must call super for the popup to receive
     * the view.
     */
    protected void onPopupContentChanged(View content) {
        mPopupContent = content;
        mPopupWindow.setContentView(content);
    }

    protected PopupWindow createPopup(Context context, PopupWindow.OnDismissListener l) {
        PopupWindow popup = new PopupWindow(context);
        // Only the height is fixed here; the width is set to the selector's width each time
        // showPopup runs.
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable lets the popup take the back key, which dismisses it through the dismiss
        // listener.
        popup.setFocusable(true);
        popup.setOnDismissListener(l);
        return popup;
    }

    protected View createPopupContent() {
        return null;
    }

    protected boolean showPopup(PopupWindow popup) {
        boolean result = false;
        View content = mPopupContent;
        // When no content is set, the hook is asked on every show until it returns a view, which
        // is then stored.
        if (content == null) {
            content = createPopupContent();
            if (content != null) {
                onPopupContentChanged(content);
            }
        }
        if (content != null) {
            popup.setWidth(getWidth());
            int[] xy = new int[2];
            getLocationOnScreen(xy);
            Rect rect = new Rect();
            getWindowVisibleDisplayFrame(rect);
            int x = xy[0];
            // With BOTTOM gravity, y counts upward from the bottom, so the popup's bottom edge
            // meets the selector's top. For example, a frame bottom of 1920 and a selector top of
            // 1500 give y = 420.
            int y = rect.bottom - xy[1];
            popup.showAtLocation(this, Gravity.BOTTOM | Gravity.LEFT, x, y);
            result = true;
        }
        // A false result means nothing was shown, so the click handler leaves the selector
        // unchecked and tells no listener.
        return result;
    }

    protected void dismissPopup() {
        // Dismissal runs mOnDismissListener, which unchecks the selector and calls
        // onFinishSelecting.
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
