/*
 * Drives a native media engine through JNI and plays its decoded audio with an Android AudioTrack.
 * Calls such as setDataSource, prepare, start and seekTo go straight to the native layer. The
 * native side calls back into the static methods with the WeakReference passed at setup, to start
 * or stop audio and to post events to the listener. A writer thread pulls samples into the track.
 * Periodic track notifications then report the played position and the matching presentation time
 * back to the native engine. mPositionLock guards the track and every counter shared by the
 * caller, the writer thread and the track callback. initLibrary must succeed before any instance
 * is built.
 */
package com.garlavo.media.core;

import android.media.AudioTrack;
import android.os.Build;
import android.util.Pair;
import android.view.Surface;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;

/**
 * Implements the AudioTrack position listener so that onPeriodicNotification fires every
 * mNotifyFrames frames of played audio.
 */
public class SoftwarePlayer implements AudioTrack.OnPlaybackPositionUpdateListener, ISoftwarePlayer {

    private ISoftwarePlayer.PlayerNotifyIF mNotify = null;
    private int mnativeContext = 0; /** 访问native player引擎 */
    private int mnativeListener = 0; /** 访问native listener引擎 */
    /**
     * getPlayInformation, getDownloadInfo and getTimedMetaData each return the same instance on
     * every call, so a caller's reference sees later refreshes.
     */
    private ISoftwarePlayer.playInfo mPlayinfo = new ISoftwarePlayer.playInfo();
    private ISoftwarePlayer.AacImageInfo m_aacImageInfo = new ISoftwarePlayer.AacImageInfo();
    private ISoftwarePlayer.downloadInfo mDowninfo = new ISoftwarePlayer.downloadInfo();

    /**
     * Passed to jni_writeAudio as the sample buffer; writeAudio afterwards reads its sampletype,
     * datalength and pts.
     */
    private ISoftwarePlayer.sampleInfo mLastAudioSample = new ISoftwarePlayer.sampleInfo();
    private ISoftwarePlayer.sampleInfo mLastPeerDataSample = new ISoftwarePlayer.sampleInfo();



    private AudioTrack mAudioTrack = null;
    /**
     * A value of -1 means no volume has been set yet; startAudioTrack_l applies the stored pair
     * only when both are non-negative.
     */
    private float mleftVolume = -1;
    private float mrightVolume = -1;
    private Object mPositionLock = new Object();
    private String LOG_TAG = "GarlavoPlayer";

    private int mChannels = 0;
    private int mBitsPerSample = 0;
    private int mSampleRate = 0;
    private int mFrameSize = 0;
    /**
     * Frames between position notifications, set to 2048 when the track starts and 0 when it
     * stops.
     */
    private int mNotifyFrames = 0;
    /**
     * Byte offset already played within the sample at the head of mAudioDTSList.
     */
    private int mcurSampleNotified = 0;
    /**
     * Frames counted as played, advanced one notification period at a time.
     */
    private long mPlayedFrames = 0;
    /**
     * Total bytes handed to the track, used by writeAudio to cap how far writing runs ahead of
     * playback.
     */
    private long mWriteBytes = 0;
    /**
     * The writer thread loops while this is false; stopAudio_local sets it before joining that
     * thread.
     */
    private boolean mIsStop = true;


    private WriteAudioThread maudiothread = null;
    /**
     * One (pts, byte length) pair per sample written to the track, in write order, consumed from
     * the head as playback passes each sample.
     */
    private Queue<Pair<Long, Integer>> mAudioDTSList = new LinkedList<Pair<Long, Integer>>();
    /**
     * updateSeekRange divides both values by 1000 before copying them into mseekInfo.
     */
    private long mSeekRangeStart = 0;
    private long mSeekRangeEnd = 0;

    private ISoftwarePlayer.seekInfo mseekInfo = new ISoftwarePlayer.seekInfo();

    /** closed caption */
    private byte[] mCCTexts = new byte[4096];
    /**
     * getCCTexts decodes only the first mCCBytes bytes of mCCTexts.
     */
    private int mCCBytes = 0;


    /**
     * Variant entries appended by parserM3U8File, one per EXT-X-STREAM-INF tag.
     */
    LinkedList<ISoftwarePlayer.m3u8item> m_m3u8map = new LinkedList<ISoftwarePlayer.m3u8item>();
    /**
     * abortSetDataSource shuts down this client's connection manager when it is non-null.
     */
    HttpClient mclient = null;
    String m_oriurl = null;
    boolean m_bIsmbr = false;
    Surface m_surface = null;


