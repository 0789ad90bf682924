/*
 * Base dialog fragment that ties a task context and an image task context to the dialog's
 * lifecycle and exposes paused and destroyed flags for work that must check them. Both contexts
 * are created in onActivityCreated and destroyed in onDestroy. The task context follows resume and
 * pause, while the image context also follows start and stop. Images are loaded through themed,
 * temporary or persistent fetchers using tasks bound to the image context. BaseTask subclasses run
 * on this fragment's task context unless the caller passes another one.
 */
package com.garlavo.android.nfl.shaw.library.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ProgressBar;

import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.connection.image.ImageTaskContext;

public class NFLBaseDialogFragment extends DialogFragment {

    /**
     * Both flags start true, so the fragment reports paused and destroyed until onResume and
     * onActivityCreated clear them.
     */
    private boolean mPaused = true;
    private boolean mDestroyed = true;
    private final TaskContext mTaskContext = new TaskContext();
    private final ImageTaskContext mImageTaskContext = new ImageTaskContext();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The contexts are created here, after the activity exists, rather than in onCreate.
        this.mDestroyed = false;
        this.mTaskContext.create();
        this.mImageTaskContext.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the image context follows onStart and onStop; the task context reacts just to
        // resume, pause and hide.
        this.mImageTaskContext.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mPaused = false;
        this.mTaskContext.resume();
        this.mImageTaskContext.resume();
    }

    @Override
    public void onPause() {
        // Contexts are paused and the flag set before the superclass pause runs.
        this.mTaskContext.pause();
        this.mImageTaskContext.pause();
        this.mPaused = true;
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.mImageTaskContext.stop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding pauses tasks and sets the paused flag just like onPause, so isPaused also
        // reflects visibility.
        if (hidden) {
            this.mImageTaskContext.hide();
            this.mTaskContext.pause();
            this.mPaused = true;
        } else {
            this.mImageTaskContext.show();
            this.mTaskContext.resume();
            this.mPaused = false;
        }
    }

    @Override
    public void onDestroy() {
        // Contexts are torn down before the superclass destroy, and isDestroyed returns true
        // afterwards.
        this.mTaskContext.destroy();
        this.mImageTaskContext.destroy();
        this.mDestroyed = true;
        super.onDestroy();
    }

    public TaskContext getTaskContext() {
        return this.mTaskContext;
    }

    public boolean isPaused() {
        return this.mPaused;
    }

    public boolean isDestroyed() {
        return this.mDestroyed;
    }

    public ImageTaskContext getImageTaskContext() {
        return this.mImageTaskContext;
    }

    public ImageTask obtainImageTask() {
        // The task is bound to this fragment's image context, so that context's lifecycle governs
        // it.
        return ImageTask.obtain(this.mImageTaskContext);
    }

    public void fetchThemedImage(ImageTask task) {
        ImageFetcher.getThemedFetcher().execute(task);
    }

    /**
     * Each string overload builds a task on this fragment's image context and passes it to the
     * matching fetcher.
     */
    public void fetchThemedImage(String url, View view) {
        this.fetchThemedImage(ImageTask.obtain(this.mImageTaskContext, url, view));
    }

    /**
     * The progress bar and the fallback background id are passed unchanged to ImageTask.obtain.
     */
    public void fetchThemedImage(String url, View view, ProgressBar progressBar, int failBackgroundId) {
        this.fetchThemedImage(ImageTask.obtain(this.mImageTaskContext, url, view, progressBar, failBackgroundId));
    }

    public void fetchTemporaryImage(ImageTask task) {
        ImageFetcher.getTemporaryFetcher().execute(task);
    }

    public void fetchTemporaryImage(String url, View view) {
        this.fetchTemporaryImage(ImageTask.obtain(this.mImageTaskContext, url, view));
    }

    public void fetchTemporaryImage(String url, View view, ProgressBar progressBar, int failBackgroundId) {
        this.fetchTemporaryImage(ImageTask.obtain(this.mImageTaskContext, url, view, progressBar, failBackgroundId));
    }

    public void fetchPersistentImage(ImageTask task) {
        ImageFetcher.getPersistentFetcher().execute(task);
    }

    public void fetchPersistentImage(String url, View view) {
        this.fetchPersistentImage(ImageTask.obtain(this.mImageTaskContext, url, view));
    }

    public void fetchPersistentImage(String url, View view, ProgressBar progressBar, int failBackgroundId) {
        this.fetchPersistentImage(ImageTask.obtain(this.mImageTaskContext, url, view, progressBar, failBackgroundId));
    }

    /**
     * An inner class, so the no-argument constructor can use the enclosing fragment's task
     * context; the other constructor accepts any context.
     */
    public abstract class BaseTask<Result> extends Task<Result> {

        public BaseTask() {
            super(mTaskContext);
        }

        public BaseTask(TaskContext context) {
            super(context);
        }
    }
}
