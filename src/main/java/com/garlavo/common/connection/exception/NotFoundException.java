/*
 * Checked exception for missing or unusable data, with an optional message and never a cause.
 */
package com.garlavo.common.connection.exception;

/**
 * The requested data does not exist, or holds nothing usable.
 */
public class NotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public NotFoundException() {
    }

    public NotFoundException(String message) {
        super(message);
    }
}
