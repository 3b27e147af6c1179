/*
 * Wraps android.util.Base64: encoding with NO_WRAP adds no line breaks, and decoding turns the
 * library's IllegalArgumentException into an IOException for callers.
 */
package com.meldelix.toybox.utils;

import java.io.IOException;

/**
 * Standard Base64 (RFC 4648 alphabet, padded, no line breaks).
 */
public class Base64 {
    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }

    /** Decodes; white space is ignored. Throws IOException for text that is not Base64. */
    public static byte[] decode(String s) throws IOException {
        try {
            return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // Only the message is carried over; the library exception is not attached as a cause.
            throw new IOException("bad Base64: " + e.getMessage());
        }
    }
}
