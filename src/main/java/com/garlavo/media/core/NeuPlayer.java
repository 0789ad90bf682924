/*
 * Plays media through a UniformPlayer, putting a native proxy context in front of it when the
 * source is HLS and proxy mode is on. setDataSource classifies the source and picks the player
 * type, and it must run before prepareAsync. For proxy HLS, the native side prepares first. Its
 * "ReadyToPlay" event then opens the UniformPlayer on the proxy URL. Other sources go straight to
 * the UniformPlayer. Native events are posted to mHandler; those tied to a stream time become
 * event triggers, fired by the 50 ms position loop once playback reaches their dts. Calls from the
 * Java side to the native side scale positions up by 1000, and values coming back are divided by
 * 1000.
 */
package com.garlavo.media.core;

import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

/**
 * Each instance owns one native context, opened in the constructor, closed by release() and
 * destroyed in finalize(); every jni_ instance call receives it.
 */
public class NeuPlayer extends JniInterface{

    public static final String TAG = "NeuPlayer";
    /**
     * Written to the log by init().
     */
    public static final String VERSION = "4.0806";

    /**
     * Auto is replaced with a concrete type the first time setDataSource runs, so a later source
     * keeps that choice.
     */
    private DataType.PlayerType mPlayerType = DataType.PlayerType.Auto;
    /**
     * Stays PROXY_HLS until setDataSource runs; nearly every getter and control method branches on
     * it.
     */
    private DataType.SourceType mSourceType = DataType.SourceType.PROXY_HLS;

    /**
     * Self reference that the inner and anonymous classes pass to listeners as the player
     * argument.
     */
    private NeuPlayer mNeuPlayer = null;
    private SurfaceHolder mSurfaceHolder = null;
    private UniformPlayer mMediaPlayer = null;
    private String mDataSource = "";
    /**
     * Only read by setDataSource, so setProxyMode has to be called before it to take effect.
     */
    private boolean mUseProxy = true;
    private ClosedCaptionRender mCCRender = null;
    private NativePlayerHacker mNativePlayerHacker;

    private int mNativeContext = 0;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so native events and the
     * position loop run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Set once prepareAsync has run; a proxy seekTo only tears the inner player down when this is
     * true.
     */
    private boolean mIsPrepared = false;
    /**
     * True once the inner player has reported prepared; start() only reaches the media player when
     * this is set.
     */
    private boolean mIsReadyToPlay = false;
    /**
     * Logical state kept apart from the media player's own state, so a re-prepare after a proxy
     * seek can tell whether to resume.
     */
    private DataType.PlayerState mPlayerState = DataType.PlayerState.Stopped;
    /**
     * Separates the first prepare, which reports to the app, from later prepares caused by proxy
     * seeks.
     */
    private boolean mIsFirstPrepared = false;
    /**
     * One object reused by getSeekRange, so each call overwrites the instance returned by the
     * previous call.
     */
    private DataType.SeekRange mSeekRange = new DataType.SeekRange(0,0);
    private boolean mStayAwake = false;
    private boolean mScreenOnWhilePlaying = false;
    /**
     * Corrects raw media player positions for proxy HLS; reset whenever the inner player is
     * stopped.
     */
    private RealPlayerPosition mRealPosition = new RealPlayerPosition();
    /**
     * Pending seek target, or -1 for none; while it is set, getCurrentPosition reports it if the
     * player has no position yet.
     */
    private long mSeekPosition = -1;
    private int mBitrateId = -1;

    private OnReadyToPlayListener mReadyToPlayListener = null;
    private OnPreparedListener mPreparedListener = null;
    private OnErrorListener mErrorListener = null;
    private OnBitrateChangedListener mBitrateChangedListener = null;
    private OnSeekRangeChangedListener mSeekRangeChangedListener = null;
    private OnSeekCompletedListener mSeekCompletedListener = null;
    private OnClosedCaptionDetectedListener mClosedCaptionDetectedListener = null;
    private OnID3DataStreamListener mID3DataStreamListener = null;

    /**
     * Notifications waiting for playback to reach their dts; dispatchEventTrigger drains them and
     * stopPlayer discards them.
     */
    private LinkedList<DataType.EventTrigger> mEventTriggers = new LinkedList<DataType.EventTrigger>();

    private boolean mIsAutoSwitch = true;
    private int mDownloadSpeed = -1;
    private long mBytesLoaded = 0;
    private DataType.DownloadedInfo mDownloadedInfo = new DataType.DownloadedInfo();
    /**
     * Three slots the native side fills, in order: base, current and segment download positions.
     */
    private long[] mDownloadedPosition = new long[3];
    /**
     * -1 means unknown; clamped into -1 or 0..100 by getBufferingPercent.
     */
    private int mBufferingPercent = -1;
    /**
     * Reused for every download-error event; its counts are zeroed and refilled before each
     * listener call.
     */
    private DataType.DownloadError mDownloadError = new DataType.DownloadError();

    //For direct HLS on SDK <= 17: starts playback muted after prepare,
    //then pauses and restores the volume once the position advances, and only then reports prepared
    private static class NativePlayerHacker{
        private final UniformPlayer mMediaPlayer;
        /**
         * Volatile because the polling thread reads it while release() sets it from the caller's
         * thread.
         */
        private volatile boolean mReleased;
        private final NeuPlayer mPlayer;

        private NativePlayerHacker(NeuPlayer player){
            mPlayer = player;
            mMediaPlayer = player.mMediaPlayer;
            mReleased = false;
        }

