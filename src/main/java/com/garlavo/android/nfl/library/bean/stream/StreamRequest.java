package com.garlavo.android.nfl.library.bean.stream;

import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;

/**
 * <p>This abstract calss represents a abstract entity which related to the Stream Request.</p>
 */
public abstract class StreamRequest {

    public final StreamContext context;

    public StreamRequest(final StreamContext context) {
        this.context = context;
    }

    /**
     * Implementations fill the given result instead of returning one. Network and parse failures
     * propagate as the declared exceptions.
     */
    public abstract void loadResult(final StreamResult result) throws NotFoundException, ConnectionException, ParserException;
}
