/*
 * Plain mutable holder for game-screen analytics values. Callers fill the public fields, taking
 * event, type, videoType and pageType from the string constants and tabType from the int
 * constants, and then hand the object on. Nothing here validates or reads the fields.
 */
package com.garlavo.android.nfl.library.analytic.param;

public class GameParams {


    /**
     * tabType has only two codes here: 0 for none and 1 for content.
     */
    public static final int TAB_TYPE_NONE = 0;
    public static final int TAB_TYPE_CONTENT = 1;

    public static final String EVENT = "playmode";

    public static final String EVENT_PREGAME = "pregame";

    public static final String TYPE_SCORING = "summary";

    public static final String TYPE_STATE = "stats";

    public static final String TYPE_BIGPLAY = "play by play";

    public static final String VIDEO_TYPE_CONDENSED = "COND";

    public static final String VIDEO_TYPE_COACH = "CF";

    public static final String VIDEO_TYPE_LIVE = "FULL_GAME";

    public static final String VIDEO_TYPE_BROADCAST = "VOD";

    public static final String PAGE_TYPE_PREGAME = "PAGE_PREGAME";


    public String homeTeam;
    public String awayTeam;
    public String week;
    public int tabType;
    public String event;
    public String type;
    public String subType;
    public String videoType;
    public String pageType;
}
