/*
 * Builds MediaRequest objects for three kinds of playback, chosen by the overload used: a single
 * game, the NFL Network stream and a RedZone week. Each request gets a QosParams and a VideoParams
 * attached under fixed keys, filled with the stream URL, a live flag and a text description built
 * by the private formatters. Live streams get media type 2 and all others type 1. Separately,
 * formatStreamType maps a GameStreamRequest to a stream label.
 */
package com.garlavo.android.nfl.library.util;

import com.garlavo.android.nfl.library.NFLTeamsManager;
import com.garlavo.android.nfl.library.analytic.param.VideoParams;
import com.garlavo.android.nfl.library.bean.RedZoneWeeks;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.game.GameTeam;
import com.garlavo.android.nfl.library.bean.stream.impl.GameStreamRequest;
import com.garlavo.android.tracker.qos.bean.QosParams;
import com.garlavo.common.util.StringUtil;
import com.garlavo.media.control.MediaRequest;

public class NLMediaRequestUtil {
    private static final String NETWORK_DESCRIPTION = "NFL Network";
    private static final String BLANK = " ";
    /**
     * With season "2014" and week 3 this yields "2014 NFL Redzone Week 3", while the live form
     * yields "2014 NFL Redzone Live".
     */
    private static final String REDZONE_WEEK = BLANK + "NFL" + BLANK + "Redzone" + BLANK + "Week" + BLANK;
    private static final String REDZONE_LIVE = BLANK + "NFL" + BLANK + "Redzone" + BLANK + "Live";

    int warning;

    // 普通比赛视频
    public static MediaRequest newMediaRequest(String url, boolean isLive, Game game, String analytics) {
        int mediaType = isLive ? 2 : 1;
        MediaRequest mediaRequest = new MediaRequest(url, mediaType);
        String description = formatGameDescription(game);

        QosParams qosParams = new QosParams();
        qosParams.putStreamURL(url);
        qosParams.putStreamType(isLive);
        qosParams.putStreamDescription(description);

        qosParams.putWindowMode(false);
        // Game id, date and full team names are added only when a game with an id is given. The
        // names come from looking up each team's id as an abbreviation in NFLTeamsManager.
        if (game != null && game.getId() != null) {
            qosParams.putGameID(game.getId());
            qosParams.putGameDate(game.getD());
            String awayTeamName = NFLTeamsManager.getInstance().getNFLTeamByAbbr(game.getAwayTeam().getId()).name;
            String homeTeamName = NFLTeamsManager.getInstance().getNFLTeamByAbbr(game.getHomeTeam().getId()).name;

            qosParams.putAwayTeam(awayTeamName);
            qosParams.putHomeTeam(homeTeamName);
        }
        mediaRequest.putParam(QosParams.KEY, qosParams);

        VideoParams videoParams = new VideoParams();
        videoParams.isLive = isLive;
        videoParams.desc = description;
        // Without a game, the analytics label is used as is; with one, it is folded into an id
        // built from the game.
        videoParams.name = game != null ? getAnalyticsId(game, analytics) : analytics;
        mediaRequest.putParam("com.garlavo.android.nfl.library.analytic.param.VideoParams", videoParams);

        return mediaRequest;
    }

    // NFL Network 视频
    public static MediaRequest newMediaRequest(String url, String analytics) {
        // Always live, with the fixed NFL Network description and no game fields.
        MediaRequest mediaRequest = new MediaRequest(url, 2);

        QosParams qosParams = new QosParams();
        qosParams.putStreamURL(url);
        qosParams.putStreamType(true);
        qosParams.putStreamDescription(NETWORK_DESCRIPTION);
        qosParams.putWindowMode(false);
        mediaRequest.putParam(QosParams.KEY, qosParams);

        VideoParams videoParams = new VideoParams();
        videoParams.name = analytics;
        videoParams.isLive = true;
        videoParams.desc = NETWORK_DESCRIPTION;
        mediaRequest.putParam("com.garlavo.android.nfl.library.analytic.param.VideoParams", videoParams);

        return mediaRequest;
    }

    // redzone 视频
    public static MediaRequest newMediaRequest(String url, String season, RedZoneWeeks.RedZoneWeek week, String analytics) {
        // Live state, and so the media type, comes from the week rather than from the caller.
        boolean isLive = week.isLive();
        int mediaType = isLive ? 2 : 1;
        MediaRequest mediaRequest = new MediaRequest(url, mediaType);
        String description = formatRedzoneDescription(season, week);

        QosParams qosParams = new QosParams();
        qosParams.putStreamURL(url);
        qosParams.putStreamType(isLive);
        qosParams.putStreamDescription(description);
        mediaRequest.putParam(QosParams.KEY, qosParams);

        VideoParams videoParams = new VideoParams();
        videoParams.isLive = isLive;
        videoParams.desc = description;
        videoParams.name = analytics;
        mediaRequest.putParam("com.garlavo.android.nfl.library.analytic.param.VideoParams", videoParams);

        return mediaRequest;
    }

    /**
     * Live wins over the condensed flag, so a live request is FULL_GAME even if isCondense is set.
     * Otherwise a condensed replay is COND and a full one is VOD.
     */
    public static final String formatStreamType(GameStreamRequest request) {
        final String videoType;
        if (request.isLive) {
            videoType = "FULL_GAME";
        } else if (!request.isCondense) {
            videoType = "VOD";
        } else {
            videoType = "COND";
        }

        return videoType;
    }

    /**
     * Joins the game id, home team id and away team id, then the label if present. Game "G1", home
     * "NYJ", away "NE" and label "hl" give "G1_NYJ_vs_NE_hl", or "G1_NYJ_vs_NE" for a null label.
     */
    private static final String getAnalyticsId(Game game, String analytics) {
        final StringBuilder name = new StringBuilder();
        name.append(game.getId());
        name.append("_");
        name.append(game.getHomeTeam().getId());
        name.append("_vs_");
        name.append(game.getAwayTeam().getId());
        if (analytics != null) {
            name.append("_");
            name.append(analytics);
        }
        return name.toString();
    }

    /**
     * Lists the away team first, unlike the analytics id: "[G1] @(NE vs NYJ) on [date]". If either
     * team is missing, only "[G1]" is returned, and a null game gives null.
     */
    private static String formatGameDescription(Game game) {
        if (game == null) {
            return null;
        }

        StringBuilder description = new StringBuilder();
        description.append('[').append(game.getId()).append(']');
        final GameTeam homeTeam = game.getHomeTeam();
        final GameTeam awayTeam = game.getAwayTeam();
        if (homeTeam != null && awayTeam != null) {
            description.append(" @(").append(awayTeam.getId())
                    .append(" vs ").append(homeTeam.getId()).append(')');
            description.append(" on ");
            description.append('[').append(game.getD()).append(']');
        }
        return description.toString();
    }

    /**
     * Live weeks ignore the week's description. Otherwise a blank description falls back to the
     * week number, and a non-blank one is appended after the season and a space.
     */
    private static String formatRedzoneDescription(String season, RedZoneWeeks.RedZoneWeek week) {
        String weekDesc = week.getDescription();
        if (week.isLive()) {
            return season + REDZONE_LIVE;
        } else if (StringUtil.isAllBlankSpace(weekDesc)) {
            return season + REDZONE_WEEK + week.getWeek();
        } else {
            return season + BLANK + week.getDescription();
        }
    }
}
