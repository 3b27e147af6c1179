/*
 * Breaks a delimited string into parts: getStringListFromString does the splitting, and
 * getIntListFromString keeps only the parts that parse as int.
 */
package com.meldelix.toybox.utils;

import java.util.ArrayList;

/**
 * Splits the id lists in quest data ("12,15", "lion|tiger", "3; 4") into their parts. Commas,
 * semicolons, pipes and white space all separate; empty parts are dropped.
 */
public class AlphaNumericParser {
    private static final String SEPARATORS = "[,;|\\s]+";

    public static ArrayList<String> getStringListFromString(String s) {
        ArrayList<String> list = new ArrayList<String>();
        if (s == null) {
            return list;
        }
        // trim stops leading white space from producing an empty first part. A leading comma still
        // produces one, and the length check drops it. Example: " ,12;15 " trims to ",12;15",
        // splits to "", "12", "15" and returns ["12", "15"].
        for (String part : s.trim().split(SEPARATORS)) {
            if (part.length() > 0) {
                list.add(part);
            }
        }
        return list;
    }

    /** The parts that are whole numbers; others are skipped. */
    public static ArrayList<Integer> getIntListFromString(String s) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (String part : getStringListFromString(s)) {
            try {
                // Values outside the int range also throw NumberFormatException, so they are
                // skipped too.
                list.add(Integer.valueOf(Integer.parseInt(part)));
            } catch (NumberFormatException e) {
                // not a number
            }
        }
        return list;
    }
}
