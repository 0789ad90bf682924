/*
 * A VideoView that reads full-screen options from XML attributes and can wait to enter full screen
 * until it is attached to a window. The m_fullScreen attribute or setInitializeFullScreen sets a
 * pending flag, and onAttachedToWindow uses it once. Any explicit setFullScreen call or
 * full-screen change clears the flag first, so a pending request never overrides a later choice.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garlavo.media.control.VideoView;
import com.garlavo.media.control.assist.StyleableManager;

public class CommonVideoView extends VideoView
{
    private static final StyleableManager.StyleableCreator CREATOR = new StyleableManager.StyleableCreator()
    {
        @Override
        protected String styleable()
        {
            return "M_CommonVideoView";
        }
    };

    /**
     * Pending full-screen request, applied at most once on attach.
     */
    private boolean mInitializeFullScreen;

    public CommonVideoView(final Context context)
    {
        super(context);
        initialize(context, null);
    }

    public CommonVideoView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CommonVideoView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(final Context context, final AttributeSet attrs)
    {
        mInitializeFullScreen = false;

        initStyleable(context, attrs);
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

        int index = manager.getAttributeIndex("m_fullScreen");
        if (index != -1)
        {
            mInitializeFullScreen = a.getBoolean(index, mInitializeFullScreen);
        }

        index = manager.getAttributeIndex("m_landscapeFullScreen");
        if (index != -1)
        {
            // These attributes go straight to the superclass setters; absent ones leave its
            // defaults untouched.
            setLandscapeFullScreen(a.getBoolean(index, false));
        }

        index = manager.getAttributeIndex("m_updateSystemUiWhenFullScreen");
        if (index != -1)
        {
            setUpdateSystemUiWhenFullscreen(a.getBoolean(index, false));
        }

        index = manager.getAttributeIndex("m_fullScreenOrientation");
        if (index != -1)
        {
            // The XML enum value picks an ActivityInfo orientation. A value outside 0 to 4 leaves
            // the orientation unchanged, and a missing value falls back to 0, which is
            // unspecified.
            final int orientationEnum = a.getInt(index, 0);
            switch (orientationEnum)
            {
                case 0:
                    setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;

                case 1:
                    setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;

                case 2:
                    setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;

                case 3:
                    setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;

                case 4:
                    setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            }
        }

        a.recycle();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Cleared before setFullScreen is called so the request fires only once, even if the view
        // is detached and attached again.
        if (mInitializeFullScreen)
        {
            mInitializeFullScreen = false;
            setFullScreen(true);
        }
    }

    @Override
    public void setFullScreen(boolean isFullScreen)
    {
        // An explicit call replaces any pending request, whether it enters or leaves full screen.
        mInitializeFullScreen = false;
        super.setFullScreen(isFullScreen);
    }

    @Override
    protected void onFullScreenChanged(boolean fullScreen)
    {
        // Also cleared when full screen changes by other paths, so a later attach does not switch
        // it back.
        mInitializeFullScreen = false;
        super.onFullScreenChanged(fullScreen);
    }

    public void setInitializeFullScreen(boolean isFullScreen)
    {
        // Takes effect only on the next attach to a window; on a view that is already attached it
        // waits until then.
        mInitializeFullScreen = isFullScreen;
    }

}
