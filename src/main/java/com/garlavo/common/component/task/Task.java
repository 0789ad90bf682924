/*
 * Runs a subclass's fetch on a shared pool and hands the outcome back on the main thread, once or
 * again and again at a fixed interval. Each start takes a new generation number, and results of an
 * older generation are discarded on arrival; this is how execute, refresh and destroy cancel a run
 * without interrupting it. While the owning TaskContext is paused, a finished result or a due
 * rerun is held until onContextResumed replays it.
 */
package com.garlavo.common.component.task;

import android.os.Handler;
import android.os.Looper;

import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Work done off the main thread for a {@link TaskContext}. {@link #onPreExecute} runs on the
 * calling thread, {@link #doInBackground} on a worker, and {@link #onPostExecute} or
 * {@link #onError} on the main thread. The boolean handed to the callbacks is false for the
 * first run and true for the periodic reruns of {@link #refresh(long)}.
 */
public abstract class Task<Result> {

    /**
     * Cached pool: a new thread is made when none is idle and idle ones are reused; daemon threads
     * do not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "Task");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Results, errors and reruns are all posted to the main looper, whatever thread started the
     * task.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * May be null; then nothing is held on pause and starts are never refused.
     */
    private final TaskContext mContext;

    /** Bumped by every start and by destroy; a run of an older generation is dropped. */
    private int mGeneration;

    /** The rerun interval, or -1 for a single run. */
    private long mInterval = -1;

    /** A finished run's callbacks, held while the context is paused. */
    private Runnable mHeldDelivery;

    /** A rerun that fell due while the context was paused. */
    private boolean mHeldRerun;

    /**
     * Posted after each delivery of a periodic task; if the context is paused when it fires, it
     * only marks the rerun as held.
     */
    private final Runnable mRerun = new Runnable() {
        @Override
        public void run() {
            if (mContext != null && mContext.isPaused()) {
                mHeldRerun = true;
            } else {
                start(true);
            }
        }
    };

    public Task(TaskContext context) {
        mContext = context;
    }

    /**
     * Runs once. A run still going is dropped.
     */
    public void execute() {
        // stop bumps the generation, so a result still in flight from an earlier run no longer
        // matches and is discarded.
        stop();
        mInterval = -1;
        start(false);
    }

    public void refresh(long intervalMillis) {
        refresh(intervalMillis, true);
    }

    /**
     * Runs now when {@code immediately}, else after the interval, then again every
     * {@code intervalMillis} for as long as {@link #refreshable} allows.
     */
    public void refresh(long intervalMillis, boolean immediately) {
        stop();
        // A negative interval becomes 0, so each rerun is posted with no delay after the delivery
        // before it.
        mInterval = Math.max(0, intervalMillis);
        if (immediately) {
            start(false);
        } else {
            mHandler.postDelayed(mRerun, mInterval);
        }
    }

    /**
     * Drops the run going on, the pending rerun and any held result; the task can be started
     * again.
     */
    public void destroy() {
        stop();
        mInterval = -1;
    }

    protected abstract boolean onPreExecute(boolean refresh);

    protected abstract Result doInBackground() throws NotFoundException, ConnectionException, ParserException;

    protected abstract void onError(TaskError error, boolean refresh);

    protected abstract void onPostExecute(Result result, boolean refresh);

    /**
     * Whether a periodic task runs again after this run; result is null when the run failed.
     */
    protected boolean refreshable(Result result, TaskError error) {
        return true;
    }

    /**
     * Whether a result goes to onPostExecute; one that does not goes to onError as
     * DATA_NOT_FOUND.
     */
    protected boolean validate(Result result) {
        return result != null;
    }

    /**
     * Replays at most one thing: a held result, which may then schedule the next rerun, or else a
     * held rerun, started as a refresh.
     */
    void onContextResumed() {
        Runnable delivery = mHeldDelivery;
        mHeldDelivery = null;
        if (delivery != null) {
            delivery.run();
        } else if (mHeldRerun) {
            mHeldRerun = false;
            start(true);
        }
    }

    private void stop() {
        // Invalidates whatever run is in flight; its posted result will find a different
        // generation.
        mGeneration++;
        mHandler.removeCallbacks(mRerun);
        mHeldDelivery = null;
        mHeldRerun = false;
    }

    private void start(final boolean refresh) {
        if (mContext != null) {
            if (mContext.isDestroyed()) {
                return;
            }
            // Registers on every start, so the context can pause or destroy this task; add ignores
            // repeats.
            mContext.add(this);
        }
        // Returning false skips the run and schedules no rerun, so a periodic task stops here
        // until it is started again.
        if (!onPreExecute(refresh)) {
            return;
        }
        // Example: execute gives generation 2 after stop made it 1; a second execute before the
        // result makes 3 then 4, so the first result, carrying 2, is dropped.
        final int generation = ++mGeneration;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                TaskError error = null;
                try {
                    result = doInBackground();
                } catch (ConnectionException e) {
                    error = TaskError.CONNECTION_ERROR;
                } catch (NotFoundException e) {
                    error = TaskError.DATA_NOT_FOUND;
                } catch (Exception e) {
                    // Any other exception, ParserException and runtime failures included, is
                    // reported as a parse error instead of ending the worker.
                    error = TaskError.DATA_PARSE_ERROR;
                }
                final Result finalResult = result;
                final TaskError finalError = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != mGeneration) {
                            return;
                        }
                        Runnable delivery = new Runnable() {
                            @Override
                            public void run() {
                                deliver(finalResult, finalError, refresh);
                            }
                        };
                        // Pause is checked when the result reaches the main thread, not when the
                        // run began.
                        if (mContext != null && mContext.isPaused()) {
                            mHeldDelivery = delivery;
                        } else {
                            delivery.run();
                        }
                    }
                });
            }
        });
    }

    private void deliver(Result result, TaskError error, boolean refresh) {
        final int generation = mGeneration;
        if (error == null && !validate(result)) {
            error = TaskError.DATA_NOT_FOUND;
        }
        if (error != null) {
            // Nulled so refreshable sees null for every failure, including a non-null result
            // rejected by validate.
            result = null;
            onError(error, refresh);
        } else {
            onPostExecute(result, refresh);
        }
        // A callback that restarted or destroyed the task has already set what comes next.
        if (generation == mGeneration && mInterval >= 0 && refreshable(result, error)) {
            mHandler.postDelayed(mRerun, mInterval);
        }
    }
}
