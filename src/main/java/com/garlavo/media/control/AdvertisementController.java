/*
 * Holds the player and the running advertisement as protected fields. The bind hooks fill them and
 * the unbind hooks set them back to null, so a subclass must allow for null between an unbind and
 * the next bind.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The overlay VideoView shows while an advertisement runs. It keeps the player and the running
 * advertisement for its subclasses.
 */
public class AdvertisementController extends FrameLayout
{
    protected VideoView mPlayer;

    protected MediaAdvertisement mAdvertisement;

    public AdvertisementController(Context context)
    {
        super(context);
    }

    public AdvertisementController(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * A subclass that overrides a bind or unbind hook should call super, or mPlayer and
     * mAdvertisement fall out of step with it.
     */
    protected void onBindPlayer(VideoView player)
    {
        mPlayer = player;
    }

    protected void onUnbindPlayer()
    {
        mPlayer = null;
    }

    protected void onBindAdvertisement(MediaAdvertisement advertisement)
    {
        mAdvertisement = advertisement;
    }

    protected void onUnbindAdvertisement()
    {
        mAdvertisement = null;
    }
}
