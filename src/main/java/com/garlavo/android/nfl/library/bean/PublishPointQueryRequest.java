/*
 * Builds the parameters of a publish-point query, with one static factory per kind: network
 * channel, RedZone channel or game. The constructor is private and the fields have only getters,
 * so values come from the factories, and any field a factory does not set stays null.
 */
package com.garlavo.android.nfl.library.bean;

import com.garlavo.android.nfl.library.bean.stream.StreamType;

@Deprecated
public class PublishPointQueryRequest {
    private static final String TYPE_CHANNEL = "channel";
    private static final String TYPE_GAME = "game";
    private String type;
    private String id;
    private String st;
    private String dur;
    private String gt;
    private String event;
    private String bitrate;
    private String app;
    private String gdate;
    private String feeds;

    private PublishPointQueryRequest() {
    }

    /**
     * Channel id "0" with no other parameters.
     */
    public static PublishPointQueryRequest newLiveNetworkRequest() {
        PublishPointQueryRequest request = new PublishPointQueryRequest();
        request.type = TYPE_CHANNEL;
        request.id = "0";
        return request;
    }

    /**
     * Channel id "1", with st as the decimal form of the long, so 1500L becomes "1500".
     */
    public static PublishPointQueryRequest newRedzoneRequest(long st) {
        PublishPointQueryRequest request = new PublishPointQueryRequest();
        request.type = TYPE_CHANNEL;
        request.id = "1";
        request.st = String.valueOf(st);
        return request;
    }



    /**
     * streamType must be non-null, because its getType() is read first. audioType matters only for
     * audio stream types: there a null audioType throws NullPointerException, and otherwise its
     * feed fills feeds. For other stream types feeds stays null and audioType may be null.
     */
    public static PublishPointQueryRequest newGameRequest(String gameId, String app, StreamType streamType, AudioType audioType) throws NullPointerException {
        PublishPointQueryRequest request = new PublishPointQueryRequest();
        request.type = TYPE_GAME;
        request.id = gameId;
        request.gt = streamType.getType();
        request.app = app;
        if (streamType.isAudio()) {
            if(audioType == null) {
                throw new NullPointerException("Audio type cannot be null.");
            }
            request.feeds = audioType.getFeed();
        }
        return request;
    }



    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getSt() {
        return st;
    }

    public String getDur() {
        return dur;
    }

    public String getGt() {
        return gt;
    }

    public String getEvent() {
        return event;
    }

    public String getBitrate() {
        return bitrate;
    }

    public String getApp() {
        return app;
    }

    public String getGdate() {
        return gdate;
    }

    public String getFeeds() {
        return feeds;
    }



}
