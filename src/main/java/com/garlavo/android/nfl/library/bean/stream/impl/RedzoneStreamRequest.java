/*
 * Resolves the stream URL for the RedZone channel for one week of a season, choosing between the
 * live feed and an archived one.
 */
package com.garlavo.android.nfl.library.bean.stream.impl;

import com.garlavo.android.nfl.library.NFLAccountManager;
import com.garlavo.android.nfl.library.bean.RedZoneWeeks;
import com.garlavo.android.nfl.library.bean.stream.StreamContext;
import com.garlavo.android.nfl.library.bean.stream.StreamRequest;
import com.garlavo.android.nfl.library.bean.stream.StreamResult;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;

import java.util.Date;

/**
 * <p>This class represents a entity which related to the redzone game stream request.</p>
 */
public class RedzoneStreamRequest extends StreamRequest {

    public final String season;

    public final RedZoneWeeks.RedZoneWeek week;

    public RedzoneStreamRequest(final StreamContext context, final String season, final RedZoneWeeks.RedZoneWeek week) {
        super(context);
        this.season = season;
        this.week = week;
    }

    @Override
    public void loadResult(final StreamResult result) throws NotFoundException, ConnectionException,
            ParserException {
        // The week decides the source. A live week gets the live URL from the context alone, while
        // a past week needs both a season and a week time, which goes to the archive lookup as
        // epoch milliseconds. A null week, a null season or a null week time makes no request and
        // leaves streamUrl unchanged.
        if (week != null) {
            if (week.isLive()) {
                result.streamUrl = NFLAccountManager.getLiveRedzoneUrl(context);
            } else {
                if (season != null) {
                    final Date weekTime = week.getWeekTime();
                    if (weekTime != null) {
                        result.streamUrl = NFLAccountManager.getArchiveRedzoneUrl(context, season, weekTime.getTime());
                    }
                }
            }
        }
    }
}
