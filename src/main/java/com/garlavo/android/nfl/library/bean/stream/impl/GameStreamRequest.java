/*
 * Resolves the stream URL for a full game. The constructor uses the game and the live, condensed
 * and VIP flags to decide whether a location check is needed and which StreamType to request.
 * loadResult then either reports a geographic blackout or fetches the URL from NFLAccountManager
 * for that game id and type.
 */
package com.garlavo.android.nfl.library.bean.stream.impl;

import com.garlavo.android.nfl.library.NFLAccountManager;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.stream.StreamContext;
import com.garlavo.android.nfl.library.bean.stream.StreamRequest;
import com.garlavo.android.nfl.library.bean.stream.StreamResult;
import com.garlavo.android.nfl.library.bean.stream.StreamType;
import com.garlavo.android.nfl.library.parser.CheckGeoParser;
import com.garlavo.android.nfl.library.util.GameStatusUtil;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;

/**
 * <p>This class represents a entity which related to the Stream request.</p>
 */
public class GameStreamRequest extends StreamRequest {

    private static final boolean CHECK_GEO = true;

    public final Game game;

    public final String season;

    public final boolean isLive;

    public final boolean isVIP;

    public final boolean isCondense;

    public final boolean isCheckGeo;

    public final StreamType streamType;

    public final int tabId;

    public GameStreamRequest(final StreamContext context,
                             final Game game,
                             final String season,
                             final int tabId,
                             final boolean isLive,
                             final boolean isCondense,
                             final boolean isVIP) {
        super(context);
        this.isVIP = isVIP;
        this.isLive = isLive;
        this.isCondense = isCondense;
        // The game must be non-null here because it is read at once; the location check runs only
        // when the game does not report isWithGeo.
        this.isCheckGeo = !game.isWithGeo();
        this.tabId = tabId;
        this.season = season;
        this.game = game;

        // This may be null, in which case construction still succeeds and loadResult later throws
        // NotFoundException instead of requesting a URL.
        this.streamType = GameStatusUtil.getStreamType(game, isLive, isCondense, isVIP);
    }

    private static final boolean checkLocation(final Game game, final boolean isVIP)
            throws ConnectionException, NotFoundException {
        if (game == null) {
            return true;
        }

        final String gameId = game.getId();
        return CheckGeoParser.checkLocation(gameId, isVIP);
    }

    @Override
    public void loadResult(final StreamResult result) throws NotFoundException, ConnectionException, ParserException {
        result.isGeoBlackout = false;
        // When the location check returns false, the request is flagged as a blackout and no URL
        // lookup happens, so streamUrl keeps whatever the result already held.
        if (isCheckGeo && !checkLocation(game, isVIP)) {
            result.isGeoBlackout = true;
        } else {
            if (streamType == null) {
                throw new NotFoundException("Bad stream type.");
            }

            result.streamUrl = NFLAccountManager.getGameStreamUrl(context, game.getId(), streamType, null);
        }
    }

}
