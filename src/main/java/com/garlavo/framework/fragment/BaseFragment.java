/*
 * Forwards each fragment lifecycle step to two task contexts and keeps paused and destroyed flags
 * that callers can poll. Hiding a fragment with a transaction doesn't pause it, so onHiddenChanged
 * pauses and resumes by hand. BaseTask lets subclasses make tasks tied to this fragment's context.
 */
package com.garlavo.framework.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.connection.image.ImageTaskContext;

/**
 * Fragment that ties a TaskContext and an ImageTaskContext to its own lifecycle: created in
 * onActivityCreated, paused and resumed with it (and when hidden or shown), destroyed in onDestroy.
 */
public class BaseFragment extends Fragment {

    /** Both start true: paused and destroyed until onResume and onActivityCreated run. */
    private boolean mPaused = true;
    private boolean mDestroyed = true;
    /**
     * Final and made along with the fragment, so getTaskContext returns the same object before and
     * after onActivityCreated calls create.
     */
    private final TaskContext mTaskContext = new TaskContext();
    private final ImageTaskContext mImageTaskContext = new ImageTaskContext();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDestroyed = false;
        mTaskContext.create();
        mImageTaskContext.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the image context follows start and stop; the task context follows just resume and
        // pause.
        mImageTaskContext.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPaused = false;
        mTaskContext.resume();
        mImageTaskContext.resume();
    }

    @Override
    public void onPause() {
        // The contexts pause before super.onPause and resume after super.onResume, so they run
        // only while the fragment is fully active.
        mTaskContext.pause();
        mImageTaskContext.pause();
        mPaused = true;
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mImageTaskContext.stop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The image context gets hide(), not pause(), while the task context is paused just as in
        // onPause.
        if (hidden) {
            mImageTaskContext.hide();
            mTaskContext.pause();
            mPaused = true;
        } else {
            mImageTaskContext.show();
            mTaskContext.resume();
            mPaused = false;
        }
    }

    @Override
    public void onDestroy() {
        // Contexts go before super.onDestroy, so no task outlives the fragment.
        mTaskContext.destroy();
        mImageTaskContext.destroy();
        mDestroyed = true;
        super.onDestroy();
    }

    public TaskContext getTaskContext() {
        return mTaskContext;
    }

    public ImageTaskContext getImageTaskContext() {
        return mImageTaskContext;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    /** A task bound to this fragment's task context. */
    public abstract class BaseTask<Result> extends Task<Result> {

        public BaseTask() {
            super(mTaskContext);
        }
    }
}
