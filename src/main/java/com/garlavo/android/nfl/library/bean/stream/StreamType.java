/*
 * Enumerates the playable stream kinds, each pairing a short type string with a live flag and an
 * audio flag. LIVE_AUDIO is the only audio kind, and LIVE_VIDEO, DVR_VIDEO and LIVE_AUDIO are the
 * three live ones.
 */
package com.garlavo.android.nfl.library.bean.stream;

/**
 * <p>This class represents a entity which related to the Stream Type.</p>
 */
public enum StreamType {

    LIVE_VIDEO("live", true, false),

    DVR_VIDEO("dvr", true, false),

    ARCHIVE_VIDEO("archive", false, false),

    CONDENSED_VIDEO("condensed", false, false),

    LIVE_AUDIO("liveradio", true, true);

    private final boolean isLive;
    private final boolean isAudio;
    private final String type;

    StreamType(final String type, final boolean isLive, final boolean isAudio) {
        this.isLive = isLive;
        this.isAudio = isAudio;
        this.type = type;
    }

    public boolean isLive() {
        return isLive;
    }

    public boolean isAudio() {
        return isAudio;
    }

    public String getType() {
        return type;
    }
}
