/*
 * Immutable settings for an ImageFetcher, made by Builder: the disc folder and its file limit, the
 * version mixed into every cache key, and the stub and error drawables. The fetcher reads one
 * configuration per task, so replacing it affects only tasks started afterwards.
 */
package com.garlavo.common.connection.image;

import android.content.Context;

import java.io.File;
import java.util.Random;

/**
 * How an {@link ImageFetcher} caches and what it shows while loading and on failure.
 */
public class ImageFetcherConfiguration {

    /** Null for a memory-only fetcher. */
    final File discCacheDirectory;

    /** The most files kept on disc; 0 or less keeps all. */
    final int discCacheCount;

    /** Part of every disc cache key, so that another version leaves the old files unused. */
    final int version;

    /**
     * Drawable resource shown in the view of a callback-less task while it loads; 0 shows nothing.
     */
    final int stubImage;

    /**
     * Drawable shown on failure when the task has no fail image of its own; 0 leaves the view as
     * it is.
     */
    final int errorImage;

    ImageFetcherConfiguration(File discCacheDirectory, int discCacheCount, int version, int stubImage,
            int errorImage) {
        this.discCacheDirectory = discCacheDirectory;
        this.discCacheCount = discCacheCount;
        this.version = version;
        this.stubImage = stubImage;
        this.errorImage = errorImage;
    }

    public static class Builder {

        private final Context mContext;

        private String mDiscCacheDirectory;

        private int mDiscCacheCount;

        private int mVersion;

        private int mStubImage;

        private int mErrorImage;

        /**
         * The context gives the cache folder; without one, or without a disc cache directory, the
         * fetcher caches in memory only.
         */
        public Builder(Context context) {
            mContext = context;
        }

        public Builder setVersion(int version) {
            mVersion = version;
            return this;
        }

        /**
         * Picks from 1 to Integer.MAX_VALUE - 1, never the default 0. Each random version
         * therefore misses every entry cached under earlier versions, memory entries included.
         */
        public Builder setVersionRandomly() {
            mVersion = new Random().nextInt(Integer.MAX_VALUE - 1) + 1;
            return this;
        }

        public Builder setDiscCacheCount(int count) {
            mDiscCacheCount = count;
            return this;
        }

        public Builder setStubImage(int resId) {
            mStubImage = resId;
            return this;
        }

        public Builder setErrorImage(int resId) {
            mErrorImage = resId;
            return this;
        }

        /**
         * A folder of that name under the application's cache folder.
         */
        public Builder setDiscCacheDirectory(String directory) {
            mDiscCacheDirectory = directory;
            return this;
        }

        public ImageFetcherConfiguration build() {
            // The folder is resolved only here, so the setters can be called in any order. The
            // folder itself is created only when the first file is saved.
            File directory = mContext == null || mDiscCacheDirectory == null ? null
                    : new File(mContext.getCacheDir(), mDiscCacheDirectory);
            return new ImageFetcherConfiguration(directory, mDiscCacheCount, mVersion, mStubImage, mErrorImage);
        }
    }
}
