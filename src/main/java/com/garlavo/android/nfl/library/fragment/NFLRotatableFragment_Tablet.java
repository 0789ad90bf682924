/*
 * Tablet base fragment that shows one content view inline in a container in landscape and inside
 * an anchored popup in portrait. initialize must be called once with the content and the
 * container; it builds the popup and places the content for the current orientation. Configuration
 * changes call onOrientationChanged, which detaches the content, closes the popup and reparents
 * the content for the new orientation. togglePopup calls made before initialize are remembered and
 * replayed by initialize.
 */
package com.garlavo.android.nfl.library.fragment;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.PopupWindow;

import com.garlavo.android.nfl.library.bean.WeeklyGames;
import com.garlavo.android.nfl.library.component.PopupBackgroundDrawable;
import com.garlavo.android.nfl.shaw.R;

public abstract class NFLRotatableFragment_Tablet extends NFLFragment {
    private View mContent;
    private PopupWindow mPopupWindow;
    private ViewGroup mContentContainer;
    private PopupBackgroundDrawable mPopupBackgroundDrawable;
    private boolean mInitialized;
    private boolean mHorizontal;
    private boolean mRequestShow;
    private View mTarget;

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onOrientationChanged(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public void setFullScreenScheduleChanged(final WeeklyGames schedule,
            final Boolean hasRedzoneLive) {
    }

    public void setFullScreen(final boolean fullscreen, final Object data) {
    }

    /**
     * Before initialize, each call flips a pending request, so two calls cancel out; in landscape
     * the call does nothing.
     */
    public void togglePopup(final View view) {
        if (!mInitialized) {
            mTarget = view;
            mRequestShow = !mRequestShow;
        } else if (!mHorizontal) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            } else {
                mPopupBackgroundDrawable.setTarget(view);

                final int[] location = new int[2];
                view.getLocationOnScreen(location);
                // The popup is placed flush left with its top at the anchor's bottom edge: an
                // anchor at screen y 200 with height 50 gives y 250.
                mPopupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0,
                        location[1] + view.getHeight());
            }
        }
    }

    /**
     * Requires initialize to have run, because the popup does not exist before it.
     */
    public void hidePopup() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    protected void onPopupDismissed() {
    }

    /**
     * A second call throws IllegalAccessError.
     */
    protected void initialize(final View content, final ViewGroup contentContainer) {
        if (mInitialized) {
            throw new IllegalAccessError("Initialize can be called only one time.");
        }

        mInitialized = true;
        mContent = content;
        mContentContainer = contentContainer;

        final Resources resources = getResources();
        mPopupBackgroundDrawable = new PopupBackgroundDrawable(resources.getDrawable(R.drawable.nl_rotatable_popup_background_tablet));
        mPopupBackgroundDrawable.setIcon(resources.getDrawable(R.drawable.nl_rotatable_popup_background_icon_tablet));

        mPopupWindow = new PopupWindow(getActivity());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setWidth(resources.getDimensionPixelSize(R.dimen.nl_rotatable_popup_w_tablet));
        mPopupWindow.setHeight(resources.getDimensionPixelSize(R.dimen.nl_rotatable_popup_h_tablet));
        mPopupWindow.setBackgroundDrawable(mPopupBackgroundDrawable);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                NFLRotatableFragment_Tablet.this.onPopupDismissed();
            }
        });

        // The current orientation is applied right away, so the content is placed before any
        // pending toggle is replayed.
        onOrientationChanged(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

        // The pending request is replayed with the stored anchor, and the anchor reference is then
        // dropped.
        if (mRequestShow) {
            togglePopup(mTarget);
        }
        mTarget = null;
    }

    protected void onOrientationChanged(final boolean horizontal) {
        if (mInitialized) {
            mHorizontal = horizontal;
            // A view can have only one parent, so the content is removed from the container or
            // popup holding it before it is added again.
            final ViewParent parent = mContent.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mContent);
            }

            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }

            // In landscape the content goes into the visible container; in portrait the container
            // is hidden and the content becomes the popup's view.
            if (horizontal) {
                mContentContainer.addView(mContent);
                mContentContainer.setVisibility(View.VISIBLE);
            } else {
                mContentContainer.setVisibility(View.GONE);

                mPopupWindow.setContentView(mContent);
            }
        }
    }
}
