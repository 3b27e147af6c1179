/*
 * Holds a batch error's domain, code and optional message in public fields.
 */
package com.meldelix.mobile.transport;

/**
 * A batch-level error. Codes: 1 authentication failure, 2 server in maintenance (HTTP 503),
 * 3 any other server error; domain "OOSError" carries the server's out-of-sync code.
 */
public class ZMTransactionError {
    public String _domain;
    public int _code;
    public String _message;

    public ZMTransactionError() {
    }

    public ZMTransactionError(String domain, int code, String message) {
        _domain = domain;
        _code = code;
        _message = message;
    }

    @Override
    public String toString() {
        // ("OOSError", 1, null) prints "OOSError 1"; a message "late" adds ": late".
        return _domain + " " + _code + (_message == null ? "" : ": " + _message);
    }
}
