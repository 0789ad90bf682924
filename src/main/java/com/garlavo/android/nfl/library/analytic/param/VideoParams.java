/*
 * Describes one video playback event for analytics: a type code from the TYPE constants, the
 * video's id, name and description, whether the stream is live, and position data in duration,
 * videoOffset and deltaPosition. The five-argument constructor fills only type, identity and the
 * live flag, so the other fields keep Java defaults until set. toString renders a one-line summary
 * for logging.
 */
package com.garlavo.android.nfl.library.analytic.param;

public class VideoParams {

    public static final String KEY = "com.garlavo.android.nfl.library.analytic.param.VideoParams";


    /**
     * Codes are not in numeric order: begin is 1, end is 2, early end is 3, and the 25, 50 and 75
     * marks are 4 to 6.
     */
    public static final int TYPE_BEGIN = 1;
    public static final int TYPE_25 = 4;
    public static final int TYPE_50 = 5;
    public static final int TYPE_75 = 6;
    public static final int TYPE_UPDATE_1 = 7;
    public static final int TYPE_UPDATE_5 = 8;
    public static final int TYPE_END = 2;
    public static final int TYPE_EARLY_END = 3;
    public static final int TYPE_LOGIN = 9;
    public static final int TYPE_NOTLOGIN = 10;
    public static final int TYPE_FULLSCREEN = 11;


    public static final int TYPE_PLAYVIDEO_FROM_PAUSE = 12;
    public static final int TYPE_PLAYVIDEO_FROM_SILDER_RELEASE = 13;
    public static final int TYPE_STOPVIDEO_CAUSING_PAUSE = 14;
    public static final int TYPE_STOPVIDEO_CAUSING_SILDER_MOVED = 15;

    public int type;
    public String id;
    public String name;
    public String desc;
    public boolean isLive;
    public int duration;
    public long videoOffset;
    public long deltaPosition;


    public VideoParams(int type, String id, String name, String desc, boolean isLive) {

        this.isLive = isLive;
        this.type = type;
        this.id = id;
        this.name = name;
        this.desc = desc;

    }

    public VideoParams() {


    }

    @Override
    public String toString() {

        String string = new String();

        string += " type: " + type;
        string += " id: " + id;
        string += " name: " + name;
        string += " desc: " + desc;
        // A false flag prints as Vod, so an instance from the no-argument constructor reports type
        // 0, Vod, and null id, name and desc.
        string += " streamType: " + (isLive ? "Live" : "Vod");
        return string;
    }
}
