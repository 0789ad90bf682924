/*
 * Gives the start, end and repeat callbacks of Animation.AnimationListener empty bodies, so a
 * subclass that leaves one out gets no behavior for it.
 */
package com.garlavo.common.component;

import android.view.animation.Animation;

/**
 * An animation listener that does nothing; subclasses override only the callbacks they need.
 */
public abstract class AbstractAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
