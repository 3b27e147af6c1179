/*
 * Builds a VilleFacebookUser from a library FacebookUser by copying id, names, email, gender,
 * birthday and both friend lists; the subclass adds a list of neighbors.
 */
package com.meldelix.mobileville.social;

import com.meldelix.toybox.facebook.FacebookFriend;
import com.meldelix.toybox.facebook.FacebookUser;

import java.util.ArrayList;
import java.util.List;

public class VilleFacebookUser extends FacebookUser {

    public List<FacebookFriend> _neighbors = new ArrayList<FacebookFriend>();

    public static VilleFacebookUser createFromFacebookUser(FacebookUser fbUser) {
        VilleFacebookUser newUser = new VilleFacebookUser();
        // Splits on single spaces, so "Ann Lee Smith" gives first name "Ann" and last name "Lee",
        // and any later words are dropped.
        String[] userNames = fbUser.getDisplayName().split(" ");
        // single-word display names have no last name part
        newUser.setInfo(fbUser.getId(), userNames[0], userNames.length > 1 ? userNames[1] : "", fbUser.getEmail(), fbUser.getGender(), fbUser.getBirthday());
        newUser.setAppFriends(fbUser.getAppFriends());
        newUser.setFacebookFriends(fbUser.getFacebookFriends());

        return newUser;
    }
}
