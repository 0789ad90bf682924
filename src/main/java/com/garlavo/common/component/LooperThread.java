/*
 * Starts one HandlerThread per instance, each named LooperThread, and binds a Handler to its
 * looper so posted work runs in order on that thread.
 */
package com.garlavo.common.component;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A background thread with its own looper, started on construction. Messages sent through
 * {@link #getHandler()} reach the given callback on that thread.
 */
public class LooperThread {

    private final HandlerThread mThread;

    private final Handler mHandler;

    public LooperThread(Handler.Callback callback) {
        mThread = new HandlerThread("LooperThread");
        mThread.start();
        // getLooper waits until the thread's looper is prepared.
        mHandler = new Handler(mThread.getLooper(), callback);
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Ends the looper; messages still queued are discarded, not handled.
     */
    public boolean quit() {
        return mThread.quit();
    }
}
