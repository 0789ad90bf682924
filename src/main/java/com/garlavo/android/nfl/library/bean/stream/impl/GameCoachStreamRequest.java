/*
 * Resolves the stream URL for a game's coach view, which a numeric id identifies. loadResult
 * either marks a geographic blackout or asks NFLAccountManager for the coach URL built from the
 * game id, the game's d value and the id. Because CHECK_GEO is false, the location check is
 * skipped and the URL path is always taken.
 */
package com.garlavo.android.nfl.library.bean.stream.impl;

import com.garlavo.android.nfl.library.NFLAccountManager;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.stream.StreamContext;
import com.garlavo.android.nfl.library.bean.stream.StreamRequest;
import com.garlavo.android.nfl.library.bean.stream.StreamResult;
import com.garlavo.android.nfl.library.parser.CheckGeoParser;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;

/**
 * <p>This class represents a entity which related to the Stream request.</p>
 */
public class GameCoachStreamRequest extends StreamRequest {

    private static final boolean CHECK_GEO = false;
    public final Game game;
    public final int id;
    public final boolean isVIP;

    public GameCoachStreamRequest(final StreamContext context,
                                  final Game game,
                                  final int id,
                                  final boolean isVIP) {
        super(context);
        this.isVIP = isVIP;
        this.id = id;
        this.game = game;
    }

    private static final boolean checkLocation(final Game game, final boolean isVIP)
            throws ConnectionException, NotFoundException {
        if (game == null) {
            return true;
        }

        final String gameId = game.getId();
        return CheckGeoParser.checkLocation(gameId, isVIP);
    }

    /**
     * Converts d by trimming it and turning each hyphen into a slash, so " a-b-c " becomes
     * "a/b/c"; when d is null no request is made and null is returned, leaving streamUrl null.
     */
    private static final String getCoachUrl(final StreamContext context, final Game game, final int id)
            throws ConnectionException, ParserException, NotFoundException {
        String coachUrl = null;
        String d = game.getD();
        if (d != null) {
            d = d.trim().replace('-', '/');
            coachUrl = NFLAccountManager.getCoachUrl(context, game.getId(), d, String.valueOf(id),
                    null);
        }
        return coachUrl;
    }

    @Override
    public void loadResult(final StreamResult result)
            throws NotFoundException, ConnectionException, ParserException {
        // Cleared first because the result object may carry a value from an earlier use; on the
        // blackout branch streamUrl is left untouched.
        result.isGeoBlackout = false;
        if (CHECK_GEO && !checkLocation(game, isVIP)) {
            result.isGeoBlackout = true;
        } else {
            result.streamUrl = getCoachUrl(context, game, id);
        }
    }
}
