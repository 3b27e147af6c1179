/*
 * Checked exception SAJParser raises for bad input or a missing handler; the two-argument form
 * keeps the reader's original error as its cause.
 */
package com.meldelix.mobile.json;

/**
 * The input is not well-formed JSON.
 */
public class SAJParserException extends Exception {
    private static final long serialVersionUID = 1L;

    public SAJParserException(String message) {
        super(message);
    }

    public SAJParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