	/**
	 * Loads the JNI library that fits the API level and CPU, then runs native static init. It
	 * returns true only if loading succeeds and the native init returns a value of 0 or more. A
	 * missing library is logged and yields false.
	 */
	public static boolean initLibrary(String path, int logoutput)
    {

    	boolean ret = false;

		DataType.CPUType cpuType = Util.getCPUType();

		String strneon ="";
		if (cpuType == DataType.CPUType.NEON){
			strneon = "_neon";
		}
		int iver = Build.VERSION.SDK_INT;

		// The SDK level is clamped into three buckets: for example SDK 19 gives 9, SDK 8 gives 8,
		// and anything lower gives 7. With a NEON CPU and SDK 19, the library name therefore ends
		// in "_9_neon".
		if ( iver >= 9){ /** android 2.3 */
			iver = 9;
		}else if ( iver == 8){ /** android 2.2 */
	    	iver = 8;
		}else{ /** android 2.1 */
			iver = 7;
		}

		/** 加载osmp相关库 */
		try {
			// Only the lowest bucket loads stlport first, before the JNI library that links
			// against it.
			if (iver <= 7){
				/** 2.1加载stlport */  	
		        System.loadLibrary("stlport");
			}

	    	NLog.log(1, "load library:" + "neulionplayerjni_" + iver + strneon);
	    	System.loadLibrary("neulionplayerjni_" + iver + strneon);

	    	// The CPU type maps to an index passed to native init: NEON gives 0, VFP gives 1,
	    	// VFPV3 gives 2, and any other type keeps 10.
	    	int indexffmpeg = 10;
	    	if (cpuType == DataType.CPUType.NEON){
	    		indexffmpeg = 0;
	    	}else if (cpuType == DataType.CPUType.VFP){
	    		indexffmpeg = 1;
	    	}else if (cpuType == DataType.CPUType.VFPV3){
	    		indexffmpeg = 2;
	    	}

	    	if (jni_nativeinitstatic(Build.VERSION.SDK_INT,logoutput, indexffmpeg, path) >= 0)
	    	{
	    		ret = true;
	    	}
	    	
	    } catch (UnsatisfiedLinkError e) {
	    	NLog.exception(e);
            e.printStackTrace();
	    }
	   return  ret;
	}
	
	
 
    /**
     * The native engine gets only a weak reference, so its callbacks do not keep this player
     * alive; the static callbacks unwrap it and do nothing once it is cleared.
     */
    public SoftwarePlayer(){
    	jni_native_setup(Build.VERSION.SDK_INT, new WeakReference<SoftwarePlayer>(this));
    }
    
	public int getNativeVer(){
		return jni_getNativeVer();
	}


	private boolean m_bIsfinalized = false;
    /**
     * The flag makes sure jni_native_finalize runs at most once, even if finalize is called
     * explicitly and later by the garbage collector.
     */
    public synchronized void finalize()
    {
    	if (m_bIsfinalized == false)
    	{
    		m_bIsfinalized = true;
	    	jni_native_finalize();
	    	try {
				super.finalize();
			} catch (Throwable e) {
		    	NLog.exception(e);
				e.printStackTrace();
			}
    	}
    }
    
    
    public void setOnNotifyListener(ISoftwarePlayer.PlayerNotifyIF notify){
    	mNotify = notify;
    }
    
    /**
     * The surface is also kept in m_surface, so a Java reference to it stays alive while the
     * native side uses it.
     */
    public void setVideoSurface(Surface face){
    	m_surface = face;
    	jni_setSurface(face);
    }


    /**
     * 获取流的基本信息
     * @return ISoftwarePlayer.playInfo
     */
    public ISoftwarePlayer.playInfo getPlayInformation(){
    	jni_getPlayInfo();
        return mPlayinfo;
    }

    /**
     * 獲取流的碼流大小
     * @return bitrate
     */
    public int getStreamBitrate(){
    	return jni_getBitrate();
    }
    
