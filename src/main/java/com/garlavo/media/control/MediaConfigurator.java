/*
 * Holds the defaults a player applies when it opens media. DefaultMediaConfigurator keeps them in
 * one process-wide object per player kind, so a setting changed through any holder is seen by
 * every player that shares that object. The strategy is copied in and out rather than handed over
 * directly.
 */
package com.garlavo.media.control;

import android.content.Context;

/**
 * Default settings a player applies when it opens media: strategy, bandwidth (kbps, 0 for auto),
 * audio language (null for none) and closed caption channel (0 for off).
 */
public interface MediaConfigurator
{
    MediaStrategy getMediaStrategy();

    void setMediaStrategy(MediaStrategy strategy);

    int getDefaultBandwidth();

    void setDefaultBandwidth(int bandwidth);

    String getDefaultLanguage();

    void setDefaultLanguage(String language);

    int getDefaultClosedCaption();

    void setDefaultClosedCaption(int channel);

    /**
     * One shared instance for video players and one for audio players in the process, so that
     * settings made once apply to every later player of that kind.
     */
    class DefaultMediaConfigurator implements MediaConfigurator
    {
        /**
         * Created on the first call to newVideoInstance and kept for the life of the process;
         * every later call returns this same object, despite the method name.
         */
        private static DefaultMediaConfigurator sVideoInstance;

        private static DefaultMediaConfigurator sAudioInstance;

        /**
         * Final and never replaced: setMediaStrategy copies into it through from, and
         * getMediaStrategy hands out clones of it.
         */
        private final MediaStrategy mMediaStrategy = new MediaStrategy();

        /**
         * Until set, Java's defaults apply: bandwidth 0, language null and caption 0, which the
         * interface reads as auto, none and off.
         */
        private int mDefaultBandwidth;

        private String mDefaultLanguage;

        private int mDefaultClosedCaption;

        /**
         * Synchronized, so two threads calling at once for the first time still get one shared
         * instance.
         */
        public static synchronized DefaultMediaConfigurator newVideoInstance(Context context)
        {
            if (sVideoInstance == null)
            {
                sVideoInstance = new DefaultMediaConfigurator();
            }
            return sVideoInstance;
        }

        public static synchronized DefaultMediaConfigurator newAudioInstance(Context context)
        {
            if (sAudioInstance == null)
            {
                sAudioInstance = new DefaultMediaConfigurator();
            }
            return sAudioInstance;
        }

        /**
         * Returns a copy, which the caller may change and hand back through setMediaStrategy.
         */
        @Override
        public MediaStrategy getMediaStrategy()
        {
            return mMediaStrategy.clone();
        }

        @Override
        public void setMediaStrategy(MediaStrategy strategy)
        {
            // A null strategy is ignored and the current one is kept.
            if (strategy != null)
            {
                mMediaStrategy.from(strategy);
            }
        }

        @Override
        public int getDefaultBandwidth()
        {
            return mDefaultBandwidth;
        }

        @Override
        public void setDefaultBandwidth(int bandwidth)
        {
            mDefaultBandwidth = bandwidth;
        }

        @Override
        public String getDefaultLanguage()
        {
            return mDefaultLanguage;
        }

        @Override
        public void setDefaultLanguage(String language)
        {
            mDefaultLanguage = language;
        }

        @Override
        public int getDefaultClosedCaption()
        {
            return mDefaultClosedCaption;
        }

        @Override
        public void setDefaultClosedCaption(int channel)
        {
            mDefaultClosedCaption = channel;
        }
    }
}
