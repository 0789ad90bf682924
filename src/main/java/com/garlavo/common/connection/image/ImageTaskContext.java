/*
 * Calls to create, start, resume, pause, stop, hide, show and destroy mirror the host's lifecycle
 * by setting flags. deliver, called by ImageFetcher on the main thread, runs a finished image at
 * once, or queues it while paused, stopped or hidden is set. start, resume and show flush the
 * queue in arrival order once all three are clear. The fetcher adds a task when it queues a load
 * and removes it in finish, so mTasks holds the loads destroy must cancel.
 */
package com.garlavo.common.connection.image;

import java.util.ArrayList;

/**
 * Groups the image tasks of one host and follows its lifecycle: while it is paused, stopped or
 * hidden, finished images wait and are shown on resume, start or show; destroy cancels them all.
 */
public class ImageTaskContext {

    private final ArrayList<ImageTask> mTasks = new ArrayList<ImageTask>();

    private final ArrayList<Runnable> mHeld = new ArrayList<Runnable>();

    private boolean mPaused;

    private boolean mStopped;

    private boolean mHidden;

    /**
     * Checked by execute, which then drops new tasks; only create clears it.
     */
    private boolean mDestroyed;

    public ImageTaskContext() {
    }

    public void create() {
        mDestroyed = false;
    }

    public void start() {
        mStopped = false;
        release();
    }

    public void resume() {
        mPaused = false;
        release();
    }

    public void pause() {
        mPaused = true;
    }

    public void stop() {
        mStopped = true;
    }

    public void hide() {
        mHidden = true;
    }

    public void show() {
        mHidden = false;
        release();
    }

    public void destroy() {
        mDestroyed = true;
        mHeld.clear();
        // Held deliveries are cleared first. Each task is then canceled from a copy, because
        // cancel reaches remove and would change mTasks during the loop.
        for (ImageTask task : new ArrayList<ImageTask>(mTasks)) {
            ImageFetcher.cancel(task);
        }
        mTasks.clear();
    }

    boolean isDestroyed() {
        return mDestroyed;
    }

    void add(ImageTask task) {
        mTasks.add(task);
    }

    void remove(ImageTask task) {
        mTasks.remove(task);
    }

    /** Runs the delivery now, or holds it while the host is not showing. */
    void deliver(Runnable delivery) {
        if (mPaused || mStopped || mHidden) {
            mHeld.add(delivery);
        } else {
            delivery.run();
        }
    }

    private void release() {
        if (!mPaused && !mStopped && !mHidden) {
            // Copied and cleared before running, so a delivery that leads to another deliver call
            // never changes the list being walked.
            ArrayList<Runnable> held = new ArrayList<Runnable>(mHeld);
            mHeld.clear();
            for (Runnable delivery : held) {
                delivery.run();
            }
        }
    }
}