    /**
     * jni_play is skipped when the engine already reports playing.
     */
    public void start() {
        NLog.log(1, "play");
        if (!jni_isPlaying()){
        	jni_play();
        }
    }
    
    
    /**
     * Pauses the track, then catches up on the queue for whole notification periods that the track
     * head has already passed but onPeriodicNotification has not counted. For example, with
     * mPlayedFrames 4096, period 2048 and head 9000, two periods are added (giving 8192), and
     * 16384 bytes are drained from the queue at a frame size of 4. The native position is not
     * updated here.
     */
    public void pause() {
    	synchronized (mPositionLock){
			if (mAudioTrack != null && PLAYSTATE_PLAYING == mAudioTrack.getPlayState()) {
				mAudioTrack.pause();

				/**  得到当前已播放数据长度 */
				while(!mAudioDTSList.isEmpty() && mSampleRate != 0 && mFrameSize != 0
						&& mPlayedFrames + mNotifyFrames <= (mAudioTrack.getPlaybackHeadPosition() & 0xFFFFFFFFL)){
					mPlayedFrames += mNotifyFrames;
					mcurSampleNotified += (mNotifyFrames * mFrameSize);
					while (!mAudioDTSList.isEmpty() && mcurSampleNotified >= mAudioDTSList.element().second){
						mcurSampleNotified -= mAudioDTSList.element().second;
						mAudioDTSList.poll();
					}
				}
			}
		}
    }
    
    
    /**
     * Only a track that is currently paused is restarted; in any other state this does nothing.
     */
    public void resume() {
    	synchronized (mPositionLock){
			if (mAudioTrack != null && PLAYSTATE_PAUSED == mAudioTrack.getPlayState()) {
				mAudioTrack.play();
			}
		}
    }
    
    
    public void stop() {
    	NLog.log(1, "stop");
        if (jni_isPlaying()){
			jni_stop();
	        NLog.log(1, "stop OK");
        }
    }


    /**
     * These values match the AudioTrack PLAYSTATE_STOPPED, PLAYSTATE_PAUSED and PLAYSTATE_PLAYING
     * constants, so they compare directly against getPlayState.
     */
    private static final int PLAYSTATE_PLAYING = 3;
    private static final int PLAYSTATE_PAUSED = 2;
    private static final int PLAYSTATE_STOPPED = 1;

    /** target: ms */
    public int seekTo(long posms) {
    	int playstate = PLAYSTATE_STOPPED;
    	synchronized (mPositionLock){
			if (mAudioTrack != null) {
				playstate = mAudioTrack.getPlayState();
			}
		}
        int ret = jni_seekTo(1000 * posms);		/** target: us */

        switch(playstate)
        {
        	case PLAYSTATE_PAUSED:
        	{
        		pause();
        		break;
        	}
        	case PLAYSTATE_PLAYING:
        	{
        		break;
        	}
        }
        return ret;
    }
    
    /**
     * jni_updateSeekRange is expected to refresh the raw fields; the integer division by 1000
     * truncates, so 1999 becomes 1.
     */
    public ISoftwarePlayer.seekInfo updateSeekRange(){
    	jni_updateSeekRange();
    	mseekInfo.mSeekRangeStart  = mSeekRangeStart/1000;
    	mseekInfo.mSeekRangeEnd    = mSeekRangeEnd/1000;
    	return mseekInfo;
    }

    /**
     * 设置user-agent的值
     * @param value user-agent的值
     */
    public void setUserAgentValue(String value)
    {
    	jni_setHttpRequsetHeader("User-Agent", value);
    }

    /**
     * 设置http请求的header
     * @param key header的key
     * @param value header的value
     */
    public void setHttpRequestHeader(String key, String value)
    {
    	jni_setHttpRequsetHeader(key, value);
    }


    /**
     * 获取http响应的header
     * @param key 对应的key
     */
    public String getHttpResponesHeader(String key)
    {
    	return jni_getHttpResponseHeader(key);
    }

    /**
     * 设置流 url
     * @param strurl 流url
     * @return 0 为成功
     */
    public int setDataSource(String strurl, int index)
    {
    		jni_setDataSource(strurl);
    		return 0;
    }
    
    /** Indicate whether HLS data source is multi-bitrate data source */
    public boolean isMbrDataSource(){
    	return jni_isMbrDataSource();
    }
    
    /** get available bitrate list, only valid when isMbrDataSource returns true */
    public ArrayList<Long> getAvailableBitrate(){
    	return jni_getAvailableBitrate();
    }
    
    /** 获取当前码率 */
    public long getCurrentBitrate(){
    	return jni_getCurrentBitrate();
    }

    /** 获取当前配置码率 */
    public long getCurrentConfigBitrate(){
    	return jni_getCurrentConfigBitrate();
    }
    
    
    public int switchTo(long bitrate){
    	return jni_switchTo(bitrate);
    }


    /**
     * Shutting down the connection manager aborts any HTTP request running on that client.
     */
    public void abortSetDataSource()
    {
    	NLog.log(1, "abort setdatasource");
    	if(mclient != null)
    	{
    		ClientConnectionManager man = mclient.getConnectionManager();
        	man.shutdown();
    	}
    }
    /**
     * 准备播放
     */
    public void prepare(long timeoutus){
    	jni_prepare(timeoutus);
    }


