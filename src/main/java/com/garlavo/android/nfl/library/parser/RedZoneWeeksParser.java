/*
 * Fetches red zone week data with rules that depend on the season. For the current season,
 * connection and parse failures are tolerated, and an initialized and possibly empty RedZoneWeeks
 * is returned. For other seasons, a connection failure is rethrown, and data that initialize
 * rejects becomes a NotFoundException.
 */
package com.garlavo.android.nfl.library.parser;

import com.garlavo.android.nfl.library.bean.RedZoneWeeks;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;

public class RedZoneWeeksParser {
    private RedZoneWeeksParser() {
    }

    public static RedZoneWeeks parse(String feedUrl, boolean isCurrentSeason, boolean supportArchive) throws ConnectionException, ParserException, NotFoundException {
        // Created up front so that a failed parse still leaves an instance for initialize to
        // judge.
        RedZoneWeeks redZonesWeeks = new RedZoneWeeks();
        try {
            redZonesWeeks = CommonParser.parse(feedUrl, redZonesWeeks);
        } catch (ConnectionException e) {
            if (!isCurrentSeason) {
                throw e;
            }
        } catch (Exception e) {
            //NO OP. keep the empty instance; initialize() decides whether it is valid.
        }
        boolean valid = redZonesWeeks.initialize(isCurrentSeason, supportArchive);
        if (!isCurrentSeason && !valid) {
            throw new NotFoundException("No valid data.");
        }
        return redZonesWeeks;
    }
}
