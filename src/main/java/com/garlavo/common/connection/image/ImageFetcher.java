/*
 * Loads images by URL on a three-thread pool and hands them to views or callbacks on the main
 * thread. execute first cancels any older task bound to the same view or indicator. It then either
 * serves a bitmap from the shared memory cache at once, or queues a background load that reads the
 * fetcher's disc folder before the network, decodes the bytes and caches the bitmap. Results come
 * back through the main-thread handler and, when the task has an ImageTaskContext, may wait there
 * until the host shows again. sRunning ties each view or indicator to its one live task, and
 * finish is the single place that unties it, hides the progress bar and drops the task from its
 * context.
 */
package com.garlavo.common.connection.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.garlavo.common.application.Log;
import com.garlavo.common.connection.HttpDataService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches images by URL into views, through a memory cache shared by all fetchers and each
 * fetcher's disc cache. There are three: themed (the application's theme art), temporary
 * (memory only) and persistent. Until {@link #setConfiguration} is called a fetcher caches in
 * memory only.
 */
public class ImageFetcher {

    /** onFetchingFailed code: the image could not be loaded. */
    private static final int ERROR_LOAD = 1;

    /** onFetchingFailed code: the data is no image. */
    private static final int ERROR_DECODE = 2;

    /**
     * Sized in bytes, not entries: an eighth of the heap limit, with Math.min guarding the int
     * cast, because sizeOf charges each bitmap its byte count. With a 256 MB limit the budget is
     * 32 MB, and a 1000×1000 ARGB_8888 bitmap takes 4 MB of it. Keys are version plus URI, so
     * fetchers whose versions differ never read each other's entries.
     */
    private static final LruCache<String, Bitmap> sMemoryCache =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    /** The running task of each view, or of each indicator. */
    private static final WeakHashMap<Object, ImageTask> sRunning = new WeakHashMap<Object, ImageTask>();

    /**
     * Three workers run the loads, so at most three downloads or disc reads happen at once. They
     * are marked daemon so they never block the runtime from shutting down.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread thread = new Thread(r, "ImageFetcher");
        thread.setDaemon(true);
        return thread;
    });

    private static final ImageFetcher sThemed = new ImageFetcher();

    private static final ImageFetcher sTemporary = new ImageFetcher();

    private static final ImageFetcher sPersistent = new ImageFetcher();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Replaced whole by setConfiguration; volatile so every thread sees the latest one. The
     * default has no disc folder, version 0 and no stub or error image.
     */
    private volatile ImageFetcherConfiguration mConfiguration = new ImageFetcherConfiguration.Builder(null).build();

    private ImageFetcher() {
    }

    public static ImageFetcher getThemedFetcher() {
        return sThemed;
    }

    public static ImageFetcher getTemporaryFetcher() {
        return sTemporary;
    }

    public static ImageFetcher getPersistentFetcher() {
        return sPersistent;
    }

    public void setConfiguration(ImageFetcherConfiguration configuration) {
        mConfiguration = configuration;
    }

    /**
     * Drops any fetch bound to the view, so that its late result cannot overwrite what the view
     * shows now.
     */
    public static void cancel(View view) {
        ImageTask task = sRunning.get(view);
        if (task != null) {
            cancel(task);
        }
    }

    public static void clearMemoryCache() {
        sMemoryCache.evictAll();
    }

    /**
     * The canceled flag makes this idempotent: a second call does nothing, so onFetchingCanceled
     * fires at most once per run. The same flag makes the worker's pending result be dropped when
     * it reaches the main thread.
     */
    static void cancel(ImageTask task) {
        if (task.canceled) {
            return;
        }
        task.canceled = true;
        finish(task);
        if (task.callback != null) {
            task.callback.onFetchingCanceled(task);
        }
    }

    /**
     * Starts the task; an image already in memory is delivered before this returns.
     */
    public void execute(final ImageTask task) {
        // A task whose context was destroyed is dropped without any callback; only create() on the
        // context lets tasks run again.
        if (task.context != null && task.context.isDestroyed()) {
            return;
        }
        Object target = task.target();
        if (target != null) {
            // Only one task per target: an older one is canceled, and its callback told, before
            // this one may overwrite the view. Running the same task again does not cancel itself.
            ImageTask old = sRunning.get(target);
            if (old != null && old != task) {
                cancel(old);
            }
        }
        // Read once, so the key, disc folder and images of this run all come from one
        // configuration even if setConfiguration is called meanwhile.
        final ImageFetcherConfiguration configuration = mConfiguration;
        // Example: version 3 and uri a.png give the key 3:a.png, used for both the memory and the
        // disc cache.
        final String key = configuration.version + ":" + task.uri;
        // A null uri skips the memory lookup.
        Bitmap bitmap = task.uri == null ? null : sMemoryCache.get(key);
        // A memory hit is delivered synchronously, without onFetchingStarted, the stub image or
        // the context's holding.
        if (bitmap != null) {
            complete(task, bitmap, configuration);
            return;
        }
        // Reset so that a task canceled in an earlier run can be executed again without its new
        // result being dropped.
        task.canceled = false;
        if (target != null) {
            // Registered before the worker starts, so a later execute or cancel(View) on the same
            // target can find and cancel it.
            sRunning.put(target, task);
        }
        // Lets the context's destroy cancel this task; finish removes it again.
        if (task.context != null) {
            task.context.add(task);
        }
        if (task.progressBar != null) {
            task.progressBar.setVisibility(View.VISIBLE);
        }
        // With a callback, onFetchingStarted decides what the view shows while loading; without
        // one, the stub image is shown if set.
        if (task.callback != null) {
            task.callback.onFetchingStarted(task);
        } else if (configuration.stubImage != 0 && task.view != null) {
            setImage(task.view, null, configuration.stubImage);
        }
        EXECUTOR.execute(() -> {
            int error = 0;
            Bitmap result = null;
            try {
                // Runs on a worker thread. It throws on file, network or HTTP status errors, and
                // each of these ends as ERROR_LOAD below.
                byte[] data = load(task.uri, key, configuration);
                // decodeByteArray returns null rather than throwing when the bytes are no image.
                result = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (result == null) {
                    error = ERROR_DECODE;
                    // The bytes were read from or saved to this file by load. It is deleted so the
                    // same bad copy is not decoded again on every later request.
                    if (configuration.discCacheDirectory != null) {
                        HttpDataService.DiscCache.file(configuration.discCacheDirectory, key).delete();
                    }
                } else {
                    // Stored from the worker thread; LruCache synchronizes its own operations.
                    sMemoryCache.put(key, result);
                }
            } catch (IOException | RuntimeException e) {
                Log.w("ImageFetcher", task.uri + ": " + e);
                // RuntimeException is caught too, so an unchecked error in the load or decode
                // still reaches the task as a failure instead of ending silently in the pool.
                error = ERROR_LOAD;
            }
            final Bitmap finalResult = result;
            final int finalError = error;
            // Back to the main thread, where views are touched and sRunning, the context and the
            // callbacks are used.
            mHandler.post(() -> {
                // The task may have been canceled while the worker ran, and its view may already
                // belong to a newer task.
                if (task.canceled) {
                    return;
                }
                // Checks the flag again because the context can hold this delivery until resume,
                // start or show, and the task can be canceled meanwhile.
                Runnable delivery = () -> {
                    if (task.canceled) {
                        return;
                    }
                    if (finalResult != null) {
                        complete(task, finalResult, configuration);
                    } else {
                        fail(task, finalError, configuration);
                    }
                };
                if (task.context != null) {
                    task.context.deliver(delivery);
                } else {
                    delivery.run();
                }
            });
        });
    }

    /**
     * Common end of completion, failure and cancel. The target is unbound only while it still maps
     * to this task, so finishing an old task never unbinds the newer task that replaced it.
     */
    private static void finish(ImageTask task) {
        Object target = task.target();
        if (target != null && sRunning.get(target) == task) {
            sRunning.remove(target);
        }
        if (task.context != null) {
            task.context.remove(task);
        }
        if (task.progressBar != null) {
            task.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * A callback takes the bitmap instead of the view. With neither a callback nor a view, the
     * bitmap stays only in the memory cache.
     */
    private static void complete(ImageTask task, Bitmap bitmap, ImageFetcherConfiguration configuration) {
        finish(task);
        if (task.callback != null) {
            task.callback.onFetchingCompleted(task, bitmap);
        } else if (task.view != null) {
            setImage(task.view, bitmap, 0);
        }
    }

    private static void fail(ImageTask task, int error, ImageFetcherConfiguration configuration) {
        finish(task);
        if (task.callback != null) {
            task.callback.onFetchingFailed(task, error);
        } else if (task.view != null) {
            // The task's own fail image wins over the configuration's error image. When both are
            // 0, the view keeps what it shows, stub included.
            int resId = task.failBackgroundId != 0 ? task.failBackgroundId : configuration.errorImage;
            if (resId != 0) {
                setImage(task.view, null, resId);
            }
        }
    }

    /** An ImageView's image, else the view's background. */
    private static void setImage(View view, Bitmap bitmap, int resId) {
        // A null bitmap means show resId; callers pass a null bitmap only with a non-zero resId.
        if (view instanceof ImageView) {
            if (bitmap != null) {
                ((ImageView) view).setImageBitmap(bitmap);
            } else {
                ((ImageView) view).setImageResource(resId);
            }
        } else if (bitmap != null) {
            view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
        } else {
            view.setBackgroundResource(resId);
        }
    }

    /**
     * Disc first, then network. A disc hit returns without touching the network or the file's
     * modification date, so the trimming in save counts a file's age from when it was written.
     */
    private static byte[] load(String uri, String key, ImageFetcherConfiguration configuration) throws IOException {
        File file = null;
        if (configuration.discCacheDirectory != null) {
            file = HttpDataService.DiscCache.file(configuration.discCacheDirectory, key);
            if (file.isFile()) {
                return Files.readAllBytes(file.toPath());
            }
        }
        URLConnection connection = new URL(uri).openConnection();
        // Thirty seconds each for connecting and for reading; a timeout surfaces as an
        // IOException.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        // Error statuses become an IOException here, before getInputStream, so an error page's
        // body is never saved or decoded.
        if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() >= 400) {
            throw new IOException("HTTP " + ((HttpURLConnection) connection).getResponseCode());
        }
        byte[] data;
        try (InputStream in = connection.getInputStream()) {
            data = in.readAllBytes();
        }
        // Only a complete download reaches the disc; any failure above throws before anything is
        // written.
        if (file != null) {
            save(file, data, configuration.discCacheCount);
        }
        return data;
    }

    /**
     * Synchronized on the class, so two workers never write and trim one folder at the same time,
     * and the file count is taken after this write.
     */
    private static synchronized void save(File file, byte[] data, int count) {
        File directory = file.getParentFile();
        // Without a usable folder, load still returns the data; it is just not cached.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            // A partly written file is removed so it is never read back as a cache hit.
            file.delete();
            return;
        }
        File[] files = directory.listFiles();
        // A count of 0 or less skips trimming. Example: a count of 100 with 103 files deletes the
        // three with the oldest modification times, whatever their key.
        if (count > 0 && files != null && files.length > count) {
            // the oldest files go first
            Arrays.sort(files, Comparator.comparingLong(File::lastModified));
            for (int i = 0; i < files.length - count; i++) {
                files[i].delete();
            }
        }
    }
}
