/*
 * Checked exception for a failed exchange with the server, built either from a message or from the
 * underlying cause it wraps.
 */
package com.garlavo.common.connection.exception;

/**
 * The server could not be reached, or answered with an error.
 */
public class ConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(Throwable cause) {
        super(cause);
    }
}
