/*
 * Requests the live network stream, which needs nothing beyond the shared StreamContext.
 */
package com.garlavo.android.nfl.library.bean.stream.impl;

import com.garlavo.android.nfl.library.NFLAccountManager;
import com.garlavo.android.nfl.library.bean.stream.StreamContext;
import com.garlavo.android.nfl.library.bean.stream.StreamRequest;
import com.garlavo.android.nfl.library.bean.stream.StreamResult;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;

/**
 * <p>This class represents a entity which related to the network stream request.</p>
 */
public class NetworkStreamRequest extends StreamRequest {

    public NetworkStreamRequest(StreamContext context) {
        super(context);
    }

    @Override
    public void loadResult(final StreamResult result) throws NotFoundException, ConnectionException,
            ParserException {
        // No blackout check is made here, so isGeoBlackout and taskError keep whatever values the
        // result already had; connection and parse failures reach the caller.
        result.streamUrl = NFLAccountManager.getLiveNetworkUrl(context);
    }
}