    public void prepareAsync(){
    	jni_prepareAsync();
    }

    public void aboutPrepare(){
    	jni_aboutPrepare();
    }
    
    /** return true if it is live stream */
    public boolean isLiveSource(){
    	return jni_isLiveSource();
    }
    
    /** returns StreamInfo */
    public ISoftwarePlayer.StreamInfo getStreamInfo(){
	    StreamInfo strInfo = new StreamInfo();
		strInfo.bHasAudio = jni_hasAudio();
		strInfo.bHasVideo = jni_hasVideo();
		strInfo.bHasClosedCaption = jni_hasClosedCaption();
		
		strInfo.ibitpersample = jni_getbitpersample();
		strInfo.ichannel      = jni_getchannels();
		strInfo.iSamplerate   = jni_getsamplerate();
		
		strInfo.iVideoHeight  = jni_getVideoHeight();
		strInfo.iVideoWidth   = jni_getVideoWidth();
    	return strInfo;
 
    }
    
    
    public int getVideoWidth()
    {
    	return jni_getVideoWidth();
    }
    
    public int getVideoHeight()
    {
    	return jni_getVideoHeight();
    }
    
    /** get play state: 1 playing, 2 paused, 3 otherwise */
    public int getPlayState()
    {
    	int ret = 3;
    	synchronized (mPositionLock){
			if (mAudioTrack != null) {
				switch (mAudioTrack.getPlayState()) {
				case PLAYSTATE_PAUSED:
					ret = 2;
					break;
				case PLAYSTATE_PLAYING:
					ret = 1;
					break;
				}
			}
		}

    	return ret;
    }
    
    
    /**
     * The native value is divided by 1000, the same factor seekTo multiplies by, and then cast to
     * int.
     */
    public int getDuration(){
    	return (int)(jni_getDuration() / 1000);
    }

    public long getCurrentPosition(){
    	return jni_getCurrentPosition() / 1000;
    }
    
    
    public downloadInfo getDownloadInfo(){
    	jni_getDownloadInfo();
    	return mDowninfo;
    }
	

	private native int jni_getNativeVer(); 
	private native void jni_native_setup(int Version, Object ref);
	private static native int jni_nativeinitstatic(int Version, int logoutput, int ffmpegIndex, String path);
	private native void jni_native_finalize();
	private native boolean jni_isPrepared(); 
	private native boolean jni_isPlaying();

    private native void jni_setNotifydelta(long updateperiod);
    private native void jni_setProxyMode(boolean bflage);
	private native void jni_updatePosition(long pos, long dts);
    private native void jni_updateSeekRange();
    private native int jni_writeAudio(byte[] data, int length);
	private native boolean jni_hasAudio();
	private native boolean jni_hasVideo();
	private native boolean jni_hasClosedCaption();
    private native int jni_getchannels();
    private native int jni_getsamplerate();
    private native int jni_getbitpersample();
    private native int jni_getVideoWidth();
    private native int jni_getVideoHeight();
    private native String jni_getVideoFrame(byte[] png);
    private native String jni_getHttpResponseHeader(String key);
    private native void jni_setDataSource(String url);
    
    private native boolean jni_isMbrDataSource();
    private native void jni_setHttpRequsetHeader(String key, String value); 
    private native ArrayList<Long> jni_getAvailableBitrate();
    private native long jni_getCurrentBitrate();
    private native long jni_getCurrentConfigBitrate();
    private native int jni_switchTo(long bitrate);

    private native boolean jni_isLiveSource();
    
    private native long jni_getDuration();
	private native long jni_getCurrentPosition();
	
    private native int jni_getBitrate();
	private native void jni_getPlayInfo();
    private native void jni_getDownloadInfo();

    private native void jni_prepare(long timeoutus);
    private native void jni_prepareAsync();
    private native void jni_aboutPrepare();
    private native int jni_play();
    private native void jni_pause();
    private native void jni_resume();
    private native int jni_seekTo(long ms);
    private native void jni_stop();
    
    private native void jni_selectClosedCaption(int cc);
    
    private native void jni_setSurface(Object surface);
    
    /**
     * run calls onWriteAudioThread once and breaks right after, so the loop body runs a single
     * time; the thread ends when that method returns.
     */
    private class WriteAudioThread extends Thread {
    	private SoftwarePlayer m_player = null;
    	WriteAudioThread(SoftwarePlayer s){
    		m_player = s;
    		setName("Audio player Thread");
    	}
    	
