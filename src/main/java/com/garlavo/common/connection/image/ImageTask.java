/*
 * A plain holder filled through the obtain overloads and read by ImageFetcher. Its target, the
 * view or else the indicator, is the key under which the fetcher keeps the one running task. The
 * canceled flag is set by cancel and reset by each execute that queues a load.
 */
package com.garlavo.common.connection.image;

import android.view.View;
import android.widget.ProgressBar;

/**
 * One image to fetch by URL: into its view, or handed to its callback. A later task for the same
 * view, or for the same indicator when there is no view, replaces this one.
 */
public class ImageTask {

    public ImageTaskContext context;

    public String uri;

    public View view;

    public ImageFetchingCallback callback;

    /**
     * Key for tasks without a view, such as one whose callback places the bitmap itself. A task
     * with neither a view nor an indicator is never bound, so it is never replaced.
     */
    public Object indicator;

    ProgressBar progressBar;

    int failBackgroundId;

    volatile boolean canceled;

    public static ImageTask obtain() {
        return new ImageTask();
    }

    public static ImageTask obtain(ImageTaskContext context) {
        ImageTask task = new ImageTask();
        task.context = context;
        return task;
    }

    public static ImageTask obtain(ImageTaskContext context, String uri, View view) {
        ImageTask task = obtain(context);
        task.uri = uri;
        task.view = view;
        return task;
    }

    /**
     * The progress bar shows while the image loads; failBackgroundId is shown when it fails.
     */
    public static ImageTask obtain(ImageTaskContext context, String uri, View view, ProgressBar progressBar,
            int failBackgroundId) {
        ImageTask task = obtain(context, uri, view);
        task.progressBar = progressBar;
        task.failBackgroundId = failBackgroundId;
        return task;
    }

    /**
     * A view wins over the indicator; the result is null when both are null.
     */
    Object target() {
        return view != null ? view : indicator;
    }
}
