/*
 * String inputs are encoded by utf8 and byte arrays go straight to hexDigest, so a string and its
 * UTF-8 bytes give the same digest. A missing algorithm or charset becomes an
 * IllegalStateException instead of a checked exception.
 */
package com.meldelix.toybox.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests as lower-case hex, a null-safe equals and image file-name trimming.
 */
public class StringUtils {
    private static final char[] HEX = "0123456789abcdef".toCharArray();
    /**
     * Checked in order with endsWith; no entry ends with another, so the order never changes which
     * extension is stripped.
     */
    private static final String[] IMAGE_EXTENSIONS = { ".png", ".jpg", ".jpeg", ".gif", ".bmp", ".webp" };

    public static String md5HexDigest(String s) {
        return hexDigest("MD5", utf8(s));
    }

    public static String md5HexDigest(byte[] data) {
        return hexDigest("MD5", data);
    }

    public static String sha1HexDigest(String s) {
        return hexDigest("SHA-1", utf8(s));
    }

    /** True when both are null or both hold the same characters. */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** "panda.png" -> "panda"; names without a known image extension are returned unchanged. */
    public static String removeImageExtention(String name) {
        if (name == null) {
            return null;
        }
        // Matching uses a lower-cased copy but cutting uses the original, so "Panda.PNG" gives
        // "Panda" with its case kept; only one extension is removed, so "a.png.png" gives "a.png".
        String lower = name.toLowerCase();
        for (String ext : IMAGE_EXTENSIONS) {
            if (lower.endsWith(ext)) {
                return name.substring(0, name.length() - ext.length());
            }
        }
        return name;
    }

    private static byte[] utf8(String s) {
        try {
            // A null string is hashed as the empty string, so md5HexDigest((String) null) equals
            // md5HexDigest("").
            return (s != null ? s : "").getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hexDigest(String algorithm, byte[] data) {
        try {
            // A null array likewise digests as empty input.
            byte[] digest = MessageDigest.getInstance(algorithm).digest(data != null ? data : new byte[0]);
            // Two characters per byte: 16 MD5 bytes give 32 characters, 20 SHA-1 bytes give 40.
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The shift sign-extends a negative byte, so the mask keeps the index in 0..15:
                // byte 0xAB (-85) >> 4 is -6, & 0xf gives 10, 'a'; the low nibble gives 11, 'b',
                // so the byte reads "ab".
                out[2 * i] = HEX[(digest[i] >> 4) & 0xf];
                out[2 * i + 1] = HEX[digest[i] & 0xf];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