        public void run() {
         while(true)
         {
        	 m_player.onWriteAudioThread();
        	 NLog.log(1, "Audio Player Thread::" + " audio thread out");
             break;
         }

        }
    }

    
    
	/** local processing */
    private void startAudioTrack_l(int channels, int bitpersample, int samplerate)
    {
		if (mAudioTrack == null){
			assert(channels != 0);
			assert(bitpersample != 0);
			assert(samplerate != 0);

			mChannels = channels;
			mBitsPerSample = bitpersample;
			mSampleRate = samplerate;
			NLog.log(1, "channel:" + channels + "bitpersample:" + bitpersample + "samplerate:" + samplerate);
			int streamtype = android.media.AudioManager.STREAM_MUSIC;
			int audioFormat = (bitpersample == 16) ? android.media.AudioFormat.ENCODING_PCM_16BIT : android.media.AudioFormat.ENCODING_PCM_8BIT;
			int channelConfig = (channels == 2) ? android.media.AudioFormat.CHANNEL_OUT_STEREO : android.media.AudioFormat.CHANNEL_OUT_MONO;

			// For 16-bit stereo: (16 / 8) * 2 = 4 bytes per frame.
			mFrameSize    = (bitpersample / 8) * channels;
			mNotifyFrames = 2048;
			// Tells the native side the notification period in microseconds: 2048 * 1000000 /
			// 44100 = 46439 with integer division. The product 2,048,000,000 still fits in an int.
			int updateperiod = (mNotifyFrames * 1000000 / mSampleRate);
			jni_setNotifydelta(updateperiod);


			// MODE_STREAM means writeAudio keeps pushing PCM data with write() while the track
			// plays.
			mAudioTrack = new AudioTrack(streamtype, samplerate, channelConfig, audioFormat, getAudioBuffer(), AudioTrack.MODE_STREAM);
			mAudioTrack.setPlaybackPositionUpdateListener(this);
            mAudioTrack.setPositionNotificationPeriod(mNotifyFrames);

            if (mleftVolume >= 0 && mrightVolume >=0){
            	mAudioTrack.setStereoVolume(mleftVolume, mrightVolume);
            }
          // Counters restart at zero for each new track, so positions reported later count from
          // its start.
          mPlayedFrames = 0;
          mWriteBytes = 0;
          mAudioTrack.play();
		}
    }



    // Start the audio track and the thread that feeds it
    private void playAudio_local() {
    	
    	synchronized (mPositionLock){
            startAudioTrack_l(getOutputChannels(), getOutputBitPerSample(), getOutputSampleRate());
            mIsStop = false;
            maudiothread = new WriteAudioThread(SoftwarePlayer.this);
            maudiothread.start();
		}
    }
    
    /**
     * Returns how many milliseconds the writer thread should sleep. It returns 10 when the track
     * exists but is not playing, or when writing runs more than four notification periods ahead.
     * For example, with mPlayedFrames 0 and frame size 4, writing stops after 32,768 bytes. It
     * returns 20 when the native call gives a negative result, and 10 after a sample is handled.
     */
    private int writeAudio() {
    	/** audio track write */
    	synchronized (mPositionLock){
			if (mAudioTrack != null &&
				PLAYSTATE_PLAYING != mAudioTrack.getPlayState()) {
				return 10;
			}

			if (mFrameSize > 0){
				if (mWriteBytes > 0){
					if (mWriteBytes > (mPlayedFrames + mNotifyFrames * 4) * mFrameSize)
						return 10;
				}
			}
		}


		int ret  = 20;
		if (jni_writeAudio(mLastAudioSample.sampleData, mLastAudioSample.sampleData.length) < 0){
			return  ret;
		}


        synchronized (mPositionLock){
			switch(mLastAudioSample.sampletype)
			{
			// Only sample type 4 goes to the track and the queue; any other type is fetched but
			// not played here.
			case 4: /** audio sample */
				mAudioTrack.write(mLastAudioSample.sampleData, 0, mLastAudioSample.datalength);
				// The queued length lets the position logic find which sample is playing and how
				// far into it playback is.
				mAudioDTSList.add(new Pair<Long, Integer>(mLastAudioSample.pts, mLastAudioSample.datalength));
				mWriteBytes += mLastAudioSample.datalength;
				break;
			}
		}
		ret = 10;

		return  (ret);
    }
    

