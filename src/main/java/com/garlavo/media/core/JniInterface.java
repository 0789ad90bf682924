/*
 * Bridges Java and the native player library: static native methods act on an integer context
 * handle, and static fields keep process-wide paths, display format and log level set up by
 * loadLibrary. createContext obtains a handle and registers this object in gContexts, and
 * closeContext removes it before closing the native side. Native code calls the private static
 * onEventHandler, onClosedCaption and onLogPost, which turn char arrays into strings, find the
 * owning object by handle and forward to the overridable instance hooks. loadLibrary must succeed
 * before any native method is used.
 */
package com.garlavo.media.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.PixelFormat;
import android.util.Log;
import android.util.SparseArray;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JniInterface {
    /**
     * Every iContext parameter is the handle returned by jni_create through createContext.
     */
    protected static native boolean jni_init(int iContext, int logLevel, String configInfo);

    protected static native void jni_term();

    private static native int jni_create();

    private static native void jni_close(int iContext);

    protected static native void jni_destroy(int iContext);

    protected static native void jni_setFastStartup(int iContext, boolean fast);

    protected static native void jni_setBandwidthRange(int iContext, int min, int max);

    protected static native void jni_setDefaultLanguage(int iContext, String language);

    protected static native void jni_setDefaultBitrate(int iContext, int iBitrate);

    protected static native void jni_setDataSource(int iContext, String strUrl);

    protected static native void jni_prepare(int iContext);

    protected static native void jni_abortPrepare(int iContext);

    protected static native void jni_start(int iContext);

    protected static native void jni_stop(int iContext);

    protected static native void jni_pause(int iContext);

    protected static native void jni_seekTo(int iContext, long iMsec);

    protected static native boolean jni_isLive(int iContext);

    protected static native long jni_getDuration(int iContext);

    protected static native long jni_getBasePosition(int iContext);

    protected static native long[] jni_getSeekRange(int iContext);

    protected static native void jni_playerPosition(int iContext, long position);

    protected static native void jni_switchBitrate(int iContext, int bitrate);

    protected static native long[] jni_getBitrates(int iContext);

    protected static native int jni_getBitrateId(int iContext);

    protected static native void jni_switchAudioStream(int iContext, int id);

    protected static native int jni_getAudioStreamId(int iContext);

    protected static native String jni_getAudioStreams(int iContext);

    protected static native boolean jni_hasClosedCaption(int iContext);

    protected static native int jni_closedCaptionChannel(int iContext);

    protected static native void jni_selectClosedCaption(int iContext, int channel);

    private static native void jni_setFileCount(int iContext, int iFileCount);

    protected static native void jni_getDownloadedPosition(int iContext, long[] arrayPositions);

    protected static native void jni_setHttpHeader(int iContext, String key, String value);

    protected static native void jni_setKeyRedirect(int iContext, String proxyUrl, byte[] key);

    protected static native void jni_setCookieManager(int iContext, int cookieManagerHandle);

    protected static native String jni_getProxyUrl(int iContext);

    protected static native void jni_removeHttpHeaders(int iContext);

    protected static native void jni_setPlayerType(int iContext, int type);

    private static native void jni_setLogLevel(int level);

    private static native void jni_setSegmentDuration(int iContext, int durationInSeconds);

    protected static native void jni_setReadyCount(int iContext, int readyCount);

    protected static native boolean jni_isMbr(int iContext);

    protected static native void jni_clearGlobalCookies();

    protected static native void jni_releaseCookieManager(int iCookieManagerHandle);

    /**
     * Filled in by loadLibrary; until then the paths are empty and the pixel format holds its
     * RGBA_8888 default.
     */
    private static Context gContext = null;
    private static String gLibPath = "";
    private static String gCachePath = "";
    private static int gDisplayPixelFormat = PixelFormat.RGBA_8888;
    /**
     * Java copy of the native log level, so event logging can test the Debug bit without a native
     * call; 0xFF equals LogLevel_All, so debug output is on until jniSetLogLevel changes it.
     */
    private static int gLogLevel = 0xFF;

    /**
     * Maps native context handles to their owning objects for callback dispatch; SparseArray has
     * no internal locking, so every access here synchronizes on the map.
     */
    static SparseArray<Object> gContexts = new SparseArray<>();

    /**
     * Records the paths and display format before loading, so the getters work even if a library
     * then fails to load.
     */
    public static boolean loadLibrary(Context context, boolean loadSoftwareLib) {
        gContext = context;

        ApplicationInfo ai = context.getApplicationInfo();
        gLibPath = ai.nativeLibraryDir + "/";
        File cacheDir = StorageUtil.getIndividualCacheDirectory(context, "neuplayer");
        gCachePath = cacheDir.getAbsolutePath();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        gDisplayPixelFormat = wm.getDefaultDisplay().getPixelFormat();

        boolean isOk = false;

        try {
            // crypto and ssl are loaded ahead of neuplayer.
            System.loadLibrary("crypto");
            System.loadLibrary("ssl");
            System.loadLibrary("neuplayer");
            isOk = true;
            // With loadSoftwareLib the result becomes the software library's init result; only
            // UnsatisfiedLinkError is caught, which leaves isOk false.
            if (loadSoftwareLib) {
                isOk = loadSoftwareLibrary(gLibPath);
            }
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            NLog.exception(e);
        }

        return isOk;
    }

    public static boolean loadSoftwareLibrary(String libPath) {
        // Passes the native library directory as given, which loadLibrary builds with a trailing
        // slash.
        boolean isOk = SoftwarePlayer.initLibrary(libPath, -1);
        if (!isOk) {
            Log.e("JniInterface", "Load Software library failed.");
        }
        return isOk;
    }

    public static String getLibPath() {
        return gLibPath;
    }

    public static String getCachePath() {
        return gCachePath;
    }

    public static int getDisplayPixelFormat() {
        return gDisplayPixelFormat;
    }

    /**
     * Updates the Java copy first, then the native level, so both stay in step.
     */
    protected static void jniSetLogLevel(int level) {
        gLogLevel = level;
        jni_setLogLevel(level);
    }

    /**
     * The object is registered only after jni_setFileCount; a callback for this handle that
     * arrives before the put finds no object and is dropped.
     */
    protected int createContext() {
        int ctx = jni_create();

        jni_setFileCount(ctx, 6);

        synchronized (gContexts) {
            gContexts.put(ctx, this);

            return ctx;
        }
    }

    protected void closeContext(int ctx) {
        // Unregisters before jni_close, so callbacks that arrive while the native side closes are
        // no longer delivered to this object.
        synchronized (gContexts) {
            gContexts.remove(ctx);
        }
        jni_close(ctx);
    }

    /**
     * Divides both native values by 1000, e.g. {5000, 125000} becomes 5 to 125; a null array or
     * one of any other length gives (0, 0), which SeekRange.isValid rejects.
     */
    protected void getSeekRange(int ctx, DataType.SeekRange seekRange) {
        long[] beginEnd = jni_getSeekRange(ctx);
        if (beginEnd != null && beginEnd.length == 2) {
            seekRange.setSeekRange(beginEnd[0] / 1000, beginEnd[1] / 1000);
        } else {
            seekRange.setSeekRange(0, 0);
        }
    }

    /**
     * Returns an empty list when the native side gives null or no entries.
     */
    protected List<DataType.IdBitrate> getBitrates(int ctx) {
        ArrayList<DataType.IdBitrate> bitrates = new ArrayList<DataType.IdBitrate>();
        long[] ibs = jni_getBitrates(ctx);
        if (ibs != null && ibs.length > 0) {
            for (int i = 0; i < ibs.length; ++i) {
                // high 32 bits: id, low 32 bits: bitrate
                int id = (int) (ibs[i] >>> 32);
                int bitrate = (int) (ibs[i] & 0xFFFFFFFF);
                DataType.IdBitrate ib = new DataType.IdBitrate(id, bitrate);
                bitrates.add(ib);
            }
        }

        return bitrates;
    }

    protected List<DataType.IdLanguage> getAudioStreams(int ctx) {
        ArrayList<DataType.IdLanguage> streams = new ArrayList<>();
        // Entries are split on ';' and each id is separated from its language by ':', following
        // the separators passed to Util.splitKeyValues.
        ArrayList<DataType.KeyValue> kvs = Util.splitKeyValues(jni_getAudioStreams(ctx), ";", ":");
        for (DataType.KeyValue kv : kvs) {
            streams.add(new DataType.IdLanguage(Util.String2int(kv.key), kv.value));
        }

        return streams;
    }

    /**
     * Empty hooks for subclasses to override; the static callbacks below call them with parsed
     * data.
     */
    protected void onEventHandler(int type, ArrayList<DataType.KeyValue> arrayEvent) {
    }

    protected void onClosedCaption(long dts, String ccTexts) {
    }

    /**
     * Native entry point: the log line is written only when the Debug bit is set and the type is
     * not ET_SOURCE_SPEED. The lookup holds the lock, but the handler runs outside it, so a slow
     * handler does not block createContext or closeContext. Events for an unregistered handle are
     * dropped after parsing the text into ';'-separated, '='-joined pairs.
     */
    private static void onEventHandler(int ctx, int type, char[] data, int offset) {
        String params = Util.charArray2String(data, offset);
        if (DataType.ET_SOURCE_SPEED != type) {
            if ((gLogLevel & DataType.LogLevel_Debug) == DataType.LogLevel_Debug) {
                NLog.log(DataType.LogLevel_Debug, String.format("0x%08X:%s.", type, params));
            }
        }

        JniInterface thisObject = null;
        synchronized (gContexts) {
            thisObject = (JniInterface) gContexts.get(ctx);
        }

        if (thisObject != null) {
            ArrayList<DataType.KeyValue> kvs = Util.splitKeyValues(params, ";", "=");
            thisObject.onEventHandler(type, kvs);
        }
    }

    private static void onClosedCaption(int ctx, long dts, char[] data, int offset) {
        String ccTexts = Util.charArray2String(data, offset);
        JniInterface thisObject = null;
        synchronized (gContexts) {
            thisObject = (JniInterface) gContexts.get(ctx);
        }

        if (thisObject != null) {
            // dts is divided by 1000 before delivery, e.g. 3500000 becomes 3500; an unknown handle
            // drops the caption.
            thisObject.onClosedCaption(dts / 1000, ccTexts);
        }
    }

    /**
     * Forwards native log text to NLog under the tag "CoreLibrary" with the level unchanged; it is
     * not filtered by gLogLevel.
     */
    private static void onLogPost(int level, char[] data, int offset) {
        String log = Util.charArray2String(data, offset);
        NLog.log("CoreLibrary", level, log);
    }
}
