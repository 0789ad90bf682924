/*
 * Declares the contract of a software media player driven by the media core: data source and
 * surface setup, prepare and playback control, seeking, bitrate switching, and queries for
 * position, bitrates, samples, download state and headers. Player events go back through
 * PlayerNotifyIF.OnNotify as an integer message code with two integer arguments. The nested
 * public-field classes carry the snapshots that the query methods return.
 */
package com.garlavo.media.core;

import android.view.Surface;

import java.util.ArrayList;

public interface ISoftwarePlayer {
    /**
     * State codes run from 1 to 3, so 0 falls outside this set.
     */
    int PLAYSTATE_PLAYING = 1;
    int PLAYSTATE_PAUSED = 2;
    int PLAYSTATE_STOPPED = 3;

    int setDataSource(String path, int type);

    void setOnNotifyListener(ISoftwarePlayer.PlayerNotifyIF notifylistener);

    void setVideoSurface(Surface s);

    void aboutPrepare();

    void abortSetDataSource();

    void prepareAsync();

    void prepare(long position);

    void start();

    void stop();

    void pause();

    void resume();

    int seekTo(long time);

    /**
     * This has the name and signature of Object.finalize, so an implementation's version also runs
     * when the garbage collector finalizes the object, not only when called directly.
     */
    void finalize();

    boolean isLiveSource();

    long getCurrentPosition();

    int getDuration();

    boolean isMbrDataSource();

    long getCurrentBitrate();

    long getCurrentConfigBitrate();

    ArrayList<Long> getAvailableBitrate();

    int switchTo(long bitrate);

    sampleInfo getTimedMetaData();

    playInfo getPlayInformation();

    downloadInfo getDownloadInfo();

    seekInfo updateSeekRange();

    String getHttpResponesHeader(String key);

    String getCCTexts();

    int getPlayState();

    int getNativeVer();

    int getStreamBitrate();

    StreamInfo getStreamInfo();

    /**
     * Message codes 0 to 14 passed as msg to OnNotify; they are a separate numbering from the
     * PLAYSTATE values above.
     */
    public interface PlayerNotifyIF {
        int PLAYING = 0;
        int BUFFERING = 1;
        int PREPARED = 2;
        int PREPAREFAILED = 3;
        int NOVIDEODISP = 4;
        int NOAUDIODISP = 5;
        int HAVEVIDEODISP = 6;
        int HAVEAUDIODISP = 7;
        int REACHEND = 8;
        int ERROROCER = 9;
        int SETSURFACE = 10;
        int RENDERCC = 11;
        int CLOSEDCAPTION = 12;
        int PEERDATA = 13;
        int SEEKCOMPLETED = 14;

        void OnNotify(int msg, int arg1, int arg2);
    }

    /**
     * Classes nested in an interface are implicitly public and static, so this and the other
     * holders can be created without a player instance.
     */
    public class playInfo {
        public int audioSource_Length = 0;
        public int videoSource_Length = 0;
        public int pcmList_length = 0;
        public int rgbList_length = 0;
        public long playingtime = 0;
        public long downloaddatasize = 0;
        public long audioposition = 0;
        public int downloadspeed = 0;
        public long lastVideoPTS = 0;
        public long lastAudioPTS = 0;
        public int parsedSample = 0;
        public int playedsample = 0;
        public int dropedsample = 0;  //dropped sample count
        public int convertdroppedframe = 0;
        public int downloadid = 0;
        public int streambitrate = 0;
        public int parseID = 0;
    }

    public class downloadInfo {
        public int totalnumber;
        public int downloadID;
    }

    public class seekInfo {
        public long mSeekRangeStart;    //player seekRange begin time
        public long mSeekRangeEnd;      //player seekRange end time
    }

    /**
     * Also implicitly public, because it is declared inside an interface.
     */
    class AacImageInfo {
        public byte[] imageData;
        public int imageSize;
        public int imageType;
    }

    public class sampleInfo {
        /**
         * Tag values for sampletype; without an access modifier they still count as public static
         * final, since they are nested in an interface member class.
         */
        static final int SAMPLETYPE_UNKNOWN = 0x00;
        static final int SAMPLETYPE_PCM = 0x04;
        static final int SAMPLETYPE_DISCONTINUITY = 0x08;
        static final int SAMPLETYPE_SKIP = 0x07;
        static final int SAMPLETYPE_PEERDATA = 0xC;
        public int sampletype = 0;                            // sample type
        /**
         * Preallocated 32 KiB (32768-byte) buffer; datalength tells how many of its bytes hold the
         * current sample.
         */
        public byte[] sampleData = new byte[1024 * 32];     // sample buffer
        public int datalength = 0;
        public int channels = 0;
        public int samplerate = 0;
        public int bitpersample = 0;
        public long pts = 0;
        public int frameTag = 0;
    }

    public class StreamInfo {
        public int ichannel;
        public int iSamplerate;
        public int ibitpersample;
        public int iVideoWidth;
        public int iVideoHeight;
        public boolean bHasAudio;
        public boolean bHasVideo;
        public boolean bHasClosedCaption;
    }

    /**
     * One playlist entry pairing a program id and bandwidth with an absolute URL; absurl stays
     * null until the constructor sets it.
     */
    public class m3u8item {
        public int programid = 0;
        public int bandwidth = 0;
        public String absurl = null;

        public m3u8item(int programid, int bandwidth, String absurl) {
            this.programid = programid;
            this.bandwidth = bandwidth;
            this.absurl = absurl;
        }
    }

    public void setStereoVolume(float lvol, float rvol);

    public void setUserAgentValue(String value);

    public void setHttpRequestHeader(String key, String value);
}