    /**
     * Callers hold mPositionLock. The track is released, and every counter returns to the state a
     * new track expects. Passing -1 for both values to jni_updatePosition marks the position as
     * unknown.
     */
    private void stopAudioTrack_l(){
    	NLog.log(1, "stopAudioTrack_l");
    	if (mAudioTrack != null){
    		mAudioTrack.pause();
    		mAudioTrack.flush();
			mAudioTrack.release();
			mAudioTrack = null;
    	}
    	
    	mChannels = 0;
    	mBitsPerSample = 0;
    	mSampleRate = 0;
    	mFrameSize = 0;
    	mNotifyFrames = 0;
    	mPlayedFrames = 0;
    	mWriteBytes = 0;
    	mAudioDTSList.clear();
    	jni_updatePosition(-1, -1);
    	mcurSampleNotified = 0;
    	NLog.log(1, "stopAudioTrack_l OK");
    }
    
    /**
     * stop audio: stop audio process.
     */
    private void stopAudio_local() {
    	NLog.log(1, "stopAudio_local");
    	try{
    		mIsStop = true;
    		synchronized (mPositionLock){
    			if (mAudioTrack != null)
        			mAudioTrack.stop();		/**  no release */
    		}
    		if (maudiothread != null)
    			maudiothread.join();
    		
        } catch (Exception e){
        	NLog.exception(e);
            e.printStackTrace();
        }
        synchronized (mPositionLock){
            stopAudioTrack_l();
        }
        NLog.log(1, "stopAudio_local OK");

    }

    
    /** static processing */

    private static void postEventFromNative(Object mediaplayer_ref, int notifycode, int params1, int params2) {
        SoftwarePlayer weekplayer = (SoftwarePlayer)((WeakReference)mediaplayer_ref).get();
        if (weekplayer != null && weekplayer.mNotify != null)
        {
        	weekplayer.mNotify.OnNotify(notifycode, params1, params2);
        }
    }

    /**
     * Uses the same formula as startAudioTrack_l: for example 48000 Hz gives 2048000000 / 48000 =
     * 42666 us. A rate of 0 or less gives -1.
     */
    private static int getUpdatePeriod(Object mediaplayer_ref, int samplerate){
    	if (samplerate <= 0) return -1;
    	return (1000000 * 2048  / samplerate);
    }


    /**
     * Uses the platform minimum for 44100 Hz 16-bit audio, but never less than one notification
     * period of 2048 frames * 4 bytes = 8192 bytes.
     */
    private static int getAudioBuffer(){
    	int bufferBytes = android.media.AudioTrack.getMinBufferSize(getOutputSampleRate(), android.media.AudioFormat.CHANNEL_IN_STEREO,
                android.media.AudioFormat.ENCODING_PCM_16BIT);
    	int notifyframe = 2048;
    	int framesize = 4;
    	if (bufferBytes < notifyframe * framesize){				/** 太小则缓冲取一个通知周期的数据 */
    		bufferBytes = notifyframe * framesize;
    	}
    	return bufferBytes;
    }

    /**
     * Output is always 44100 Hz, 2 channels, 16 bits, so the frame size always works out to 4.
     */
    private static int getOutputSampleRate(){
    	return 44100;
    }

    private static int getOutputChannels(){
    	return 2;
    }
    
    private static int getOutputBitPerSample(){
    	return 16;
    }
    
    /**
     * Native callback that starts local audio output on the player behind the weak reference.
     */
    private static void playAudio(Object mediaplayer_ref) {
        SoftwarePlayer weekplayer = (SoftwarePlayer)((WeakReference)mediaplayer_ref).get();
        if (weekplayer != null)
        {
        	weekplayer.playAudio_local();
        }

    }

    /**
     * Native callback that stops and releases local audio output; it blocks until the writer
     * thread exits.
     */
    private static void stopAudio(Object mediaplayer_ref) {
        SoftwarePlayer weekplayer = (SoftwarePlayer)((WeakReference)mediaplayer_ref).get();
        if (weekplayer != null)
        {
        	weekplayer.stopAudio_local();
        }
    }
    
