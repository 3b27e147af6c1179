/*
 * Compares each part as a whole number rather than comparing text, so "1.10" is newer than "1.9".
 */
package com.meldelix.toybox;

/**
 * Compares dotted version strings ("1.2.10") part by part as numbers.
 */
public class VersionUtil {

    /**
     * Returns 1 when a is newer than b, -1 when older, 0 when equal. Missing parts count as 0
     * ("1.2" equals "1.2.0"); a null or empty version counts as "0". Non-digit characters in a part
     * are ignored ("2b" reads as 2).
     */
    public static int compareVersion(String a, String b) {
        String[] pa = split(a);
        String[] pb = split(b);
        // Walks the longer of the two part lists, padding the shorter with zeros, and the first
        // differing part decides. Example: "1.2" against "1.2.1" compares 1=1, 2=2, then 0<1, and
        // returns -1.
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            long va = i < pa.length ? number(pa[i]) : 0;
            long vb = i < pb.length ? number(pb[i]) : 0;
            if (va > vb) {
                return 1;
            }
            if (va < vb) {
                return -1;
            }
        }
        return 0;
    }

    private static String[] split(String v) {
        if (v == null || v.trim().length() == 0) {
            return new String[] { "0" };
        }
        // Surrounding spaces are trimmed first; an empty part such as the middle of "1..2" becomes
        // an empty string, which number reads as 0.
        return v.trim().split("\\.");
    }

    private static long number(String part) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < part.length(); i++) {
            char c = part.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        // A part with no digits at all, such as "beta", counts as 0.
        if (digits.length() == 0) {
            return 0;
        }
        try {
            return Long.parseLong(digits.toString());
        } catch (NumberFormatException e) {
            // Reached only when the digits are too large for a long; the part then counts as the
            // largest value.
            return Long.MAX_VALUE;
        }
    }
}
