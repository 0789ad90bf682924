/*
 * Holds shared constants and small value holders for the media core: log-level bit flags, event
 * type codes built as category plus subtype, error codes, enums and plain data classes.
 * JniInterface tests log levels against these flags and turns native results into SeekRange,
 * IdBitrate, IdLanguage and KeyValue objects. Most classes are mutable public-field holders whose
 * defaults (-1, 0 or empty string) mark values not yet filled in.
 */
package com.garlavo.media.core;

import java.util.List;

public class DataType {
    public static final int CODEC_ID3 = 0x00007532;

    /**
     * Levels are bit flags tested by masking, e.g. (level & LogLevel_Debug) == LogLevel_Debug;
     * LogLevel_All sets every low byte bit, so it includes Debug, Warning and Error.
     */
    public static final int LogLevel_All = 0xFF;
    public static final int LogLevel_Any = 0x10;
    public static final int LogLevel_Debug = 0x01;
    public static final int LogLevel_Warning = 0x02;
    public static final int LogLevel_Error = 0x04;
    public static final int LogLevel_None = 0x00;

    /**
     * Categories occupy the upper 16 bits but are plain values, not single bits: ET_SOURCE
     * (0x00030000) has the same bits as ET_COMMON | ET_MEDIA, and ET_HLSPROXY (0x00050000) shares
     * bits with ET_COMMON and ET_PLAYER, so a category is recognized by comparing (type &
     * 0xFFFF0000) for equality.
     */
    public static final int ET_UNKNOWN = 0x00000000;
    public static final int ET_COMMON = 0x00010000;
    public static final int ET_MEDIA = 0x00020000;
    public static final int ET_PLAYER = 0x00040000;
    public static final int ET_SOURCE = 0x00030000;
    public static final int ET_HLSPROXY = 0x00050000;

    /**
     * Subtypes fill the low 16 bits, e.g. ET_SOURCE_SPEED = 0x00030000 | 0x0002 = 0x00030002;
     * JniInterface leaves this one out of its debug logging.
     */
    public static final int ET_SOURCE_SEEKRANGE = ET_SOURCE | 0x0001;
    public static final int ET_SOURCE_SPEED = ET_SOURCE | 0x0002;
    public static final int ET_SOURCE_CLOSEDCAPTION = ET_SOURCE | 0x0003;
    public static final int ET_SOURCE_BUFFEREDTIME = ET_SOURCE | 0x0004;
    public static final int ET_SOURCE_DOWNLOADFAILED = ET_SOURCE | 0x0005;
    public static final int ET_SOURCE_GETBLOCKS = ET_SOURCE | 0x0006;
    public static final int ET_SOURCE_BYTESLOADED = ET_SOURCE | 0x0007;
    public static final int ET_SOURCE_BUFFERPERCENT = ET_SOURCE | 0x0008;
    public static final int ET_SOURCE_DATASTREAM = ET_SOURCE | 0x0009;

    public static final int ET_PLAYER_SEEK = ET_PLAYER | 0x0001;
    public static final int ET_PLAYER_READSAMPLE = ET_PLAYER | 0x0002;
    public static final int ET_PLAYER_SWITCHSOURCE = ET_PLAYER | 0x0003;
    public static final int ET_PLAYER_SWITCHAUDIO = ET_PLAYER | 0x0004;
    public static final int ET_PLAYER_BITRATECHANGED = ET_PLAYER | 0x0005;

    public static final int ET_HLSPROXY_STATUS = ET_HLSPROXY | 0x0001;
    public static final int ET_HLSPROXY_DOWNLOADEDPOSITION = ET_HLSPROXY | 0x0002;
    public static final int ET_HLSPROXY_TSFAILED = ET_HLSPROXY | 0x0003;
    public static final int ET_HLSPROXY_M3U8FAILED = ET_HLSPROXY | 0x0004;

    /**
     * Two separate code sets: the ERROR_WHAT values start at 0, and the ERROR_EXTRA values are
     * negative, counting down from -1 for unknown.
     */
    public static final int ERROR_WHAT_UNKNOWN = 0;
    public static final int ERROR_WHAT_SOURCE = 1;
    public static final int ERROR_WHAT_PLAY = 2;
    public static final int ERROR_WHAT_SEEK = 3;

    public static final int ERROR_EXTRA_UNKNOWN = -1;
    public static final int ERROR_EXTRA_OPEN_FAILED = -2;
    public static final int ERROR_EXTRA_DOWNLOAD_FAILED = -3;
    public static final int ERROR_EXTRA_TSWRITE_FAILED = -4;
    public static final int ERROR_EXTRA_M3U8_FAILED = -5;
    public static final int ERROR_EXTRA_FATALERROR = -6;