    public void onMarkerReached(AudioTrack track){
    	
    }
    
    
    /**
     * Each call counts one more period of played frames. The played time and the presentation time
     * at the head of the queue are sent to the native side. For example, with a head pts of
     * 5,000,000 and 4096 bytes already played at frame size 4, the offset is 1024 frames * 1000000
     * / 44100 = 23219, so 5,023,219 is reported. It returns early when nothing is queued or the
     * track has been reset.
     */
    public void onPeriodicNotification(AudioTrack track){
    	synchronized (mPositionLock){
	    	if (mAudioDTSList.isEmpty()|| 
	    			mSampleRate == 0 ||
	    			mFrameSize == 0){
	    		return;
	    	}

	    	mPlayedFrames += mNotifyFrames;
	    	jni_updatePosition(mPlayedFrames * 1000000 / mSampleRate, mAudioDTSList.element().first + (mcurSampleNotified * 1000000L) / mSampleRate / mFrameSize);
	    	mcurSampleNotified += (mNotifyFrames * mFrameSize);
			// Drops every sample whose full length has now been played, carrying any leftover
			// bytes into the next one; for example 8192 notified bytes against a 6000-byte head
			// leave 2192.
			while (!mAudioDTSList.isEmpty() && mcurSampleNotified >= mAudioDTSList.element().second){
				mcurSampleNotified -= mAudioDTSList.element().second;
				mAudioDTSList.poll();
			}

    	}
    }

    
    /**
     * Runs on the writer thread until mIsStop is set, sleeping the time writeAudio returns between
     * writes. An interrupt is logged and the loop carries on.
     */
    public void onWriteAudioThread(){
   	 while(!mIsStop)
     {
   	 	int sleepTime = writeAudio();
   	 	assert(sleepTime > 0);
   	 	
       	try {
               Thread.sleep(sleepTime, 0);
           } catch (InterruptedException e) {
           		NLog.exception(e);
               e.printStackTrace();
           }
     }
   }
   

   /**
    * Parses master-playlist text. Each EXT-X-STREAM-INF tag with the URI line after it becomes one
    * m3u8item with an absolute URL, and m_bIsmbr is set. The method returns 0 in every case,
    * including when the URL does not end in "m3u8". relativeurl keeps everything up to and
    * including the last '/' of that URL.
    */
   private int parserM3U8File(String m3u8file, String oriurl)
   {
   	String content = m3u8file;
   	int strleft = content.length();
   	/** must end with m3u8 */
   	if (oriurl.endsWith("m3u8") == false)
   	{
   		return 0;
   		
   	}
   	
   	/** m3u8网址的目录 */
   	String relativeurl = oriurl.substring(0, oriurl.lastIndexOf('/') + 1);
   	while (strleft > 0)
   	{
   		int linesize = getLine(content);
   		strleft -= linesize;
   		String substring = content.substring(0, linesize);
   		content = content.substring(linesize);


   		// Only tag lines are handled here. Other lines are passed over, except the URI line that
   		// the EXT-X-STREAM-INF branch reads itself.
   		if(substring.charAt(0) == '#' )
   		{
   			// Removes the leading '#' and the trailing CR/LF run, so the tag name is matched
   			// without line breaks.
   			substring = substring.substring(1, substring.length() - subffixnum(substring));

   			if (substring.startsWith("EXTM3U"))
   			{
   				continue;
   			}

   			if (substring.startsWith("EXT-X-STREAM-INF"))
   			{
   				int iprogramID = 0;
   				int ibandwidth = 0;

   				// Skips the tag name plus one more character, the ':' before the attribute list.
   				substring = substring.substring(("EXT-X-STREAM-INF").length() + 1);
   				while (substring.length() > 0)
   				{
   					// getNextattr returns the attribute together with the separators after it. The
   					// whole piece is cut from the remainder, and then the attribute is trimmed at
   					// its comma.
   					String attr = getNextattr(substring);
   					substring = substring.substring(attr.length());
   					int attrendindex = attr.indexOf(',');
   					if (attrendindex > 0)
   					{
   						attr = attr.substring(0, attrendindex);
   					}

   					int index;
   					if (attr.startsWith("PROGRAM-ID"))
   					{
   						String strprogram = attr.substring(attr.indexOf('=') + 1);
   						// Keeps only the leading digits of the value, so "800000\r\n" parses as
   						// 800000.
   						for (index = 0; index < strprogram.length(); index++)
   						{
   							if (strprogram.charAt(index) < '0' || strprogram.charAt(index) > '9')
   								break;
   						}
   						iprogramID = Integer.valueOf(strprogram.substring(0, index)); 
   					}
   					if (attr.startsWith("BANDWIDTH"))
   					{
   						String bandwidth = attr.substring(attr.indexOf('=') + 1);
   						for (index = 0; index < bandwidth.length(); index++)
   						{
   							if (bandwidth.charAt(index) < '0' || bandwidth.charAt(index) > '9')
   								break;
   						}
   						ibandwidth = Integer.valueOf(bandwidth.substring(0, index)); 
   					}
   				}


   				// The line right after the tag is taken as that variant's URI and consumed here,
   				// so the outer loop does not see it.
   				int Nextline = getLine(content);
   				strleft -= Nextline;
   				substring = content.substring(0, Nextline);

   				// The URI is cut at its first CR, or at its first LF if there is no CR.
   				int suffixindex = substring.indexOf('\r');
   				if (suffixindex < 0)
   					suffixindex = substring.indexOf('\n');
   				if (suffixindex > 0)
   					substring = substring.substring(0, suffixindex);

   				content = content.substring(Nextline);

   				String absurl;
   				// A URI containing "://" is used as is. One starting with '/' is resolved against
   				// scheme and host only, and any other is appended to the playlist's directory.
   				if (substring.indexOf("://") > 0)
   				{
   					/** 是一个绝对路径 */
   					absurl = substring;
   				}
   				else
   				{
   					/** 是一个相对路径 */
   					if (substring.indexOf("/") == 0)
   					{
   						/** 是一个文件路径 */
   						int index1 = relativeurl.indexOf("://");
   						assert(-1 != index1);
   						
						String strrelative = relativeurl.substring(index1 + 3);
						int index2 = strrelative.indexOf("/");
						int indextotal = (-1 == index2) ? (index1 + 3) : (index2 + index1 + 3);
   						
					    absurl = relativeurl.substring(0, indextotal) + substring;
   					}
   					else
   						absurl = relativeurl + substring;
   				}

   				m_m3u8map.addLast(new m3u8item(iprogramID, ibandwidth, absurl));
   				m_bIsmbr = true;
   				continue;
   			}
   			if (substring.startsWith("EXT-X-TARGETDURATION"))
   			{
   				continue;
   			}
   			if (substring.startsWith("EXT-X-MEDIA-SEQUENCE"))
   			{
   				continue;
   			}
   			if (substring.startsWith("EXT-X-PROGRAM-DATE-TIME"))
   			{
   				continue;
   			}
   			if (substring.startsWith("EXTINF"))
   			{
   				continue;
   			}
   		}
   	}
   	
   	
   	
   	return 0;
   }
   
   
   /**
    * Returns the length of the first line plus the whole run of CR/LF after it, so "ab\r\ncd"
    * gives 4 and blank lines are swallowed with it. Text with no break returns its full length.
    */
   private int getLine(String content)
   {
   	boolean bgetline = false;
   	for (int index = 0; index < content.length(); index++)
   	{
   		if (content.charAt(index) == '\r' || content.charAt(index) == '\n')
   		{
   			bgetline = true;
   			continue;
   		}
   		else if (bgetline == true)
   		{
   			return index - 1 + 1;
   		}
   	}

   	return (content.length());
   }   
   
