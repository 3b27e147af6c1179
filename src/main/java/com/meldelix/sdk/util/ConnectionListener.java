/*
 * Two-way callback: one method receives a completed answer with its status, body stream and
 * message, and the other receives the failure.
 */
package com.meldelix.sdk.util;

import org.apache.http.HttpMessage;

import java.io.InputStream;

/**
 * Result of a ConnectionManager request, called on its background thread: the status and body of
 * the answer (the stream is closed once this returns), or the exception that stopped the request.
 */
public interface ConnectionListener {
    void onConnection(int statusCode, InputStream content, HttpMessage msg);

    void onConnectionException(Exception e);
}
