/*
 * Describes one playback query as a set of string parameters, built only through static factories
 * for live network, live or archived Redzone, game and coach requests. Each factory sets the type
 * and id plus its own extras. Fields a factory does not set stay null, so their getters return
 * null.
 */
package com.garlavo.android.nfl.library.bean;

import com.garlavo.android.nfl.library.bean.stream.StreamType;
import com.garlavo.common.util.DateUtil;

import java.text.DateFormat;
import java.util.Date;

public class PPTQueryRequest {

    private static final String GT_COACH = "coach";
    private static final String TYPE_GAME = "game";
    private static final String TYPE_CHANNEL = "channel";
    private static final String ID_NETWORK = "1";
    private static final String ID_REDZONE = "2";
    private static final String DEFAULT_COACH_BITRATE = "1600";

    private String type;
    private String id;
    private String gt;
    private String feed;
    private String gdate;
    private String event;
    /**
     * Hold the same day in two layouts and are set only for archived Redzone requests.
     */
    private String date1,date2;
    private String season;
    private String bitrate;

    private PPTQueryRequest() {
        super();
    }

    public static PPTQueryRequest newLiveNetworkRequest() {
        PPTQueryRequest request = new PPTQueryRequest();
        request.type = TYPE_CHANNEL;
        request.id = ID_NETWORK;
        return request;
    }

    public static PPTQueryRequest newLiveRedzoneRequest() {
        PPTQueryRequest request = new PPTQueryRequest();
        request.type = TYPE_CHANNEL;
        request.id = ID_REDZONE;
        return request;
    }

    /**
     * startTime is in milliseconds; it is formatted as yyyy/MM/dd into date1 and as yyyyMMdd into
     * date2 with formatters from DateUtil.
     */
    public static PPTQueryRequest newArchiveRedzoneRequest(String season, long startTime) {
        PPTQueryRequest request = new PPTQueryRequest();
        request.type = TYPE_CHANNEL;
        request.id =  ID_REDZONE;
        request.season = season;
        Date date = new Date(startTime);
        DateFormat sdf1 = DateUtil.createDateParser("yyyy/MM/dd");
        DateFormat sdf2 = DateUtil.createDateParser("yyyyMMdd");
        request.date1 = sdf1.format(date);
        request.date2 = sdf2.format(date);
        return request;
    }

    /**
     * gt comes from the stream type, and only audio stream types need an audio type, whose feed
     * code becomes feed. For other types audioType is ignored and feed stays null. A null stream
     * type throws NullPointerException at getType.
     */
    public static PPTQueryRequest newGameRequest(String gameId, StreamType type, AudioType audioType)
            throws NullPointerException {
        PPTQueryRequest request = new PPTQueryRequest();
        request.type = TYPE_GAME;
        request.id = gameId;
        request.gt = type.getType();
        if (type.isAudio()) {
            if (audioType == null) {
                throw new NullPointerException("Audio type cannot be null.");
            }
            request.feed = audioType.getFeed();
        }
        return request;
    }

    public static PPTQueryRequest newCoachRequest(String gameId, String gdate, String event,
            String bitrate) {
        PPTQueryRequest request = new PPTQueryRequest();
        request.type = TYPE_GAME;
        request.id = gameId;
        request.gt = GT_COACH;
        request.gdate = gdate;
        request.event = event;
        // A null bitrate falls back to "1600"; any other value, even an empty one, is kept.
        request.bitrate = bitrate == null ? DEFAULT_COACH_BITRATE : bitrate;
        return request;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getGt() {
        return gt;
    }

    public String getFeed() {
        return feed;
    }

    public String getGdate() {
        return gdate;
    }

    public String getEvent() {
        return event;
    }

    public String getDate1() {
        return date1;
    }

    public String getDate2() {
        return date2;
    }

    public String getSeason() {
        return season;
    }

    public String getBitrate() {
        return bitrate;
    }

}
