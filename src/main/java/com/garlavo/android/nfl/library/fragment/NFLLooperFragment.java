/*
 * Fragment that owns two message queues, a handler on the main thread and a LooperThread's
 * handler, both created in onActivityCreated with one shared callback. Subclasses post work with
 * sendMessage or sendEmptyMessage, choosing the queue with the main flag. The callback hands each
 * message to handleMainMessage or handleLooperMessage according to the handler it was sent
 * through. onDestroy marks the fragment destroyed and quits the looper thread.
 */
package com.garlavo.android.nfl.library.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.garlavo.common.component.LooperThread;

public abstract class NFLLooperFragment extends Fragment {
    private LooperThread mLooperThread;
    private Handler mHandler;
    private boolean mDestroyed;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDestroyed = false;

        // One callback serves both handlers, and it tells them apart by the message target.
        final HandlerCallback callback = new HandlerCallback();
        mHandler = new Handler(callback);
        // A thread left from an earlier onActivityCreated is quit before a new one replaces it.
        if (mLooperThread != null) {
            mLooperThread.quit();
        }
        mLooperThread = new LooperThread(callback);
    }

    @Override
    public void onDestroy() {
        // Main-thread messages still queued can run after this point, so handlers should check
        // isDestroyed.
        mDestroyed = true;

        mLooperThread.quit();
        super.onDestroy();
    }

    protected void sendMessage(final int what, final Object obj, final boolean main) {
        final Handler handler = getHandler(main);
        handler.sendMessage(handler.obtainMessage(what, obj));
    }

    protected void sendMessage(final Message message, final boolean main) {
        final Handler handler = getHandler(main);
        handler.sendMessage(message);
    }

    protected void sendEmptyMessage(final int what, final boolean main) {
        final Handler handler = getHandler(main);
        handler.sendEmptyMessage(what);
    }

    /**
     * Both handlers exist only after onActivityCreated; calling this earlier yields null or fails.
     */
    protected final Handler getHandler(final boolean main) {
        return main ? mHandler : mLooperThread.getHandler();
    }

    protected final boolean isDestroyed() {
        return mDestroyed;
    }

    protected abstract void handleLooperMessage(final Message data);

    protected abstract void handleMainMessage(final Message data);

    private final class HandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(final Message msg) {
            final boolean main = msg.getTarget() == mHandler;
            if (main) {
                handleMainMessage(msg);
            } else {
                handleLooperMessage(msg);
            }
            return true;
        }
    }
}