    public enum PlayerState {
        Stopped,
        Playing,
        Paused,
        Ended
    }

    public enum CPUType {
        Unknown,
        NEON,
        VFPV3,
        VFP
    }

    public enum SourceType {
        PROXY_HLS,
        DIRECT_HLS,
        OTHER
    }

    public enum PlayerType {
        Auto,
        Native,
        Software
    }

    public interface EventTrigger {
        boolean updatePosition(long position);
    }

    /**
     * Each position starts at -1 as an unset marker, because 0 is a legitimate position and cannot
     * serve that role.
     */
    public static class DownloadedInfo {
        public long basePosition = -1;
        public long currentPosition = -1;
        public long segmentPosition = -1;

        // true when all positions have been set.
        boolean isValid() {
            return (basePosition >= 0 && currentPosition >= 0 && segmentPosition >= 0);
        }
    }

    /**
     * A single pair whose key comparison ignores case; CaseInsensitiveKeyValue and JniInterface's
     * event parsing build on it.
     */
    public static class KeyValue {
        public String key = "";
        public String value = "";

        public KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }

        /**
         * Uses String.compareToIgnoreCase, so "Content-Type" and "content-type" match; a null
         * argument or a null stored key throws NullPointerException.
         */
        public boolean isSameKey(String key) {
            return this.key.compareToIgnoreCase(key) == 0;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public static class IdLanguage {
        public int id = 0;
        public String language = "";

        public IdLanguage(int id, String language) {
            this.id = id;
            this.language = language;
        }

        @Override
        public String toString() {
            // Formats as id, colon, language, e.g. id 2 with "eng" gives "2:eng".
            return String.format("%d:%s", id, language);
        }
    }

    public static class IdBitrate {
        public int id = 0;
        public int bitrate = 0;

        public IdBitrate(int id, int bitrate) {
            this.id = id;
            this.bitrate = bitrate;
        }

        @Override
        public String toString() {
            if (id < 0)
                return (bitrate > 0) ? String.format("Auto - %dKbps", bitrate / 1000) : "Auto";
            else
                return String.format("%dKbps", bitrate / 1000);
        }
    }

    /**
     * Start and end of the seekable window; JniInterface fills it in seconds after dividing the
     * native values by 1000.
     */
    public static class SeekRange {
        public long beginTime = 0;
        public long endTime = 0;

        public SeekRange() {
            this.beginTime = 0;
            this.endTime = 0;
        }

        public SeekRange(long beginTime, long endTime) {
            setSeekRange(beginTime, endTime);
        }

        public void setSeekRange(long beginTime, long endTime) {
            this.beginTime = beginTime;
            this.endTime = endTime;
        }

        boolean isValid() {
            // Requires a non-negative start and an end strictly after it, so the default (0, 0)
            // and any empty window such as (10, 10) count as invalid.
            return (beginTime >= 0 && endTime > beginTime);
        }
    }

    /**
     * Per-kind failure counters plus free text; toString prints all three counts and the
     * description on one line.
     */
    public static class DownloadError {
        public int m3u8Count = 0;
        public int tsCount = 0;
        public int keyCount = 0;
        public String description = "";

        @Override
        public String toString() {
            return String.format("m3u8:%d, ts:%d, key:%s, description:%s",
                    m3u8Count, tsCount, keyCount, description);
        }
    }

    /**
     * Numeric fields default to -1 and strings to empty, and bufferTime starts null, so an
     * unfilled field is recognizable; the protected group is visible only to this package and
     * subclasses.
     */
    public static class QoSInfo {
        /* hosting */
        public String serverUrl = "";
        public String siteId = "";
        public String streamDescription = "";
        public String productId = "";
        public String cDNName = "";
        public String windowMode = "";

        /* client setting */
        public String userId = "";
        public int progId = -1;
        public String progType = "";
        public int gameId = -1;
        public String gameDate = "";
        public String homeTeam = "";
        public String awayTeam = "";

        /* player and stream info*/
        protected String streamUrl = "";
        protected String appType = "";
        protected String clientId = "";
        protected String viewId = "";
        protected String deviceType = "";
        protected int streamType = -1;
        protected long streamLength = -1;
        protected long updateInterval = -1;
        protected String os = "";
        protected String player = "";
        protected String networkType = "";
        protected int bandwidth = -1;
        protected int bitrate = -1;
        protected int switchMethod = -1;
        protected int bytesLoaded = -1;
        protected int bytesLoadedDelta = -1;
        protected int bufferLength = -1;
        protected List<Integer> bufferTime = null;
        protected int dropFrameCount = -1;
        protected long startupTime = -1;
        protected long playTime = -1;
    }
}