   /**
    * Counts CR/LF characters at the end of the string; "ab\r\n" gives 2.
    */
   private int subffixnum(String content)
   {
   	int suffixnum = 0;
   	int size = content.length();

   	while(size > 0)
   	{
   		if (content.charAt(size - 1) == '\n' || content.charAt(size - 1) == '\r')
   			suffixnum++;
   		else
   			return suffixnum;
   		size--;
   	}

	/** only line breaks: nothing to strip */
	return 0;
   }
 
   
   /**
    * When a comma appears after the first character, the result runs through that comma and any
    * spaces or commas after it. For example "PROGRAM-ID=1, BANDWIDTH=8" yields "PROGRAM-ID=1, ".
    * Otherwise the whole string is returned, which ends the caller's loop.
    */
   private String getNextattr(String attrstring)
   {
   	int index = attrstring.indexOf(',');
   	if (index > 0)
   	{
	   	for (; ; index++)
	   	{
   			if (attrstring.charAt(index) == ' ' || attrstring.charAt(index) == ',')
   				continue;
   			else
   				break;
	   	}
	   	attrstring = attrstring.substring(0, index);
   	}
   	return attrstring;
   }

    /**
     * Builds the text with the platform default charset each time it is called.
     */
    public String getCCTexts(){
    	return new String(mCCTexts, 0, mCCBytes);
    }

    public void selectClosedCaption(int ccChannel){
    	jni_selectClosedCaption(ccChannel);
    }
    
    /**
     * The values are stored even when no track exists, so a track created later starts at this
     * volume.
     */
    public void setStereoVolume(float leftVolume, float rightVolume)
    {
    	synchronized (mPositionLock){
			if (mAudioTrack != null) {
				mAudioTrack.setStereoVolume(leftVolume, rightVolume);
			}
			mleftVolume = leftVolume;
			mrightVolume = rightVolume;
		}
    }
    
    /**
     * Returns the shared sample object itself rather than a snapshot.
     */
    public ISoftwarePlayer.sampleInfo getTimedMetaData()
    {
    	return mLastPeerDataSample;
    }
    
    public void setProxyMode(boolean proxyMode)
    {
    	jni_setProxyMode(proxyMode);
    }

}
