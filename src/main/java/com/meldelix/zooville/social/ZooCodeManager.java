package com.meldelix.zooville.social;

import com.meldelix.mobileville.social.VilleSocialNeighbor;

import java.util.ArrayList;

/**
 * Utility class for common tasks to perform based on the zoo code
 * format
 *
 */
public class ZooCodeManager {

    /**
     * Check if a base26 number is a valid ZooCode to begin with
     */
    public boolean isValidBase26ZooCode(String zooCodeBase26) {
        // "A" alone decodes to 0 and so is invalid, as is null or empty input; any leading 'A'
        // adds nothing, so "AB" equals "B".
        return convertZooCodeToBase10(zooCodeBase26) > 0;
    }

    /**
     * Returns a string representation of a code for a person, based on their zid
     */
    public String getZooCodeForDisplay(long zid) {
        return convertZooCodeToBase26(zid);
    }

    /**
     * Converts a number to letters, 'A' standing for 0 and 'Z' for 25.
     */
    protected String convertZooCodeToBase26(long base10) {
        // Example: 27 gives remainder 1 then quotient 1, producing "BB"; 0 gives "A" because the
        // loop runs at least once.
        String base26 = "";
        long quotient = base10;
        long remainder;

        do {
            remainder = quotient % 26;
            base26 = (char) ('A' + remainder) + base26;
            quotient = (quotient - remainder) / 26;
        } while (quotient > 0);

        return base26;
    }

    /**
     * Converts letters back to a number, 'A' standing for 0 and 'Z' for 25.
     */
    protected long convertZooCodeToBase10(String base26) {
        long base10 = 0;
        if (base26 != null && base26.length() > 0) {
            int stringSize = base26.length();
            for (int i = 0; i < stringSize; i++) {
                // No character check: lowercase or other characters give values outside 0..25, and
                // long codes can overflow.
                int c = (int) base26.charAt(i) - 'A';
                base10 *= 26;
                base10 += c;
            }
        }
        return base10;
    }

    /**
     * Return true if this id is in the given friends list
     */
    protected boolean isIdInList(String zooCodeAlpha, ArrayList<VilleSocialNeighbor> publicIds) {
        VilleSocialNeighbor tempId;
        long zooCodeNumeric = convertZooCodeToBase10(zooCodeAlpha);

        boolean isNeighbor = false;
        // Compares decoded codes to neighbor zids; null entries are skipped.
        for (int i = publicIds.size() - 1; i >= 0; i--) {
            tempId = publicIds.get(i);
            if (tempId != null && tempId.getZid() == zooCodeNumeric) {
                isNeighbor = true;
                break;
            }
        }
        return isNeighbor;
    }

    protected VilleSocialNeighbor[] listToArray(ArrayList<VilleSocialNeighbor> publicIds) {
        VilleSocialNeighbor[] returnArray = new VilleSocialNeighbor[publicIds.size()];
        // Copies index by index, so order is kept although the loop runs backwards.
        for (int i = publicIds.size() - 1; i >= 0; i--) {
            returnArray[i] = publicIds.get(i);
        }
        return returnArray;
    }
}
