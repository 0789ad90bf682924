/*
 * Opens a MediaPlayer data source with optional request headers on any platform level, and
 * publishes media info and error codes as static ints. The static blocks run once when the class
 * loads. One picks the ICS or base implementation by SDK level. The others fill the constants from
 * MediaPlayer fields when the running level has them, and from fixed literals otherwise.
 * setDataSource forwards to the chosen implementation.
 */
package com.garlavo.media.control.compat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

@SuppressLint("InlinedApi")
public class MediaPlayerCompat {
    public static int MEDIA_INFO_BUFFERING_START;
    public static int MEDIA_INFO_BUFFERING_END;
    public static int MEDIA_ERROR_IO;
    public static int MEDIA_ERROR_MALFORMED;
    public static int MEDIA_ERROR_UNSUPPORTED;
    public static int MEDIA_ERROR_TIMED_OUT;
    public static int MEDIA_INFO_VIDEO_RENDERING_START;

    private MediaPlayerCompat() {

    }

    /**
     * InvocationTargetException can only come from the base implementation's reflective call,
     * which wraps whatever the invoked method threw.
     */
    public static void setDataSource(MediaPlayer mediaPlayer, Context context, String uri, Map<String, String> headers)
            throws NullPointerException, IllegalArgumentException, IllegalStateException, InvocationTargetException,
            SecurityException, IOException {
        IMPL.setDataSource(mediaPlayer, context, uri, headers);
    }

    interface MediaPlayerCompatImpl {
        void setDataSource(MediaPlayer player, Context context, String path,
                           Map<String, String> headers) throws NullPointerException,
                IllegalArgumentException, IllegalStateException, InvocationTargetException, SecurityException, IOException;
    }

    static MediaPlayerCompatImpl IMPL;

    static {
        // Level 14 and above use the public Context/Uri/headers overload; older levels fall back
        // to reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            IMPL = new ICSMediaPlayerCompatImpl();
        } else {
            IMPL = new BaseMediaPlayerCompatImpl();
        }
    }


    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            MEDIA_INFO_BUFFERING_START = MediaPlayer.MEDIA_INFO_BUFFERING_START;
            MEDIA_INFO_BUFFERING_END = MediaPlayer.MEDIA_INFO_BUFFERING_END;
        } else {
            MEDIA_INFO_BUFFERING_START = 701;
            MEDIA_INFO_BUFFERING_END = 702;
        }
    }

    static {
        // The MediaPlayer fields are read only inside the SDK check; the else branch assigns fixed
        // literals instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            MEDIA_ERROR_IO = MediaPlayer.MEDIA_ERROR_IO;
            MEDIA_ERROR_MALFORMED = MediaPlayer.MEDIA_ERROR_MALFORMED;
            MEDIA_ERROR_UNSUPPORTED = MediaPlayer.MEDIA_ERROR_UNSUPPORTED;
            MEDIA_ERROR_TIMED_OUT = MediaPlayer.MEDIA_ERROR_TIMED_OUT;
            MEDIA_INFO_VIDEO_RENDERING_START = MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START;
        } else {
            MEDIA_ERROR_IO = -1004;
            MEDIA_ERROR_MALFORMED = -1007;
            MEDIA_ERROR_UNSUPPORTED = -1010;
            MEDIA_ERROR_TIMED_OUT = -110;
            MEDIA_INFO_VIDEO_RENDERING_START = 3; // MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START is not defined
        }
    }


    @TargetApi(14)
    static class ICSMediaPlayerCompatImpl implements MediaPlayerCompatImpl {
        @Override
        public void setDataSource(MediaPlayer player, Context context, String path, Map<String, String> headers) throws NullPointerException,
                IllegalArgumentException, IllegalStateException, InvocationTargetException, SecurityException, IOException {
            // A non-null map takes the Uri overload even when it is empty. Only null reaches the
            // plain path overload, which ignores context and headers.
            if (headers != null) {
                player.setDataSource(context, Uri.parse(path), headers);
                return;
            }
            player.setDataSource(path);
        }
    }

    /**
     * Used below level 14. It looks up setDataSource(String, Map) once per instance and uses it
     * only when there are headers to send. If the lookup fails, m stays null and every call takes
     * the header-less path.
     */
    static class BaseMediaPlayerCompatImpl implements MediaPlayerCompatImpl {
        private final Method mSetDataSourceMethod;

        BaseMediaPlayerCompatImpl() {
            Method m = null;
            try {
                m = MediaPlayer.class.getDeclaredMethod("setDataSource", String.class, Map.class);
            } catch (Exception e) {

            }
            mSetDataSourceMethod = m;
        }

        @Override
        public void setDataSource(MediaPlayer player, Context context, String path, Map<String, String> headers) throws NullPointerException,
                IllegalArgumentException, IllegalStateException, InvocationTargetException, SecurityException, IOException {
            if (headers != null && !headers.isEmpty()) {
                if (mSetDataSourceMethod != null) {
                    // Reflective calls from all instances are serialized by locking on the class
                    // object.
                    synchronized (BaseMediaPlayerCompatImpl.class) {
                        try {
                            // An exception thrown by the invoked method propagates as
                            // InvocationTargetException. An IllegalAccessException is swallowed,
                            // and control falls through to the plain call below, dropping the
                            // headers.
                            mSetDataSourceMethod.invoke(player, path, headers);
                            return;
                        } catch (IllegalAccessException e) {

                        }
                    }
                }
            }
            // Reached for null or empty headers, a missing method, or refused access; context is
            // never used here.
            player.setDataSource(path);
        }
    }
}
