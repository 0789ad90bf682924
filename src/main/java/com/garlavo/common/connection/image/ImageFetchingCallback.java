/*
 * onFetchingStarted is sent only when a load is queued, so a memory hit goes straight to
 * onFetchingCompleted.
 */
package com.garlavo.common.connection.image;

import android.graphics.Bitmap;

/**
 * Hears how an {@link ImageTask} goes, on the main thread. A task with a callback leaves its view
 * to the callback.
 */
public interface ImageFetchingCallback {

    void onFetchingStarted(ImageTask task);

    /**
     * errorCode is 1 when the image could not be loaded and 2 when the bytes are no image.
     */
    void onFetchingFailed(ImageTask task, int errorCode);

    void onFetchingCompleted(ImageTask task, Bitmap result);

    void onFetchingCanceled(ImageTask task);
}
