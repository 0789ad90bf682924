/*
 * Checked exception raised when text cannot be parsed or mapped onto a bean, built from a message
 * or from the cause it wraps.
 */
package com.garlavo.common.parser.exception;

/**
 * The data could not be read into its bean.
 */
public class ParserException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParserException(String message) {
        super(message);
    }

    public ParserException(Throwable cause) {
        super(cause);
    }
}
