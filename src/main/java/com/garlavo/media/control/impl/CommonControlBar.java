/*
 * A LinearLayout control bar that is on screen only when three flags hold: the caller's show/hide
 * choice, an external requested-visible flag and a supported flag. show and hide set the first
 * flag and can run an animation supplied from XML or code. setRequestedVisible and setSupported go
 * through updateShowable, which shows the bar again or hides it at once. Hiding completes in
 * finishHiding, either immediately or from the hide animation's end callback, and that callback is
 * ignored while a running animation is being cleared. A registered listener hears onStartShowing
 * before the bar becomes visible and onFinishHiding after it turns GONE.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.assist.StyleableManager;

public class CommonControlBar extends LinearLayout implements VideoController.ControlBar
{

    /**
     * Names the styleable whose m_supported, m_showAnimation and m_hideAnimation attributes
     * initStyleable reads.
     */
    private static final StyleableManager.StyleableCreator CREATOR = new StyleableManager.StyleableCreator()
    {
        @Override
        protected String styleable()
        {
            return "M_CommonControlBar";
        }
    };

    /**
     * The caller's last show/hide choice; it is kept even while the bar cannot show, so
     * updateShowable can restore it later.
     */
    private boolean mShowing;
    private boolean mRequestedVisible;
    private boolean mSupported;
    /**
     * Animation flag from the last show call, reused when updateShowable shows the bar again; hide
     * does not change it.
     */
    private boolean mAnimation;
    /**
     * True only inside tryClearAnimation, so an end callback that clearing fires is ignored.
     */
    private boolean mTempBlockAnimationEndListener;
    private Animation mShowAnimation;
    private Animation mHideAnimation;
    private OnControlBarChangeListener mOnControlBarChangeListener;

    private final Animation.AnimationListener mShowAnimationListener = new Animation.AnimationListener()
    {
        @Override
        public void onAnimationStart(final Animation animation)
        {
            if (!isShowing())
            {
                // do nothing.
            }
        }

        @Override
        public void onAnimationRepeat(final Animation animation)
        {
            // do nothing.
        }

        @Override
        public void onAnimationEnd(final Animation animation)
        {
            // do nothing.
        }
    };

    private final Animation.AnimationListener mHideAnimationListener = new Animation.AnimationListener()
    {
        @Override
        public void onAnimationStart(final Animation animation)
        {
            // do nothing.
        }

        @Override
        public void onAnimationRepeat(final Animation animation)
        {
            // do nothing.
        }

        @Override
        public void onAnimationEnd(final Animation animation)
        {
            // Skipping this while clearing stops a hide animation cancelled by a new show or hide
            // from making the bar GONE or notifying the listener.
            if (!mTempBlockAnimationEndListener)
            {
                finishHiding();
            }
        }
    };

    public CommonControlBar(Context context)
    {
        super(context);
        initialize(context, null);
    }

    public CommonControlBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs)
    {
        // All three flags start true, so a new bar is visible and isShowing returns true until
        // told otherwise.
        mShowing = true;
        mRequestedVisible = true;
        mSupported = true;

        initStyleable(context, attrs);

        // A clickable bar consumes touches that land on it instead of letting them reach views
        // behind it.
        setClickable(true);
        setAnimationCacheEnabled(false);
    }

    private void initStyleable(Context context, AttributeSet attrs)
    {
        if (attrs == null)
        {
            return;
        }

        final StyleableManager manager = CREATOR.create(context);
        if (manager == null)
        {
            return;
        }

        final TypedArray a = context.obtainStyledAttributes(attrs, manager.array, 0, 0);

        int index = manager.getAttributeIndex("m_supported");
        // An index of -1 means the styleable lacks this attribute, so the default set in
        // initialize stays.
        if (index != -1)
        {
            mSupported = a.getBoolean(index, mSupported);
        }

        index = manager.getAttributeIndex("m_showAnimation");
        if (index != -1)
        {
            // -1 marks an attribute that is absent from the XML, in which case no animation is
            // loaded.
            final int showAnimation = a.getResourceId(index, -1);
            if (showAnimation != -1)
            {
                setShowAnimation(showAnimation);
            }
        }

        index = manager.getAttributeIndex("m_hideAnimation");
        if (index != -1)
        {
            final int hideAnimation = a.getResourceId(index, -1);
            if (hideAnimation != -1)
            {
                setHideAnimation(hideAnimation);
            }
        }

        a.recycle();
    }

    @Override
    public void setRequestedVisible(final boolean visible)
    {
        // Only a real change re-evaluates visibility, so repeated calls with the same value do
        // nothing.
        if (mRequestedVisible != visible)
        {
            mRequestedVisible = visible;
            updateShowable();
        }
    }

    @Override
    public boolean isSupported()
    {
        return mSupported;
    }

    /**
     * True only when the caller chose to show and the bar is both requested visible and supported;
     * finishHiding needs this to be false before it hides.
     */
    @Override
    public boolean isShowing()
    {
        return mShowing && mRequestedVisible && isSupported();
    }

    @Override
    public void setSupported(final boolean supported)
    {
        if (mSupported != supported)
        {
            mSupported = supported;
            updateShowable();
        }
    }

    @Override
    public void show(final boolean animation)
    {
        // Clearing first cancels a running hide animation without letting its end callback hide
        // the bar again.
        tryClearAnimation();
        mShowing = true;
        mAnimation = animation;
        // When the bar cannot show, only the choice is recorded; updateShowable calls show again
        // once both flags allow it.
        if (isShowable())
        {
            startShowing();
            setVisibility(VISIBLE);
            tryStartAnimation(mShowAnimation, animation);
        }
    }

    @Override
    public void hide(final boolean animation)
    {
        tryClearAnimation();
        mShowing = false;
        // If the bar cannot show anyway there is nothing to animate, so it is hidden at once.
        if (!isShowable())
        {
            finishHiding();
        }
        else
        {
            // With no hide animation, or with animation false, hiding completes now; otherwise the
            // hide listener completes it when the animation ends.
            if (!tryStartAnimation(mHideAnimation, animation))
            {
                finishHiding();
            }
        }
    }

    @Override
    public void setOnControlBarChangeListener(final OnControlBarChangeListener l)
    {
        mOnControlBarChangeListener = l;
    }

    public void setShowAnimation(final int resId)
    {
        setShowAnimation(AnimationUtils.loadAnimation(getContext(), resId));
    }

    public void setShowAnimation(final Animation showAnimation)
    {
        mShowAnimation = showAnimation;
        if (showAnimation != null)
        {
            showAnimation.setAnimationListener(mShowAnimationListener);
        }
    }

    public void setHideAnimation(final int resId)
    {
        setHideAnimation(AnimationUtils.loadAnimation(getContext(), resId));
    }

    /**
     * The hide listener is attached to the animation object itself, so finishHiding runs when that
     * animation ends.
     */
    public void setHideAnimation(final Animation hideAnimation)
    {
        mHideAnimation = hideAnimation;
        if (hideAnimation != null)
        {
            hideAnimation.setAnimationListener(mHideAnimationListener);
        }
    }

    protected boolean isShowable()
    {
        return mRequestedVisible && isSupported();
    }

    /**
     * Runs after requested-visible or supported changes. Example: with mShowing true,
     * setSupported(false) makes the bar GONE and fires onFinishHiding, and a later
     * setSupported(true) replays show(mAnimation).
     */
    protected void updateShowable()
    {
        if (isShowable())
        {
            if (mShowing)
            {
                show(mAnimation);
            }
        }
        else
        {
            setVisibility(GONE);
            finishHiding();
        }
    }

    private boolean tryStartAnimation(final Animation animation, final boolean isAnimation)
    {
        boolean startAnimation = false;
        if (isAnimation && animation != null)
        {
            // Reset lets the same Animation instance play from its start on every call. The
            // returned value tells hide whether it must finish at once.
            animation.reset();
            startAnimation(animation);
            startAnimation = true;
        }
        return startAnimation;
    }

    private void tryClearAnimation()
    {
        // The finally block restores the flag even if clearAnimation throws.
        mTempBlockAnimationEndListener = true;
        try
        {
            clearAnimation();
        }
        finally
        {
            mTempBlockAnimationEndListener = false;
        }
    }

    private void startShowing()
    {
        if (mOnControlBarChangeListener != null)
        {
            mOnControlBarChangeListener.onStartShowing(this);
        }
    }

    private void finishHiding()
    {
        // The isShowing check stops an end callback that arrives after the bar was shown again
        // from hiding it.
        if (!isShowing())
        {
            setVisibility(GONE);
            if (mOnControlBarChangeListener != null)
            {
                mOnControlBarChangeListener.onFinishHiding(this);
            }
        }
    }

}