        /**
         * Returns null unless the API level is 17 or lower, the media player exists and the source
         * is DIRECT_HLS; with null, the prepared listener reports prepared directly.
         */
        static NativePlayerHacker create(NeuPlayer neuPlayer, DataType.SourceType sourceType){
            if( android.os.Build.VERSION.SDK_INT > 17 || neuPlayer.mMediaPlayer == null || sourceType != DataType.SourceType.DIRECT_HLS) return null;
            return new NativePlayerHacker(neuPlayer);
        }

        void release(){
            mReleased = true;
        }

        /**
         * If release() has already run, prepared is reported at once; otherwise playback starts
         * muted and a polling thread waits for the position to move.
         */
        void checkPrepared(){
            if(mReleased){
                notifyCompletelyPrepared();
            }else{
                mMediaPlayer.setVolume(0f, 0f);
                mMediaPlayer.start();
                Thread thread = new StartPlayingThread(0);
                thread.start();
            }
        }

        private void notifyCompletelyPrepared(){
            mPlayer.notifyPrepared();
        }

        private class StartPlayingThread extends Thread{
            private final int mMillsec;
            private final Handler mHandler;

            public StartPlayingThread(int millsec) {
                mMillsec = millsec;
                // The Handler is built in the constructor, so it binds to the thread that called
                // checkPrepared, and handleMessage runs there rather than on the polling thread.
                mHandler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Once released, the message is left unhandled, so the player is not
                        // paused, its volume is not restored and prepared is not reported.
                        if(!mReleased) {
                            mMediaPlayer.pause();
                            mMediaPlayer.setVolume(1.0f, 1.0f);
                            notifyCompletelyPrepared();
                            return true;
                        }
                        return false;
                    }
                });
            }

            @Override
            public void run() {
                if(!mReleased) {
                    try {
                        // If start throws, the thread ends and prepared is never reported.
                        mMediaPlayer.start();
                    } catch (Exception e) {
                        return;
                    }
                }else{
                    return;
                }

                // Polls every 200 ms. An interrupt only shortens one sleep, and an exception from
                // getCurrentPosition ends the loop without reporting.
                while(!mReleased){
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                    }
                    long position;
                    try {
                        position = mMediaPlayer.getCurrentPosition();
                    } catch (Exception e) {
                        break;
                    }
                    if(position > 0) {
                        synchronized (NativePlayerHacker.this) {
                            // Re-checks mReleased right before posting, so a release during the
                            // last sleep drops the message.
                            if (!mReleased) {
                                mHandler.sendMessage(mHandler.obtainMessage(1, mMillsec, 0));
                            }
                        }
                        // Leaves after the first positive position, so each thread posts at most
                        // one message.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Runs as a Handler runnable, not on a Timer. It reposts itself every 50 ms while the source
     * is proxy HLS, until stop() or release() removes it.
     */
    private TimerTask mUpdatePosition = new TimerTask() {
        @Override
        public void run() {
            // For any other source type the task neither works nor reposts, so the loop ends after
            // one run.
            if(mSourceType == DataType.SourceType.PROXY_HLS){
                long playerPosition = getPlayerPosition();
                // A position of zero or less skips the native update and the triggers, but the
                // task still reposts itself.
                if(playerPosition > 0) {
                    // The native side receives the position times 1000; for example, 2500 becomes
                    // 2500000.
                    jni_playerPosition(mNativeContext, playerPosition * 1000);
                    // Absolute position (player position plus native base), so captions and
                    // triggers are compared in the same time base as the event dts values.
                    long absPosition = getCurrentPosition();
                    if (mCCRender != null) mCCRender.updatePosition(absPosition);
                    dispatchEventTrigger(absPosition);
                }
                mHandler.postDelayed(mUpdatePosition, 50);
            }
        }
    };

    public NeuPlayer(){
        mNeuPlayer = this;
        mMediaPlayer = new UniformPlayer(mNeuPlayer);
        mNativeContext = createContext();
        mPlayerType = DataType.PlayerType.Auto;
    }

    /**
     * Hands the native library the API level, the constant 10000 and the cache path; returns
     * whatever jni_init returns.
     */
    public static boolean init(){
        NLog.d(TAG, "NeuPlayer Version : " + VERSION);
        String path = JniInterface.getCachePath();
        return jni_init(android.os.Build.VERSION.SDK_INT, 10000, path);
    }

    public static void term(){
        jni_term();
    }

    public static void setLogLevel(int level){
        jniSetLogLevel(level);
    }

    public static void clearGlobalCookies(){
        jni_clearGlobalCookies();
    }

    public static void releaseCookieManager(int cookieManager){
        jni_releaseCookieManager(cookieManager);
    }

    /**
     * Like the default constructor, but with a fixed player type; Auto still resolves in
     * setDataSource. Also sets the log level to 4.
     */
    public NeuPlayer(DataType.PlayerType playerType){
        mNeuPlayer = this;
        mMediaPlayer = new UniformPlayer(mNeuPlayer);
        mNativeContext = createContext();
        mPlayerType = playerType;
        NLog.setLevel(4);
    }

    @Override
    protected void finalize() throws Throwable {
        // Zeroing the handle after destroying it leaves no live value in the field.
        jni_destroy(mNativeContext);
        mNativeContext = 0;
        super.finalize();
    }

    /****************************************************************************
     *                        High level extend interface                     *
    ****************************************************************************/

    public void setCookieManager(int cookieManager){
        jni_setCookieManager(mNativeContext, cookieManager);
    }

    public void setProxyMode(boolean useProxy){
        mUseProxy = useProxy;
    }

    /**
     * Classifies the source and resolves an Auto player type. An HLS path with proxy on becomes
     * PROXY_HLS, and with proxy off DIRECT_HLS. Auto becomes Native for OTHER sources or on API 14
     * and up, and Software only for HLS below API 14.
     */
    public void setDataSource(String path, Map<String, String> headerParams){
        mDataSource = path;

        if( Util.isHLSDataSource(mDataSource) ){
            mSourceType = mUseProxy ? DataType.SourceType.PROXY_HLS : DataType.SourceType.DIRECT_HLS;
        }else{
            mSourceType = DataType.SourceType.OTHER;
        }

        if(mPlayerType == DataType.PlayerType.Auto){
            if(mSourceType == DataType.SourceType.OTHER || android.os.Build.VERSION.SDK_INT >= 14){
                mPlayerType = DataType.PlayerType.Native;
            }else{
                mPlayerType = DataType.PlayerType.Software;
            }
        }

        String log = "NeuPlayer Infomation -";
        log += " OS Version : " + android.os.Build.VERSION.SDK_INT;
        log += ", SourceType : " + mSourceType.toString();
        log += ", PlayerType : " + mPlayerType.toString();

        // Non-proxy sources only log here; the UniformPlayer receives the path later, in
        // prepareAsync.
        if( mSourceType != DataType.SourceType.PROXY_HLS ){
            NLog.w(TAG, log);
        }else{
            // Clears the headers left by a previous source before adding the new ones; a null map
            // leaves no headers set.
            jni_removeHttpHeaders(mNativeContext);

            if(headerParams != null){
                Set<String> keys = headerParams.keySet();
                for(String key : keys){
                    jni_setHttpHeader(mNativeContext, key, headerParams.get(key));
                }
            }

            jni_setDataSource(mNativeContext, path);

            int readyCount = 3;
            boolean fastStartup = true;
            int playerType = 0;

            // Software playback turns fast startup off and sends player type 1; otherwise the
            // native side gets 0 with fast startup on, and readyCount is 3 either way.
            if(mPlayerType == DataType.PlayerType.Software){
                readyCount = 3;
                fastStartup = false;
                playerType = 1;
            }

            jni_setReadyCount(mNativeContext, readyCount);
            jni_setFastStartup(mNativeContext, fastStartup);
            jni_setPlayerType(mNativeContext, playerType);

            log += ", ReadyCount : " + readyCount;
            log += ", FastStartup : " + (fastStartup ? "true" : "false");
            NLog.w(TAG, log);
        }
    }

    public void setDataSource(String path){
        setDataSource(path, null);
    }

    public String getProxyUrl(){
        // Without the proxy, the original path is returned unchanged.
        return (mSourceType != DataType.SourceType.PROXY_HLS) ? mDataSource :
                jni_getProxyUrl(mNativeContext);
    }

    public void setDisplay(SurfaceHolder surfaceHolder){
        // stayAwake(false) runs while the old holder is still stored, so that holder's
        // keep-screen-on flag is cleared before it is dropped.
        if(surfaceHolder == null) {
            stayAwake(false);
            mSurfaceHolder = surfaceHolder;
        }else {
            mSurfaceHolder = surfaceHolder;
            updateSurfaceScreenOn();
        }
    }

    public void setClosedCaptionRender(ClosedCaptionRender ccRender){
        mCCRender = ccRender;
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mScreenOnWhilePlaying != screenOn) {
            mScreenOnWhilePlaying = screenOn;
            updateSurfaceScreenOn();
        }
    }

    private void stayAwake(boolean awake) {
        mStayAwake = awake;
        updateSurfaceScreenOn();
    }

    private void updateSurfaceScreenOn() {
        // Screen-on needs both flags. For example, setScreenOnWhilePlaying(true) followed by
        // start() gives true, and a later pause() gives false.
        boolean screenOn = mScreenOnWhilePlaying && mStayAwake;
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setKeepScreenOn(screenOn);
        }
        mMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    public void setOnReadyToPlayListener(OnReadyToPlayListener listener){
        mReadyToPlayListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener){
        mPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener){
        // Completion and video-size events go straight to the UniformPlayer; this class never sees
        // them.
        mMediaPlayer.setOnCompletionListener(listener);
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener){
        mMediaPlayer.setOnVideoSizeChangedListener(listener);
    }

    public void setOnErrorListener(OnErrorListener listener){
        mErrorListener = listener;
        // Also kept locally, because native error events are reported through the same listener.
        mMediaPlayer.setOnErrorListener(listener);
    }

    public void setOnBitrateChangedListener(OnBitrateChangedListener listener){
        mBitrateChangedListener = listener;
    }

    public void setOnSeekRangeChangedListener(OnSeekRangeChangedListener listener){
        mSeekRangeChangedListener = listener;
    }

    public void setOnSeekCompletedListener(OnSeekCompletedListener listener){
        mSeekCompletedListener = listener;
    }

    public void setOnClosedCaptionDetectedListener(OnClosedCaptionDetectedListener listener){
        mClosedCaptionDetectedListener = listener;
    }

    public void setOnID3DataStreamListener(OnID3DataStreamListener listener){
        mID3DataStreamListener = listener;
    }

    private void notifyPrepared(){
        // Marks the player ready before the callback runs, so a start() called from onPrepared
        // goes through.
        mIsReadyToPlay = true;
        if(mPreparedListener != null) mPreparedListener.onPrepared(mNeuPlayer);
    }

    public void prepareAsync(){
        // Both flags are cleared so the next prepared callback counts as a first prepare.
        mIsFirstPrepared = false;
        mIsReadyToPlay = false;
        if(mSourceType != DataType.SourceType.PROXY_HLS){
            mMediaPlayer.createPlayer(mPlayerType);
            mMediaPlayer.setProxyMode(false);
            mMediaPlayer.setDataSource(mDataSource);
            mMediaPlayer.setDisplay(mSurfaceHolder);
            mNativePlayerHacker = NativePlayerHacker.create(this, mSourceType);
            mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(NeuPlayer mp) {
                    // The first prepare applies any seek requested earlier; later prepares skip
                    // it.
                    if(mIsFirstPrepared == false){
                        mIsFirstPrepared = true;
                        if(mSeekPosition != -1){
                            mMediaPlayer.seekTo(mSeekPosition);
                            mSeekPosition = -1;
                        }
                    }

                    // On old devices with direct HLS, the report waits until NativePlayerHacker
                    // sees playback move.
                    if(mNativePlayerHacker != null) mNativePlayerHacker.checkPrepared();
                    else notifyPrepared();
                }
            });
            mMediaPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(NeuPlayer mp, int percent) {
                    // Only OTHER sources keep the percent; HLS buffering comes from download
                    // positions instead.
                    if(mSourceType == DataType.SourceType.OTHER) mBufferingPercent = percent;
                }
            });
            mMediaPlayer.setOnSeekCompletedListener(new OnSeekCompletedListener() {
                @Override
                public void onSeekCompleted(NeuPlayer player) {
                    if(mSeekCompletedListener != null) mSeekCompletedListener.onSeekCompleted(mNeuPlayer);
                }
            });
            mMediaPlayer.prepareAsync();
            updateSurfaceScreenOn();
            mIsPrepared = true;
        }else{
            // The inner player is only opened later, in onReadyToPlay; this listener handles both
            // its first prepare and each re-prepare after a proxy seek.
            mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(NeuPlayer mp) {
                    mIsReadyToPlay = true;
                    boolean isSeeking = mSeekPosition != -1;
                    mSeekPosition = -1;
                    if(mIsFirstPrepared == false){
                        mIsFirstPrepared = true;
                        if(mPreparedListener != null) mPreparedListener.onPrepared(mNeuPlayer);
                    }else if(isSeeking) {
                        if (mPlayerState != DataType.PlayerState.Paused)
                            start();

                        if (mSeekCompletedListener != null)
                            mSeekCompletedListener.onSeekCompleted(mNeuPlayer);
                    }
                }
            });
            // Starts the native session; its ReadyToPlay event leads to onReadyToPlay.
            jni_prepare(mNativeContext);
            mIsPrepared=true;
        }
    }

    //called when the player is ready to play
    public void onReadyToPlay(){
        // Runs for each ReadyToPlay event, both the first one and the one after each proxy seek.
        // It builds a fresh inner player on the proxy URL.
        String playUrl = getProxyUrl();

        NLog.log(1, String.format("Proxy Url:%s", playUrl));

        mMediaPlayer.createPlayer(mPlayerType);
        mMediaPlayer.setProxyMode(true);
        mMediaPlayer.setDataSource(playUrl);
        mMediaPlayer.setDisplay(mSurfaceHolder);
        mMediaPlayer.prepareAsync();

        updateSurfaceScreenOn();
    }

    /****************************************************************************
     *                       event trigger                                     *
    ****************************************************************************/

    public void addEventTrigger(DataType.EventTrigger eventTrigger){
        mEventTriggers.add(eventTrigger);
    }

    public void dispatchEventTrigger(long position){
        // Walks by index and only advances when a trigger stays, because removing one shifts the
        // next into slot i. For example, with dts 100, 200 and 500 at position 250, the first two
        // fire and only 500 remains.
        int i = 0;
        while(i < mEventTriggers.size()){
            DataType.EventTrigger eventTrigger = mEventTriggers.get(i);
            if( eventTrigger.updatePosition(position) ){
                mEventTriggers.remove(i);
            }else{
                i++;
            }
        }
    }

    /****************************************************************************
     *                        callback from native                              *
    ****************************************************************************/

    @Override
    protected void onEventHandler(int eventId, ArrayList<DataType.KeyValue> params){
        // Posts rather than handling inline, so listeners run on mHandler's thread; the params
        // list is handed over as is, not copied.
        super.onEventHandler(eventId, params);
        //UI event processing
        mHandler.post(new EventHandlerRunnable(this, eventId, params));
    }

    @Override
    protected void onClosedCaption(long dts, String text){
        // Unlike other events, captions go straight to the renderer on the calling thread.
        super.onClosedCaption(dts, text);
        //post closed caption data to ClosedCaption Render
        if(mCCRender != null) mCCRender.postSample(dts, text);
    }

    //dispatch event to UI Thread
    private class EventHandlerRunnable implements Runnable{
        private NeuPlayer mNeuPlayer = null;
        private int mType = 0;
        private ArrayList<DataType.KeyValue> mParams = null;

        public EventHandlerRunnable(NeuPlayer player, int type, ArrayList<DataType.KeyValue> params){
            mNeuPlayer = player;
            mType = type;
            mParams = params;
        }

        @Override
        public void run(){
            switch (mType){
                case 327681:
                    //Ready to play notify
                    String status = Util.findKeyValue(mParams, "status");
                    if( status.compareToIgnoreCase("ReadyToPlay") == 0 ){
                        // A ready listener that returns true takes over, and nothing here opens
                        // the inner player.
                        if(mReadyToPlayListener == null || !mReadyToPlayListener.onReadyToPlay(mNeuPlayer)) onReadyToPlay();
                    }else if( status.compareToIgnoreCase( "SeekCompleted") == 0){
                        //seek completion is reported from the prepared listener
                    }else if( status.compareToIgnoreCase( "Failed" ) == 0 ){
                        // Every native error reports category 1; the extra codes are -2 open
                        // failed, -3 download error, -4 TS write, -5 M3U8 timeout and -6 fatal.
                        if(mErrorListener != null) mErrorListener.onError(mNeuPlayer, 1, -2, "Open Failed");
                    }else if(status.compareToIgnoreCase("FatalError") == 0){
                        if(mErrorListener != null){
                            String errorDescription = Util.findKeyValue(mParams, "description");
                            mErrorListener.onError( mNeuPlayer, 1, -6, errorDescription );
                        }
                    }
                    break;
                case 196610:{
                    //Bandwidth detected
                    String value = Util.findKeyValue(mParams, "speed");
                    // A missing value leaves the previous speed in place.
                    if( !value.isEmpty()){
                        mDownloadSpeed = Util.String2int( value );
                    }
                    break;
                }
                case 196615:{
                    //Bytes loaded
                    String value = Util.findKeyValue(mParams, "bytesLoad");
                    if( !value.isEmpty()){
                        mBytesLoaded = Util.String2long( value );
                    }
                    break;
                }
                case 262149:
                    //Bitrate changed notify
                    if(mBitrateChangedListener != null){
                        int bitrateId = 0;
                        long dts = -1;
                        String value = Util.findKeyValue(mParams, "bitrateId");
                        if(!value.isEmpty()) bitrateId = Util.String2int(value);
                        value = Util.findKeyValue(mParams, "dts");
                        // With no dts, it stays -1, so the trigger fires at the next dispatch.
                        if(!value.isEmpty()) dts = Util.String2long(value) / 1000;
                        mBitrateId = bitrateId;
                        addEventTrigger(new BitrateChangedEventTrigger(mNeuPlayer, bitrateId, dts));
                    }
                    break;
                case 196613:
                    //Download error notify
                    if(mErrorListener != null){
                        mDownloadError.m3u8Count = 0;
                        String value = Util.findKeyValue(mParams, "m3u8FailCnt");
                        if(!value.isEmpty()) mDownloadError.m3u8Count = Util.String2int(value);

                        mDownloadError.tsCount = 0;
                        value = Util.findKeyValue(mParams, "tsFailCnt");
                        if(!value.isEmpty()) mDownloadError.tsCount = Util.String2int(value);

                        mDownloadError.keyCount = 0;
                        value = Util.findKeyValue(mParams, "keyFailCnt");
                        if(!value.isEmpty()) mDownloadError.keyCount = Util.String2int(value);

                        mDownloadError.description = "Download Error!";
                        // The generic onError follows only when onDownloadError returns true.
                        if(mErrorListener.onDownloadError(mNeuPlayer, mDownloadError)){
                            mErrorListener.onError(mNeuPlayer, 1, -3, mDownloadError.description);
                        }
                    }
                    break;
                case 327683:
                    //TS create/write failed notify
                    if(mErrorListener != null) mErrorListener.onError(mNeuPlayer, 1, -4, "TS create/write failed.");
                    break;
                case 196609:
                {
                    //Seek range changed notify
                    if(mSeekRangeChangedListener != null){
                        long start = 0;
                        long end = 0;
                        long dts = -1;
                        String value = Util.findKeyValue(mParams, "start");
                        // Start, end and dts all arrive scaled by 1000 and are divided down;
                        // missing values leave 0, 0 and -1.
                        if( !value.isEmpty() ) start = Util.String2long(value) / 1000;
                        value = Util.findKeyValue(mParams, "end");
                        if( !value.isEmpty() ) end = Util.String2long(value) / 1000;
                        value = Util.findKeyValue(mParams, "dts");
                        if( !value.isEmpty() ) dts = Util.String2long(value) / 1000;
                        addEventTrigger(new SeekRangeChangedEventTrigger(mNeuPlayer, new DataType.SeekRange(start, end), dts));
                    }
                    break;
                }
                case 327684:
                    //M3U8 update timeout notify
                    if(mErrorListener != null) mErrorListener.onError(mNeuPlayer, 1, -5, "M3U8 update timeout.");
                    break;
                case 196611:
                {
                    //Closed caption notify
                    String value = Util.findKeyValue(mParams, "hasClosedCaption");
                    // The two parts are independent, so one event can call either overload, both
                    // or neither.
                    if (!value.isEmpty()) {
                        boolean hasClosedCaption = Util.String2bool(value);
                        if (mClosedCaptionDetectedListener != null)
                            mClosedCaptionDetectedListener.onClosedCaptionDetected(mNeuPlayer, hasClosedCaption);
                    }

                    if (!Util.findKeyValue(mParams, "hasClosedCaptionChannel").isEmpty()) {
                        if (mClosedCaptionDetectedListener != null) {
                            boolean hasText = Util.String2bool(Util.findKeyValue(mParams, "hasClosedCaptionText"));
                            int captionChannel = Util.String2int(Util.findKeyValue(mParams, "ClosedCaptionChannel"));
                            mClosedCaptionDetectedListener.onClosedCaptionDetected(mNeuPlayer, captionChannel, hasText);
                        }
                    }
                    break;
                }
                case 196617:
                {
                    //ID3 Data Stream notify
                    String value = Util.findKeyValue(mParams, "codec");
                    if( !value.isEmpty() ){
                        int codecType = Util.String2int(value);
                        // Only this codec value is handled; other values are ignored.
                        if(codecType == 30002){
                            if(mID3DataStreamListener != null) {
                                String dtsValue = Util.findKeyValue(mParams, "dts");
                                long dts = Util.String2long(dtsValue) / 1000;
                                String hexData = Util.findKeyValue(mParams, "data");
                                // The hex text becomes bytes, and their count is passed as the
                                // length.
                                byte[] dataBytes = Util.fromHexString(hexData);
                                addEventTrigger(new ID3DataStreamEventTrigger(mNeuPlayer, dts, dataBytes, dataBytes.length));
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    //EventTrigger - Bitrate changed
    private class BitrateChangedEventTrigger implements DataType.EventTrigger{

        private NeuPlayer mNeuPlayer = null;
        private int mBitrateId = 0;
        private long mDts = 0;

        public BitrateChangedEventTrigger(NeuPlayer player, int bitrateId, long dts){
            mNeuPlayer = player;
            mBitrateId = bitrateId;
            mDts = dts;
        }

        @Override
        public boolean updatePosition(long position) {
            // Fires once, at the first dispatched position at or past mDts; returning true makes
            // dispatchEventTrigger remove it.
            if(position >= mDts){
                mBitrateChangedListener.onBitrateChanged(mNeuPlayer, mBitrateId);
                return true;
            }
            return false;
        }
    }

    //EventTrigger - SeekRange changed
    private class SeekRangeChangedEventTrigger implements DataType.EventTrigger{
        private NeuPlayer mNeuPlayer = null;
        private DataType.SeekRange mSeekRange = null;
        private long mDts = 0;

        public SeekRangeChangedEventTrigger(NeuPlayer player, DataType.SeekRange range, long dts){
            mNeuPlayer = player;
            mSeekRange = range;
            mDts = dts;
        }

        @Override
        public boolean updatePosition(long position){
            if(position >= mDts){
                mSeekRangeChangedListener.onSeekRangeChanged(mNeuPlayer, mSeekRange);
                return true;
            }
            return false;
        }
    }

    //EventTrigger - ID3 Data Stream
    private class ID3DataStreamEventTrigger implements DataType.EventTrigger{
        private NeuPlayer mNeuPlayer = null;
        private long mDts = 0;
        private byte[] mData = null;
        private int mLength = 0;

        public ID3DataStreamEventTrigger(NeuPlayer player, long dts, byte[] data, int length){
            mNeuPlayer = player;
            mDts = dts;
            mData = data;
            mLength = length;
        }

        @Override
        public boolean updatePosition(long position) {
            if(position >= mDts){
                mID3DataStreamListener.onID3DataStream(mNeuPlayer, mDts, mData, mLength);
                return true;
            }
            return false;
        }
    }

    /****************************************************************************
     *                    NeuPlayer low level interface                         *
    ****************************************************************************/

    private long getPlayerPosition(){
        // Proxy HLS positions are corrected through mRealPosition; other sources return the raw
        // value.
        long playerPosition = mMediaPlayer.getCurrentPosition();
        if(mSourceType == DataType.SourceType.PROXY_HLS)
            playerPosition = mRealPosition.getPlayerPosition( playerPosition );
        return playerPosition;
    }

    public long getCurrentPosition(){
        long position = getPlayerPosition();
        // Before the inner player has a position, a pending seek target stands in; otherwise -1 is
        // returned.
        if(position < 0){
            if(mSeekPosition != -1)
                position = mSeekPosition;
            else
                position = -1;
        }else if(mSourceType == DataType.SourceType.PROXY_HLS){
            // The native base is scaled by 1000 and a -1 base means unknown. For example, a player
            // at 3000 with base 60000000 gives 63000.
            long basePosition = jni_getBasePosition(mNativeContext);
            if(basePosition == -1) position = -1;
            else position += (basePosition / 1000);
        }
        return position;
    }

    public int getDuration(){
        // The width of the seek range; for example, a range of 2000 to 10000 gives 8000.
        DataType.SeekRange range = getSeekRange();
        return (int)(range.endTime - range.beginTime);
    }

    public DataType.SeekRange getSeekRange(){
        if(mSourceType != DataType.SourceType.PROXY_HLS)
            mSeekRange.setSeekRange(0, (long)mMediaPlayer.getDuration());
        else
            super.getSeekRange(mNativeContext, mSeekRange);
        return mSeekRange;
    }

    public int getVideoHeight(){
        return mMediaPlayer.getVideoHeight();
    }

    public int getVideoWidth(){
        return mMediaPlayer.getVideoWidth();
    }

    public boolean isLive(){
        // Features tied to the proxy return empty, false or -1 for other sources, and their
        // setters do nothing.
        return mSourceType != DataType.SourceType.PROXY_HLS ? mMediaPlayer.isLive() : jni_isLive(mNativeContext);
    }

    public boolean isMbr(){
        return mSourceType != DataType.SourceType.PROXY_HLS ? false : jni_isMbr(mNativeContext);
    }

    public boolean isAutoSwitch(){
        return mSourceType != DataType.SourceType.PROXY_HLS ? false : mIsAutoSwitch;
    }

    public void setBandwidthRange(int min, int max){
        if(mSourceType == DataType.SourceType.PROXY_HLS)
            jni_setBandwidthRange(mNativeContext, min, max);
    }

    public void setDefaultBitrate(int bitrate){
        if(mSourceType == DataType.SourceType.PROXY_HLS)
            jni_setDefaultBitrate(mNativeContext, bitrate);
    }

    public void setDefaultLanguage(String lang){
        if(mSourceType == DataType.SourceType.PROXY_HLS)
            jni_setDefaultLanguage(mNativeContext, lang);
    }

    public boolean hasClosedCaption(){
        return mSourceType != DataType.SourceType.PROXY_HLS ? false : jni_hasClosedCaption(mNativeContext);
    }

    public void selectClosedCaption(int channel){
        if(mSourceType == DataType.SourceType.PROXY_HLS){
            jni_selectClosedCaption(mNativeContext, channel);
            if(mCCRender != null) mCCRender.reset();
        }
    }

    public int closedCaptionChannel(){
        return mSourceType != DataType.SourceType.PROXY_HLS ? -1 : jni_closedCaptionChannel(mNativeContext);
    }

    public List<DataType.IdBitrate> getBitrates(){
        return mSourceType != DataType.SourceType.PROXY_HLS ? new ArrayList<DataType.IdBitrate>() : super.getBitrates(mNativeContext);
    }

    public int getBitrateId(){
        return mSourceType != DataType.SourceType.PROXY_HLS ? -1 : mBitrateId;
    }

    public void switchBitrate(int id){
        if(mSourceType == DataType.SourceType.PROXY_HLS){
            // -1 turns auto switching on only if it was off; any other call turns it off,
            // including a second -1 while it is already on.
            if(id == -1 && mIsAutoSwitch == false) mIsAutoSwitch = true;
            else mIsAutoSwitch = false;
            jni_switchBitrate(mNativeContext, id);
        }
    }

    public List<DataType.IdLanguage> getAudioStreams(){
        return mSourceType != DataType.SourceType.PROXY_HLS ? new ArrayList<DataType.IdLanguage>() : super.getAudioStreams(mNativeContext);
    }

    public int getAudioStreamId(){
        return mSourceType != DataType.SourceType.PROXY_HLS ? -1 : jni_getAudioStreamId(mNativeContext);
    }

    public void switchAudioStream(int id){
        if(mSourceType == DataType.SourceType.PROXY_HLS)
            jni_switchAudioStream(mNativeContext, id);
    }

    public void setVolume(float left, float right){
        mMediaPlayer.setVolume(left, right);
    }

    public void setKeyRedirect(String keyUrl, byte[] keyData){
        jni_setKeyRedirect(mNativeContext, keyUrl, keyData);
    }

    public boolean start(){
        // Before any prepare, start fails. During a proxy re-prepare, it only records Playing, so
        // the prepared listener resumes. Otherwise it plays and starts the position loop for proxy
        // HLS.
        if(mIsReadyToPlay == false && mIsFirstPrepared == false) return false;
        else if(mIsReadyToPlay == false){
            mPlayerState = DataType.PlayerState.Playing;
            return true;
        }
        mPlayerState = DataType.PlayerState.Playing;
        stayAwake(true);
        mMediaPlayer.start();
        if(mSourceType == DataType.SourceType.PROXY_HLS) {
            jni_start(mNativeContext);
            mHandler.post(mUpdatePosition);
        }
        return true;
    }

    public void goLive(){
        // seekTo multiplies by 1000, and this value times 1000 is 9223372036854775000, just below
        // Long.MAX_VALUE, so the farthest possible target fits.
        seekTo(9223372036854775L);
    }

    private void stopPlayer(){
        // Tears down only the inner player and its position state; the native session and
        // mPlayerState are kept, which a proxy seek relies on.
        stayAwake(false);
        mMediaPlayer.stop();
        mMediaPlayer.release();
        if(mCCRender != null) mCCRender.reset();
        mEventTriggers.clear();
        mRealPosition.reset();
        mIsReadyToPlay = false;
        mBufferingPercent = -1;
    }

    public void stop(){
        // The hacker is released first, so its thread stops touching the media player before
        // stopPlayer releases it.
        releaseNativePlayerHacker();
        stopPlayer();
        mHandler.removeCallbacks(mUpdatePosition);
        if(mSourceType == DataType.SourceType.PROXY_HLS)
            jni_stop(mNativeContext);
        mPlayerState = DataType.PlayerState.Stopped;
    }

    public void pause(){
        stayAwake(false);
        mMediaPlayer.pause();
        if(mSourceType == DataType.SourceType.PROXY_HLS)
            jni_pause(mNativeContext);
        mPlayerState = DataType.PlayerState.Paused;
    }

    public void seekTo(long position){
        // -1 is this player's "no seek" (mSeekPosition): a proxy seek to it would tear the player
        // down and, not counting as seeking, never resume it.
        if (position == -1) return;
        // Without the proxy, a seek before the first prepare is stored and applied in the prepared
        // listener; after that, it goes straight to the media player.
        if( mSourceType != DataType.SourceType.PROXY_HLS ){
            if(mIsFirstPrepared == false){
                mSeekPosition = position;
            }else {
                mSeekPosition = -1;
                mMediaPlayer.seekTo(position);
            }
            return;
        }
        // A proxy seek discards the inner player; native ReadyToPlay then rebuilds it, and its
        // prepared listener sees mSeekPosition set and resumes.
        if( mIsPrepared ) stopPlayer();
        mSeekPosition = position;
        position *= 1000;
        jni_seekTo(mNativeContext, position);
    }

    public boolean isPlaying(){
        return mMediaPlayer.isPlaying();
    }

    public boolean isPaused(){
        return mPlayerState == DataType.PlayerState.Paused;
    }

    public boolean isStopped(){
        return mPlayerState == DataType.PlayerState.Stopped;
    }

    public int getDownloadSpeed(){
        return mDownloadSpeed;
    }

    public int getDropFrameCount(){
        return mMediaPlayer.getDropFrameCount();
    }

    public long getBytesLoaded(){
        return mBytesLoaded;
    }

    public DataType.DownloadedInfo getDownloadedInfo(){
        if(mSourceType == DataType.SourceType.PROXY_HLS) {
            jni_getDownloadedPosition(mNativeContext, mDownloadedPosition);
            // Each slot is divided by 1000, and a negative slot becomes -1; for other sources, the
            // object is returned unchanged.
            mDownloadedInfo.basePosition = mDownloadedPosition[0] < 0 ? -1 : mDownloadedPosition[0] / 1000;
            mDownloadedInfo.currentPosition = mDownloadedPosition[1] < 0 ? -1 : mDownloadedPosition[1] / 1000;
            mDownloadedInfo.segmentPosition = mDownloadedPosition[2] < 0 ? -1 : mDownloadedPosition[2] / 1000;
        }
        return mDownloadedInfo;
    }

    public int getBufferingPercent(){
        if(isLive()) return -1;
        DataType.DownloadedInfo downloadedInfo = getDownloadedInfo();
        DataType.SeekRange seekRange = getSeekRange();
        if(seekRange.isValid() && downloadedInfo.isValid()){
            long bufferingTime = downloadedInfo.segmentPosition - seekRange.beginTime;
            long totalTime = seekRange.endTime - seekRange.beginTime;
            // The 500 is added before dividing. For example, a range of 0 to 60000 with a segment
            // at 30000 gives 100*30500/60000 = 50.
            mBufferingPercent = (int)(100 * (500 + bufferingTime) / totalTime);
        }
        // If the download info or seek range is not valid, the last stored value is used, such as
        // one from a buffering update on OTHER sources.
        if(mBufferingPercent > 100) mBufferingPercent = 100;
        else if(mBufferingPercent < 0) mBufferingPercent = -1;

        return mBufferingPercent;
    }

    public void release(){
        // Closes the native context; the handle stays in mNativeContext until finalize() destroys
        // it.
        releaseNativePlayerHacker();
        mHandler.removeCallbacks(mUpdatePosition);
        mMediaPlayer.release();
        super.closeContext(mNativeContext);
        mIsPrepared = false;
        mSeekPosition = -1;
        mBitrateId = -1;
    }

    /**
     * Releasing stops the hacker's thread from acting, and clearing the field makes the next
     * prepare decide afresh.
     */
    private void releaseNativePlayerHacker(){
        if(mNativePlayerHacker != null){
            mNativePlayerHacker.release();
            mNativePlayerHacker = null;
        }
    }

    public String getStreamUrl(){
        return mDataSource;
    }

    public DataType.PlayerType getPlayerType(){
        return mPlayerType;
    }

    public DataType.SourceType getSourceType(){
        return mSourceType;
    }

    /****************************************************************************
     *                    NeuPlayer player listeners                            *
     ****************************************************************************/

    public interface OnCreateSurfaceViewListener{
        public void onCreateSurfaceView(NeuPlayer mp);
    }

    public interface OnReadyToPlayListener{
        /**
         * Returning true stops the player from opening the proxy URL itself.
         */
        public boolean onReadyToPlay(NeuPlayer mp);
    }

    public interface OnPreparedListener{
        public void onPrepared(NeuPlayer mp);
    }

    public interface OnCompletionListener{
        public void onCompletion(NeuPlayer mp);
    }

    public interface OnBufferingUpdateListener{
        public void onBufferingUpdate(NeuPlayer mp, int percent);
    }

    public interface OnSeekCompletedListener{
        public void onSeekCompleted(NeuPlayer mp);
    }

    public interface OnVideoSizeChangedListener{
        public void onVideoSizeChanged(NeuPlayer mp, int width, int height);
    }

    public interface OnErrorListener {
        /**
         * Returning true makes the player also call onError with extra -3.
         */
        public boolean onDownloadError(NeuPlayer mp, DataType.DownloadError downloadError);
        public void onError(NeuPlayer mp, int category, int extra, String description);
    }

    public interface OnBitrateChangedListener{
        public void onBitrateChanged(NeuPlayer mp, int id);
    }

    public interface OnSeekRangeChangedListener{
        public void onSeekRangeChanged(NeuPlayer mp, DataType.SeekRange range);
    }

    public interface OnClosedCaptionDetectedListener{
        /**
         * Called with a plain detection flag, or with a channel and text flag, depending on which
         * keys the native event carries.
         */
        public void onClosedCaptionDetected(NeuPlayer mp, boolean hasClosedCaption);
        public void onClosedCaptionDetected(NeuPlayer mp, int channel, boolean hasClosedCaptionText);
    }

    public interface OnID3DataStreamListener{
        public void onID3DataStream(NeuPlayer mp, long dts, byte[] dataBytes, int length);
    }
}
