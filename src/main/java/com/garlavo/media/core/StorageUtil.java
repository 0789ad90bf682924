/*
 * Resolves writable directories for cache data, preferring external storage when it is mounted and
 * falling back to the app's internal cache directory when an external directory is missing or
 * cannot be created. A strategy picked once by SDK level at class load only locates the app's
 * external cache directory, and the public lookups create directories on demand.
 */
package com.garlavo.media.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public final class StorageUtil {
    private static final String TAG = "StorageUtil";
    /**
     * Assigned once in the static initializer and never reassigned, so every lookup uses the same
     * strategy.
     */
    private static StorageCompatImpl IMPL;

    static {
        // 判断SDK版本，实例化IMPL
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            IMPL = new FroyoStorageCompatImpl();
        } else {
            IMPL = new BaseStorageCompatImpl();
        }
    }

    private StorageUtil() {
    }

    // 判断SD卡是否挂载
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    // 获取公用缓存目录，判断sd卡，若挂载，优先得到sd卡缓存目录
    public static File getCacheDirectory(Context context) {
        // Starts null so that an unmounted card and a failed external lookup both fall through to
        // the internal cache directory.
        File appCacheDir = null;
        if (isExternalStorageMounted()) {
            appCacheDir = getExternalCacheDirectory(context);
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        return appCacheDir;
    }

    public static File getIndividualCacheDirectory(Context context, String cacheDir) {
        File appCacheDir = getCacheDirectory(context);
        File individualCacheDir = new File(appCacheDir, cacheDir);
        // If the subdirectory neither exists nor can be created, the caller gets the parent cache
        // directory itself, so files land one level up instead of failing.
        if (!individualCacheDir.exists() && !individualCacheDir.mkdirs()) {
            individualCacheDir = appCacheDir;
        }
        return individualCacheDir;
    }

    public static File getSpecifiedCacheDirectory(Context context, String dir) {
        File appCacheDir = null;
        if (isExternalStorageMounted()) {
            appCacheDir = new File(Environment.getExternalStorageDirectory(), dir);
        }
        // && binds tighter than ||, so the fallback happens when storage is unmounted, or when the
        // directory is missing and mkdirs fails; the fallback is the internal cache root, not a
        // subdirectory of it.
        if (appCacheDir == null || !appCacheDir.exists() && !appCacheDir.mkdirs()) {
            appCacheDir = context.getCacheDir();
        }
        return appCacheDir;
    }

    public static void makeNomediaDirectory(File dir) {
        File nomediaFile = new File(dir, ".nomedia");
        try {
            // An existing marker is left untouched, and a creation failure is only logged, never
            // thrown.
            if (!nomediaFile.exists()) nomediaFile.createNewFile();
        } catch (IOException e) {
            Log.w(TAG, "Can't create \".nomedia\" file in " + dir + ".", e);
            NLog.exception(e);
        }
    }

    public static String getProcCpuInfoPath() {
        return "/proc/cpuinfo";
    }

    public static String getProcStatPath() {
        return "/proc/stat";
    }

    // 从IMPL得到SD卡的缓存目录
    private static File getExternalCacheDirectory(Context context) {
        // Returns null both when the strategy yields nothing and when the directory cannot be
        // created; either way getCacheDirectory then uses internal storage.
        File appCacheDir = IMPL.getExternalCacheDir(context);
        if (appCacheDir == null) {
            Log.w(TAG, "No cache directory.");
            return null;
        }
        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                Log.w(TAG, "Unable to create external cache directory");
                return null;
            }
        }
        return appCacheDir;
    }

    private interface StorageCompatImpl {
        File getExternalCacheDir(Context context);
    }

    private static class BaseStorageCompatImpl implements StorageCompatImpl {
        /**
         * Builds the per-package path by hand from the external storage root, e.g. package
         * com.example gives <root>/Android/data/com.example/cache.
         */
        public File getExternalCacheDir(Context context) {
            // sdk8以下设置sd下的缓存目录
            return new File(Environment.getExternalStorageDirectory(), "/Android/data/" + context.getPackageName() + "/cache");
        }
    }

    private static class FroyoStorageCompatImpl extends BaseStorageCompatImpl {
        @TargetApi(8)
        public File getExternalCacheDir(Context context) {
            return context.getExternalCacheDir();
        }
    }

}
