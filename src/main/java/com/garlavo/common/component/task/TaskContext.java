/*
 * Keeps a list of the tasks started under it and the flags those tasks check: paused holds back
 * results and reruns, and destroyed refuses new starts until create is called again.
 */
package com.garlavo.common.component.task;

import java.util.ArrayList;

/**
 * Owns the tasks built with it and follows its host's lifecycle: while paused, results and
 * refreshes are held back until resume; destroy ends every task.
 */
public class TaskContext {

    private final ArrayList<Task<?>> mTasks = new ArrayList<Task<?>>();

    private boolean mPaused;

    private boolean mDestroyed;

    public TaskContext() {
    }

    public void create() {
        mDestroyed = false;
        mPaused = false;
    }

    public void resume() {
        mPaused = false;
        // Iterates a copy because a resumed task may start a run, which calls add on this list.
        for (Task<?> task : new ArrayList<Task<?>>(mTasks)) {
            task.onContextResumed();
        }
    }

    public void pause() {
        mPaused = true;
    }

    public void destroy() {
        mDestroyed = true;
        for (Task<?> task : new ArrayList<Task<?>>(mTasks)) {
            task.destroy();
        }
        mTasks.clear();
    }

    boolean isPaused() {
        return mPaused;
    }

    boolean isDestroyed() {
        return mDestroyed;
    }

    void add(Task<?> task) {
        // Tasks are added on every start, so this check keeps each one listed once.
        if (!mTasks.contains(task)) {
            mTasks.add(task);
        }
    }
}
