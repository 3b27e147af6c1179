/*
 * Immutable value holding a friend's numeric id and name, with a comparator for sorting friend
 * lists by name.
 */
package com.meldelix.toybox.facebook;

import java.util.Comparator;

/**
 * A Facebook friend of the current user: id and display name.
 */
public class FacebookFriend {
    /** Orders by name, ignoring case; null names last. */
    public static final Comparator<FacebookFriend> ALPHA_ORDER_COMPARATOR = new Comparator<FacebookFriend>() {
        @Override
        public int compare(FacebookFriend a, FacebookFriend b) {
            // Example: names "bob", null and "Alice" sort as Alice, bob, null; the friends
            // themselves must not be null.
            String na = a.getName();
            String nb = b.getName();
            if (na == null) {
                return nb == null ? 0 : 1;
            }
            if (nb == null) {
                return -1;
            }
            // Names equal apart from case compare as 0, so their order comes from the sort's
            // stability, not from the id.
            return na.compareToIgnoreCase(nb);
        }
    };

    private final long mFacebookId;
    private final String mName;

    public FacebookFriend(long facebookId, String name) {
        mFacebookId = facebookId;
        mName = name;
    }

    public long getFacebookId() {
        return mFacebookId;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        // A null name prints as "null".
        return mName + " (" + mFacebookId + ")";
    }
}
